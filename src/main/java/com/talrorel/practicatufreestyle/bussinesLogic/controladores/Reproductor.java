/*
 * Drives playback, both the quick review right after recording and the replay of a saved
 * Grabacion. Abrir_ReproduccionGrabacion stores the recording, sets the shared _General flags and
 * the session settings from it, and opens ReproducirGrabaciones_Activity. Configurar_Interfaces
 * then starts a background thread that runs the pre-countdown, the main countdown and a final stop
 * step in order. For session types other than 0, a second thread shows the stimuli. The threads
 * coordinate only through the static _General flags, mainly salir.
 */
package com.talrorel.practicatufreestyle.bussinesLogic.controladores;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Colores;
import com.talrorel.practicatufreestyle.bussinesLogic.Permisos;
import com.talrorel.practicatufreestyle.domain.Grabacion;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.ReproducirGrabaciones_Activity;

public class Reproductor
{
    /**
     * The recording currently being replayed; Abrir_ReproduccionGrabacion replaces it and
     * Configurar_Interfaces reads it.
     */
    public static Grabacion grabacion = new Grabacion();

    public static MediaPlayer player_PostGrabacion;
    public static void ReproducirGrabacion_PostGrabacion()
    {
        try
        {
            // Gated by the same recording permission that DetenerGrabacion checks before preparing
            // this player.
            if (Permisos.permissionToRecordAccepted)
                player_PostGrabacion.start();
        }catch (Exception e){e.printStackTrace();}
    }
    public static void DetenerReproducirGrabacion_PostGrabacion()
    {
        try
        {
            if (Permisos.permissionToRecordAccepted)
                player_PostGrabacion.stop();
        }catch (Exception e){e.printStackTrace();}
    }

    public static MediaPlayer mediaPlayer = new MediaPlayer();
    public static VideoView videoView;
    /**
     * basefondo tells whether mediaPlayer_basefondo was loaded; only then is it stopped at the end
     * of playback.
     */
    public static MediaPlayer mediaPlayer_basefondo = null;

    public static int volumen_base = 0;
    public static boolean basefondo = false; //estsa o no cargado

    public static void Abrir_ReproduccionGrabacion(Activity activity, Grabacion grabacion_)
    {
        try
        {
            grabacion = grabacion_;

            // The flags and settings are set before startActivity, so they are in place when the
            // new screen starts.
            _General.pausa = true;
            _General.salir = true;
            _General.cuenta_atras_previa = true;
            _General.terminado = true;
            _General.terminado_previa = true;
            _General.tiempo_infinito = false;
            _General.tiempo_establecido = grabacion.tiempo;
            _General.estimulos_cada = grabacion.estimulos_cada;
            _General.tipo_de_sesion = grabacion.tipo;

            Intent iniciar = new Intent(activity, ReproducirGrabaciones_Activity.class);
            activity.startActivity(iniciar);
        }catch (Exception e){e.printStackTrace();}
    }

    public static void Configurar_Interfaces(final Activity activity)
    {
        try
        {
            final TextView textview_concepto = ((TextView) activity.findViewById(R.id.textview_concepto));
            final TextView tiempoTextView = (TextView) activity.findViewById(R.id.tiempo);

            //Asigno los tiempos correspondientes
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Each phase is skipped once _General.salir is set, and a phase starts only
                    // after the previous call has returned.
                    if (!_General.salir)
                        Tiempo_Estimulos.CuentaRegresivaPrevia(3300.0f, tiempoTextView, activity);
                    if (!_General.salir)
                    {
                        // cuenta_atras_previa is cleared between the pre-countdown and the main
                        // countdown of grabacion.tiempo.
                        _General.cuenta_atras_previa = false;
                        Tiempo_Estimulos.CuentaRegresiva(grabacion.tiempo, tiempoTextView, activity);
                    }
                    if (!_General.salir)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Audio-only recordings play through mediaPlayer and video
                                // recordings through videoView, so only the matching one is
                                // stopped.
                                if(grabacion.solo_audio)
                                    try{mediaPlayer.stop();}catch (Exception e){e.printStackTrace();}
                                else
                                    try{videoView.stopPlayback();}catch (Exception e){e.printStackTrace();}

                                try {
                                    if(basefondo)
                                        mediaPlayer_basefondo.stop();

                                }catch (Exception e){e.printStackTrace();}

                                // Marks playback as paused, exited and finished, then clears the
                                // time and concept labels.
                                _General.pausa = true;
                                _General.salir = true;
                                _General.terminado = true;
                                tiempoTextView.setText("");
                                textview_concepto.setText("");
                            }
                        });
                    }
                }
            }).start();
            //empezamos el thread de los estimulos e introducimos los conceptos. Si cuenta libre no ponemos nada
            if (grabacion.tipo == 0)
                activity.findViewById(R.id.layout_conceptos).setVisibility(View.INVISIBLE);
            else
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Tiempo_Estimulos.CuentaRegresiva_Estimulos_Grabacion(textview_concepto, activity, Colores.letras_oscuras1, grabacion);
                    }
                }).start();


        }catch (Exception e){e.printStackTrace(); }
    }
}
