/*
 * Lists the entries of one category that are waiting for moderation and lets the moderator accept
 * or reject them one at a time. The static tipo, set by the caller before launch, selects both the
 * title and which ManejoRecursos moderation list is copied into the ListView. Tapping an entry
 * opens a yes/no dialog, and the answer is passed as true or false to the Responder method
 * matching tipo. That method sends the answer through DataAccess_RecursosUsuario on a background
 * thread and then finishes the screen on the UI thread. Each launch therefore handles at most one
 * answer.
 */
package com.talrorel.practicatufreestyle.gui._moderacion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle.adapter.AdapterRecursosPropios;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosUsuario;
import com.talrorel.practicatufreestyle.dataAccess.ManejoRecursos;
import com.talrorel.practicatufreestyle.domain.Recurso;

import java.util.ArrayList;

public class Moderar_Concreto_Activity extends AppCompatActivity {

    /**
     * Points at the instance that last ran onCreate; the static Responder methods use it to reach
     * the UI thread and to finish, so they act on that instance.
     */
    public static Activity activity;
    /**
     * Must be set before the screen starts; any value other than 1 to 4 leaves the title as the
     * layout defines it and the list empty.
     */
    public static int tipo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forzar portrait
        setContentView(R.layout.moderacion_recursos_especifico);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;

        Premium.IncrementarNuevaActividad(activity, getSupportFragmentManager());

        // Titulo modo (tipo)
        try{
            TextView modo = findViewById(R.id.modo);
            modo.setTypeface(Fuentes.numeros);

            // The title is the category's string resource in upper case.
            if (tipo == 1){
                modo.setText(activity.getString(R.string.palabras).toUpperCase());
            }
            if (tipo == 2){
                modo.setText(activity.getString(R.string.conceptos).toUpperCase());
            }
            if (tipo == 3){
                modo.setText(activity.getString(R.string.terminacion).toUpperCase());
            }
            if (tipo == 4){
                modo.setText(activity.getString(R.string.objetos).toUpperCase());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // RECURSOS
        try{
            ListView listview = findViewById(R.id.listview);

            // A new list is filled from the chosen category and handed to the adapter, so the row
            // position given by a click indexes the same entries in the same order.
            final ArrayList<Recurso> arrayRecursos = new ArrayList<Recurso>();
            if (tipo == 1){
                arrayRecursos.addAll(ManejoRecursos.Palabras_SoloModeracion());
            }
            if (tipo == 2){
                arrayRecursos.addAll(ManejoRecursos.Conceptos_SoloModeracion());
            }
            if (tipo == 3){
                arrayRecursos.addAll(ManejoRecursos.Terminaciones_SoloModeracion());
            }
            if (tipo == 4){
                arrayRecursos.addAll(ManejoRecursos.Objetos_SoloModeracion());
            }
            listview.setAdapter(new AdapterRecursosPropios(activity, arrayRecursos));

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> adapter, View vista, final int pos, long arg3)
                {
                    // pos comes from the clicked row, so it is within the list's bounds.
                    final Recurso recurso = arrayRecursos.get(pos);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The title joins a fixed prefix with the entry's recurso text.
                    builder.setTitle( "MODERAR: " + recurso.recurso );

                    String mensaje = "¿Es valido?";
                    builder.setMessage(mensaje);

                    // Not cancelable, so the back key and outside taps do not close it; the
                    // moderator must answer yes or no, and either answer ends the screen.
                    builder.setCancelable(false);

                    builder.setPositiveButton(activity.getString(R.string.si),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // tipo is read when the button is pressed; yes sends true to
                                    // the Responder method for the current category.
                                    if (tipo == 1){
                                        ResponderPalabra(recurso, true);
                                    }
                                    if (tipo == 2){
                                        ResponderConcepto(recurso, true);
                                    }
                                    if (tipo == 3){
                                        ResponderTerminacion(recurso, true);
                                    }
                                    if (tipo == 4){
                                        ResponderObjeto(recurso, true);
                                    }
                                }
                            });

                    builder.setNegativeButton(activity.getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // No sends false through the same category dispatch as the yes
                                    // button.
                                    if (tipo == 1){
                                        ResponderPalabra(recurso, false);
                                    }
                                    if (tipo == 2){
                                        ResponderConcepto(recurso, false);
                                    }
                                    if (tipo == 3){
                                        ResponderTerminacion(recurso, false);
                                    }
                                    if (tipo == 4){
                                        ResponderObjeto(recurso, false);
                                    }
                                }
                            });

                    // Mostrar
                    builder.show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // RESPONDER
    public static void ResponderPalabra( final Recurso recurso, final boolean respuesta){
        (new Thread ( new Runnable() {
            @Override
            public void run() {

                DataAccess_RecursosUsuario.ResponderModeracionPalabra(recurso, respuesta);

                // Cerrar activity
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        })).start();
    }

    /**
     * Same sequence as ResponderPalabra, sending the answer through the Objeto call.
     */
    public static void ResponderObjeto( final Recurso recurso, final boolean respuesta){
        (new Thread ( new Runnable() {
            @Override
            public void run() {

                DataAccess_RecursosUsuario.ResponderModeracionObjeto(recurso, respuesta);

                // Cerrar activity
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        })).start();
    }

    /**
     * Same sequence as ResponderPalabra, sending the answer through the Concepto call.
     */
    public static void ResponderConcepto( final Recurso recurso, final boolean respuesta){
        (new Thread ( new Runnable() {
            @Override
            public void run() {

                DataAccess_RecursosUsuario.ResponderModeracionConcepto(recurso, respuesta);

                // Cerrar activity
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        })).start();
    }

    /**
     * Same sequence as ResponderPalabra, sending the answer through the Terminacion call; it
     * relies on activity being set, so it can only be used after onCreate.
     */
    public static void ResponderTerminacion( final Recurso recurso, final boolean respuesta){
        (new Thread ( new Runnable() {
            @Override
            public void run() {

                DataAccess_RecursosUsuario.ResponderModeracionTerminacion(recurso, respuesta);

                // Cerrar activity
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        })).start();
    }
}
