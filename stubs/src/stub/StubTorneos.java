/*
 * Serves the tournament routes from an in-memory tree of Torneo, Fase, Ronda and Prueba that
 * reiniciar rebuilds from the seed; until reiniciar runs, the routes find nothing. Every route
 * takes the class lock while it walks the tree. ResponderRonda checks the request against the
 * round's phase and then appends a Prueba numbered one past the highest id so far. The later list,
 * user and file routes read that test back.
 */
package stub;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tournaments: the appdev/torneos/Torneos_*.php paths that bussinesLogic.Torneos calls and the
 * files of the tests (media/jgr/torneos/pruebas/ID.mp3|mp4). Tournaments, phases, rounds, the
 * tests already sent and who passes each phase come from stubs/data/torneos.json and live in
 * memory for the run. Who passes is the organisers' decision: it is data here ({@link #pasar}
 * lets a test play the organisers). A phase open to all takes a test from any user; a restricted
 * phase only from the users who passed the phase before it. One test per user and round; success
 * answers "0", refusal "1".
 *
 * The seed's users (ids 901 on) are the tournament's own participants, kept here so they do not
 * join the shared user store; the seed tests' files are a few placeholder bytes.
 */
public class StubTorneos implements ServidorStub.Modulo {

    public static class Prueba {
        public int id, idRonda, idUsuario;
        public boolean solo_audio;
        public JSONArray estimulos = new JSONArray();
        public byte[] fichero = new byte[0];
    }

    public static class Ronda {
        public int id, tipo, tiempo, estimulos_cada, idBase;
    }

    public static class Fase {
        public int id;
        public String nombre, descripcion, fecha_limite;
        public boolean abierto, disponible_para_todos;
        public List<Ronda> rondas = new ArrayList<>();
        public List<Prueba> pruebas = new ArrayList<>();
        public Set<Integer> pasan = new LinkedHashSet<>();
    }

    public static class Torneo {
        public int id;
        public String nombre;
        public boolean abierto;
        public List<Fase> fases = new ArrayList<>();
    }

    public static final List<Torneo> torneos = new ArrayList<>();
    private static final Map<Integer, String> participantes = new LinkedHashMap<>();
    private static int ultima_prueba;

    @Override
    public void registrar() {
        String t = "/appdev/torneos/";
        ServidorStub.ruta(t + "Torneos_Lista.php", p -> {
            synchronized (StubTorneos.class) {
                JSONArray lista = new JSONArray();
                for (Torneo torneo : torneos) lista.add(json(torneo));
                return ServidorStub.Respuesta.json(lista);
            }
        });
        ServidorStub.ruta(t + "Torneos_Torneo.php", p -> {
            synchronized (StubTorneos.class) {
                for (Torneo torneo : torneos) {
                    if (torneo.id == p.entero("idTorneo")) return ServidorStub.Respuesta.json(json(torneo));
                }
                return ServidorStub.Respuesta.estado(404);
            }
        });
        ServidorStub.ruta(t + "Torneos_UsuariosConPrueba.php", p -> {
            synchronized (StubTorneos.class) {
                Set<Integer> ids = new LinkedHashSet<>();
                Fase fase = fase(p.entero("idFase"));
                if (fase != null) for (Prueba prueba : fase.pruebas) ids.add(prueba.idUsuario);
                return usuarios(ids);
            }
        });
        ServidorStub.ruta(t + "Torneos_UsuariosAceptados.php", p -> {
            synchronized (StubTorneos.class) {
                Fase fase = fase(p.entero("idFase"));
                return usuarios(fase == null ? new LinkedHashSet<>() : fase.pasan);
            }
        });
        ServidorStub.ruta(t + "Torneos_PruebasUsuario.php", p -> {
            synchronized (StubTorneos.class) {
                JSONArray lista = new JSONArray();
                Fase fase = fase(p.entero("idFase"));
                if (fase != null) {
                    for (Prueba prueba : fase.pruebas) {
                        if (prueba.idUsuario == p.entero("idUsuario")) lista.add(json(prueba, fase));
                    }
                }
                return ServidorStub.Respuesta.json(lista);
            }
        });
        ServidorStub.ruta(t + "Torneos_ResponderRonda.php", p -> ServidorStub.Respuesta.texto(ServidorStub.bool(responder(p))));
        ServidorStub.ruta("/media/jgr/torneos/pruebas/*", p -> {
            String nombre = p.ruta.substring(p.ruta.lastIndexOf('/') + 1);
            synchronized (StubTorneos.class) {
                for (Torneo torneo : torneos) {
                    for (Fase fase : torneo.fases) {
                        for (Prueba prueba : fase.pruebas) {
                            if (nombre.equals(prueba.id + (prueba.solo_audio ? ".mp3" : ".mp4"))) {
                                return ServidorStub.Respuesta.bytes(prueba.fichero, prueba.solo_audio ? "audio/mpeg" : "video/mp4");
                            }
                        }
                    }
                }
            }
            return ServidorStub.Respuesta.estado(404);
        });
    }

