/*
 * Runs one timed practice session screen through static state shared with _General, Video,
 * Tiempo_Estimulos and the two dialog fragments below. Inicio_Variables resets the session flags,
 * and Inicio_Interfaz binds the activity and fragment manager, hides panels by session type, wires
 * the pause button and either opens the camera or starts the countdown at once.
 * Activar_CuentaAtras starts the base and optional recording, then a background thread runs a 3300
 * ms lead-in and the configured countdown, and on finish PostSesion picks the ending by training
 * mode. Inicio_Interfaz must run first, since every later step reads activity_actual and
 * fragmentManager_actual.
 */
package com.talrorel.practicatufreestyle.bussinesLogic.controladores;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Colores;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.bussinesLogic.Permisos;
import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;

public class _GeneralFunciones {

    /**
     * Set only by Inicio_Interfaz and read by countdown threads, PostSesion and both dialogs; it
     * stays null until that call, which is why MenuPostDialogFragment.onDismiss checks it.
     */
    static Activity activity_actual;
    static FragmentManager fragmentManager_actual;
    /**
     * Shared pause-menu flag, set true by Reanudar, Salir and the pause dialog's onDismiss, and
     * reset to false whenever the pause menu view is built; MenuPostDialogFragment declares its
     * own field of the same name, which hides this one inside that class.
     */
    static boolean boton_pulsado = false;
    /**
     * Holds the pause dialog last shown by Pausar so Reanudar and Salir can dismiss it; before the
     * first pause it is null, and the resulting exception in those methods is only printed.
     */
    public static MenuPausaDialogFragment MenuPausaDialogFragment_2;
    /**
     * Assigned by PostSesion in free mode (0) when recording, and dismissed again from the post
     * menu's own handlers.
     */
    public static MenuPostDialogFragment MenuPostDialogFragment_2;


    /**
     * ************************************
     * INICIO CONFIGURACION SESION ENTRENAMIENTO ENTORNO
     *****************************************/

    public static void Inicio_Variables() {
        // The flags are static and outlive a finished activity, so they must be cleared or a new
        // session would start already paused or already exiting.
        _General.pausa = false;
        _General.salir = false;

        // Marks the lead-in phase; Activar_CuentaAtras flips it to false once the 3300 ms lead-in
        // ends and the main countdown begins.
        _General.cuenta_atras_previa = true;
        // The base repeats until stop() or pause() is called, so it keeps playing however long the
        // session lasts.
        _General.base.setLooping(true);
    }

