/*
 * Sends a friend request notification. It builds a GET URL carrying the target user's id and the
 * current user's nick, calls it synchronously, reads one reply line and drops it, and prints any
 * failure.
 */
package com.talrorel.practicatufreestyle.notificaciones;

import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.domain.Usuario;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class Notificaciones_Social {

    public static void EnviarSolicitudAmistad(Usuario usuario)
    {
        try {

            // Encoding the nick keeps spaces or "&" from breaking the query; the id is appended
            // without encoding.
            String url = Datos.servidor() + "/notificaciones/practica_tu_freestyle/solicitud_amistad.php?" +
                    "id_usuario_objetivo="+usuario.idUsuario+
                    "&nick_usuario=" + URLEncoder.encode(String.valueOf(Usuario_General.nick), "UTF-8");

            System.out.println(url);

            URL url2 = new URL(url);

            HttpsURLConnection conn = (HttpsURLConnection) url2.openConnection();

            // Blocks the caller's thread, so this method must not be called from the Android main
            // thread.
            conn.connect();

            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            in.readLine();

            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
