package stub;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's battles between the stub's users (appdev/batallas/…, GET with query strings like
 * Social's calls; the take of a round is POSTed as the body). A battle is proposed to a friend or
 * in public (rival 0); the rival (or, for a public one, the first user who accepts) answers with
 * who starts. Rounds are played in turn: in odd rounds the starter records first, in even rounds
 * the other. Each take is served back at media/jgr/batallas/<idGrabacion>.mp3|mp4.
 * Answers: "0" done, "1" refused; ResponderSolicitud answers "2" when another user took the
 * public proposal first. Booleans travel as "0" true, "1" false.
 */
public class StubBatallas implements ServidorStub.Modulo {

    public static class GrabacionStub {
        public int id;
        public boolean solo_audio = true;
        public JSONArray estimulos = new JSONArray();
        public byte[] archivo = new byte[0];
    }

    public static class RondaStub {
        public int id, numero, tipo, tiempo, estimulos_cada, idBase;
        public int usuario1, usuario2; // record in this order
        public GrabacionStub grabacion1, grabacion2;
    }

    public static class BatallaStub {
        public int id;
        public int usuario1, usuario2; // proposer, rival (0: public, nobody yet)
        public boolean publica, respondido, aceptado;
        public List<RondaStub> rondas = new ArrayList<>();

        /** The take due next, in round order, or null when the battle is over. */
        RondaStub rondaSiguiente() {
            for (RondaStub r : rondas) {
                if (r.grabacion1 == null || r.grabacion2 == null) return r;
            }
            return null;
        }

        int usuarioSiguiente() {
            RondaStub r = rondaSiguiente();
            if (r == null) return 0;
            return r.grabacion1 == null ? r.usuario1 : r.usuario2;
        }
    }

    public static final Map<Integer, BatallaStub> batallas = new LinkedHashMap<>();
    private static final Map<Integer, GrabacionStub> grabaciones = new LinkedHashMap<>();
    private static int ultima_batalla, ultima_ronda, ultima_grabacion;

    @Override
    public void registrar() {
        String b = "/appdev/batallas/";
        ServidorStub.ruta(b + "Batallas_BatallasUsuario.php", p -> lista(p.entero("idUsuario"), 0));
        ServidorStub.ruta(b + "Batallas_PropuestasPrivadas.php", p -> lista(p.entero("idUsuario"), 1));
        ServidorStub.ruta(b + "Batallas_PropuestasPublicas.php", p -> lista(p.entero("idUsuario"), 2));
        ServidorStub.ruta(b + "Batallas_SolicitarBatalla.php", p -> ServidorStub.Respuesta.texto(solicitar(p)));
        ServidorStub.ruta(b + "Batallas_ResponderSolicitud.php", p -> ServidorStub.Respuesta.texto(responder(p)));
        ServidorStub.ruta(b + "Batallas_EliminarBatalla.php", p -> ServidorStub.Respuesta.texto(eliminar(p)));
        ServidorStub.ruta(b + "Batallas_ResponderRonda.php", p -> ServidorStub.Respuesta.texto(responderRonda(p)));
        ServidorStub.ruta("/media/jgr/batallas/*", StubBatallas::archivo);
    }

    @Override
    public void reiniciar() {
        synchronized (batallas) {
            batallas.clear();
            grabaciones.clear();
            ultima_batalla = ultima_ronda = ultima_grabacion = 0;
        }
    }

    private static boolean existe(int idUsuario) {
        return idUsuario > 0 && StubUsuarios.usuario(idUsuario) != null;
    }

    /** 0: the user's battles; 1: private requests to him; 2: public proposals of other users. */
    @SuppressWarnings("unchecked")
    private static ServidorStub.Respuesta lista(int yo, int cual) {
        JSONArray lista = new JSONArray();
        synchronized (batallas) {
            for (BatallaStub bt : batallas.values()) {
                boolean entra;
                if (cual == 0) {
                    // A request the rival rejected stays only in the proposer's list.
                    entra = bt.usuario1 == yo || (bt.usuario2 == yo && !(bt.respondido && !bt.aceptado));
                } else if (cual == 1) {
                    entra = !bt.respondido && bt.usuario2 == yo;
                } else {
                    entra = !bt.respondido && bt.usuario2 == 0 && bt.usuario1 != yo;
                }
                if (entra && existe(yo)) lista.add(json(bt));
            }
        }
        return ServidorStub.Respuesta.json(lista);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject json(BatallaStub bt) {
        JSONObject o = new JSONObject();
        o.put("idBatalla", bt.id + "");
        o.put("usuario1", StubUsuarios.json(bt.usuario1));
        o.put("usuario2", StubUsuarios.json(bt.usuario2));
        o.put("respondido", ServidorStub.bool(bt.respondido));
        o.put("aceptado", ServidorStub.bool(bt.aceptado));
        JSONArray rondas = new JSONArray();
        for (RondaStub r : bt.rondas) {
            JSONObject ro = new JSONObject();
            ro.put("idRonda", r.id + "");
            ro.put("numero", r.numero + "");
            ro.put("tipo", r.tipo + "");
            ro.put("tiempo", r.tiempo + "");
            ro.put("estimulos_cada", r.estimulos_cada + "");
            ro.put("idBase", r.idBase + "");
            ro.put("usuario1", StubUsuarios.json(r.usuario1));
            ro.put("usuario2", StubUsuarios.json(r.usuario2));
            ro.put("grabacion1", json(r.grabacion1));
            ro.put("grabacion2", json(r.grabacion2));
            rondas.add(ro);
        }
        o.put("rondas", rondas);
        return o;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject json(GrabacionStub g) {
        JSONObject o = new JSONObject();
        o.put("idGrabacion", (g == null ? 0 : g.id) + "");
        o.put("solo_audio", ServidorStub.bool(g == null || g.solo_audio));
        o.put("estimulos", g == null ? new JSONArray() : g.estimulos);
        return o;
    }

    /** idUsuario1 proposes to idUsuario2 (a friend of his, or 0 for public) rondas 1..5 rounds. */
    private static String solicitar(ServidorStub.Peticion p) {
        int yo = p.entero("idUsuario1"), rival = p.entero("idUsuario2"), n = p.entero("rondas");
        if (!existe(yo) || n < 1 || n > 5) return "1";
        if (rival != 0 && (rival == yo || !existe(rival) || !StubSocial.amigos(yo, rival))) return "1";
        synchronized (batallas) {
            BatallaStub bt = new BatallaStub();
            bt.id = ++ultima_batalla;
            bt.usuario1 = yo;
            bt.usuario2 = rival;
            bt.publica = rival == 0;
            for (int i = 1; i <= n; i++) {
                RondaStub r = new RondaStub();
                r.id = ++ultima_ronda;
                r.numero = i;
                r.tipo = p.entero("tipo" + i);
                r.tiempo = p.entero("tiempo" + i);
                r.estimulos_cada = p.entero("estimulos_cada" + i);
                r.idBase = p.entero("idBase" + i);
                r.usuario1 = yo;
                r.usuario2 = rival;
                bt.rondas.add(r);
            }
            batallas.put(bt.id, bt);
        }
        return "0";
    }

    /**
     * respuesta "0" accepts with idUsuario_empieza starting, "1" rejects (only a private request).
     * A public proposal someone else has already taken answers "2".
     */
    private static String responder(ServidorStub.Peticion p) {
        int yo = p.entero("idUsuario");
        boolean aceptar = "0".equals(p.parametro("respuesta"));
        synchronized (batallas) {
            BatallaStub bt = batallas.get(p.entero("idBatalla"));
            if (bt == null || !existe(yo) || bt.usuario1 == yo) return "1";
            if (bt.publica && bt.respondido && bt.usuario2 != yo) return "2";
            if (bt.respondido || (bt.publica ? !aceptar : bt.usuario2 != yo)) return "1";
            int rival = bt.publica ? yo : bt.usuario2;
            if (aceptar) {
                int primero = p.entero("idUsuario_empieza");
                if (primero != bt.usuario1 && primero != rival) return "1";
                int segundo = primero == bt.usuario1 ? rival : bt.usuario1;
                for (RondaStub r : bt.rondas) {
                    r.usuario1 = r.numero % 2 == 1 ? primero : segundo;
                    r.usuario2 = r.numero % 2 == 1 ? segundo : primero;
                }
            }
            bt.usuario2 = rival;
            bt.respondido = true;
            bt.aceptado = aceptar;
        }
        return "0";
    }

    private static String eliminar(ServidorStub.Peticion p) {
        int yo = p.entero("idUsuario");
        synchronized (batallas) {
            BatallaStub bt = batallas.get(p.entero("idBatalla"));
            if (bt == null || yo <= 0 || (bt.usuario1 != yo && bt.usuario2 != yo)) return "1";
            batallas.remove(bt.id);
        }
        return "0";
    }

    /** The take of idUsuario for idRonda: the body is the media file, estimulos a JSON array. */
    private static String responderRonda(ServidorStub.Peticion p) throws Exception {
        int yo = p.entero("idUsuario");
        if (p.cuerpo.length == 0) return "1";
        JSONArray estimulos = (JSONArray) new JSONParser().parse(p.parametro("estimulos") == null ? "[]" : p.parametro("estimulos"));
        synchronized (batallas) {
            BatallaStub bt = batallas.get(p.entero("idBatalla"));
            if (bt == null || !bt.aceptado || yo <= 0 || bt.usuarioSiguiente() != yo) return "1";
            RondaStub r = bt.rondaSiguiente();
            if (r.id != p.entero("idRonda")) return "1";
            GrabacionStub g = new GrabacionStub();
            g.id = ++ultima_grabacion;
            g.solo_audio = !"1".equals(p.parametro("solo_audio"));
            g.estimulos = estimulos;
            g.archivo = p.cuerpo;
            grabaciones.put(g.id, g);
            if (r.grabacion1 == null) r.grabacion1 = g;
            else r.grabacion2 = g;
        }
        return "0";
    }

    /** media/jgr/batallas/<idGrabacion>.mp3 (audio) or .mp4 (video). */
    private static ServidorStub.Respuesta archivo(ServidorStub.Peticion p) {
        String nombre = p.ruta.substring("/media/jgr/batallas/".length());
        int punto = nombre.lastIndexOf('.');
        try {
            int id = Integer.parseInt(nombre.substring(0, punto));
            String extension = nombre.substring(punto + 1);
            synchronized (batallas) {
                GrabacionStub g = grabaciones.get(id);
                if (g != null && extension.equals(g.solo_audio ? "mp3" : "mp4")) {
                    return ServidorStub.Respuesta.bytes(g.archivo, g.solo_audio ? "audio/mpeg" : "video/mp4");
                }
            }
        } catch (Exception e) {
            // not a take's name
        }
        return ServidorStub.Respuesta.estado(404);
    }
}
