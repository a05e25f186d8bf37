package stub;

import org.json.simple.JSONObject;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's users, in memory for the run; Social, battles and tournaments use the ids this store
 * gives. The account paths under appdev/usuario/: Usuario_Registrar.php and Usuario_Logear.php
 * (?nick=&clave=) and Usuario_Informacion.php (?idUsuario=) answer a JSON object whose "respuesta"
 * is "0" with the user (domain.Usuario's keys plus politicas_aceptadas and premium, which stays
 * unpaid) or "1" alone (nick taken or empty; wrong nick or password; unknown user);
 * Usuario_AceptarPoliticas.php (?idUsuario=) answers a first line "0" or "1". media/jgr/usuarios/
 * <id>.png answers a placeholder picture for a known user, 404 otherwise.
 */
public class StubUsuarios implements ServidorStub.Modulo {

    public static class UsuarioStub {
        public int id;
        public String nick;
        public String clave;
        public boolean politicas_aceptadas;
    }

    public static final Map<Integer, UsuarioStub> usuarios = new LinkedHashMap<>();
    private static int ultimo_id;

    @Override
    public void registrar() {
        ServidorStub.ruta("/appdev/usuario/Usuario_Registrar.php", p -> {
            String nick = p.parametro("nick"), clave = p.parametro("clave");
            UsuarioStub u = nick == null || clave == null || nick.trim().isEmpty() || clave.isEmpty() ? null : crear(nick.trim(), clave);
            return ServidorStub.Respuesta.json(respuesta(u));
        });
        ServidorStub.ruta("/appdev/usuario/Usuario_Logear.php", p -> {
            UsuarioStub encontrado = null;
            synchronized (usuarios) {
                for (UsuarioStub u : usuarios.values()) {
                    if (p.parametro("nick") != null && u.nick.equalsIgnoreCase(p.parametro("nick").trim()) && u.clave.equals(p.parametro("clave"))) encontrado = u;
                }
            }
            return ServidorStub.Respuesta.json(respuesta(encontrado));
        });
        ServidorStub.ruta("/appdev/usuario/Usuario_Informacion.php", p ->
                ServidorStub.Respuesta.json(respuesta(usuario(p.entero("idUsuario")))));
        ServidorStub.ruta("/appdev/usuario/Usuario_AceptarPoliticas.php", p -> {
            UsuarioStub u = usuario(p.entero("idUsuario"));
            if (u == null) return ServidorStub.Respuesta.texto("1\n");
            u.politicas_aceptadas = true;
            return ServidorStub.Respuesta.texto("0\n");
        });
        ServidorStub.ruta("/media/jgr/usuarios/*", p -> {
            int id;
            try { id = Integer.parseInt(p.ruta.replaceAll(".*/(\\d+)\\.png$", "$1")); } catch (Exception e) { id = -1; }
            return usuario(id) == null ? ServidorStub.Respuesta.estado(404)
                    : ServidorStub.Respuesta.bytes(StubRecursos.imagen(new Color(200, 80 + (id * 50) % 170, 60)), "image/png");
        });
    }

    /** An account answer: "respuesta" "0" with the user, or "1" alone when there is none. */
    @SuppressWarnings("unchecked")
    private static JSONObject respuesta(UsuarioStub u) {
        if (u == null) {
            JSONObject o = new JSONObject();
            o.put("respuesta", "1");
            return o;
        }
        JSONObject o = json(u.id);
        o.put("respuesta", "0");
        o.put("politicas_aceptadas", ServidorStub.bool(u.politicas_aceptadas));
        o.put("premium", "1");
        return o;
    }

    @Override
    public synchronized void reiniciar() {
        synchronized (usuarios) {
            usuarios.clear();
            ultimo_id = 0;
        }
    }

    /** A new user with the next id, or null when the nick is taken. */
    public static UsuarioStub crear(String nick, String clave) {
        synchronized (usuarios) {
            for (UsuarioStub u : usuarios.values()) {
                if (u.nick.equalsIgnoreCase(nick)) return null;
            }
            UsuarioStub u = new UsuarioStub();
            u.id = ++ultimo_id;
            u.nick = nick;
            u.clave = clave;
            usuarios.put(u.id, u);
            return u;
        }
    }

    public static UsuarioStub usuario(int id) {
        synchronized (usuarios) {
            return usuarios.get(id);
        }
    }

    /** A user as domain.Usuario(JSONObject) reads it; imagen in the code's encoding ("1": none). */
    @SuppressWarnings("unchecked")
    public static JSONObject json(int id) {
        JSONObject o = new JSONObject();
        UsuarioStub u = usuario(id);
        o.put("idUsuario", id + "");
        o.put("nick", u == null ? "" : u.nick);
        o.put("imagen", "1");
        return o;
    }
}
