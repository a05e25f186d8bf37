/*
 * Holds process-wide static flags that ask for a screen to be opened, plus two helpers. Given a
 * running activity, ComprobarNotificaciones reads each flag, clears it and starts the matching
 * screen, so each request is acted on once. RevisarNotificaciones sends a request to the server's
 * notification check script on a background thread and ignores the reply.
 */
package com.talrorel.practicatufreestyle.notificaciones;

import android.app.Activity;
import android.content.Intent;

import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle.gui.batallas.BatallasPropuestas_Activity;
import com.talrorel.practicatufreestyle.gui.batallas.Batallas_Activity;
import com.talrorel.practicatufreestyle.gui.batallas.Social_Activity;
import com.talrorel.practicatufreestyle.gui.torneos.Torneos_Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Notificaciones {
    public static boolean abrir_social_solicitudes_recibidas = false;
    public static boolean abrir_batallas = false;
    public static boolean abrir_batallas_solicitudes_recibidas = false;
    public static boolean abrir_torneo = false;
    public static int tipo1 = 0;
    public static int tipo2 = 0;
    public static int tipo3 = 0;
    public static int tipo4 = 0;
    public static int tipo5 = 0;

    public static void RevisarNotificaciones()
    {
        // The network call runs on its own thread because Android forbids it on the main thread.
        // The caller returns at once and gets no result.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String url = Datos.url_server+"notificaciones/comprobar.php";
                    System.out.println("RevisarNotificaciones: https://servidor.example/notificaciones/comprobar.php");

                    URL url2 = new URL(url);

                    HttpsURLConnection conn = (HttpsURLConnection) url2.openConnection();

                    conn.connect();
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    // Reading one line waits for the server's response before disconnecting; its
                    // content is discarded.
                    in.readLine();

                    conn.disconnect();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }



    public static void ComprobarNotificaciones(Activity activity) {
        try{
                // Each flag is cleared before its activity starts, so a failing startActivity does
                // not cause a retry. When several flags are set, every matching screen opens, in
                // this order.
                if(abrir_social_solicitudes_recibidas) {
                    abrir_social_solicitudes_recibidas = false;

                    Social_Activity.abrir_solicitudes_recibidas = true;

                    Intent i = new Intent(activity, Social_Activity.class);
                    activity.startActivity(i);
                }

                if(abrir_batallas) {
                    abrir_batallas = false;

                    Intent i = new Intent(activity, Batallas_Activity.class);
                    activity.startActivity(i);
                }

            if(abrir_batallas_solicitudes_recibidas) {
                abrir_batallas_solicitudes_recibidas = false;

                BatallasPropuestas_Activity.privadas = true;

                Intent i = new Intent(activity, Batallas_Activity.class);
                activity.startActivity(i);
                // Two launches in a row put BatallasPropuestas_Activity on top of
                // Batallas_Activity, so going back lands on Batallas_Activity.
                activity.startActivity(new Intent(activity, BatallasPropuestas_Activity.class));
            }

            if(abrir_torneo) {
                abrir_torneo = false;

                Intent i = new Intent(activity, Torneos_Activity.class);
                activity.startActivity(i);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