    /**
     * The pausa argument decides whether the pause button is wired or hidden; activity and
     * supportFragmentManager are kept in the static fields for later callbacks.
     */
    public static void Inicio_Interfaz(boolean pausa, final Activity activity, FragmentManager supportFragmentManager) {
        activity_actual = activity;
        fragmentManager_actual = supportFragmentManager;

        //Localizar Zona de conceptos
        try {
            RelativeLayout zona_cuadro = activity.findViewById(R.id.layout_conceptos);
            // Session type 0 has no concepts viewer, so its area is removed from layout (GONE).
            if (_General.tipo_de_sesion == 0) {
                zona_cuadro.setVisibility(RelativeLayout.GONE);//ocultar visor conceptos
            }

            RelativeLayout zona_foto = activity.findViewById(R.id.zona_foto);
            // The photo view is handed to Tiempo_Estimulos for every session type, even though its
            // zone stays visible only for type 4.
            Tiempo_Estimulos.foto = activity.findViewById(R.id.foto);
            if (_General.tipo_de_sesion != 4) {
                zona_foto.setVisibility(RelativeLayout.GONE);//ocultar zona foto
            }

            RelativeLayout zona_tiempo = activity.findViewById(R.id.zona_tiempo);
            // With an infinite time setting the countdown area is removed.
            if (_General.tiempo_infinito) {
                zona_tiempo.setVisibility(RelativeLayout.GONE);//ocultar cuenta atras
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        //Event Listener boton pausa
        try {
            if (pausa) {
                View button_pausa = activity.findViewById(R.id.button_pausa);
                button_pausa.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Pausar();
                    }
                });
            } else {
                activity.findViewById(R.id.button_pausa).setVisibility(RelativeLayout.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Permisos camara
        try {
            Video.mTextureView = activity.findViewById(R.id.texture);
            // The branch below reads _General.camara_disponible after this call, not the value
            // passed in.
            Permisos.ComprobarPermisos(activity, _General.camara_disponible);

            // Without a camera the preview is hidden but keeps its layout space (INVISIBLE), and
            // the countdown starts right away; with a camera the countdown is not started here.
            if (!_General.camara_disponible) {
                Video.mTextureView.setVisibility(View.INVISIBLE);
                Activar_CuentaAtras();
            } else {
                // When the screen is turned off and turned back on, the SurfaceTexture is already
                // available, and "onSurfaceTextureAvailable" will not be called. In that case, we can open
                // a camera and start preview from here (otherwise, we wait until the surface is ready in
                // the SurfaceTextureListener).
                Video.mTextureView.setVisibility(View.VISIBLE);
                Video.startBackgroundThread();
                if (Video.mTextureView.isAvailable()) {
                    // The surface already exists, so the camera opens with the view's current
                    // width and height instead of waiting for a callback.
                    Video.AbrirCamera(activity, supportFragmentManager, Video.mTextureView.getWidth(), Video.mTextureView.getHeight());
                } else {
                    Video.mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                            Video.AbrirCamera(activity, supportFragmentManager, width, height);
                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                            // A size change recomputes the preview transform for the new
                            // dimensions.
                            Video.configureTransform(width, height, activity);
                        }

                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                            // Returning true lets the framework release the SurfaceTexture itself.
                            return true;
                        }

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the base, optional recording and the two countdown threads; it uses activity_actual,
     * so Inicio_Interfaz must have run.
     */
    public static void Activar_CuentaAtras() {
        try {
            _General.base.start();

            if (_General.grabando) {
                // The second argument is true when no camera is available.
                Grabaciones.EmpezarGrabacion(activity_actual, !_General.camara_disponible);
            }

            // Both views are looked up here on the calling thread and captured as finals for the
            // worker Runnables.
            final TextView textview_concepto = activity_actual.findViewById(R.id.textview_concepto);//obtener el visor de conceptos
            final TextView tiempo = activity_actual.findViewById(R.id.tiempo);
            //Cuenta atras
            Thread hiloCuentaAtras = new Thread(new Runnable() {
                public void run() {

                    // salir is checked before each phase, so after Salir the remaining phases and
                    // the end-of-session handling are skipped; the checks only happen between
                    // phases.
                    if (!_General.salir) {
                        //CUENTA ATRÁS PREVIA -> REGRESIVA(3,2,1 : SOLTAR el BIT)
                        Tiempo_Estimulos.CuentaRegresivaPrevia(3300, tiempo, activity_actual);
                    }

                    if (!_General.salir) {
                        //CUENTA ATRÁS REGRESIVA
                        _General.cuenta_atras_previa = false;//cambiar a regresivo
                        // Main countdown of _General.tiempo_establecido, shown in the same tiempo
                        // view.
                        Tiempo_Estimulos.CuentaRegresiva(_General.tiempo_establecido, tiempo, activity_actual);
                    }

                    //Cuando se termine la barra
                    if (!_General.salir) {
                        // Dialogs and finish() must run on the main thread, so the ending is
                        // posted there from the worker thread.
                        activity_actual.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Base and recording stop before PostSesion, so the post menu
                                    // deals with a finished recording.
                                    _General.base.stop();

                                    //Finalizar grabación, si se estaba grabando
                                    if (_General.grabando) {
                                        Grabaciones.DetenerGrabacion();
                                    }

                                    PostSesion();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
            hiloCuentaAtras.start();//Iniciar cuenta atrás

            // Type 0 hides the concepts area (INVISIBLE, keeping its space); every other type runs
            // the stimulus countdown on a second thread in parallel with the main countdown.
            if (_General.tipo_de_sesion == 0) {
                //OCULTAR INTERFAZ CONCEPTOS
                activity_actual.findViewById(R.id.layout_conceptos).setVisibility(RelativeLayout.INVISIBLE);
            } else {
                //CUENTA_REGRESIVA de cada ESTIMULO
                Thread hiloCuentaRegresivaEstimulos = new Thread(new Runnable() {
                    public void run() {
                        Tiempo_Estimulos.CuentaRegresiva_Estimulos(textview_concepto, activity_actual, Colores.letras_oscuras1);
                    }
                });
                hiloCuentaRegresivaEstimulos.start();//Iniciar cuenta atrás
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The four checks on modo_entrenamiento_batalla are independent ifs, and a value outside 0 to
     * 3 matches none, so nothing is shown and the activity stays open. Modes 1 and 3 always finish
     * the activity after replying; modes 0 and 2 show a post menu only when recording, otherwise
     * finish at once.
     */
    private static void PostSesion() {
        try {

            //libre
            if (_General.modo_entrenamiento_batalla == 0) {
                if (_General.grabando) {
                    //DIALOG FRAGMENT POST SESION
                    MenuPostDialogFragment_2 = MenuPostDialogFragment.newInstance("");
                    MenuPostDialogFragment_2.show(fragmentManager_actual, "");
                } else {
                    activity_actual.finish();
                }
            }

            if (_General.modo_entrenamiento_batalla == 1) {
                // This overload shows an indeterminate, non-cancelable dialog, so the user waits
                // until the round reply finishes and the UI thread dismisses it.
                final ProgressDialog dialogResponderRonda = ProgressDialog.show(activity_actual, activity_actual.getString(R.string.batallas), "...", true);
                Thread hiloResponderRonda = new Thread(new Runnable() {
                    public void run() {
                        // Runs off the main thread; the round number and the no-camera flag are
                        // read from _General at this moment.
                        Batallas.ResponderRonda(_General.ronda_grabando, activity_actual, !_General.camara_disponible);

                        activity_actual.runOnUiThread(new Runnable() {
                            public void run() {
                                dialogResponderRonda.dismiss();
                                activity_actual.finish();
                            }
                        });
                    }
                });
                hiloResponderRonda.start();//Iniciar tarea
            }

            //Entrenamiento
            if (_General.modo_entrenamiento_batalla == 2) {
                if (_General.grabando) {
                    //DIALOG FRAGMENT POST SESION
                    Entrenamiento_Personalizado.MenuPostDialogFragment_2 = Entrenamiento_Personalizado.MenuPostDialogFragment.newInstance(activity_actual);
                    Entrenamiento_Personalizado.MenuPostDialogFragment_2.show(fragmentManager_actual, "");
                } else {
                    activity_actual.finish();
                }
            }

            if (_General.modo_entrenamiento_batalla == 3) {
                //Responder Ronda Torneo
                final ProgressDialog dialogResponderRonda = ProgressDialog.show(activity_actual, "CARGANDO...", "...", true);
                Thread hiloResponderRonda = new Thread(new Runnable() {
                    public void run() {
                        // Tournament reply, same flow as mode 1 but with the tournament round and
                        // a fixed title.
                        Torneos.ResponderRonda(_General.ronda_torneo, activity_actual, !_General.camara_disponible);

                        activity_actual.runOnUiThread(new Runnable() {
                            public void run() {
                                dialogResponderRonda.dismiss();
                                activity_actual.finish();
                            }
                        });
                    }
                });
                hiloResponderRonda.start();//Iniciar tarea
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If pausing the base throws, the error is logged and the pause menu is still shown.
     */
    public static void Pausar() {
        try {
            _General.base.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // pausa is raised before the menu appears and is cleared again by Reanudar or by the
            // pause dialog's onDismiss.
            _General.pausa = true;
            MenuPausaDialogFragment_2 = MenuPausaDialogFragment.newInstance();
            // Needs fragmentManager_actual from Inicio_Interfaz; a failure here is only printed.
            MenuPausaDialogFragment_2.show(fragmentManager_actual, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //MENU PAUSA

    public static class MenuPausaDialogFragment extends DialogFragment {


        /**
         * Arguments are an empty Bundle; the dialog reads nothing from them.
         */
        public static MenuPausaDialogFragment newInstance() {
            MenuPausaDialogFragment frag = new MenuPausaDialogFragment();//crear una instancia del fragment
            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.pantalla_sesion_menu_pausa, container);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Each time the menu is built the shared flag starts at false.
            boton_pulsado = false;
            try {
                TextView titulo = view.findViewById(R.id.menu_de_pausa);
                titulo.setTypeface(Fuentes.hardcore_poster);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Button reanudar = view.findViewById(R.id.button_reanudar);
                reanudar.setTypeface(Fuentes.numeros);
                reanudar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Reanudar();

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Button salir = view.findViewById(R.id.button_salir);
                salir.setTypeface(Fuentes.numeros);
                salir.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Salir();

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on every dismissal, including back press or a tap outside, so the session resumes
         * however the dialog closes unless Salir has set salir first; after Reanudar it repeats
         * the same base start and flag reset.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!_General.salir) {
                boton_pulsado = true;

                _General.base.start();
                _General.pausa = false;

                MenuPausaDialogFragment_2.dismiss();
            }
        }
    }

    public static void Reanudar() {
        try {
            // Base restart and flag reset happen before dismiss, so the session continues even if
            // dismissing fails.
            boton_pulsado = true;
            _General.base.start();
            _General.pausa = false;
            MenuPausaDialogFragment_2.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the session from the pause menu.
     */
    public static void Salir() {
        try {
            boton_pulsado = true;
            _General.base.stop();
            // salir must be true before dismiss(): the pause dialog's onDismiss then skips
            // restarting the base, and the countdown threads skip the end-of-session dialogs.
            _General.salir = true;
            MenuPausaDialogFragment_2.dismiss();
            activity_actual.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    ///MENU POST GRABACION


    public static class MenuPostDialogFragment extends DialogFragment {
        /**
         * Instance flag, separate from the static one, that records whether Terminar already did
         * the teardown so onDismiss does not repeat it.
         */
        public boolean boton_pulsado = false;

        public static MenuPostDialogFragment newInstance(String title) {
            MenuPostDialogFragment frag = new MenuPostDialogFragment();//crear una instancia del fragment
            //Definir Título
            Bundle args = new Bundle();
            // PostSesion passes an empty title, and getString's default below is used only when
            // the key is absent, so that title stays empty.
            args.putString("title", title);
            frag.setArguments(args);
            return frag;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.pantalla_sesion_menu_post, container);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            //Colocar título correspondiente
            String title = getArguments().getString("title", "Enter Name");
            getDialog().setTitle(title);
            boton_pulsado = false;

            //Fuentes
            try {
                TextView terminadoTV = view.findViewById(R.id.terminado);
                terminadoTV.setTypeface(Fuentes.hardcore_poster);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //REPRODUCIR
            try {
                Button button_reproducir = view.findViewById(R.id.button_reproducir);
                button_reproducir.setTypeface(Fuentes.numeros);
                // Playback is clickable only when Permisos.permissionToRecordAccepted is true at
                // build time.
                button_reproducir.setEnabled(Permisos.permissionToRecordAccepted);
                button_reproducir.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Playing keeps the menu open, so it leaves boton_pulsado as it is.
                        Reproductor.ReproducirGrabacion_PostGrabacion();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            //GUARDAR
            try {

                TextView guardarEscritoTV = view.findViewById(R.id.guardar_escrito);
                guardarEscritoTV.setTypeface(Fuentes.nba_font);

                final EditText guardar_nombre_archivo = view.findViewById(R.id.guardar_nombre_archivo);
                guardar_nombre_archivo.setTypeface(Fuentes.nba_font);


                View button_guardar = view.findViewById(R.id.icono_guardar);

                button_guardar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // The text field's content, empty or not, becomes the recording's name
                            // before saving; the boolean result chooses between the success and
                            // error toast.
                            Grabaciones.grabacionActual.nombre = guardar_nombre_archivo.getText().toString();
                            if (Grabaciones.GuardarGrabacion(Grabaciones.grabacionActual, activity_actual)) {
                                Toast.makeText(activity_actual, activity_actual.getString(R.string.archivo_guardado_correctamente), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity_actual, activity_actual.getString(R.string.error_al_guardar_el_archivo), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            //TERMINAR
            try {
                Button button_salir = view.findViewById(R.id.button_salir);
                button_salir.setTypeface(Fuentes.numeros);
                button_salir.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Set before dismiss() so the onDismiss that dismiss triggers skips its
                        // teardown, leaving camera close and finish to run once here.
                        boton_pulsado = true;
                        MenuPostDialogFragment_2.dismiss();

                        Video.Cerrar_TemaCamara();

                        activity_actual.finish();

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                // Playback stops on every dismissal, whichever way the dialog closes.
                Reproductor.DetenerReproducirGrabacion_PostGrabacion();
                // When the dialog closes without Terminar (back press or tap outside), the same
                // teardown runs here; null checks guard the static references.
                if (!boton_pulsado) {
                    boton_pulsado = true;
                    if (MenuPostDialogFragment_2 != null) {
                        MenuPostDialogFragment_2.dismiss();
                    }


                    Video.Cerrar_TemaCamara();

                    if (activity_actual != null) {
                        activity_actual.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
