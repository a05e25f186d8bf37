/*
 * Builds a custom practice training made of rounds, then runs those rounds one after another as
 * practice-session activities. A setup dialog fills the static rondas list with six default
 * rounds. It lets the user choose how many count (rondas_validas, 1 to 10) and edit each round's
 * mode, duration and stimulus interval; its start button gives each round a base, trims the list
 * and calls Inicializar_Entrenamiento. That method copies settings into _General and calls
 * SiguienteRonda_Entrenamiento. SiguienteRonda_Entrenamiento advances the static ronda_actual
 * counter, publishes that round through _General and starts SesionPractica_Activity. A
 * post-recording dialog calls it again from its next button or when dismissed, until the counter
 * passes the list size and the activity is finished.
 */
package com.talrorel.practicatufreestyle.bussinesLogic.controladores;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Colores;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak._Ajustes;
import com.talrorel.practicatufreestyle.adapter.SpinnerModosDeJuego;
import com.talrorel.practicatufreestyle.bussinesLogic.Bases;
import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.bussinesLogic.Permisos;
import com.talrorel.practicatufreestyle.domain.Base;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.SesionPractica_Activity;

import java.util.ArrayList;

/***
 ********************************
 ******** PRÁCTICA LIBRE ********
 ********************************

 Entrenamiento personalizado: permite crear un entrenamiento dividido en rondas.

 Cada ronda tiene unos ajustes independientes:

 - El tipo de ronda (modo de juego).
 - El tiempo de duración (entre 20 y 90).
 - Para los tipos con estímulos, cada cuanto aparecen unos nuevos (mínimo 1).

 - El máximo de rondas posibles es de 10 y el mínimo es 1.
 - Las rondas se añaden y se eliminan por el final.

 * */


public class Entrenamiento_Personalizado {

    /**
     * Shared round list, read by position through ronda(n) with n starting at 1 and by
     * SiguienteRonda_Entrenamiento. The setup dialog clears and refills it on every opening.
     * Lowering the count does not delete entries, so it can hold more rounds than rondas_validas
     * until the start button trims it.
     */
    public static ArrayList<Batallas.Ronda> rondas = new ArrayList<Batallas.Ronda>(); // carga las rondas asignadas en Nuevo Entrenamiento

    /**
     * Number of the round being played, starting at 1; 0 means no round has started.
     * Inicializar_Entrenamiento resets it to 0, and each SiguienteRonda_Entrenamiento call adds
     * one before reading the list, so the first call plays the entry at index 0.
     */
    public static int ronda_actual = 0; // selecciona la ronda en la que va el usuario

    /**
     * How many rounds, counted from the start of the list, the training will use.
     * ControlarRondas_NuevaBatalla keeps it within 1 to 10 and the start button trims the list
     * down to it.
     */
    public static int rondas_validas = 0; // indica cuantas rondas ha creado el usuario

    /**
     * Round-count label of the setup dialog. onViewCreated assigns it before
     * ControlarRondas_NuevaBatalla writes to it, and that method needs it non-null.
     */
    static TextView rondasTextView;

    /**
     * Minus and plus buttons of the setup dialog. They are static so ControlarRondas_NuevaBatalla
     * can enable or grey them out without being handed the views.
     */
    static Button restar_ronda, sumar_ronda;

    public static MenuDialogFragment MenuDialogFragment_2 = null;


    /**
     * ***********
     * MENÚ NUEVO/EDITAR ENTRENAMIENTO: personaliza las rondas
     */
    public static class MenuDialogFragment extends DialogFragment {

        /**
         * Create a new instance of MenuDialogFragment
         */
        public static MenuDialogFragment newInstance(String title, Activity activity_) {

            // The title travels in the fragment's argument Bundle, which the framework keeps with
            // the fragment, so onViewCreated can read it back.
            MenuDialogFragment MenuDialogFragment_ = new MenuDialogFragment();

            Bundle args = new Bundle();
            args.putString("title", title);
            MenuDialogFragment_.setArguments(args);

            // The activity goes into a static field, not into the Bundle. Every listener built in
            // onViewCreated reads it, so newInstance has to run before the dialog's view is
            // created. A later newInstance call replaces it for any dialog of this class that is
            // still open.
            activity = activity_;

            return MenuDialogFragment_;

        }


        /**
         * Shared by every instance of this dialog and null until newInstance sets it; the start
         * button, the radio group and the round panels all pass it on.
         */
        public static Activity activity = null;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflates entrenamiento_nuevo, which must contain the ten round panels and every id
            // looked up in onViewCreated and the panel builders.
            return inflater.inflate(R.layout.entrenamiento_nuevo, container);
        }


        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Bundle.getString with a default returns Enter Name when no title, or a null one, was
            // stored under the key.
            String title = getArguments().getString("title", "Enter Name");

            getDialog().setTitle(title);