    @Override
    public synchronized void reiniciar() {
        synchronized (StubTorneos.class) {
            torneos.clear();
            participantes.clear();
            ultima_prueba = 0;
            try {
                JSONObject semilla = (JSONObject) new JSONParser().parse(ServidorStub.semilla("torneos.json"));
                for (Object o : (JSONArray) semilla.get("usuarios")) {
                    JSONObject u = (JSONObject) o;
                    participantes.put(entero(u, "id"), u.get("nick").toString());
                }
                for (Object o : (JSONArray) semilla.get("torneos")) {
                    JSONObject jt = (JSONObject) o;
                    Torneo torneo = new Torneo();
                    torneo.id = entero(jt, "id");
                    torneo.nombre = jt.get("nombre").toString();
                    torneo.abierto = "0".equals(jt.get("abierto"));
                    for (Object of : (JSONArray) jt.get("fases")) {
                        JSONObject jf = (JSONObject) of;
                        Fase fase = new Fase();
                        fase.id = entero(jf, "id");
                        fase.nombre = jf.get("nombre").toString();
                        fase.descripcion = jf.get("descripcion").toString();
                        fase.fecha_limite = jf.get("fecha_limite").toString();
                        fase.abierto = "0".equals(jf.get("abierto"));
                        fase.disponible_para_todos = "0".equals(jf.get("disponible_para_todos"));
                        for (Object or : (JSONArray) jf.get("rondas")) {
                            JSONObject jr = (JSONObject) or;
                            Ronda ronda = new Ronda();
                            ronda.id = entero(jr, "id");
                            ronda.tipo = entero(jr, "tipo");
                            ronda.tiempo = entero(jr, "tiempo");
                            ronda.estimulos_cada = entero(jr, "estimulos_cada");
                            ronda.idBase = entero(jr, "idBase");
                            fase.rondas.add(ronda);
                        }
                        for (Object op : (JSONArray) jf.get("pruebas")) {
                            JSONObject jp = (JSONObject) op;
                            Prueba prueba = new Prueba();
                            prueba.id = entero(jp, "id");
                            prueba.idRonda = entero(jp, "idRonda");
                            prueba.idUsuario = entero(jp, "idUsuario");
                            prueba.solo_audio = "0".equals(jp.get("solo_audio"));
                            prueba.estimulos = (JSONArray) jp.get("estimulos");
                            prueba.fichero = ("prueba " + prueba.id).getBytes(StandardCharsets.UTF_8);
                            ultima_prueba = Math.max(ultima_prueba, prueba.id);
                            fase.pruebas.add(prueba);
                        }
                        for (Object id : (JSONArray) jf.get("pasan")) fase.pasan.add(Integer.parseInt(id.toString()));
                        torneo.fases.add(fase);
                    }
                    torneos.add(torneo);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The organisers let a user pass a phase. */
    public static synchronized void pasar(int idFase, int idUsuario) {
        fase(idFase).pasan.add(idUsuario);
    }

    /** The tests sent for a round. */
    public static synchronized List<Prueba> pruebas(int idRonda) {
        List<Prueba> lista = new ArrayList<>();
        for (Torneo torneo : torneos)
            for (Fase fase : torneo.fases)
                for (Prueba prueba : fase.pruebas)
                    if (prueba.idRonda == idRonda) lista.add(prueba);
        return lista;
    }

    private static synchronized boolean responder(ServidorStub.Peticion p) throws Exception {
        int idUsuario = p.entero("idUsuario");
        Fase fase = null;
        for (Torneo torneo : torneos)
            for (Fase f : torneo.fases)
                for (Ronda r : f.rondas)
                    if (r.id == p.entero("idRonda")) fase = f;
        if (fase == null || !fase.abierto || !existe(idUsuario) || p.cuerpo.length == 0) return false;
        if (!fase.disponible_para_todos && !permitidos(fase).contains(idUsuario)) return false;
        for (Prueba prueba : fase.pruebas)
            if (prueba.idRonda == p.entero("idRonda") && prueba.idUsuario == idUsuario) return false;
        Prueba prueba = new Prueba();
        prueba.id = ++ultima_prueba;
        prueba.idRonda = p.entero("idRonda");
        prueba.idUsuario = idUsuario;
        prueba.solo_audio = "0".equals(p.parametro("solo_audio"));
        prueba.estimulos = (JSONArray) new JSONParser().parse(p.parametro("estimulos") == null ? "[]" : p.parametro("estimulos"));
        prueba.fichero = p.cuerpo;
        fase.pruebas.add(prueba);
        return true;
    }

    private static boolean existe(int id) {
        return participantes.containsKey(id) || StubUsuarios.usuario(id) != null;
    }

    private static Fase fase(int id) {
        for (Torneo torneo : torneos)
            for (Fase fase : torneo.fases)
                if (fase.id == id) return fase;
        return null;
    }

    /** Who may send a test in a restricted phase: those who passed the phase before it. */
    private static Set<Integer> permitidos(Fase fase) {
        for (Torneo torneo : torneos) {
            int i = torneo.fases.indexOf(fase);
            if (i > 0) return torneo.fases.get(i - 1).pasan;
        }
        return new LinkedHashSet<>();
    }

    private static ServidorStub.Respuesta usuarios(Set<Integer> ids) {
        JSONArray lista = new JSONArray();
        for (int id : ids) {
            if (participantes.containsKey(id)) {
                JSONObject o = new JSONObject();
                o.put("idUsuario", id + "");
                o.put("nick", participantes.get(id));
                o.put("imagen", "1");
                lista.add(o);
            } else {
                lista.add(StubUsuarios.json(id));
            }
        }
        return ServidorStub.Respuesta.json(lista);
    }

    private static JSONObject json(Torneo torneo) {
        JSONObject o = new JSONObject();
        o.put("id", torneo.id + "");
        o.put("nombre", torneo.nombre);
        o.put("abierto", ServidorStub.bool(torneo.abierto));
        JSONArray fases = new JSONArray();
        for (Fase fase : torneo.fases) {
            JSONObject f = new JSONObject();
            f.put("id", fase.id + "");
            f.put("nombre", fase.nombre);
            f.put("descripcion", fase.descripcion);
            f.put("abierto", ServidorStub.bool(fase.abierto));
            f.put("disponible_para_todos", ServidorStub.bool(fase.disponible_para_todos));
            f.put("fecha_limite", fase.fecha_limite);
            JSONArray permitidos = new JSONArray();
            if (!fase.disponible_para_todos)
                for (int id : permitidos(fase)) permitidos.add(id + "");
            f.put("usuarios_permitidos", permitidos);
            JSONArray rondas = new JSONArray();
            for (Ronda ronda : fase.rondas) {
                JSONObject r = new JSONObject();
                r.put("id", ronda.id + "");
                r.put("tipo", ronda.tipo + "");
                r.put("tiempo", ronda.tiempo + "");
                r.put("estimulos_cada", ronda.estimulos_cada + "");
                r.put("idBase", ronda.idBase + "");
                JSONArray enviados = new JSONArray();
                for (Prueba prueba : fase.pruebas)
                    if (prueba.idRonda == ronda.id) enviados.add(prueba.idUsuario + "");
                r.put("enviados", enviados);
                rondas.add(r);
            }
            f.put("rondas", rondas);
            fases.add(f);
        }
        o.put("fases", fases);
        return o;
    }

    private static JSONObject json(Prueba prueba, Fase fase) {
        JSONObject o = new JSONObject();
        o.put("id", prueba.id + "");
        o.put("idRonda", prueba.idRonda + "");
        o.put("solo_audio", ServidorStub.bool(prueba.solo_audio));
        int idBase = 0;
        for (Ronda ronda : fase.rondas) if (ronda.id == prueba.idRonda) idBase = ronda.idBase;
        o.put("idBase", idBase + "");
        o.put("estimulos", prueba.estimulos);
        return o;
    }

    private static int entero(JSONObject o, String clave) {
        return Integer.parseInt(o.get(clave).toString());
    }
}
