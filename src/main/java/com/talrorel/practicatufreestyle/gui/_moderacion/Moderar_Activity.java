/*
 * Shows one button per moderation category (Palabras, Conceptos, Terminaciones, Objetos), each
 * labelled with how many entries in that category are pending moderation. Each time the screen
 * resumes, all four buttons are hidden, server resources are fetched on a background thread, and
 * back on the UI thread only the categories with a non-empty moderation list are shown. Tapping a
 * button stores the category number in Moderar_Concreto_Activity.tipo and opens that screen. That
 * screen finishes itself after each answer, so this screen resumes and redraws the counts.
 */
package com.talrorel.practicatufreestyle.gui._moderacion;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosServidor;
import com.talrorel.practicatufreestyle.dataAccess.ManejoRecursos;

public class Moderar_Activity extends AppCompatActivity {

    /**
     * Set in onCreate and read by the click listeners to start the detail screen, so onCreate must
     * have run before any button is tapped.
     */
    public static Activity activity;
    public static int tipo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forzar portrait
        setContentView(R.layout.moderacion_main);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;

        // Called on each creation with this instance and its fragment manager.
        Premium.IncrementarNuevaActividad(activity, getSupportFragmentManager());
    }

    /**
     * The buttons are wired and the counts refreshed here rather than in onCreate, so returning
     * from the detail screen fetches and redraws the counts again.
     */
    @Override
    public void onResume() {
        super.onResume();

        try{
            final Button button_palabras = findViewById(R.id.button_palabras);
            button_palabras.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // tipo must be written before startActivity because the detail screen reads it
                    // in onCreate to choose its title and list: 1 is Palabras, 2 Conceptos, 3
                    // Terminaciones, 4 Objetos.
                    Moderar_Concreto_Activity.tipo = 1;
                    activity.startActivity(new Intent(activity, Moderar_Concreto_Activity.class));
                }
            });

            final Button button_conceptos = findViewById(R.id.button_conceptos);
            button_conceptos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Moderar_Concreto_Activity.tipo = 2;
                    activity.startActivity(new Intent(activity, Moderar_Concreto_Activity.class));
                }
            });

            final Button button_terminaciones = findViewById(R.id.button_terminaciones);
            button_terminaciones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Moderar_Concreto_Activity.tipo = 3;
                    activity.startActivity(new Intent(activity, Moderar_Concreto_Activity.class));
                }
            });

            final Button button_objetos = findViewById(R.id.button_objetos);
            button_objetos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Moderar_Concreto_Activity.tipo = 4;
                    activity.startActivity(new Intent(activity, Moderar_Concreto_Activity.class));
                }
            });

            // All four buttons use the same typeface from Fuentes.
            button_palabras.setTypeface(Fuentes.numeros);
            button_conceptos.setTypeface(Fuentes.numeros);
            button_terminaciones.setTypeface(Fuentes.numeros);
            button_objetos.setTypeface(Fuentes.numeros);

            // Every button starts hidden so a category with nothing pending never appears, even if
            // it had entries on an earlier resume.
            button_palabras.setVisibility(View.GONE);
            button_conceptos.setVisibility(View.GONE);
            button_terminaciones.setVisibility(View.GONE);
            button_objetos.setVisibility(View.GONE);
            (new Thread ( new Runnable() {
                @Override
                public void run() {
                    // Forzar recuperar recursos del servidor
                    new DataAccess_RecursosServidor();

                    Moderar_Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, with three pending entries the button reads the
                            // palabras string followed by " 3"; a size of zero leaves the button
                            // hidden.
                            if (ManejoRecursos.Palabras_SoloModeracion().size() > 0){
                                button_palabras.setVisibility(View.VISIBLE);
                                button_palabras.setText(activity.getString(R.string.palabras) + " " + ManejoRecursos.Palabras_SoloModeracion().size());
                            }

                            if (ManejoRecursos.Conceptos_SoloModeracion().size() > 0){
                                button_conceptos.setVisibility(View.VISIBLE);
                                button_conceptos.setText(activity.getString(R.string.conceptos) + " " + ManejoRecursos.Conceptos_SoloModeracion().size());
                            }

                            if (ManejoRecursos.Terminaciones_SoloModeracion().size() > 0){
                                button_terminaciones.setVisibility(View.VISIBLE);
                                button_terminaciones.setText(activity.getString(R.string.terminacion) + " " + ManejoRecursos.Terminaciones_SoloModeracion().size());
                            }

                            if (ManejoRecursos.Objetos_SoloModeracion().size() > 0){
                                button_objetos.setVisibility(View.VISIBLE);
                                button_objetos.setText(activity.getString(R.string.objetos) + " " + ManejoRecursos.Objetos_SoloModeracion().size());
                            }
                        }
                    });
                }
            })).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
