package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server (servidor.example) and its update host (www.app-updates.example),
 * which can't be had here. One HTTPS server on this machine (stub.ip, port 443) answers for both
 * names; the JVM's hosts file sends them here. Each module registers its paths and keeps its state
 * in memory for the run; reiniciar() puts every module back to its seed data.
 */
public class ServidorStub {

    /** A request as the modules see it: its path, its query (and form) parameters and its body. */
    public static class Peticion {
        public String ruta;
        public Map<String, String> parametros = new HashMap<>();
        public byte[] cuerpo = new byte[0];

        public String parametro(String nombre) {
            return parametros.get(nombre);
        }

        public int entero(String nombre) {
            try { return Integer.parseInt(parametros.get(nombre).trim()); } catch (Exception e) { return 0; }
        }
    }

    public static class Respuesta {
        public int estado = 200;
        public String tipo = "text/plain; charset=utf-8";
        public byte[] cuerpo = new byte[0];

        public static Respuesta texto(String texto) {
            Respuesta r = new Respuesta();
            r.cuerpo = texto.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Respuesta json(Object json) {
            Respuesta r = texto(String.valueOf(json));
            r.tipo = "application/json; charset=utf-8";
            return r;
        }

        public static Respuesta bytes(byte[] datos, String tipo) {
            Respuesta r = new Respuesta();
            r.cuerpo = datos;
            r.tipo = tipo;
            return r;
        }

        public static Respuesta estado(int estado) {
            Respuesta r = texto("");
            r.estado = estado;
            return r;
        }
    }

    public interface Ruta {
        Respuesta atender(Peticion peticion) throws Exception;
    }

    /** A part of the server: it registers its paths once and goes back to its seed on reiniciar. */
    public interface Modulo {
        void registrar();
        void reiniciar();
    }

    private static final Map<String, Ruta> rutas = new ConcurrentHashMap<>();
    private static final Modulo[] modulos = {
            new StubVersion(), new StubRecursos(), new StubModeracion(), new StubUsuarios(),
            new StubSocial(), new StubBatallas(), new StubTorneos()
    };
    private static HttpsServer servidor;

    /**
     * Registers a path, such as "/practica_tu_freestyle/datos.php", for both host names. A path
     * ending in '*' takes every path that starts with what comes before it.
     */
    public static void ruta(String camino, Ruta ruta) {
        rutas.put(camino, ruta);
    }

    /** Starts the server once for this JVM and puts every module at its seed data. */
    public static synchronized void arrancar() throws Exception {
        if (servidor == null) {
            for (Modulo m : modulos) m.registrar();
            String ip = System.getProperty("stub.ip", "127.0.0.1");
            servidor = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
            servidor.setHttpsConfigurator(new HttpsConfigurator(contexto()));
            servidor.createContext("/", ServidorStub::atender);
            servidor.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            servidor.start();
        }
        reiniciar();
    }

    public static synchronized void reiniciar() {
        for (Modulo m : modulos) m.reiniciar();
    }

    private static SSLContext contexto() throws Exception {
        char[] clave = "stubstub".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/stub.p12"))) {
            ks.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void atender(HttpExchange ex) {
        Respuesta r;
        try {
            Peticion p = new Peticion();
            p.ruta = ex.getRequestURI().getPath();
            p.cuerpo = leer(ex.getRequestBody());
            leerParametros(ex.getRequestURI().getRawQuery(), p.parametros);
            String tipo = ex.getRequestHeaders().getFirst("Content-Type");
            if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) {
                leerParametros(new String(p.cuerpo, StandardCharsets.UTF_8), p.parametros);
            }
            Ruta ruta = rutas.get(p.ruta);
            for (Map.Entry<String, Ruta> e : rutas.entrySet()) {
                String k = e.getKey();
                if (ruta == null && k.endsWith("*") && p.ruta.startsWith(k.substring(0, k.length() - 1))) ruta = e.getValue();
            }
            r = ruta == null ? Respuesta.estado(404) : ruta.atender(p);
        } catch (Exception e) {
            e.printStackTrace();
            r = Respuesta.estado(500);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.tipo);
            ex.sendResponseHeaders(r.estado, r.cuerpo.length == 0 ? -1 : r.cuerpo.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.cuerpo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void leerParametros(String query, Map<String, String> destino) throws Exception {
        if (query == null || query.isEmpty()) return;
        for (String par : query.split("&")) {
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i);
            String v = i < 0 ? "" : par.substring(i + 1);
            destino.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    public static byte[] leer(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** A boolean as the app's server writes it: "0" for true, "1" for false. */
    public static String bool(boolean b) {
        return b ? "0" : "1";
    }

    /** A seed data file of stubs/data, from the class path. */
    public static String semilla(String nombre) {
        try (InputStream in = ServidorStub.class.getResourceAsStream("/" + nombre)) {
            return new String(leer(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/" + nombre, e);
        }
    }
}
