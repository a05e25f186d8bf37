package stub;

import org.json.simple.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Friends: the seven appdev/usuario/Social_*.php paths that bussinesLogic.Social calls, over the
 * users of StubUsuarios and the friendships and pending requests kept here in memory. A request
 * goes from pending to friendship (accepted) or away (rejected); a request to oneself, to an
 * unknown user, to a friend or between two users with one already pending is refused. Success
 * answers "0", refusal "1" (the code's booleans).
 *
 * The friend-request push (notificaciones/practica_tu_freestyle/solicitud_amistad.php) is a
 * stand-in: the push service can't be had, so the call is taken and what it would send (target id
 * and nick) is kept in {@link #avisos} for a test to read.
 */
public class StubSocial implements ServidorStub.Modulo {

    /** What the push path would send: the target user and the nick of who asks. */
    public static class Aviso {
        public int id_usuario_objetivo;
        public String nick_usuario;
    }

    public static final List<Aviso> avisos = new ArrayList<>();

    /** Friendships as "a-b" with a < b; pending requests as "de>a". */
    private static final Set<String> amistades = new LinkedHashSet<>();
    private static final Set<String> solicitudes = new LinkedHashSet<>();

    @Override
    public void registrar() {
        String u = "/appdev/usuario/";
        ServidorStub.ruta(u + "Social_ListaDeAmigos.php", p -> lista(amigosDe(p.entero("idUsuario"))));
        ServidorStub.ruta(u + "Social_TodosLosUsuarios.php", p -> {
            synchronized (StubUsuarios.usuarios) {
                return lista(new ArrayList<>(StubUsuarios.usuarios.keySet()));
            }
        });
        ServidorStub.ruta(u + "Social_SolicitudesRecibidas.php", p -> lista(solicitudesA(p.entero("idUsuario"), false)));
        ServidorStub.ruta(u + "Social_SolicitudesEnviadas.php", p -> lista(solicitudesA(p.entero("idUsuario"), true)));
        ServidorStub.ruta(u + "Social_EnviarSolicitud.php", p -> resultado(solicitar(p.entero("idUsuario1"), p.entero("idUsuario2"))));
        ServidorStub.ruta(u + "Social_ResponderSolicitud.php", p -> resultado(
                responder(p.entero("idUsuario1"), p.entero("idUsuario2"), "1".equals(p.parametro("respuesta")))));
        ServidorStub.ruta(u + "Social_EliminarAmigo.php", p -> {
            synchronized (StubSocial.class) {
                return resultado(amistades.remove(par(p.entero("idUsuario1"), p.entero("idUsuario2"))));
            }
        });
        ServidorStub.ruta("/notificaciones/practica_tu_freestyle/solicitud_amistad.php", p -> {
            Aviso a = new Aviso();
            a.id_usuario_objetivo = p.entero("id_usuario_objetivo");
            a.nick_usuario = p.parametro("nick_usuario");
            synchronized (avisos) {
                avisos.add(a);
            }
            return ServidorStub.Respuesta.texto("0\n");
        });
    }

    @Override
    public void reiniciar() {
        synchronized (StubSocial.class) {
            amistades.clear();
            solicitudes.clear();
        }
        synchronized (avisos) {
            avisos.clear();
        }
    }

    private static String par(int a, int b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    public static synchronized boolean amigos(int a, int b) {
        return amistades.contains(par(a, b));
    }

    /** The ids of a user's friends, in the order the friendships were made. */
    public static synchronized List<Integer> amigosDe(int id) {
        List<Integer> ids = new ArrayList<>();
        for (String s : amistades) {
            String[] ab = s.split("-");
            int a = Integer.parseInt(ab[0]), b = Integer.parseInt(ab[1]);
            if (a == id) ids.add(b);
            else if (b == id) ids.add(a);
        }
        return ids;
    }

    /** Makes two users friends at once (for tests that need friends to start from). */
    public static synchronized void amistad(int a, int b) {
        amistades.add(par(a, b));
    }

    /** A pending request from one user to another; false when it is refused. */
    public static synchronized boolean solicitar(int de, int a) {
        if (de == a || StubUsuarios.usuario(de) == null || StubUsuarios.usuario(a) == null) return false;
        if (amigos(de, a) || solicitudes.contains(de + ">" + a) || solicitudes.contains(a + ">" + de)) return false;
        return solicitudes.add(de + ">" + a);
    }

    /** The answer of user yo to the request that de sent him: accepted makes them friends. */
    public static synchronized boolean responder(int yo, int de, boolean aceptar) {
        if (!solicitudes.remove(de + ">" + yo)) return false;
        if (aceptar) amistades.add(par(yo, de));
        return true;
    }

    /** The users that sent a pending request to id (enviadas false) or that id sent one to. */
    private static synchronized List<Integer> solicitudesA(int id, boolean enviadas) {
        List<Integer> ids = new ArrayList<>();
        for (String s : solicitudes) {
            String[] da = s.split(">");
            int de = Integer.parseInt(da[0]), a = Integer.parseInt(da[1]);
            if (enviadas && de == id) ids.add(a);
            if (!enviadas && a == id) ids.add(de);
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static ServidorStub.Respuesta lista(List<Integer> ids) {
        JSONArray array = new JSONArray();
        for (int id : ids) array.add(StubUsuarios.json(id));
        return ServidorStub.Respuesta.json(array.toJSONString());
    }

    private static ServidorStub.Respuesta resultado(boolean ok) {
        return ServidorStub.Respuesta.texto(ok ? "0\n" : "1\n");
    }
}
