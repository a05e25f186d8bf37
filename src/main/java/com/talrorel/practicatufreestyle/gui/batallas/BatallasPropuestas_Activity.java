/*
 * Shows the battle requests made to the current user, in a portrait screen listing battles, and
 * lets the user answer one in a dialog. onCreate loads the battles on a background thread into the
 * static list batallas, then ActualizarLista binds that list to the ListView on the UI thread and
 * opens a SolicitudBatalla_DialogFragment for the tapped row. The dialog shows the battle's rounds
 * read-only through ControlarRondas_SolicitudBatalla and the five Interfaz_SolicitudBatalla_Ronda
 * methods, and its buttons reject, ignore or accept the battle through
 * Batallas.ResponderSolicitudBatalla. Most state is static: the activity, the list, the ListView,
 * the shown dialog and the dialog's battle. The dialog code therefore relies on onCreate having
 * set activity and listView first.
 */
package com.talrorel.practicatufreestyle.gui.batallas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.adapter.AdapterBatallas;
import com.talrorel.practicatufreestyle.adapter.SpinnerModosDeJuego;
import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.domain.Usuario;

import java.util.ArrayList;

/**
 * Screen that lists the requested battles; all of its shared state is held in static fields, so
 * the nested dialog and the static helpers reach it without a reference to the instance.
 */
public class BatallasPropuestas_Activity extends AppCompatActivity
{
    /**
     * Chooses between the two modes: true loads the user's own requests and labels the dialog's
     * left button as reject; false loads the public requests and makes that button only close the
     * dialog.
     */
    public static boolean privadas = true;

    /**
     * Set in onCreate and used by every static method and the dialog for strings, the UI thread,
     * progress dialogs and finish(); none of them work before onCreate has run.
     */
    public static Activity activity;
    /**
     * Holds the dialog's label that shows the requesting user's nick; it is reassigned each time a
     * dialog view is created.
     */
    static TextView usuario;

