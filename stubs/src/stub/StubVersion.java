package stub;

/**
 * The update host's version file, /_app/versiones/practica_freestyle.txt, and the notification
 * check of the app's server. Each value sits on lines 2, 5, 8, 11, 14, 17 and 20; a flag line
 * holding "0" turns the flag on. Tests set the fields to reach each route; caido answers 503.
 */
public class StubVersion implements ServidorStub.Modulo {

    public static String versiones, admob, torneos, batallas_video, mantenimiento, moderacion, url_server;
    public static boolean caido;
    public static int comprobaciones_notificaciones;

    @Override
    public void registrar() {
        ServidorStub.ruta("/_app/versiones/practica_freestyle.txt", p -> {
            if (caido) return ServidorStub.Respuesta.estado(503);
            String[] valores = {versiones, admob, torneos, batallas_video, mantenimiento, moderacion, url_server};
            String[] nombres = {"versiones", "admob", "torneos", "batallas_video", "mantenimiento", "moderacion", "url_server"};
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < valores.length; i++) {
                sb.append(nombres[i]).append(":\n").append(valores[i]).append("\n\n");
            }
            return ServidorStub.Respuesta.texto(sb.toString());
        });
        ServidorStub.ruta("/notificaciones/comprobar.php", p -> {
            comprobaciones_notificaciones++;
            return ServidorStub.Respuesta.texto("0\n");
        });
    }

    @Override
    public void reiniciar() {
        versiones = "1";
        admob = "1";
        torneos = "0";
        batallas_video = "1";
        mantenimiento = "1";
        moderacion = "0";
        url_server = "https://servidor.example/";
        caido = false;
        comprobaciones_notificaciones = 0;
    }
}