            // Each setup step has its own try, so a missing view or a null typeface in one step
            // only prints a stack trace and the later steps still run.
            try {

                TextView menu_titulo = (TextView) view.findViewById(R.id.menu_titulo);
                // Title font only; if menu_titulo is missing, the exception stays inside this
                // block.
                menu_titulo.setTypeface(Fuentes.hardcore_poster);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {


                // These three views are stored in the static fields before
                // ControlarRondas_NuevaBatalla is called further down, because that method uses
                // them directly and would throw on null.
                restar_ronda = (Button) view.findViewById(R.id.restar_ronda);
                restar_ronda.setTypeface(Fuentes.numeros);

                sumar_ronda = (Button) view.findViewById(R.id.sumar_ronda);
                sumar_ronda.setTypeface(Fuentes.numeros);

                rondasTextView = (TextView) view.findViewById(R.id.rondas);
                rondasTextView.setTypeface(Fuentes.hardcore_poster);


                // Clearing drops rounds and edits left from an earlier opening, so every opening
                // starts from the same six defaults; Ronda objects captured by an older dialog's
                // listeners are no longer in the list.
                rondas.clear();

                // Crear entrenamiento por defecto de 6 rondas
                try {
                    // Defaults in list order: two rounds of type 1 at 60 seconds with stimulus
                    // intervals of 10 and then 5, two rounds of type 2 at 40 seconds, and two of
                    // type 0 at 60 seconds. Rounds of types 2 and 0 keep whatever estimulos_cada a
                    // new Batallas.Ronda holds. Each round's tipo becomes its spinner position in
                    // the panel.
                    Batallas.Ronda ronda0 = new Batallas.Ronda();
                    ronda0.tipo = 1;
                    ronda0.estimulos_cada = 10;
                    ronda0.tiempo = 60;
                    rondas.add(ronda0);
                    Batallas.Ronda ronda1 = new Batallas.Ronda();
                    ronda1.tipo = 1;
                    ronda1.estimulos_cada = 5;
                    ronda1.tiempo = 60;
                    rondas.add(ronda1);
                    Batallas.Ronda ronda2 = new Batallas.Ronda();
                    ronda2.tipo = 2;
                    ronda2.tiempo = 40;
                    rondas.add(ronda2);
                    Batallas.Ronda ronda3 = new Batallas.Ronda();
                    ronda3.tipo = 2;
                    ronda3.tiempo = 40;
                    rondas.add(ronda3);
                    Batallas.Ronda ronda4 = new Batallas.Ronda();
                    ronda4.tipo = 0;
                    ronda4.tiempo = 60;
                    rondas.add(ronda4);
                    Batallas.Ronda ronda5 = new Batallas.Ronda();
                    ronda5.tipo = 0;
                    ronda5.tiempo = 60;
                    rondas.add(ronda5);
                } catch (Exception e) {
                    // If building a default throws, the rounds added so far remain, and the count
                    // set next follows the list's actual size.
                    e.printStackTrace();
                }

                // número de rondas a editar: por defecto, las rondas creadas arriba.
                rondas_validas = rondas.size();

                // First drawing of the count label, button states and panels for the six defaults.
                // It has to run here because the buttons below only redraw after a click.
                ControlarRondas_NuevaBatalla(view, activity);

                restar_ronda.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The round is not removed from the list, so lowering from 6 to 5 and
                        // raising back to 6 brings back round 6 with its edited settings. The
                        // minus button is disabled at a count of 1, and
                        // ControlarRondas_NuevaBatalla also clamps any lower value back to 1.
                        rondas_validas--;

                        ControlarRondas_NuevaBatalla(view, activity);
                    }
                });

                sumar_ronda.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Raising the count past the list size needs no extra code: the redraw
                        // asks ronda(n) for each visible panel, and ronda(n) appends new rounds.
                        // Going from 6 to 7 therefore adds one Batallas.Ronda at index 6.
                        rondas_validas++;

                        ControlarRondas_NuevaBatalla(view, activity);

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {

                // Audio or video recording choice, shown from and written back to the saved
                // settings in _Ajustes.
                final RadioGroup grupo_selecion = (RadioGroup) view.findViewById(R.id.seleccion_tipo_grabacion);
                RadioButton grabacion_audio = (RadioButton) view.findViewById(R.id.grabacion_audio);
                grabacion_audio.setTypeface(Fuentes.nba_font);
                RadioButton grabacion_video = (RadioButton) view.findViewById(R.id.grabacion_video);
                grabacion_video.setTypeface(Fuentes.nba_font);

                // The checks are set before the listener is attached, so restoring the saved
                // choice does not trigger a save.
                grabacion_audio.setChecked(_Ajustes.priorizar_camara == false);
                grabacion_video.setChecked(_Ajustes.priorizar_camara);

                // Each change writes the choice into _Ajustes.priorizar_camara and saves settings
                // at once. Inicializar_Entrenamiento later copies that flag into
                // _General.camara_disponible for the sessions.
                grupo_selecion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // An id that matches neither button leaves the flag as it was, but the
                        // save below still runs.
                        switch (checkedId) {
                            case R.id.grabacion_audio:
                                _Ajustes.priorizar_camara = false;
                                break;
                            case R.id.grabacion_video:
                                _Ajustes.priorizar_camara = true;
                                break;
                        }

                        _Ajustes.GuardarAjustes(activity);

                    }
                });


                final Button empezar = (Button) view.findViewById(R.id.button_empezar);
                // Start button: gives each round a base, trims the list to the chosen count, then
                // starts the first round. Nothing here closes the setup dialog.
                empezar.setTypeface(Fuentes.numeros);
                empezar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            // asigna una base a cada ronda:
                            ArrayList<Base> bases_ = new ArrayList<Base>();
                            // Base i goes to round i in list order before trimming, so rounds
                            // beyond rondas_validas receive one too. The list from Bases.bases()
                            // must hold at least as many bases as there are rounds. With fewer,
                            // get throws, the outer catch prints it, and the training does not
                            // start.
                            bases_.addAll(Bases.bases());
                            int i = 0;
                            for (Batallas.Ronda ronda_ : rondas) {
                                ronda_.base = bases_.get(i++);
                            }


                            // Trims the tail down to rondas_validas, checking from index 9 down to
                            // 1 so each removal takes the current last entry and lower indexes
                            // stay put. With 6 rounds and a count of 3, the checks for indexes 9
                            // to 6 do nothing, then indexes 5, 4 and 3 go, leaving 3 rounds. The
                            // size tests skip indexes the list does not reach.
                            if (rondas_validas < 10 && rondas.size() >= 10) {
                                try {
                                    rondas.remove(9);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (rondas_validas < 9 && rondas.size() >= 9) {
                                try {
                                    rondas.remove(8);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (rondas_validas < 8 && rondas.size() >= 8) {
                                try {
                                    rondas.remove(7);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (rondas_validas < 7 && rondas.size() >= 7) {
                                try {
                                    rondas.remove(6);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // With the six defaults untouched and a count of 6, this is the first
                            // check that could apply, and it fails, so all six stay.
                            if (rondas_validas < 6 && rondas.size() >= 6) {
                                try {
                                    rondas.remove(5);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (rondas_validas < 5 && rondas.size() >= 5) {
                                try {
                                    rondas.remove(4);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (rondas_validas < 4 && rondas.size() >= 4) {
                                try {
                                    rondas.remove(3);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (rondas_validas < 3 && rondas.size() >= 3) {
                                try {
                                    rondas.remove(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Last check. With a count of 1 the earlier removals have brought the
                            // list down to 2, and this one leaves only the first round. Index 0 is
                            // never removed because the count is at least 1.
                            if (rondas_validas < 2 && rondas.size() >= 2) {
                                try {
                                    rondas.remove(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            // Empieza el entrenamiento
                            Inicializar_Entrenamiento(activity);

                        } catch (Exception e) {
                            // A failure while handing out bases, trimming or starting is only
                            // printed, and no session starts.
                            e.printStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * MENÚ tras acabar el video
     */
    public static MenuPostDialogFragment MenuPostDialogFragment_2 = null;

    /**
     * Post-recording dialog with three actions: replay the recording, save it under a typed name,
     * or go to the next round. Dismissing it without having pressed replay or next also moves the
     * training to the next round.
     */
    public static class MenuPostDialogFragment extends DialogFragment {

        /**
         * Create a new instance of MenuPostDialogFragment
         */
        public static MenuPostDialogFragment newInstance(Activity activity_) {
            // Stores an empty argument Bundle and keeps only the activity, in the static field
            // below. The next button and onDismiss use that activity to start the next round and
            // finish.
            MenuPostDialogFragment MenuPostDialogFragment_ = new MenuPostDialogFragment();

            Bundle args = new Bundle();
            MenuPostDialogFragment_.setArguments(args);

            activity = activity_;

            return MenuPostDialogFragment_;
        }

        /**
         * Static and shared like the setup dialog's activity. onDismiss checks it for null before
         * finishing; the button handlers use it directly.
         */
        static Activity activity = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflates pantalla_sesion_menu_post, which must contain the title, replay, save and
            // next views looked up in onViewCreated.
            return inflater.inflate(R.layout.pantalla_sesion_menu_post, container);
        }

        /**
         * Records that a button has already dealt with leaving the dialog. onDismiss advances the
         * training only while it is false, so the next button and the dismissal it causes do not
         * both advance.
         */
        public boolean boton_pulsado = false;

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Reset on every view creation, so a newly built view starts with no button pressed.
            boton_pulsado = false;

            try {

                TextView menu_titulo = (TextView) view.findViewById(R.id.terminado);
                menu_titulo.setTypeface(Fuentes.hardcore_poster);

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {

                final Button reproducir = (Button) view.findViewById(R.id.button_reproducir);

                reproducir.setTypeface(Fuentes.numeros);

                // Replay can only be pressed when Permisos.permissionToRecordAccepted is true at
                // the moment the view is built.
                reproducir.setEnabled(Permisos.permissionToRecordAccepted);

                reproducir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // After replay the flag is true, so a later dismissal only stops playback
                        // and no longer moves to the next round.
                        boton_pulsado = true;
                        Reproductor.ReproducirGrabacion_PostGrabacion();

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {

                TextView guardar_escrito = (TextView) view.findViewById(R.id.guardar_escrito);
                guardar_escrito.setTypeface(Fuentes.nba_font);

                // The typed name is read only when the save icon is clicked, not while typing.
                final EditText guardar_nombre_archivo = (EditText) view.findViewById(R.id.guardar_nombre_archivo);
                guardar_nombre_archivo.setTypeface(Fuentes.nba_font);
                final View icono_guardar = view.findViewById(R.id.icono_guardar);

                icono_guardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            // The text becomes the recording's name as typed, including an empty
                            // string. GuardarGrabacion's boolean result chooses between the
                            // success toast and the error toast.
                            Grabaciones.grabacionActual.nombre = guardar_nombre_archivo.getText().toString();

                            if (Grabaciones.GuardarGrabacion(Grabaciones.grabacionActual, activity)) {
                                Toast.makeText(activity, activity.getString(R.string.archivo_guardado_correctamente), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.error_al_guardar_el_archivo), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // An exception during saving, for instance from a null current
                            // recording, is only printed and no toast appears.
                            e.printStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                final Button salir = (Button) view.findViewById(R.id.button_salir);
                salir.setTypeface(Fuentes.numeros);

                // The exit button gets the fixed label SIGUIENTE here, because in a training it
                // leads to the next round.
                salir.setText("SIGUIENTE");

                salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Set before the dismiss() call below so the onDismiss it triggers only
                        // stops playback and does not advance a second time.
                        boton_pulsado = true;

                        // Starts the next round's session, or finishes the activity after the last
                        // round. It runs before finish() so the new session activity is launched
                        // from an activity that is still alive.
                        Entrenamiento_Personalizado.SiguienteRonda_Entrenamiento(activity);

                        // The camera is closed before this session activity goes away.
                        Video.Cerrar_TemaCamara();

                        // Dismisses through the static reference, so MenuPostDialogFragment_2 has
                        // to point at the dialog being shown.
                        MenuPostDialogFragment_2.dismiss();

                        // Closes the session activity that hosted this dialog. After the last
                        // round, SiguienteRonda_Entrenamiento has already called finish() on it as
                        // well.
                        activity.finish();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Runs for every dismissal, including the one caused by the next button.
         */
        @Override
        public void onDismiss(final DialogInterface dialog) {

            try {
                // Playback is stopped on every dismissal, whether or not a button was pressed.
                Reproductor.DetenerReproducirGrabacion_PostGrabacion();
                if (!boton_pulsado) {
                    // The flag is set before dismiss() below, because that call can enter
                    // onDismiss again; the second entry then skips this block and only stops
                    // playback.
                    boton_pulsado = true;
                    if (MenuPostDialogFragment_2 != null) {
                        MenuPostDialogFragment_2.dismiss();
                    }
                    // Same work as the next button in a different order: close the camera, advance
                    // to the next round, and finish the activity only if it is not null.
                    Video.Cerrar_TemaCamara();
                    Entrenamiento_Personalizado.SiguienteRonda_Entrenamiento(activity);
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                // A failure here is printed; by then the flag may already be true, so the dialog
                // will not try to advance again.
                e.printStackTrace();
            }

        }
    }


    // **************
    // ** INTERFAZ **
    // **************

    // controla el número de rondas (1-10) y modos válidos (min.: 1 ronda):
    public static void ControlarRondas_NuevaBatalla(final View view, Activity activity) {

        // limita el número de rondas
        if (rondas_validas < 1) {
            // Clamp example: a count of 0 becomes 1 and a count of 11 becomes 10. With the buttons
            // disabled at the limits, these only act if the count was changed some other way.
            rondas_validas = 1;
        }
        if (rondas_validas > 10) {
            rondas_validas = 10;
        }

        // Minus is disabled and darkened at exactly 1 round, plus at exactly 10, so the count
        // moves by one step at a time within 1 to 10.
        if (rondas_validas < 2) {
            restar_ronda.setEnabled(false);
            restar_ronda.setTextColor(Colores.letras_oscuras3);
        } else {
            restar_ronda.setEnabled(true);
            restar_ronda.setTextColor(Colores.letras_claras1);
        }
        if (rondas_validas > 9) {
            sumar_ronda.setEnabled(false);
            sumar_ronda.setTextColor(Colores.letras_oscuras3);
        } else {
            sumar_ronda.setEnabled(true);
            sumar_ronda.setTextColor(Colores.letras_claras1);
        }


        // The label shows the localized rondas text plus the clamped count, for example that text
        // followed by ": 6" for the defaults.
        rondasTextView.setText(activity.getString(R.string.rondas) + ": " + rondas_validas);


        // All ten panel builders run on every call, in order. Each one shows and rewires its panel
        // when its number is within the count and hides it otherwise, so a count of 4 shows panels
        // 1 to 4 and hides 5 to 10. The order means ronda(n) never has to pad more than one round
        // at a time.
        Interfaz_NuevaBatalla_Ronda1(view, activity);

        Interfaz_NuevaBatalla_Ronda2(view, activity);

        Interfaz_NuevaBatalla_Ronda3(view, activity);

        Interfaz_NuevaBatalla_Ronda4(view, activity);

        Interfaz_NuevaBatalla_Ronda5(view, activity);

        Interfaz_NuevaBatalla_Ronda6(view, activity);

        Interfaz_NuevaBatalla_Ronda7(view, activity);

        Interfaz_NuevaBatalla_Ronda8(view, activity);

        Interfaz_NuevaBatalla_Ronda9(view, activity);

        Interfaz_NuevaBatalla_Ronda10(view, activity);

    }

    /**
     * Builds panel 1 from round 1: label, fonts, mode spinner, duration field and stimulus field,
     * each editor writing straight into the round object. It only changes the panel's visibility
     * in the hide branch, and after clamping the count is at least 1, so that branch is not
     * reached from ControlarRondas_NuevaBatalla.
     */
    public static void Interfaz_NuevaBatalla_Ronda1(final View view, Activity activity) {

        if (rondas_validas >= 1) {

            try {

                // ronda(1) returns the list entry at index 0 itself, not a copy. The listeners
                // below capture that object, so every edit changes the round in the list at once
                // and there is no separate save step.
                final Batallas.Ronda ronda = ronda(1);

                TextView ronda1_TextView = (TextView) view.findViewById(R.id.ronda1_TextView);
                ronda1_TextView.setTypeface(Fuentes.nba_font);
                // Label is the localized ronda text followed by a space and the panel number.
                ronda1_TextView.setText(activity.getString(R.string.ronda) + " " + 1);

                TextInputLayout tiempo_ronda1_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda1_layout);
                tiempo_ronda1_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda1_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda1_layout);
                estimulos_ronda1_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda1 = ((EditText) view.findViewById(R.id.tiempo_ronda1));
                tiempo_ronda1.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda1 = ((EditText) view.findViewById(R.id.estimulos_ronda1));
                estimulos_ronda1.setTypeface(Fuentes.numeros);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda1);
                spinner.setAdapter(new SpinnerModosDeJuego(activity));
                // The spinner position is the round's tipo. Positions 1 and 4 are the modes with
                // stimuli, so only they show the stimulus field. setOnItemSelectedListener
                // replaces the listener from an earlier redraw.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        ronda.tipo = i;
                        if (i == 1 || i == 4) {
                            estimulos_ronda1_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda1_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                // addTextChangedListener adds a watcher rather than replacing one, so every redraw
                // stacks one more watcher on this field. All of them hold the same round object
                // and store the same value.
                tiempo_ronda1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            // Reads the whole field on every keystroke and clamps it to 20..90
                            // seconds before storing. Typing 45 stores 20 after the 4 and 45 after
                            // the 5; typing 150 stores 20, 20 and then 90. The field keeps showing
                            // what was typed, not the clamped value.
                            int tiempo = Integer.parseInt(tiempo_ronda1.getText().toString());
                            if (tiempo < 20) {
                                tiempo = 20;
                            }
                            if (tiempo > 90) {
                                tiempo = 90;
                            }
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                estimulos_ronda1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            // The stimulus interval has only a lower bound: 0 or a negative number
                            // is stored as 1, and any larger value is kept as typed.
                            int estimulos = Integer.parseInt(estimulos_ronda1.getText().toString());
                            if (estimulos < 1) {
                                estimulos = 1;
                            }
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // These run after the listeners are attached, so the stored values pass through
                // the watchers and clamps again; a tiempo of 60 is written back as 60. Selecting
                // position tipo lets the spinner listener set the stimulus field's visibility.
                spinner.setSelection(ronda.tipo);
                tiempo_ronda1.setText("" + ronda.tiempo);
                estimulos_ronda1.setText("" + ronda.estimulos_cada);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            view.findViewById(R.id.ronda1_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Panel 2, built like panel 1 but for round 2, and it also sets its own panel visible. With
     * the defaults it shows type 1, 60 seconds and a stimulus interval of 5, so the stimulus field
     * is visible.
     */
    public static void Interfaz_NuevaBatalla_Ronda2(final View view, Activity activity) {

        if (rondas_validas >= 2) {

            try {

                // The captured object is the list entry at index 1, which the defaults always
                // provide when the dialog opens.
                final Batallas.Ronda ronda = ronda(2);

                TextView ronda2_TextView = (TextView) view.findViewById(R.id.ronda2_TextView);
                ronda2_TextView.setTypeface(Fuentes.nba_font);
                ronda2_TextView.setText(activity.getString(R.string.ronda) + " " + 2);

                TextInputLayout tiempo_ronda2_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda2_layout);
                tiempo_ronda2_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda2_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda2_layout);
                estimulos_ronda2_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda2 = ((EditText) view.findViewById(R.id.tiempo_ronda2));
                tiempo_ronda2.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda2 = ((EditText) view.findViewById(R.id.estimulos_ronda2));
                estimulos_ronda2.setTypeface(Fuentes.numeros);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda2);
                spinner.setAdapter(new SpinnerModosDeJuego(activity));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // Changing the mode here changes the round's tipo at once;
                        // SiguienteRonda_Entrenamiento later copies it into
                        // _General.tipo_de_sesion.
                        ronda.tipo = i;
                        if (i == 1 || i == 4) {
                            estimulos_ronda2_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda2_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                tiempo_ronda2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            // Clamp example: 15 is stored as 20, 95 as 90, and 40 unchanged.
                            int tiempo = Integer.parseInt(tiempo_ronda2.getText().toString());
                            if (tiempo < 20) {
                                tiempo = 20;
                            }
                            if (tiempo > 90) {
                                tiempo = 90;
                            }
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                estimulos_ronda2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            // The stimulus field keeps its watcher while hidden, so a value typed
                            // under a mode with stimuli stays in the round after switching to
                            // another mode.
                            int estimulos = Integer.parseInt(estimulos_ronda2.getText().toString());
                            if (estimulos < 1) {
                                estimulos = 1;
                            }
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                spinner.setSelection(ronda.tipo);
                tiempo_ronda2.setText("" + ronda.tiempo);
                estimulos_ronda2.setText("" + ronda.estimulos_cada);

                // Setting the panel visible is needed because an earlier redraw with a lower count
                // may have hidden it with GONE.
                view.findViewById(R.id.ronda2_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // GONE also removes the panel from layout; the round itself stays in the list until
            // the start button trims it.
            view.findViewById(R.id.ronda2_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Panel 3 for round 3. With the defaults that round is type 2 at 40 seconds, so the spinner
     * listener hides its stimulus field even though the field is filled from the round's
     * estimulos_cada.
     */
    public static void Interfaz_NuevaBatalla_Ronda3(final View view, Activity activity) {

        if (rondas_validas >= 3) {

            try {

                // Index 2 of the list; part of the six defaults.
                final Batallas.Ronda ronda = ronda(3);

                TextView ronda3_TextView = (TextView) view.findViewById(R.id.ronda3_TextView);
                ronda3_TextView.setTypeface(Fuentes.nba_font);
                ronda3_TextView.setText(activity.getString(R.string.ronda) + " " + 3);

                TextInputLayout tiempo_ronda3_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda3_layout);
                tiempo_ronda3_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda3_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda3_layout);
                estimulos_ronda3_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda3 = ((EditText) view.findViewById(R.id.tiempo_ronda3));
                tiempo_ronda3.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda3 = ((EditText) view.findViewById(R.id.estimulos_ronda3));
                estimulos_ronda3.setTypeface(Fuentes.numeros);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda3);
                spinner.setAdapter(new SpinnerModosDeJuego(activity));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        ronda.tipo = i;
                        if (i == 1 || i == 4) {
                            estimulos_ronda3_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda3_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                tiempo_ronda3.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            // A default 40 seconds passes the clamp unchanged when the field is
                            // first filled.
                            int tiempo = Integer.parseInt(tiempo_ronda3.getText().toString());
                            if (tiempo < 20) {
                                tiempo = 20;
                            }
                            if (tiempo > 90) {
                                tiempo = 90;
                            }
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                estimulos_ronda3.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int estimulos = Integer.parseInt(estimulos_ronda3.getText().toString());
                            if (estimulos < 1) {
                                estimulos = 1;
                            }
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                spinner.setSelection(ronda.tipo);
                tiempo_ronda3.setText("" + ronda.tiempo);
                estimulos_ronda3.setText("" + ronda.estimulos_cada);

                // Shown again whenever the count is 3 or more, for example when going back up from
                // 2 to 3.
                view.findViewById(R.id.ronda3_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            view.findViewById(R.id.ronda3_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Panel 4 for round 4. Its default round is also type 2 at 40 seconds, with the stimulus field
     * hidden.
     */
    public static void Interfaz_NuevaBatalla_Ronda4(final View view, Activity activity) {

        if (rondas_validas >= 4) {

            try {

                // Returns the entry at index 3 and captures it for the listeners below.
                final Batallas.Ronda ronda = ronda(4);

                TextView ronda4_TextView = (TextView) view.findViewById(R.id.ronda4_TextView);
                ronda4_TextView.setTypeface(Fuentes.nba_font);
                ronda4_TextView.setText(activity.getString(R.string.ronda) + " " + 4);

                TextInputLayout tiempo_ronda4_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda4_layout);
                tiempo_ronda4_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda4_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda4_layout);
                estimulos_ronda4_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda4 = ((EditText) view.findViewById(R.id.tiempo_ronda4));
                tiempo_ronda4.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda4 = ((EditText) view.findViewById(R.id.estimulos_ronda4));
                estimulos_ronda4.setTypeface(Fuentes.numeros);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda4);
                spinner.setAdapter(new SpinnerModosDeJuego(activity));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        ronda.tipo = i;
                        if (i == 1 || i == 4) {
                            estimulos_ronda4_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda4_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                tiempo_ronda4.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            // Parsing reads the current text of this panel's own field, not the
                            // CharSequence argument; both hold the same text here.
                            int tiempo = Integer.parseInt(tiempo_ronda4.getText().toString());
                            if (tiempo < 20) {
                                tiempo = 20;
                            }
                            if (tiempo > 90) {
                                tiempo = 90;
                            }
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                estimulos_ronda4.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int estimulos = Integer.parseInt(estimulos_ronda4.getText().toString());
                            if (estimulos < 1) {
                                estimulos = 1;
                            }
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                spinner.setSelection(ronda.tipo);
                tiempo_ronda4.setText("" + ronda.tiempo);
                estimulos_ronda4.setText("" + ronda.estimulos_cada);

                // Visible again after a count below 4 had hidden this panel.
                view.findViewById(R.id.ronda4_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Hidden when the count is 3 or less; the defaults keep this round in the list until
            // the start button trims it.
            view.findViewById(R.id.ronda4_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Panel 5 for round 5, a type 0 round of 60 seconds by default, so its stimulus field starts
     * hidden.
     */
    public static void Interfaz_NuevaBatalla_Ronda5(final View view, Activity activity) {

        if (rondas_validas >= 5) {

            try {

                // Index 4, the first of the two default type 0 rounds.
                final Batallas.Ronda ronda = ronda(5);

                TextView ronda5_TextView = (TextView) view.findViewById(R.id.ronda5_TextView);
                ronda5_TextView.setTypeface(Fuentes.nba_font);
                ronda5_TextView.setText(activity.getString(R.string.ronda) + " " + 5);

                TextInputLayout tiempo_ronda5_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda5_layout);
                tiempo_ronda5_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda5_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda5_layout);
                estimulos_ronda5_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda5 = ((EditText) view.findViewById(R.id.tiempo_ronda5));
                tiempo_ronda5.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda5 = ((EditText) view.findViewById(R.id.estimulos_ronda5));
                estimulos_ronda5.setTypeface(Fuentes.numeros);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda5);
                spinner.setAdapter(new SpinnerModosDeJuego(activity));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        ronda.tipo = i;
                        if (i == 1 || i == 4) {
                            estimulos_ronda5_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda5_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                tiempo_ronda5.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int tiempo = Integer.parseInt(tiempo_ronda5.getText().toString());
                            if (tiempo < 20) {
                                tiempo = 20;
                            }
                            if (tiempo > 90) {
                                tiempo = 90;
                            }
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                estimulos_ronda5.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            // Example: entering 0 stores 1, entering 12 stores 12.
                            int estimulos = Integer.parseInt(estimulos_ronda5.getText().toString());
                            if (estimulos < 1) {
                                estimulos = 1;
                            }
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                spinner.setSelection(ronda.tipo);
                tiempo_ronda5.setText("" + ronda.tiempo);
                estimulos_ronda5.setText("" + ronda.estimulos_cada);

                view.findViewById(R.id.ronda5_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Hidden when the count is 4 or less.
            view.findViewById(R.id.ronda5_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Panel 6 for round 6, the last of the defaults: type 0 at 60 seconds. It is the highest panel
     * visible when the dialog first opens.
     */
    public static void Interfaz_NuevaBatalla_Ronda6(final View view, Activity activity) {

        if (rondas_validas >= 6) {

            try {

                // Index 5, the last entry the defaults create.
                final Batallas.Ronda ronda = ronda(6);

                TextView ronda6_TextView = (TextView) view.findViewById(R.id.ronda6_TextView);
                ronda6_TextView.setTypeface(Fuentes.nba_font);
                ronda6_TextView.setText(activity.getString(R.string.ronda) + " " + 6);

                TextInputLayout tiempo_ronda6_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda6_layout);
                tiempo_ronda6_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda6_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda6_layout);
                estimulos_ronda6_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda6 = ((EditText) view.findViewById(R.id.tiempo_ronda6));
                tiempo_ronda6.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda6 = ((EditText) view.findViewById(R.id.estimulos_ronda6));
                estimulos_ronda6.setTypeface(Fuentes.numeros);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda6);
                spinner.setAdapter(new SpinnerModosDeJuego(activity));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        ronda.tipo = i;
                        if (i == 1 || i == 4) {
                            estimulos_ronda6_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda6_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                tiempo_ronda6.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int tiempo = Integer.parseInt(tiempo_ronda6.getText().toString());
                            if (tiempo < 20) {
                                tiempo = 20;
                            }
                            if (tiempo > 90) {
                                tiempo = 90;
                            }
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                estimulos_ronda6.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int estimulos = Integer.parseInt(estimulos_ronda6.getText().toString());
                            if (estimulos < 1) {
                                estimulos = 1;
                            }
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                spinner.setSelection(ronda.tipo);
                tiempo_ronda6.setText("" + ronda.tiempo);
                estimulos_ronda6.setText("" + ronda.estimulos_cada);

                view.findViewById(R.id.ronda6_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The first click on minus after opening hides this panel.
            view.findViewById(R.id.ronda6_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Panel 7, the first one without a default round. The first time the count reaches 7, ronda(7)
     * appends a new Batallas.Ronda. The panel then shows that object's starting tipo, tiempo and
     * estimulos_cada, and the tiempo passes through the 20..90 clamp when written into the field.
     */
    public static void Interfaz_NuevaBatalla_Ronda7(final View view, Activity activity) {

        if (rondas_validas >= 7) {

            try {

                // Example: with 6 rounds in the list, ronda(7) adds one round and returns it from
                // index 6; later redraws return that same object.
                final Batallas.Ronda ronda = ronda(7);

                TextView ronda7_TextView = (TextView) view.findViewById(R.id.ronda7_TextView);
                ronda7_TextView.setTypeface(Fuentes.nba_font);
                ronda7_TextView.setText(activity.getString(R.string.ronda) + " " + 7);

                TextInputLayout tiempo_ronda7_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda7_layout);
                tiempo_ronda7_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda7_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda7_layout);
                estimulos_ronda7_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda7 = ((EditText) view.findViewById(R.id.tiempo_ronda7));
                tiempo_ronda7.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda7 = ((EditText) view.findViewById(R.id.estimulos_ronda7));
                estimulos_ronda7.setTypeface(Fuentes.numeros);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda7);
                spinner.setAdapter(new SpinnerModosDeJuego(activity));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        ronda.tipo = i;
                        if (i == 1 || i == 4) {
                            estimulos_ronda7_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda7_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                tiempo_ronda7.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int tiempo = Integer.parseInt(tiempo_ronda7.getText().toString());
                            if (tiempo < 20) {
                                tiempo = 20;
                            }
                            if (tiempo > 90) {
                                tiempo = 90;
                            }
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                estimulos_ronda7.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int estimulos = Integer.parseInt(estimulos_ronda7.getText().toString());
                            if (estimulos < 1) {
                                estimulos = 1;
                            }
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // For a new round the spinner starts at that round's initial tipo, which also
                // decides whether the stimulus field shows.
                spinner.setSelection(ronda.tipo);
                tiempo_ronda7.setText("" + ronda.tiempo);
                estimulos_ronda7.setText("" + ronda.estimulos_cada);

                view.findViewById(R.id.ronda7_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Hidden at counts of 6 or less; a round added earlier at index 6 keeps its settings.
            view.findViewById(R.id.ronda7_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Panel 8. Panels are built in order, so ronda(7) has already extended the list and ronda(8)
     * adds at most one round.
     */
    public static void Interfaz_NuevaBatalla_Ronda8(final View view, Activity activity) {

        if (rondas_validas >= 8) {

            try {

                // With 7 rounds in the list this appends the entry at index 7; with 8 or more it
                // returns the existing one.
                final Batallas.Ronda ronda = ronda(8);

                TextView ronda8_TextView = (TextView) view.findViewById(R.id.ronda8_TextView);
                ronda8_TextView.setTypeface(Fuentes.nba_font);
                ronda8_TextView.setText(activity.getString(R.string.ronda) + " " + 8);

                TextInputLayout tiempo_ronda8_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda8_layout);
                tiempo_ronda8_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda8_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda8_layout);
                estimulos_ronda8_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda8 = ((EditText) view.findViewById(R.id.tiempo_ronda8));
                tiempo_ronda8.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda8 = ((EditText) view.findViewById(R.id.estimulos_ronda8));
                estimulos_ronda8.setTypeface(Fuentes.numeros);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda8);
                spinner.setAdapter(new SpinnerModosDeJuego(activity));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        ronda.tipo = i;
                        if (i == 1 || i == 4) {
                            estimulos_ronda8_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda8_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                tiempo_ronda8.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int tiempo = Integer.parseInt(tiempo_ronda8.getText().toString());
                            if (tiempo < 20) {
                                tiempo = 20;
                            }
                            if (tiempo > 90) {
                                tiempo = 90;
                            }
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                estimulos_ronda8.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int estimulos = Integer.parseInt(estimulos_ronda8.getText().toString());
                            if (estimulos < 1) {
                                estimulos = 1;
                            }
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Restores round 8's stored values into the editors through the same listeners
                // that guard user input.
                spinner.setSelection(ronda.tipo);
                tiempo_ronda8.setText("" + ronda.tiempo);
                estimulos_ronda8.setText("" + ronda.estimulos_cada);

                view.findViewById(R.id.ronda8_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            view.findViewById(R.id.ronda8_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Panel 9, same steps for round 9. It becomes visible at a count of 9, where the plus button
     * is still enabled.
     */
    public static void Interfaz_NuevaBatalla_Ronda9(final View view, Activity activity) {

        if (rondas_validas >= 9) {

            try {

                // Index 8; created by ronda(9) the first time the count reaches 9.
                final Batallas.Ronda ronda = ronda(9);

                TextView ronda9_TextView = (TextView) view.findViewById(R.id.ronda9_TextView);
                ronda9_TextView.setTypeface(Fuentes.nba_font);
                ronda9_TextView.setText(activity.getString(R.string.ronda) + " " + 9);

                TextInputLayout tiempo_ronda9_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda9_layout);
                tiempo_ronda9_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda9_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda9_layout);
                estimulos_ronda9_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda9 = ((EditText) view.findViewById(R.id.tiempo_ronda9));
                tiempo_ronda9.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda9 = ((EditText) view.findViewById(R.id.estimulos_ronda9));
                estimulos_ronda9.setTypeface(Fuentes.numeros);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda9);
                spinner.setAdapter(new SpinnerModosDeJuego(activity));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        ronda.tipo = i;
                        if (i == 1 || i == 4) {
                            estimulos_ronda9_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda9_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                tiempo_ronda9.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int tiempo = Integer.parseInt(tiempo_ronda9.getText().toString());
                            if (tiempo < 20) {
                                tiempo = 20;
                            }
                            if (tiempo > 90) {
                                tiempo = 90;
                            }
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                estimulos_ronda9.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int estimulos = Integer.parseInt(estimulos_ronda9.getText().toString());
                            if (estimulos < 1) {
                                estimulos = 1;
                            }
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                spinner.setSelection(ronda.tipo);
                tiempo_ronda9.setText("" + ronda.tiempo);
                estimulos_ronda9.setText("" + ronda.estimulos_cada);

                // Set visible again after a lower count had hidden it.
                view.findViewById(R.id.ronda9_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            view.findViewById(R.id.ronda9_layout).setVisibility(View.GONE);
        }

    }

    /**
     * Panel 10, the highest. At a count of 10 the plus button is disabled, so ronda(10) is the
     * largest index ever requested and the list never grows beyond ten rounds.
     */
    public static void Interfaz_NuevaBatalla_Ronda10(final View view, Activity activity) {

        if (rondas_validas >= 10) {

            try {

                // Index 9; the start button's first removal check targets exactly this entry.
                final Batallas.Ronda ronda = ronda(10);

                TextView ronda10_TextView = (TextView) view.findViewById(R.id.ronda10_TextView);
                ronda10_TextView.setTypeface(Fuentes.nba_font);
                ronda10_TextView.setText(activity.getString(R.string.ronda) + " " + 10);

                TextInputLayout tiempo_ronda10_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda10_layout);
                tiempo_ronda10_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda10_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda10_layout);
                estimulos_ronda10_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda10 = ((EditText) view.findViewById(R.id.tiempo_ronda10));
                tiempo_ronda10.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda10 = ((EditText) view.findViewById(R.id.estimulos_ronda10));
                estimulos_ronda10.setTypeface(Fuentes.numeros);

                Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda10);
                spinner.setAdapter(new SpinnerModosDeJuego(activity));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        ronda.tipo = i;
                        if (i == 1 || i == 4) {
                            estimulos_ronda10_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda10_layout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                tiempo_ronda10.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int tiempo = Integer.parseInt(tiempo_ronda10.getText().toString());
                            if (tiempo < 20) {
                                tiempo = 20;
                            }
                            if (tiempo > 90) {
                                tiempo = 90;
                            }
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                estimulos_ronda10.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            int estimulos = Integer.parseInt(estimulos_ronda10.getText().toString());
                            if (estimulos < 1) {
                                estimulos = 1;
                            }
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                spinner.setSelection(ronda.tipo);
                tiempo_ronda10.setText("" + ronda.tiempo);
                estimulos_ronda10.setText("" + ronda.estimulos_cada);

                // Visible only at the maximum count of 10.
                view.findViewById(R.id.ronda10_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Hidden at every count below 10.
            view.findViewById(R.id.ronda10_layout).setVisibility(View.GONE);
        }

    }


    // devuelve la ronda indicada (empezando en 1), creando las que falten
    public static Batallas.Ronda ronda(int ronda_num) {

        try {

            // Pads the list with new rounds until index ronda_num - 1 exists; with 6 rounds,
            // ronda(8) adds two and returns the second of them.
            while (ronda_num > rondas.size()) {
                rondas.add(new Batallas.Ronda());
            }

            // A ronda_num of 0 or less skips the loop, and get throws here, so the catch below
            // handles it.
            return rondas.get(ronda_num - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This fallback round is not put in the list, so changes made to it are not seen by the
        // training.
        return new Batallas.Ronda();

    }


    // prepara rondas y bases
    public static void Inicializar_Entrenamiento(Activity activity) {

        try {

            // Reset to 0 so the call below advances to round 1. Without it, a second training
            // would keep counting from the previous one's last round.
            ronda_actual = 0;

            // Copies the saved resource preferences into the _General fields the session reads.
            _General.priorizar_recursos_jgr14 = _Ajustes.priorizar_recursos_jgr14;
            _General.priorizar_recursos_propios = _Ajustes.priorizar_recursos_propios;

            // The camera flag comes from priorizar_camara, which the setup dialog's radio group
            // sets and saves.
            _General.camara_disponible = _Ajustes.priorizar_camara;

            // Turns recording on and infinite time off for every round of this training.
            _General.grabando = true;
            _General.tiempo_infinito = false;

            _General.modo_entrenamiento_batalla = 2; // 2: entrenamiento personalizado

            System.out.println("Inicializar_Entrenamiento  rondas=" + rondas.size());

            // Launches round 1 from the activity that hosts the setup dialog.
            SiguienteRonda_Entrenamiento(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // lanza una ronda
    public static void SiguienteRonda_Entrenamiento(Activity activity) {

        try {

            // Advances before reading, so the first call after Inicializar_Entrenamiento plays the
            // list entry at index 0.
            ronda_actual++;

            System.out.println("SiguienteRonda_Entrenamiento: " + ronda_actual);

            // End test: with 3 rounds, four calls give 1, 2, 3 and then 4 > 3, which finishes the
            // given activity instead of starting a session. ronda_actual stays at 4 until the next
            // Inicializar_Entrenamiento.
            if (ronda_actual > rondas.size()) {
                System.out.println("SiguienteRonda_Entrenamiento: TERMINADO");
                activity.finish();
                return;
            }

            // The counter is within the list size here, so ronda() returns an existing entry and
            // never pads.
            Batallas.Ronda ronda = ronda(ronda_actual);

            // The round's mode, duration and stimulus interval reach the session through these
            // _General fields; the Intent below carries no extras.
            _General.tipo_de_sesion = ronda.tipo;
            _General.tiempo_establecido = ronda.tiempo;
            _General.estimulos_cada = ronda.estimulos_cada;

            // Resolves the base the start button gave this round through Bases.BaseSeleccionada.
            _General.base = Bases.BaseSeleccionada(activity, ronda.base);

            // Starts the session from the given activity. The caller decides whether that activity
            // then finishes, as the post-recording dialog does.
            activity.startActivity(new Intent(activity, SesionPractica_Activity.class));

        } catch (Exception e) {
            // Failures are only printed; ronda_actual has already been advanced by then.
            e.printStackTrace();
        }

    }


}
