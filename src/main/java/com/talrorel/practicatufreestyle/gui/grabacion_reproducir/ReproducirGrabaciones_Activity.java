package com.talrorel.practicatufreestyle.gui.grabacion_reproducir;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle.bussinesLogic.Rutas;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Grabaciones;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Reproductor;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Tiempo_Estimulos;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.domain.Grabacion;

import java.io.File;

/**
 * Replays Reproductor.grabacion (set by Reproductor.Abrir_ReproduccionGrabacion): the take starts
 * together with the count-in, as it did while it was recorded, so its stored stimuli reappear when
 * they appeared. A battle take (modo_grabacion 1) is downloaded first.
 */
public class ReproducirGrabaciones_Activity extends AppCompatActivity {

    static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reproducir_grabaciones);

        activity = this;
        final Grabacion grabacion = Reproductor.grabacion;

        // Abrir_ReproduccionGrabacion leaves pausa and salir true: the countdowns would not run.
        _General.pausa = false;
        _General.salir = false;

        Tiempo_Estimulos.foto = findViewById(R.id.foto);
        if (grabacion.tipo != 4)
            findViewById(R.id.zona_foto).setVisibility(View.GONE);

        Reproductor.videoView = findViewById(R.id.video_grabacion);
        if (grabacion.solo_audio)
            Reproductor.videoView.setVisibility(View.INVISIBLE);

        final TextView progreso = findViewById(R.id.progreso_descarga);
        try {
            progreso.setTypeface(Fuentes.numeros);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (grabacion.modo_grabacion == 1) {
            // A failed download must not leave the previous battle take there to be played
            new File(Rutas.ConseguirRuta_GrabacionDescargada(this, grabacion.solo_audio)).delete();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Grabaciones.DescargarGrabacion(grabacion.grabacion_batallas, ReproducirGrabaciones_Activity.this, progreso);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progreso.setVisibility(View.GONE);
                            // not if this screen was left while downloading
                            if (!_General.salir && activity == ReproducirGrabaciones_Activity.this)
                                Reproducir();
                        }
                    });
                }
            }).start();
        } else {
            progreso.setVisibility(View.GONE);
            Reproducir();
        }
    }

    private void Reproducir() {
        Grabacion grabacion = Reproductor.grabacion;
        try {
            if (grabacion.solo_audio) {
                Reproductor.mediaPlayer = grabacion.MediaPlayer(this);
                Reproductor.mediaPlayer.start();
            } else {
                Reproductor.videoView.setVideoPath(grabacion.ruta(this));
                Reproductor.videoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Reproductor.Configurar_Interfaces(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the screen that is playing stops the shared players.
        if (activity != this)
            return;

        // The countdown thread watches salir; the stimulus thread waits out cuenta_atras_previa and
        // then watches salir and terminado: left running, it would advance the next replay's stimuli.
        _General.salir = true;
        _General.terminado = true;
        _General.cuenta_atras_previa = false;
        try {
            if (Tiempo_Estimulos.cuentaAtras_previa != null)
                Tiempo_Estimulos.cuentaAtras_previa.cancel();
            if (Tiempo_Estimulos.cuentaAtras != null)
                Tiempo_Estimulos.cuentaAtras.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Reproductor.mediaPlayer.stop();
            Reproductor.mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Reproductor.videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Reproductor.basefondo)
                Reproductor.mediaPlayer_basefondo.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
