package stub;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Moderation of the public resources: practica_tu_freestyle/recursos_moderacion/enviar_<kind>.php
 * adds a proposal to StubRecursos' list of its kind (aceptado "0", from the moderator, is accepted
 * at once; "1" waits), responder_<kind>.php?id=&correcto= accepts it ("0") or removes it ("1").
 * datos.php then answers from the same lists. Booleans in the code's encoding: "0" true, "1" false.
 */
public class StubModeracion implements ServidorStub.Modulo {

    private static final String BASE = "/practica_tu_freestyle/recursos_moderacion/";

    @Override
    public void registrar() {
        for (String[] tipo : StubRecursos.TIPOS) {
            final String lista = tipo[0];
            final String clave = tipo[1];
            ServidorStub.ruta(BASE + "enviar_" + clave + ".php", p -> enviar(lista, clave, p));
            ServidorStub.ruta(BASE + "responder_" + clave + ".php", p -> responder(lista, p));
        }
    }

    @Override
    public void reiniciar() {
        // The lists are StubRecursos', which goes back to its seed itself.
    }

    private static ServidorStub.Respuesta enviar(String lista, String clave, ServidorStub.Peticion p) {
        String texto = p.parametro(clave);
        if (texto == null || texto.trim().isEmpty()) return ServidorStub.Respuesta.estado(400);
        String aceptado = ServidorStub.bool("0".equals(p.parametro("aceptado")));
        synchronized (StubRecursos.class) {
            // A text already in the list (accepted or pending) is not added twice.
            for (Object o : StubRecursos.lista(lista)) {
                if (String.valueOf(((JSONObject) o).get(clave)).equalsIgnoreCase(texto.trim())) {
                    return ServidorStub.Respuesta.texto("1");
                }
            }
            StubRecursos.añadir(lista, clave, texto.trim(), aceptado);
        }
        return ServidorStub.Respuesta.texto("0");
    }

    @SuppressWarnings("unchecked")
    private static ServidorStub.Respuesta responder(String lista, ServidorStub.Peticion p) {
        String correcto = p.parametro("correcto");
        if (!"0".equals(correcto) && !"1".equals(correcto)) return ServidorStub.Respuesta.estado(400);
        synchronized (StubRecursos.class) {
            JSONObject item = StubRecursos.buscar(lista, p.entero("id"));
            if (item == null) return ServidorStub.Respuesta.estado(404);
            if (correcto.equals("0")) {
                item.put("aceptado", "0");
            } else {
                JSONArray items = StubRecursos.lista(lista);
                items.remove(item);
            }
        }
        return ServidorStub.Respuesta.texto("0");
    }
}