    /**
     * Battles shown in the list; cleared and refilled by the loading thread, and a battle is
     * removed from it when accepting it reports it was taken first.
     */
    public static ArrayList<Batallas.Batalla> batallas = new ArrayList<Batallas.Batalla>();
    /**
     * Set in onCreate before the loading thread starts, because ActualizarLista sets the adapter
     * and click listener on it.
     */
    public static ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batallas_batalla_propuestas);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must be stored before the thread below starts, since ActualizarLista and the dialog read
        // this static field.
        activity = this;
        Premium.IncrementarNuevaActividad(this, getSupportFragmentManager());

        try
        {
            TextView tituloPagina = (TextView) findViewById(R.id.modo);
            tituloPagina.setTypeface(Fuentes.numeros);
            // The page title is the requests string shown in upper case; a failure here is only
            // logged and the rest of onCreate still runs.
            tituloPagina.setText(activity.getString(R.string.solicitudes).toUpperCase());
        }
        catch(Exception e){e.printStackTrace();}

        try
        {
            // Looked up on the UI thread before the worker starts, so the worker never touches
            // views directly.
            listView = (ListView) findViewById(R.id.listview);
            // The battle query runs off the UI thread; the list is only bound to the view later,
            // through runOnUiThread inside ActualizarLista.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The list is static and outlives a recreated activity, so it is emptied
                    // first; without this each new onCreate would append the same battles again.
                    batallas.clear();
                    // Runs the query for the current mode; the results are then read from
                    // Batallas' static collection on the next step.
                    if(privadas)
                        Batallas.BatallasPropuesta_Usuario();
                    else
                        Batallas.BatallasPropuestasPublicas_Usuario();

                    // Copies the loaded battles into this screen's own list, so later removals
                    // here do not change Batallas' collection.
                    batallas.addAll(Batallas.BatallasPropuesta_Usuario);
                    // Hands over this activity's fragment manager, which the row click handler
                    // keeps and uses to show every dialog opened from the list.
                    ActualizarLista(getSupportFragmentManager());
                }
            }).start();
        }
        catch(Exception e){e.printStackTrace();}
    }

    /**
     * The most recently opened request dialog; the dialog's buttons and callbacks dismiss it
     * through this field rather than through their own instance.
     */
    public static SolicitudBatalla_DialogFragment SolicitudBatalla_DialogFragment_2;
    /**
     * Rebuilds the list view from batallas and installs the click handler that opens a dialog for
     * the tapped battle. It can be called from any thread: the adapter is created on the calling
     * thread, while every view change is posted to the UI thread.
     */
    public static void ActualizarLista(FragmentManager fragmentManager)
    {
        try
        {
            // The adapter is given the batallas list itself, so row positions match indexes in
            // that list at the time of the click.
            AdapterBatallas adaptador = new AdapterBatallas(activity, batallas);
            // View changes must run on the UI thread; the loading thread in onCreate reaches here
            // directly, so the work is posted.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.setAdapter(adaptador);
                        // Replaces any earlier click handler, so after each refresh taps use the
                        // fragment manager passed to the latest call.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View vista, int posicion, long id) {
                                try
                                {
                                    // Reads the battle at the tapped position from the shared
                                    // list; if the list changed since the last refresh, the
                                    // exception is logged and no dialog opens.
                                    Batallas.Batalla batalla = batallas.get(posicion);
                                    // newInstance also stores this battle in the dialog class's
                                    // static field, which is where the dialog reads it from.
                                    SolicitudBatalla_DialogFragment_2 = SolicitudBatalla_DialogFragment.newInstance("", batalla);
                                    // The fragment manager comes from the caller: the activity's,
                                    // on first load and after a removal.
                                    SolicitudBatalla_DialogFragment_2.show(fragmentManager, "");
                                }
                                catch(Exception e){e.printStackTrace();}
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e){e.printStackTrace();}
    }

    /**
     * Dialog that shows one battle request with its rounds and the buttons to answer it; the
     * battle comes from the static field set by newInstance, not from the fragment arguments.
     */
    public static class SolicitudBatalla_DialogFragment extends DialogFragment
    {
        /**
         * Stores the title in the arguments and the battle in the shared static field; because
         * that field is shared, only the battle of the latest call is visible to any dialog.
         */
        public static SolicitudBatalla_DialogFragment newInstance(String title, Batallas.Batalla batalla)
        {
            SolicitudBatalla_DialogFragment frag = new SolicitudBatalla_DialogFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            frag.setArguments(args);
            SolicitudBatalla_DialogFragment.batalla = batalla;
            return frag;
        }

        /**
         * Battle shown by the dialog; starts as an empty Batalla and is replaced on each
         * newInstance call.
         */
        public static Batallas.Batalla batalla = new Batallas.Batalla();

        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState)
        {
            final View view = inflater.inflate(R.layout.batallas_responder_solicitud_batalla, container);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            // The default title applies only when no title was stored; newInstance always stores
            // one.
            String title = getArguments().getString("title", "Enter Name");
            getDialog().setTitle(title);

            try
            {
                TextView menu_titulo = (TextView)view.findViewById(R.id.menu_titulo);
                menu_titulo.setTypeface(Fuentes.hardcore_poster);
            }
            catch (Exception e) {e.printStackTrace();}

            try
            {
                // Shows the nick of usuario1, the user who sent the request.
                usuario = (TextView)view.findViewById(R.id.usuario);
                usuario.setTypeface(Fuentes.hardcore_poster);
                usuario.setText(batalla.usuario1.nick);

                // Fills the round rows from the same battle; an exception thrown by the nick
                // lookup above skips this step as well.
                ControlarRondas_SolicitudBatalla(view, batalla);
            }
            catch (Exception e) {e.printStackTrace();}

            try
            {
                Button button_rechazar = (Button)view.findViewById(R.id.button_rechazar);
                button_rechazar.setTypeface(Fuentes.numeros);
                // The label follows the mode: reject for the user's own requests, ignore for
                // public ones.
                button_rechazar.setText(privadas? activity.getString(R.string.rechazar) : activity.getString(R.string.ignorar));
                button_rechazar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In the user's own mode the request is answered as rejected and the
                        // screen closes; otherwise the dialog is just dismissed and nothing is
                        // sent.
                        if(privadas) {
                            final ProgressDialog progressDialog = new ProgressDialog(activity);
                            progressDialog.setMessage(activity.getString(R.string.batalla));
                            progressDialog.setTitle("...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            // The progress dialog is shown before the network call and cannot be
                            // cancelled, so the user cannot act again until the answer is sent.
                            progressDialog.show();
                            progressDialog.setCancelable(false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rejection passes false and two empty users, since no
                                    // starting order is needed when the battle is refused.
                                    Batallas.ResponderSolicitudBatalla(batalla, false, new Usuario(), new Usuario());

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            // Runs on the UI thread after the call returns;
                                            // closing the activity also removes the dialog and the
                                            // progress indicator.
                                            activity.finish();
                                        }
                                    });
                                }
                            }).start();
                        }
                        else SolicitudBatalla_DialogFragment_2.dismiss();

                    }
                });

                // Accepting first asks which user begins, then sends the answer with the users in
                // that order.
                Button button_aceptar = (Button)view.findViewById(R.id.button_aceptar);
                button_aceptar.setTypeface(Fuentes.numeros);
                button_aceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    // usuario2 must be set to the current user before the dialog is built, because
                    // the negative button's label reads usuario2's nick.
                    batalla.usuario2 = Usuario_General.usuario();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle(activity.getString(R.string.que_usuario_empieza));
                    alertDialogBuilder.setMessage("");
                    // Not cancellable, so the question can only be closed by choosing one of the
                    // two users.
                    alertDialogBuilder.setCancelable(false);
                    // The positive button names the requester, usuario1.
                    alertDialogBuilder.setPositiveButton(" " + batalla.usuario1.nick,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                                    progressDialog.setMessage(activity.getString(R.string.batalla));
                                    progressDialog.setTitle("...");
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.show();
                                    progressDialog.setCancelable(false);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // True accepts the battle; the user listed first is
                                            // the one picked in the dialog, here usuario1 and then
                                            // usuario2.
                                            Batallas.ResponderSolicitudBatalla(batalla, true, batalla.usuario1, batalla.usuario2);

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    // Closes the request dialog through the static field
                                                    // once the answer has been handled.
                                                    SolicitudBatalla_DialogFragment_2.dismiss();

                                                    // Batallas exposes this flag and it is read once
                                                    // ResponderSolicitudBatalla returns; when it is set,
                                                    // the battle stays here only until it is removed
                                                    // from the list below.
                                                    if (Batallas.se_te_han_adelantado) {
                                                        Toast.makeText(activity, activity.getString(R.string.se_te_han_adelantado), Toast.LENGTH_SHORT).show();
                                                        // Removal is by object, the same Batalla instance
                                                        // taken from the list at click time, so no index is
                                                        // needed.
                                                        batallas.remove(batalla);
                                                        // Refreshes the list without the removed battle and
                                                        // keeps the user on the screen; when the flag is not
                                                        // set the activity closes instead.
                                                        ActualizarLista(requireActivity().getSupportFragmentManager());
                                                    } else activity.finish();
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });

                    // The negative button names usuario2, the current user set above.
                    alertDialogBuilder.setNegativeButton(" " + batalla.usuario2.nick,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                                    progressDialog.setMessage(activity.getString(R.string.batalla));
                                    progressDialog.setTitle("...");
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.show();
                                    progressDialog.setCancelable(false);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same accept call with the order swapped: usuario2 is
                                            // passed first, as the user chosen to begin.
                                            Batallas.ResponderSolicitudBatalla(batalla, true, batalla.usuario2, batalla.usuario1);

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    SolicitudBatalla_DialogFragment_2.dismiss();

                                                    // As in the positive branch, the flag decides
                                                    // between refreshing the list and closing the
                                                    // screen.
                                                    if (Batallas.se_te_han_adelantado) {
                                                        Toast.makeText(activity, activity.getString(R.string.se_te_han_adelantado), Toast.LENGTH_SHORT).show();
                                                        batallas.remove(batalla);
                                                        // This passes the activity's fragment manager,
                                                        // which the new click handler then uses for later
                                                        // dialogs; the dismissed dialog's own one goes with it.
                                                        ActualizarLista(requireActivity().getSupportFragmentManager());
                                                    } else activity.finish();
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });
                    // The question dialog is shown over the request dialog; its button handlers do
                    // the rest.
                    alertDialogBuilder.show();

                }
                }
                );
            }
            catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Sets up all five round rows in order; each method shows its row only if the battle has at
     * least that many rounds. For a battle with 3 rounds, rows 1 to 3 are filled and rows 4 and 5
     * are hidden.
     */
    public static void ControlarRondas_SolicitudBatalla(final View view, final Batallas.Batalla batalla)
    {
        Interfaz_SolicitudBatalla_Ronda1(view, batalla);
        Interfaz_SolicitudBatalla_Ronda2(view, batalla);
        Interfaz_SolicitudBatalla_Ronda3(view, batalla);
        Interfaz_SolicitudBatalla_Ronda4(view, batalla);
        Interfaz_SolicitudBatalla_Ronda5(view, batalla);
    }

    /**
     * Fills the first round row with the round's mode, time and stimulus interval, then disables
     * the fields so the request is view only.
     */
    public static void Interfaz_SolicitudBatalla_Ronda1(View view, Batallas.Batalla batalla)
    {
        // Needs at least one round; otherwise the whole row 1 layout is hidden and nothing else
        // runs.
        if(batalla.rondas.size() >= 1) {
            try {
                Batallas.Ronda ronda;
                // Reads the round by its number, 1; the listeners below write back into this same
                // object.
                ronda = batalla.ronda(1);

                TextView ronda1_TextView = (TextView) view.findViewById(R.id.ronda1_TextView);
                ronda1_TextView.setTypeface(Fuentes.nba_font);
                ronda1_TextView.setText(activity.getString(R.string.ronda) + " 1");

                TextInputLayout tiempo_ronda1_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda1_layout);
                tiempo_ronda1_layout.setTypeface(Fuentes.nba_font);

                final TextInputLayout estimulos_ronda1_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda1_layout);
                estimulos_ronda1_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda1 = (EditText) view.findViewById(R.id.tiempo_ronda1);
                tiempo_ronda1.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda1 = (EditText) view.findViewById(R.id.estimulos_ronda1);
                estimulos_ronda1.setTypeface(Fuentes.numeros);

                final Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda1);
                // Each spinner gets its own new mode adapter, so the positions match the mode
                // values stored in ronda.tipo.
                spinner.setAdapter(new SpinnerModosDeJuego(activity));

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemSelected, int posicion, long id) {
                        // Stores the selected position as the round type; the stimulus field is
                        // shown only for positions 1 and 4.
                        ronda.tipo = posicion;
                        if (posicion == 1 || posicion == 4)
                            estimulos_ronda1_layout.setVisibility(View.VISIBLE);
                        else estimulos_ronda1_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Keeps ronda.tiempo in step with the field's text; it also runs when the text is
                // filled in below.
                tiempo_ronda1.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        try {
                            // Non-numeric or empty text makes parseInt throw; the exception is
                            // logged and ronda.tiempo stays unchanged.
                            int tiempo = Integer.parseInt(tiempo_ronda1.getText().toString());
                            // Clamps to 20..90: typing 120 stores 90, typing 5 stores 20, while
                            // the field still shows what was typed.
                            if (tiempo < 20) tiempo = 20;
                            if (tiempo > 90) tiempo = 90;
                            ronda.tiempo = tiempo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                estimulos_ronda1.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        try {
                            // Same parsing as the time field; a value below 1, such as 0 or -3, is
                            // stored as 1.
                            int estimulos = Integer.parseInt(estimulos_ronda1.getText().toString());
                            if (estimulos < 1) estimulos = 1;
                            ronda.estimulos_cada = estimulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The fields are filled after the listeners are attached, so the listeners run on
                // these values too; a stored time of 10 is then written back to the round as 20.
                spinner.setSelection(ronda.tipo);
                tiempo_ronda1.setText(ronda.tiempo + "");
                estimulos_ronda1.setText(ronda.estimulos_cada + "");
                // Disabled after filling: the user only views the rounds here and cannot change
                // them.
                spinner.setEnabled(false);
                tiempo_ronda1.setEnabled(false);
                estimulos_ronda1.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else view.findViewById(R.id.ronda1_layout).setVisibility(View.GONE);
    }

    /**
     * Same setup as round 1, for the second round's views and battle.ronda(2).
     */
    public static void Interfaz_SolicitudBatalla_Ronda2(View view, Batallas.Batalla batalla)
    {
        // Row 2 is hidden when the battle has fewer than two rounds, for example a battle with
        // only one round.
        if(batalla.rondas.size() >= 2) {
            try {
            Batallas.Ronda ronda;
            // The round is fetched inside the try, so a failure in this lookup or in any view step
            // only logs and leaves the row as laid out.
            ronda = batalla.ronda(2);

            TextView ronda2_TextView = (TextView) view.findViewById(R.id.ronda2_TextView);
            ronda2_TextView.setTypeface(Fuentes.nba_font);
            ronda2_TextView.setText(activity.getString(R.string.ronda) + " 2");

            TextInputLayout tiempo_ronda2_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda2_layout);
            tiempo_ronda2_layout.setTypeface(Fuentes.nba_font);

            final TextInputLayout estimulos_ronda2_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda2_layout);
            estimulos_ronda2_layout.setTypeface(Fuentes.nba_font);

            final EditText tiempo_ronda2 = (EditText) view.findViewById(R.id.tiempo_ronda2);
            tiempo_ronda2.setTypeface(Fuentes.numeros);

            final EditText estimulos_ronda2 = (EditText) view.findViewById(R.id.estimulos_ronda2);
            estimulos_ronda2.setTypeface(Fuentes.numeros);

            final Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda2);
            spinner.setAdapter(new SpinnerModosDeJuego(activity));

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int posicion, long id) {
                    ronda.tipo = posicion;
                    // Positions 1 and 4 show the stimulus field of row 2; any other position hides
                    // it.
                    if (posicion == 1 || posicion == 4)
                        estimulos_ronda2_layout.setVisibility(View.VISIBLE);
                    else estimulos_ronda2_layout.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            tiempo_ronda2.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        // Time for round 2 is clamped to 20..90, for example 95 becomes 90.
                        int tiempo = Integer.parseInt(tiempo_ronda2.getText().toString());
                        if (tiempo < 20) tiempo = 20;
                        if (tiempo > 90) tiempo = 90;
                        ronda.tiempo = tiempo;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            estimulos_ronda2.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        // Stimulus interval for round 2 has a minimum of 1; text that does not
                        // parse leaves the old value.
                        int estimulos = Integer.parseInt(estimulos_ronda2.getText().toString());
                        if (estimulos < 1) estimulos = 1;
                        ronda.estimulos_cada = estimulos;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Filling after the listeners lets them write the clamped values back into round 2.
            spinner.setSelection(ronda.tipo);
            tiempo_ronda2.setText(ronda.tiempo + "");
            estimulos_ronda2.setText(ronda.estimulos_cada + "");
            // All three fields of row 2 are locked once filled.
            spinner.setEnabled(false);
            tiempo_ronda2.setEnabled(false);
            estimulos_ronda2.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        else view.findViewById(R.id.ronda2_layout).setVisibility(View.GONE);
    }

    /**
     * Same setup as round 1, for the third round's views and battle.ronda(3).
     */
    public static void Interfaz_SolicitudBatalla_Ronda3(View view, Batallas.Batalla batalla)
    {
        // Shown only when the battle has three or more rounds; with two rounds the row 3 layout is
        // hidden.
        if(batalla.rondas.size() >= 3) {
            try {
            Batallas.Ronda ronda;
            // The third round object is shared with the listeners below, which write into it.
            ronda = batalla.ronda(3);

            TextView ronda3_TextView = (TextView) view.findViewById(R.id.ronda3_TextView);
            ronda3_TextView.setTypeface(Fuentes.nba_font);
            ronda3_TextView.setText(activity.getString(R.string.ronda) + " 3");

            TextInputLayout tiempo_ronda3_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda3_layout);
            tiempo_ronda3_layout.setTypeface(Fuentes.nba_font);

            final TextInputLayout estimulos_ronda3_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda3_layout);
            estimulos_ronda3_layout.setTypeface(Fuentes.nba_font);

            final EditText tiempo_ronda3 = (EditText) view.findViewById(R.id.tiempo_ronda3);
            tiempo_ronda3.setTypeface(Fuentes.numeros);

            final EditText estimulos_ronda3 = (EditText) view.findViewById(R.id.estimulos_ronda3);
            estimulos_ronda3.setTypeface(Fuentes.numeros);

            final Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda3);
            spinner.setAdapter(new SpinnerModosDeJuego(activity));

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int posicion, long id) {
                    ronda.tipo = posicion;
                    // The stimulus field of row 3 appears only for mode positions 1 and 4.
                    if (posicion == 1 || posicion == 4)
                        estimulos_ronda3_layout.setVisibility(View.VISIBLE);
                    else estimulos_ronda3_layout.setVisibility(View.GONE);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            tiempo_ronda3.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        // Round 3 time is kept within 20..90; 15 becomes 20.
                        int tiempo = Integer.parseInt(tiempo_ronda3.getText().toString());
                        if (tiempo < 20) tiempo = 20;
                        if (tiempo > 90) tiempo = 90;
                        ronda.tiempo = tiempo;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            estimulos_ronda3.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        // Round 3 stimulus interval below 1 is raised to 1.
                        int estimulos = Integer.parseInt(estimulos_ronda3.getText().toString());
                        if (estimulos < 1) estimulos = 1;
                        ronda.estimulos_cada = estimulos;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Setting the spinner and texts triggers the listeners attached above for round 3.
            spinner.setSelection(ronda.tipo);
            tiempo_ronda3.setText(ronda.tiempo + "");
            estimulos_ronda3.setText(ronda.estimulos_cada + "");
            // Fields of row 3 become read only after they are filled.
            spinner.setEnabled(false);
            tiempo_ronda3.setEnabled(false);
            estimulos_ronda3.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        else view.findViewById(R.id.ronda3_layout).setVisibility(View.GONE);
    }

    /**
     * Same setup as round 1, for the fourth round's views and battle.ronda(4).
     */
    public static void Interfaz_SolicitudBatalla_Ronda4(View view, Batallas.Batalla batalla)
    {
        // Requires at least four rounds; otherwise row 4 is hidden.
        if(batalla.rondas.size() >= 4) {
            try {
            Batallas.Ronda ronda;
            // The fourth round is fetched by number; the listeners keep a reference to it.
            ronda = batalla.ronda(4);

            TextView ronda4_TextView = (TextView) view.findViewById(R.id.ronda4_TextView);
            ronda4_TextView.setTypeface(Fuentes.nba_font);
            ronda4_TextView.setText(activity.getString(R.string.ronda) + " 4");

            TextInputLayout tiempo_ronda4_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda4_layout);
            tiempo_ronda4_layout.setTypeface(Fuentes.nba_font);

            final TextInputLayout estimulos_ronda4_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda4_layout);
            estimulos_ronda4_layout.setTypeface(Fuentes.nba_font);

            final EditText tiempo_ronda4 = (EditText) view.findViewById(R.id.tiempo_ronda4);
            tiempo_ronda4.setTypeface(Fuentes.numeros);

            final EditText estimulos_ronda4 = (EditText) view.findViewById(R.id.estimulos_ronda4);
            estimulos_ronda4.setTypeface(Fuentes.numeros);

            final Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda4);
            spinner.setAdapter(new SpinnerModosDeJuego(activity));

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int posicion, long id) {
                    ronda.tipo = posicion;
                    // Row 4 shows its stimulus field for positions 1 and 4 only.
                    if (posicion == 1 || posicion == 4)
                        estimulos_ronda4_layout.setVisibility(View.VISIBLE);
                    else estimulos_ronda4_layout.setVisibility(View.GONE);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            tiempo_ronda4.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        // Round 4 time is clamped to 20..90; 100 becomes 90.
                        int tiempo = Integer.parseInt(tiempo_ronda4.getText().toString());
                        if (tiempo < 20) tiempo = 20;
                        if (tiempo > 90) tiempo = 90;
                        ronda.tiempo = tiempo;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            estimulos_ronda4.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        // Round 4 stimulus interval has a floor of 1.
                        int estimulos = Integer.parseInt(estimulos_ronda4.getText().toString());
                        if (estimulos < 1) estimulos = 1;
                        ronda.estimulos_cada = estimulos;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The listeners already attached see these values and store them, clamped, in round 4.
            spinner.setSelection(ronda.tipo);
            tiempo_ronda4.setText(ronda.tiempo + "");
            estimulos_ronda4.setText(ronda.estimulos_cada + "");
            // Row 4 is locked once its values are shown.
            spinner.setEnabled(false);
            tiempo_ronda4.setEnabled(false);
            estimulos_ronda4.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        else view.findViewById(R.id.ronda4_layout).setVisibility(View.GONE);
    }

    /**
     * Same setup as round 1, for the fifth and last row, using battle.ronda(5).
     */
    public static void Interfaz_SolicitudBatalla_Ronda5(View view, Batallas.Batalla batalla)
    {
        // Needs five or more rounds; with four or fewer, row 5 is hidden, and a sixth round or
        // more would have no row in this dialog.
        if(batalla.rondas.size() >= 5) {
            try {
            Batallas.Ronda ronda;
            // The fifth round is the object that the spinner and text listeners below update.
            ronda = batalla.ronda(5);

            TextView ronda5_TextView = (TextView) view.findViewById(R.id.ronda5_TextView);
            ronda5_TextView.setTypeface(Fuentes.nba_font);
            ronda5_TextView.setText(activity.getString(R.string.ronda) + " 5");

            TextInputLayout tiempo_ronda5_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda5_layout);
            tiempo_ronda5_layout.setTypeface(Fuentes.nba_font);

            final TextInputLayout estimulos_ronda5_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda5_layout);
            estimulos_ronda5_layout.setTypeface(Fuentes.nba_font);

            final EditText tiempo_ronda5 = (EditText) view.findViewById(R.id.tiempo_ronda5);
            tiempo_ronda5.setTypeface(Fuentes.numeros);

            final EditText estimulos_ronda5 = (EditText) view.findViewById(R.id.estimulos_ronda5);
            estimulos_ronda5.setTypeface(Fuentes.numeros);

            final Spinner spinner = (Spinner) view.findViewById(R.id.spinner_ronda5);
            spinner.setAdapter(new SpinnerModosDeJuego(activity));

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int posicion, long id) {
                    ronda.tipo = posicion;
                    // Only positions 1 and 4 make the row 5 stimulus field visible.
                    if (posicion == 1 || posicion == 4)
                        estimulos_ronda5_layout.setVisibility(View.VISIBLE);
                    else estimulos_ronda5_layout.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            tiempo_ronda5.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        // Round 5 time is clamped to 20..90 in the same way as the other rows.
                        int tiempo = Integer.parseInt(tiempo_ronda5.getText().toString());
                        if (tiempo < 20) tiempo = 20;
                        if (tiempo > 90) tiempo = 90;
                        ronda.tiempo = tiempo;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            estimulos_ronda5.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        // Round 5 stimulus interval is at least 1; text that does not parse is
                        // ignored after logging.
                        int estimulos = Integer.parseInt(estimulos_ronda5.getText().toString());
                        if (estimulos < 1) estimulos = 1;
                        ronda.estimulos_cada = estimulos;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Filling these views triggers the round 5 listeners, which write the clamped values
            // back.
            spinner.setSelection(ronda.tipo);
            tiempo_ronda5.setText(ronda.tiempo + "");
            estimulos_ronda5.setText(ronda.estimulos_cada + "");
            // Last row locked; after this the dialog's round section cannot be edited.
            spinner.setEnabled(false);
            tiempo_ronda5.setEnabled(false);
            estimulos_ronda5.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        else view.findViewById(R.id.ronda5_layout).setVisibility(View.GONE);
    }
}
