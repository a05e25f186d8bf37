/*
 * Shows the user's battles in a list, lets them compose a new battle, view a chosen battle's
 * rounds and start recording a round. The activity keeps itself, its fragment manager, the list
 * views and two battle objects in static fields, so the static nested fragments and static helper
 * methods all work on one shared state. onResume installs a one-page pager whose
 * PlaceholderFragment binds the list views and calls ActualizarInterfaz. That method loads data on
 * a background thread and then rewires every button on the UI thread. NuevaBatalla_DialogFragment
 * edits and sends the static draft batalla, while DentroBatalla_DialogFragment renders
 * batallaElegida, whose round icons lead to playback or to Abrir_PantallaGrabarRonda.
 */
package com.talrorel.practicatufreestyle.gui.batallas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Colores;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle.adapter.AdapterBatallas;
import com.talrorel.practicatufreestyle.adapter.ArrayAdapterUsuario;
import com.talrorel.practicatufreestyle.adapter.SpinnerModosDeJuego;
import com.talrorel.practicatufreestyle.bussinesLogic.Bases;
import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.bussinesLogic.Social;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Reproductor;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.domain.Grabacion;
import com.talrorel.practicatufreestyle.domain.Usuario;
import com.talrorel.practicatufreestyle.gui.MenuIzquierdo;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.SesionPractica_Activity;

import java.util.ArrayList;

/**
 * The activity is also the drawer's item listener. Drawer taps and bottom-bar taps are both handed
 * to MenuIzquierdo, which decides where to navigate.
 */
public class Batallas_Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate to the newest instance. The static helpers and the nested fragments use it
     * for strings, drawables, toasts and startActivity, so code that ran before any onCreate would
     * find it null.
     */
    public static Activity activity;
    /**
     * The support fragment manager of that same instance. Static code uses it to show the two
     * dialog fragments, and it is passed on to CargarImagen and Premium.
     */
    public static FragmentManager fragmentManager;

    /**
     * The pager and its adapter are rebuilt on every onResume rather than once in onCreate.
     */
    public static SectionsPagerAdapter mSectionsPagerAdapter;
    public static ViewPager mViewPager;
    public static BottomNavigationView navigation;
    /**
     * Bound by PlaceholderFragment.onCreateView. ActualizarInterfaz turns its refresh spinner off
     * when a load ends.
     */
    public static SwipeRefreshLayout swipe_refresh_layout;

    /**
     * These views are assigned only in PlaceholderFragment.onCreateView. ActualizarInterfaz writes
     * to them directly, so it must not run before that view has been created.
     */
    public static ListView listView;
    public static Button nueva_batalla, amigos, solicitudes_privadas, solicitudes_publicas;
    public static TextView slots_disponibles, solicitudes;

    /**
     * The battles shown in the list. The adapter, the row handler and the cap checks on every
     * button all read this one instance, which each refresh clears and refills.
     */
    public static ArrayList<Batallas.Batalla> batallas = new ArrayList<>();
    /**
     * Draft of the battle being composed in the new-battle dialog. The round buttons, spinners and
     * text watchers write into it, and button_empezar sends it as it stands.
     */
    public static Batallas.Batalla batalla = new Batallas.Batalla();
    /**
     * The battle whose row was last tapped with both respondido and aceptado set. The
     * DentroBatalla round renderers read it when the dialog's view is built.
     */
    public static Batallas.Batalla batallaElegida = new Batallas.Batalla();

    /**
     * Latest instance of each dialog. Static code keeps it to dismiss the dialog, and
     * ActualizarInterfaz checks it to tell whether the new-battle dialog is on screen.
     */
    public static DentroBatalla_DialogFragment DentroBatalla_DialogFragment_2;
    public static NuevaBatalla_DialogFragment NuevaBatalla_DialogFragment_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The two statics are filled before anything else runs, because Premium receives them on
        // the next line and later static code depends on them.
        activity = this;
        fragmentManager = this.getSupportFragmentManager();
        Premium.IncrementarNuevaActividad(activity, getSupportFragmentManager());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu button to the drawer, and syncState draws the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Also called from onResume, so the drawer items are rebuilt each time the screen comes
        // back to the front.
        MenuIzquierdo.addMenuItemInNavMenuDrawer(activity);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first. Only when the drawer is shut does it fall through to
        // the default handling, which finishes the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A new adapter is installed on each resume. Its single page is the fragment that
            // binds the list views and starts a data load when its view is created.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // The tab strip is hidden because the pager holds only one page.
            findViewById(R.id.tabs).setVisibility(View.GONE);
        } catch (Exception e) {
            // Failures here are printed and skipped, so the bottom bar and drawer setup below
            // still run.
            e.printStackTrace();
        }

        try {
            ///BottomNavigationView
            navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            AdView adView = (AdView) findViewById(R.id.adView_banner);
            Premium.ControlarBanner(adView, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The menu items are rebuilt and the bottom bar's selected item is set on every resume,
        // after the listener above is already in place.
        MenuIzquierdo.addMenuItemInNavMenuDrawer(activity);
        MenuIzquierdo.setSelectedItemId(activity, navigation);
    }

    /**
     * Bottom-bar taps are delegated by item id. As with any BottomNavigationView listener, a true
     * result shows the item as selected and false keeps the previous selection.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            return MenuIzquierdo.BottomNavigationView(activity, item.getItemId());
        }

    };

    /**
     * Drawer taps are delegated together with this activity. The boolean result tells
     * NavigationView whether to mark the tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return MenuIzquierdo.onNavigationItemSelected(item, this);
    }

    /**
     * One-page adapter. Because getCount returns 1, getItem is only asked for index 0, and that
     * untitled page holds the battles screen.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return PlaceholderFragment.newInstance(index);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * Holds the battles list screen. The empty public constructor is required because the
     * framework recreates fragments by reflection. newInstance stores the index in the arguments
     * bundle, which survives that recreation.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The views found here are written into the activity's static fields, so the most
            // recently created page is the one ActualizarInterfaz updates.
            View rootView = inflater.inflate(R.layout.batallas__main, container, false);
            try {
                listView = (ListView) rootView.findViewById(R.id.listview);
                nueva_batalla = (Button) rootView.findViewById(R.id.nueva_batalla);
                amigos = (Button) rootView.findViewById(R.id.amigos);
                solicitudes_privadas = (Button) rootView.findViewById(R.id.solicitudes_privadas);
                solicitudes_publicas = (Button) rootView.findViewById(R.id.solicitudes_publicas);
                slots_disponibles = (TextView) rootView.findViewById(R.id.slots_disponibles);
                solicitudes = (TextView) rootView.findViewById(R.id.solicitudes);
                nueva_batalla.setTypeface(Fuentes.numeros);
                slots_disponibles.setTypeface(Fuentes.numeros);
                amigos.setTypeface(Fuentes.numeros);
                solicitudes.setTypeface(Fuentes.nba_font);
                solicitudes_privadas.setTypeface(Fuentes.nba_font);
                solicitudes_publicas.setTypeface(Fuentes.nba_font);

                // The first load starts as soon as the views are bound. swipe_refresh_layout is
                // assigned only afterwards, but the load's UI callback that uses it is posted to
                // the UI thread, which is still busy inside this method, so the field is set by
                // the time that callback runs.
                ActualizarInterfaz();

                swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
                // Set the listener to be notified when a refresh is triggered via the swipe gesture.
                swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ActualizarInterfaz();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The inflated view is returned even if binding threw, so the page still appears,
            // although the static views may then be left unset.
            return rootView;
        }
    }

    /**
     * Reloads friends, battles and battle proposals off the UI thread, then rebuilds the list and
     * rewires every button on the UI thread. Until the data arrives, the slot counter shows a dash
     * and the new-battle and private-request buttons are disabled and dimmed, so they cannot act
     * on stale data.
     */
    public static void ActualizarInterfaz() {
        slots_disponibles.setText("-");
        nueva_batalla.setEnabled(false);
        solicitudes_privadas.setEnabled(false);
        nueva_batalla.setTextColor(Colores.letras_oscuras3);

        // Each reload replaces the new-battle draft with a fresh one built with 5 and starting at
        // 1 valid round, except while a NuevaBatalla dialog shows the current one for editing.
        if (NuevaBatalla_DialogFragment_2 == null || NuevaBatalla_DialogFragment_2.getDialog() == null
                || !NuevaBatalla_DialogFragment_2.getDialog().isShowing()) {
            batalla = new Batallas.Batalla(5);
            batalla.rondas_validas = 1;
        }
        // The list stays hidden during the load and is made visible again only by the UI callback,
        // once it has the new contents.
        listView.setVisibility(View.INVISIBLE);
        // The three loads run one after another on a plain thread. Their results are used only
        // inside runOnUiThread, because Android views may only be touched from the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Friends are loaded first. NuevaBatalla_DialogFragment later copies Social.amigos
                // to fill its opponent suggestions.
                Social.ListaDeAmigos();
                final ArrayList<Batallas.Batalla> cargadas = Batallas.BatallasUsuario();
                // The return value is not kept. The UI step below reads the static
                // Batallas.BatallasPropuesta_Usuario list, after this call has returned.
                Batallas.BatallasPropuesta_Usuario();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ///1- Batallas
                            // The same list object is cleared and refilled, on the UI thread, rather
                            // than replaced. Click handlers that read batallas therefore see the
                            // latest contents.
                            batallas.clear();
                            batallas.addAll(cargadas);
                            listView.setVisibility(View.VISIBLE);
                            // A new adapter over the shared list is set on every refresh, instead
                            // of notifying the previous adapter of the change.
                            AdapterBatallas adapterBatallas = new AdapterBatallas(activity, batallas);
                            listView.setAdapter(adapterBatallas);

                            // Rules for tapping a row. A battle the rival has not answered yet
                            // (respondido false) gives a waiting toast. One that was answered but
                            // refused (aceptado false) gives a not-accepted toast. Only an
                            // answered and accepted battle becomes batallaElegida and opens the
                            // in-battle dialog.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                                    Batallas.Batalla batalla = batallas.get(position);
                                    if (!batalla.respondido) {
                                        Toast.makeText(activity, activity.getString(R.string.esperando_confirmacion_de_rival), Toast.LENGTH_SHORT).show();
                                    } else if (!batalla.aceptado) {
                                        Toast.makeText(activity, activity.getString(R.string.no_aceptado), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // batallaElegida is assigned before the dialog is created,
                                        // because the dialog's round renderers read it while its
                                        // view is being built.
                                        batallaElegida = batallas.get(position);
                                        DentroBatalla_DialogFragment_2 = DentroBatalla_DialogFragment.newInstance("");
                                        DentroBatalla_DialogFragment_2.show(fragmentManager, "");
                                    }
                                }
                            });

                            ///2- Slots
                            slots_disponibles.setText(batallas.size() + "/5");

                            ///Premium
                            if (Premium.Comprado) {
                                slots_disponibles.setText(batallas.size() + "");
                            }

                            ///3- Boton de nueva batalla
                            nueva_batalla.setEnabled(true);
                            nueva_batalla.setTextColor(Colores.letras_claras1);
                            nueva_batalla.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cap applies only without premium. With 5 or more battles
                                    // loaded a free user gets a toast. With 4 battles, or with any
                                    // count under premium, the dialog opens.
                                    if (batallas.size() >= 5 && !Premium.Comprado) {
                                        Toast.makeText(activity, activity.getString(R.string.no_puedes_tener_mas_batallas), Toast.LENGTH_LONG).show();
                                    } else {
                                        // The new dialog is stored in the static field before
                                        // show, so the refresh guard and the dialog's own handlers
                                        // all find this instance.
                                        NuevaBatalla_DialogFragment_2 = NuevaBatalla_DialogFragment.newInstance("");
                                        NuevaBatalla_DialogFragment_2.show(fragmentManager, "");
                                    }
                                }
                            });

                            ///4- Boton batallas privadas
                            solicitudes_privadas.setText(activity.getString(R.string.privadas) + " " + Batallas.BatallasPropuesta_Usuario.size());
                            // The button stays disabled when there are no proposals. Otherwise it
                            // opens the proposals screen in private mode, under the same
                            // five-battle cap as a new battle.
                            if (Batallas.BatallasPropuesta_Usuario.size() > 0) {
                                solicitudes_privadas.setEnabled(true);
                                solicitudes_privadas.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (batallas.size() >= 5 && !Premium.Comprado) {
                                            Toast.makeText(activity, activity.getString(R.string.no_puedes_tener_mas_batallas), Toast.LENGTH_LONG).show();
                                        } else {
                                            // The mode is passed through the static flag privadas
                                            // instead of an Intent extra, so it has to be set
                                            // before startActivity.
                                            BatallasPropuestas_Activity.privadas = true;
                                            activity.startActivity(new Intent(activity, BatallasPropuestas_Activity.class));
                                        }
                                    }
                                });
                            } else {
                                solicitudes_privadas.setEnabled(false);
                            }

                            ///5- Boton batallas publicas
                            solicitudes_publicas.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (batallas.size() >= 5 && !Premium.Comprado) {
                                        Toast.makeText(activity, activity.getString(R.string.no_puedes_tener_mas_batallas), Toast.LENGTH_LONG).show();
                                    } else {
                                        BatallasPropuestas_Activity.privadas = false;
                                        activity.startActivity(new Intent(activity, BatallasPropuestas_Activity.class));
                                    }
                                }
                            });

                            ///6- Boton amigos
                            amigos.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.startActivity(new Intent(activity, Social_Activity.class));
                                }
                            });

                        } catch (Exception e) {
                            // A failure while rebuilding is printed, and the remaining rebuild
                            // steps are skipped, but the spinner line after the catch still runs.
                            System.out.println("ERROR: ActualizarInterfaz");
                            e.printStackTrace();
                        }
                        // This runs whether or not the rebuild succeeded, so a pull-to-refresh
                        // never leaves the spinner turning.
                        swipe_refresh_layout.setRefreshing(false);
                    }
                });
            }
        });

        // The method returns at once. Callers such as the refresh listener or button_empezar
        // cannot rely on the list being updated when it returns.
        thread.start();
    }

    /**
     * Dialog that composes the draft batalla: the round count, each round's mode, time and
     * stimulus interval, and either a public proposal or a chosen friend as opponent. The draft is
     * never copied, so every edit lands directly in the shared static battle.
     */
    public static class NuevaBatalla_DialogFragment extends DialogFragment {
        public NuevaBatalla_DialogFragment() {
        }

        /**
         * The title goes into the arguments bundle. onViewCreated reads it back and falls back to
         * "Enter Name" only when the key is absent.
         */
        public static NuevaBatalla_DialogFragment newInstance(String title) {
            NuevaBatalla_DialogFragment frag = new NuevaBatalla_DialogFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.batallas_nueva_batalla, container);
            return view;
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String title = getArguments().getString("title", "Enter Name");
            getDialog().setTitle(title);

            try {
                ((TextView) view.findViewById(R.id.menu_titulo)).setTypeface(Fuentes.hardcore_poster);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ///Opciones rondas
            try {
                // The round controls go into static fields first, because
                // ControlarRondas_NuevaBatalla reads them, and calling it before they were
                // assigned would fail.
                restar_ronda = (Button) view.findViewById(R.id.restar_ronda);
                restar_ronda.setTypeface(Fuentes.numeros);
                sumar_ronda = (Button) view.findViewById(R.id.sumar_ronda);
                sumar_ronda.setTypeface(Fuentes.numeros);
                rondasTextView = (TextView) view.findViewById(R.id.rondas);
                rondasTextView.setTypeface(Fuentes.hardcore_poster);
                // The first draw clamps the draft's round count and lays out the round sections
                // before any button has been pressed.
                ControlarRondas_NuevaBatalla(view);
                restar_ronda.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the count is changed here. ControlarRondas_NuevaBatalla then clamps
                        // it to 1..5 and redraws, so a press that would reach 0 is pulled back to
                        // 1.
                        batalla.rondas_validas--;
                        ControlarRondas_NuevaBatalla(view);
                    }
                });
                sumar_ronda.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plus example: from 3 the count becomes 4 and the redraw shows round 4's
                        // section. At 5 this button is disabled, and the clamp would hold the
                        // value at 5 anyway.
                        batalla.rondas_validas++;
                        ControlarRondas_NuevaBatalla(view);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            ///2- A quien envío la batalla
            try {
                RadioGroup this_radioGroup = (RadioGroup) view.findViewById(R.id.opciones_rival);
                RadioButton radio_propuesta_publica = (RadioButton) view.findViewById(R.id.radio_propuesta_publica);
                radio_propuesta_publica.setTypeface(Fuentes.nba_font);
                RadioButton radio_usuario_concreto = (RadioButton) view.findViewById(R.id.radio_usuario_concreto);
                radio_usuario_concreto.setTypeface(Fuentes.nba_font);
                // A public proposal is the default. Its radio is checked and the friend picker is
                // hidden before the listener is attached, so the starting state does not depend on
                // the listener.
                radio_propuesta_publica.setChecked(true);
                view.findViewById(R.id.id_layout_usuario).setVisibility(View.GONE);
                // Choosing a specific user only reveals the friend picker. The opponent itself is
                // set by the picker's item click, and any other id leaves the visibility
                // unchanged.
                this_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is the RadioButton selected
                        switch (checkedId) {
                            case R.id.radio_propuesta_publica:
                                view.findViewById(R.id.id_layout_usuario).setVisibility(View.GONE);
                                break;
                            case R.id.radio_usuario_concreto:
                                view.findViewById(R.id.id_layout_usuario).setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });

                Button button_empezar = (Button) view.findViewById(R.id.button_empezar);
                button_empezar.setTypeface(Fuentes.numeros);
                button_empezar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A public proposal discards any friend picked earlier by replacing
                        // usuario2 with an empty Usuario before sending. With the specific-user
                        // option, the picked friend is sent, or the blank opponent set when the
                        // dialog opened.
                        if (radio_propuesta_publica.isChecked()) {
                            batalla.usuario2 = new Usuario();
                        }

                        // The spinner dialog is made non-cancelable, so the user waits until the
                        // request thread finishes and dismisses it.
                        final ProgressDialog progressDoalog = new ProgressDialog(getActivity());
                        progressDoalog.setMessage(activity.getString(R.string.nueva_batalla));
                        progressDoalog.setTitle("...");
                        progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDoalog.show();
                        progressDoalog.setCancelable(false);

                        ///Empiezo thread para pedir
                        final Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // SolicitarBatalla must finish before ActualizarInterfaz runs on
                                // the UI thread. ActualizarInterfaz replaces the static draft
                                // batalla with a fresh one once the dialog is closed, so this order
                                // sends the draft the user edited and the next dialog starts anew.
                                Batallas.SolicitarBatalla(batalla);

                                // Back on the UI thread, the progress and new-battle dialogs close
                                // first, and then the list reloads so the new battle can appear in
                                // it.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDoalog.dismiss();
                                        NuevaBatalla_DialogFragment_2.dismiss();
                                        ActualizarInterfaz();
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                });

                Button amigos_button = (Button) view.findViewById(R.id.amigos_button);
                amigos_button.setTypeface(Fuentes.hardcore_poster);
                // Leaving for the friends screen closes this dialog. The draft stays as edited
                // until a later refresh finds no new-battle dialog showing and replaces it.
                amigos_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, Social_Activity.class));
                        NuevaBatalla_DialogFragment_2.dismiss();
                    }
                });

                AutoCompleteTextView usuario_AutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.usuarios_AutoCompleteTextView);
                usuario_AutoCompleteTextView.setTypeface(Fuentes.nba_font);
                // Each time the dialog opens, the opponent is reset to an empty Usuario, so a
                // friend picked during an earlier opening is not carried over.
                batalla.usuario2 = new Usuario();


                // The suggestions are a separate list filled from Social.amigos at this moment.
                // Adding to or removing from Social.amigos later does not change this adapter's
                // list.
                final ArrayList<Usuario> amigos = new ArrayList<>();
                amigos.addAll(Social.amigos);
                ArrayAdapterUsuario adapter = new ArrayAdapterUsuario(activity, R.layout.social_item_usuario, amigos);
                usuario_AutoCompleteTextView.setAdapter(adapter);
                usuario_AutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // On selection, the friend at that index becomes the opponent. If the
                        // lookup throws, the opponent falls back to a blank Usuario instead of
                        // keeping an earlier pick.
                        try {
                            batalla.usuario2 = amigos.get(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                            batalla.usuario2 = new Usuario();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read-only view of batallaElegida, with one section per existing round showing its mode,
     * time, stimulus interval and each player's nick and status icon. It is shown only from a list
     * tap, after batallaElegida has been set.
     */
    public static class DentroBatalla_DialogFragment extends DialogFragment {
        public DentroBatalla_DialogFragment() {
        }

        public static DentroBatalla_DialogFragment newInstance(String title) {
            DentroBatalla_DialogFragment frag = new DentroBatalla_DialogFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.batallas_dentro_batalla, container);
            return view;
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String title = getArguments().getString("title", "Enter Name");
            getDialog().setTitle(title);
            // Passes the activity and its fragment manager to Premium on every opening of this
            // dialog, as onCreate does for the activity itself.
            Premium.IncrementarNuevaActividad(activity, fragmentManager);

            try {
                ((TextView) view.findViewById(R.id.menu_titulo)).setTypeface(Fuentes.hardcore_poster);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Each renderer fills its round only when batallaElegida has at least that many
                // rounds. An exception escaping one of them, for example from reading the round
                // list, skips the rest, because all five share this one try.
                Interfaz_DentroBatalla_Ronda1(view);
                Interfaz_DentroBatalla_Ronda2(view);
                Interfaz_DentroBatalla_Ronda3(view);
                Interfaz_DentroBatalla_Ronda4(view);
                Interfaz_DentroBatalla_Ronda5(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Assigned by NuevaBatalla_DialogFragment.onViewCreated and read by
     * ControlarRondas_NuevaBatalla. They point at the controls of the most recently opened
     * new-battle dialog.
     */
    static TextView rondasTextView;
    static Button restar_ronda, sumar_ronda;

    /**
     * Clamps the draft's round count to 1..5, enables minus and plus only where a step stays in
     * range, updates the label, and then redraws all five round sections. Example: a count of 0
     * becomes 1, which disables minus (below 2) and enables plus. A count of 5 disables plus
     * (above 4) and leaves minus enabled.
     */
    public static void ControlarRondas_NuevaBatalla(View view) {

        if (batalla.rondas_validas < 1) {
            batalla.rondas_validas = 1;
        }

        if (batalla.rondas_validas > 5) {
            batalla.rondas_validas = 5;
        }

        if (batalla.rondas_validas < 2) {
            restar_ronda.setEnabled(false);
            restar_ronda.setTextColor(Colores.letras_oscuras3);
        } else {
            restar_ronda.setEnabled(true);
            restar_ronda.setTextColor(Colores.letras_claras1);
        }

        if (batalla.rondas_validas > 4) {
            sumar_ronda.setEnabled(false);
            sumar_ronda.setTextColor(Colores.letras_oscuras3);
        } else {
            sumar_ronda.setEnabled(true);
            sumar_ronda.setTextColor(Colores.letras_claras1);
        }

        rondasTextView.setText(activity.getString(R.string.rondas) + ": " + batalla.rondas_validas);

        // All five renderers run on every redraw. Each shows its section once the count reaches
        // its round number and hides it otherwise, so lowering the count from 4 to 3 hides round
        // 4.
        Interfaz_NuevaBatalla_Ronda1(view);
        Interfaz_NuevaBatalla_Ronda2(view);
        Interfaz_NuevaBatalla_Ronda3(view);
        Interfaz_NuevaBatalla_Ronda4(view);
        Interfaz_NuevaBatalla_Ronda5(view);
    }

    /**
     * Binds round 1's controls to batalla.ronda(1), which is captured as final so every listener
     * writes into that one round object. The listeners are attached before the stored values are
     * pushed into the widgets, so the final setText and setSelection send those values back
     * through the same clamps.
     */
    public static void Interfaz_NuevaBatalla_Ronda1(final View view) {
        // ControlarRondas_NuevaBatalla keeps the count at 1 or more before calling this, so round
        // 1's section is always filled and the hiding branch is not reached from there.
        if (batalla.rondas_validas >= 1) {
            try {

                final Batallas.Ronda ronda = batalla.ronda(1);
                TextView ronda1_TextView = (TextView) view.findViewById(R.id.ronda1_TextView);
                ronda1_TextView.setTypeface(Fuentes.nba_font);
                ronda1_TextView.setText(activity.getString(R.string.ronda) + " 1");

                TextInputLayout tiempo_ronda1_layout = (TextInputLayout) view.findViewById(R.id.tiempo_ronda1_layout);
                tiempo_ronda1_layout.setTypeface(Fuentes.nba_font);
                // Shown or hidden by game mode below.
                final TextInputLayout estimulos_ronda1_layout = (TextInputLayout) view.findViewById(R.id.estimulos_ronda1_layout);
                estimulos_ronda1_layout.setTypeface(Fuentes.nba_font);

                final EditText tiempo_ronda1 = (EditText) view.findViewById(R.id.tiempo_ronda1);
                tiempo_ronda1.setTypeface(Fuentes.numeros);

                final EditText estimulos_ronda1 = (EditText) view.findViewById(R.id.estimulos_ronda1);
                estimulos_ronda1.setTypeface(Fuentes.numeros);

                Spinner spinner_ronda1 = (Spinner) view.findViewById(R.id.spinner_ronda1);
                spinner_ronda1.setAdapter(new SpinnerModosDeJuego(activity));
                spinner_ronda1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                        // The spinner position is stored as the round's mode. Positions 1 and 4
                        // are the modes that use a stimulus interval, so only they show the
                        // interval field.
                        ronda.tipo = pos;

                        if (pos == 1 || pos == 4) {
                            estimulos_ronda1_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda1_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                tiempo_ronda1.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // The text is parsed on every change and clamped to 20..90 before it
                            // is stored, while the field itself keeps the text as typed. Example:
                            // "150" stores 90, and typing "4" then "5" stores 20 after the first
                            // digit and 45 after the second. Empty or non-numeric text throws, is
                            // printed, and leaves the previous time in place.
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

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                estimulos_ronda1.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // The interval has only a lower bound. 0 or a negative number is
                            // stored as 1, large values are kept as they are, and empty text
                            // leaves the previous interval unchanged.
                            int estimulo = Integer.parseInt(estimulos_ronda1.getText().toString());
                            if (estimulo < 1) {
                                estimulo = 1;
                            }
                            ronda.estimulos_cada = estimulo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                // Pushing the stored values into the widgets runs the listeners above. setText
                // re-clamps the time and the interval, and the spinner's selection callback sets
                // the interval field's visibility for the stored mode.
                spinner_ronda1.setSelection(ronda.tipo);
                tiempo_ronda1.setText(ronda.tiempo + "");
                estimulos_ronda1.setText(ronda.estimulos_cada + "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.findViewById(R.id.ronda1_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same binding as round 1, for batalla.ronda(2), shown once the count is 2 or more.
     */
    public static void Interfaz_NuevaBatalla_Ronda2(View view) {
        if (batalla.rondas_validas >= 2) {
            try {
                final Batallas.Ronda ronda = batalla.ronda(2);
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

                Spinner spinner_ronda2 = (Spinner) view.findViewById(R.id.spinner_ronda2);

                spinner_ronda2.setAdapter(new SpinnerModosDeJuego(activity));
                spinner_ronda2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                        ronda.tipo = pos;

                        if (pos == 1 || pos == 4) {
                            estimulos_ronda2_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda2_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                tiempo_ronda2.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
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

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                estimulos_ronda2.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            int estimulo = Integer.parseInt(estimulos_ronda2.getText().toString());
                            if (estimulo < 1) {
                                estimulo = 1;
                            }
                            ronda.estimulos_cada = estimulo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                spinner_ronda2.setSelection(ronda.tipo);
                tiempo_ronda2.setText(ronda.tiempo + "");
                estimulos_ronda2.setText(ronda.estimulos_cada + "");
                // The section is made visible explicitly, because an earlier redraw with a lower
                // count may have set it to GONE, and raising the count must bring it back.
                view.findViewById(R.id.ronda2_layout).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.findViewById(R.id.ronda2_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same binding as round 2, for the third round, shown once the count reaches 3.
     */
    public static void Interfaz_NuevaBatalla_Ronda3(View view) {
        if (batalla.rondas_validas >= 3) {
            try {
                final Batallas.Ronda ronda = batalla.ronda(3);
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

                Spinner spinner_ronda3 = (Spinner) view.findViewById(R.id.spinner_ronda3);
                spinner_ronda3.setAdapter(new SpinnerModosDeJuego(activity));

                spinner_ronda3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                        ronda.tipo = pos;

                        if (pos == 1 || pos == 4) {
                            estimulos_ronda3_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda3_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                tiempo_ronda3.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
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

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                estimulos_ronda3.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            int estimulo = Integer.parseInt(estimulos_ronda3.getText().toString());
                            if (estimulo < 1) {
                                estimulo = 1;
                            }
                            ronda.estimulos_cada = estimulo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                spinner_ronda3.setSelection(ronda.tipo);
                tiempo_ronda3.setText(ronda.tiempo + "");
                estimulos_ronda3.setText(ronda.estimulos_cada + "");
                // Restores a section that a redraw with fewer than 3 rounds hid.
                view.findViewById(R.id.ronda3_layout).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.findViewById(R.id.ronda3_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same binding as round 2, for the fourth round, shown once the count reaches 4.
     */
    public static void Interfaz_NuevaBatalla_Ronda4(View view) {
        if (batalla.rondas_validas >= 4) {
            try {
                final Batallas.Ronda ronda = batalla.ronda(4);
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

                Spinner spinner_ronda4 = (Spinner) view.findViewById(R.id.spinner_ronda4);
                spinner_ronda4.setAdapter(new SpinnerModosDeJuego(activity));

                spinner_ronda4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                        ronda.tipo = pos;

                        if (pos == 1 || pos == 4) {
                            estimulos_ronda4_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda4_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                tiempo_ronda4.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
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

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                estimulos_ronda4.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            int estimulo = Integer.parseInt(estimulos_ronda4.getText().toString());
                            if (estimulo < 1) {
                                estimulo = 1;
                            }
                            ronda.estimulos_cada = estimulo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                spinner_ronda4.setSelection(ronda.tipo);
                tiempo_ronda4.setText(ronda.tiempo + "");
                estimulos_ronda4.setText(ronda.estimulos_cada + "");
                view.findViewById(R.id.ronda4_layout).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.findViewById(R.id.ronda4_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same binding as round 2, for the fifth round, shown only at the maximum count of 5.
     */
    public static void Interfaz_NuevaBatalla_Ronda5(View view) {
        if (batalla.rondas_validas >= 5) {
            try {
                final Batallas.Ronda ronda = batalla.ronda(5);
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

                Spinner spinner_ronda5 = (Spinner) view.findViewById(R.id.spinner_ronda5);
                spinner_ronda5.setAdapter(new SpinnerModosDeJuego(activity));

                spinner_ronda5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                        ronda.tipo = pos;

                        if (pos == 1 || pos == 4) {
                            estimulos_ronda5_layout.setVisibility(View.VISIBLE);
                        } else {
                            estimulos_ronda5_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                tiempo_ronda5.addTextChangedListener(new TextWatcher() {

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

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                estimulos_ronda5.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            int estimulo = Integer.parseInt(estimulos_ronda5.getText().toString());
                            if (estimulo < 1) {
                                estimulo = 1;
                            }
                            ronda.estimulos_cada = estimulo;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                spinner_ronda5.setSelection(ronda.tipo);
                tiempo_ronda5.setText(ronda.tiempo + "");
                estimulos_ronda5.setText(ronda.estimulos_cada + "");
                view.findViewById(R.id.ronda5_layout).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.findViewById(R.id.ronda5_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Fills round 1 of batallaElegida for display only: the mode name, the time, the stimulus
     * interval for modes 1 and 4, and both players' nicks and status icons.
     */
    public static void Interfaz_DentroBatalla_Ronda1(View view) {
        if (batallaElegida.rondas.size() >= 1) {
            try {
                final Batallas.Ronda ronda = batallaElegida.ronda(1);

                TextView ronda1_TextView = (TextView) view.findViewById(R.id.ronda1_TextView);
                ronda1_TextView.setTypeface(Fuentes.nba_font);
                ronda1_TextView.setText(activity.getString(R.string.ronda) + " 1");
                TextView tipo_ronda1 = (TextView) view.findViewById(R.id.tipo_ronda1);
                tipo_ronda1.setTypeface(Fuentes.hardcore_poster);
                tipo_ronda1.setText(ronda.nombreModo(activity));
                TextView tiempo_escrito_ronda1 = (TextView) view.findViewById(R.id.tiempo_escrito_ronda1);

                tiempo_escrito_ronda1.setTypeface(Fuentes.nba_font);
                TextView tiempo_ronda1 = (TextView) view.findViewById(R.id.tiempo_ronda1);
                tiempo_ronda1.setTypeface(Fuentes.numeros);
                // The time is shown followed by two apostrophes and a trailing space, so 45
                // becomes "45'' ".
                tiempo_ronda1.setText(ronda.tiempo + "\'\' ");

                if (ronda.tipo == 1 || ronda.tipo == 4) {
                    TextView estimulo_cada_escrito_ronda1 = (TextView) view.findViewById(R.id.estimulo_cada_escrito_ronda1);
                    // The spaces in the interval label are turned into line breaks so its words
                    // stack, turning a two-word label into two lines. Each dialog opening inflates
                    // a fresh layout, so this runs once per label.
                    estimulo_cada_escrito_ronda1.setText(estimulo_cada_escrito_ronda1.getText().toString().replace(" ", "\n"));
                    estimulo_cada_escrito_ronda1.setTypeface(Fuentes.nba_font);
                    TextView estimulo_cada_ronda1 = (TextView) view.findViewById(R.id.estimulo_cada_ronda1);
                    estimulo_cada_ronda1.setTypeface(Fuentes.numeros);
                    estimulo_cada_ronda1.setText(ronda.estimulos_cada + "\'\' ");
                } else {
                    // Modes other than 1 and 4 hide the whole interval block.
                    view.findViewById(R.id.estimulo_cada_layout_ronda1).setVisibility(View.GONE);
                }

                TextView nick_usuario1 = (TextView) view.findViewById(R.id.usuario1_ronda1);
                nick_usuario1.setTypeface(Fuentes.nba_font);
                nick_usuario1.setText(ronda.usuario1.nick);
                ImageView imagen = (ImageView) view.findViewById(R.id.usuario1_imagen_ronda1);
                // CargarImagen picks this player's icon and its click action from the player's
                // state in the round.
                CargarImagen(ronda, imagen, ronda.usuario1, fragmentManager);

                ImageView imagen_audio_video = (ImageView) view.findViewById(R.id.usuario1_imagen_ronda1_audio_video);
                CargarImagen_AudioVideo(ronda, imagen_audio_video, ronda.usuario1);

                TextView nick_usuario2 = (TextView) view.findViewById(R.id.usuario2_ronda1);
                nick_usuario2.setTypeface(Fuentes.nba_font);
                nick_usuario2.setText(ronda.usuario2.nick);
                ImageView imagen2 = (ImageView) view.findViewById(R.id.usuario2_imagen_ronda1);
                CargarImagen(ronda, imagen2, ronda.usuario2, fragmentManager);

                ImageView imagen_audio_video2 = (ImageView) view.findViewById(R.id.usuario2_imagen_ronda1_audio_video);
                CargarImagen_AudioVideo(ronda, imagen_audio_video2, ronda.usuario2);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.findViewById(R.id.ronda1_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same display as round 1 for the second round, shown only when the battle has at least 2
     * rounds.
     */
    public static void Interfaz_DentroBatalla_Ronda2(View view) {
        if (batallaElegida.rondas.size() >= 2) {
            try {
                final Batallas.Ronda ronda = batallaElegida.ronda(2);

                TextView ronda2_TextView = (TextView) view.findViewById(R.id.ronda2_TextView);
                ronda2_TextView.setTypeface(Fuentes.nba_font);
                ronda2_TextView.setText(activity.getString(R.string.ronda) + " 2");
                TextView tipo_ronda2 = (TextView) view.findViewById(R.id.tipo_ronda2);
                tipo_ronda2.setTypeface(Fuentes.hardcore_poster);
                tipo_ronda2.setText(ronda.nombreModo(activity));
                TextView tiempo_escrito_ronda2 = (TextView) view.findViewById(R.id.tiempo_escrito_ronda2);

                tiempo_escrito_ronda2.setTypeface(Fuentes.nba_font);
                TextView tiempo_ronda2 = (TextView) view.findViewById(R.id.tiempo_ronda2);
                tiempo_ronda2.setTypeface(Fuentes.numeros);
                tiempo_ronda2.setText(ronda.tiempo + "\'\' ");

                if (ronda.tipo == 1 || ronda.tipo == 4) {
                    TextView estimulo_cada_escrito_ronda2 = (TextView) view.findViewById(R.id.estimulo_cada_escrito_ronda2);
                    estimulo_cada_escrito_ronda2.setText(estimulo_cada_escrito_ronda2.getText().toString().replace(" ", "\n"));
                    estimulo_cada_escrito_ronda2.setTypeface(Fuentes.nba_font);
                    TextView estimulo_cada_ronda2 = (TextView) view.findViewById(R.id.estimulo_cada_ronda2);
                    estimulo_cada_ronda2.setTypeface(Fuentes.numeros);
                    estimulo_cada_ronda2.setText(ronda.estimulos_cada + "\'\' ");
                } else {
                    view.findViewById(R.id.estimulo_cada_layout_ronda2).setVisibility(View.GONE);
                }

                TextView nick_usuario1 = (TextView) view.findViewById(R.id.usuario1_ronda2);
                nick_usuario1.setTypeface(Fuentes.nba_font);
                nick_usuario1.setText(ronda.usuario1.nick);
                ImageView imagen = (ImageView) view.findViewById(R.id.usuario1_imagen_ronda2);
                CargarImagen(ronda, imagen, ronda.usuario1, fragmentManager);

                TextView nick_usuario2 = (TextView) view.findViewById(R.id.usuario2_ronda2);
                nick_usuario2.setTypeface(Fuentes.nba_font);
                nick_usuario2.setText(ronda.usuario2.nick);
                ImageView imagen2 = (ImageView) view.findViewById(R.id.usuario2_imagen_ronda2);
                CargarImagen(ronda, imagen2, ronda.usuario2, fragmentManager);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.findViewById(R.id.ronda2_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same display for the third round, shown only when the battle has at least 3 rounds.
     */
    public static void Interfaz_DentroBatalla_Ronda3(View view) {
        if (batallaElegida.rondas.size() >= 3) {
            try {
                final Batallas.Ronda ronda = batallaElegida.ronda(3);

                TextView ronda3_TextView = (TextView) view.findViewById(R.id.ronda3_TextView);
                ronda3_TextView.setTypeface(Fuentes.nba_font);
                ronda3_TextView.setText(activity.getString(R.string.ronda) + " 3");
                TextView tipo_ronda3 = (TextView) view.findViewById(R.id.tipo_ronda3);
                tipo_ronda3.setTypeface(Fuentes.hardcore_poster);
                tipo_ronda3.setText(ronda.nombreModo(activity));
                TextView tiempo_escrito_ronda3 = (TextView) view.findViewById(R.id.tiempo_escrito_ronda3);

                tiempo_escrito_ronda3.setTypeface(Fuentes.nba_font);
                TextView tiempo_ronda3 = (TextView) view.findViewById(R.id.tiempo_ronda3);
                tiempo_ronda3.setTypeface(Fuentes.numeros);
                tiempo_ronda3.setText(ronda.tiempo + "\'\' ");

                if (ronda.tipo == 1 || ronda.tipo == 4) {
                    TextView estimulo_cada_escrito_ronda3 = (TextView) view.findViewById(R.id.estimulo_cada_escrito_ronda3);
                    estimulo_cada_escrito_ronda3.setText(estimulo_cada_escrito_ronda3.getText().toString().replace(" ", "\n"));
                    estimulo_cada_escrito_ronda3.setTypeface(Fuentes.nba_font);
                    TextView estimulo_cada_ronda3 = (TextView) view.findViewById(R.id.estimulo_cada_ronda3);
                    estimulo_cada_ronda3.setTypeface(Fuentes.numeros);
                    estimulo_cada_ronda3.setText(ronda.estimulos_cada + "\'\' ");
                } else {
                    view.findViewById(R.id.estimulo_cada_layout_ronda3).setVisibility(View.GONE);
                }

                TextView nick_usuario1 = (TextView) view.findViewById(R.id.usuario1_ronda3);
                nick_usuario1.setTypeface(Fuentes.nba_font);
                nick_usuario1.setText(ronda.usuario1.nick);
                ImageView imagen = (ImageView) view.findViewById(R.id.usuario1_imagen_ronda3);
                CargarImagen(ronda, imagen, ronda.usuario1, fragmentManager);

                TextView nick_usuario2 = (TextView) view.findViewById(R.id.usuario2_ronda3);
                nick_usuario2.setTypeface(Fuentes.nba_font);
                nick_usuario2.setText(ronda.usuario2.nick);
                ImageView imagen2 = (ImageView) view.findViewById(R.id.usuario2_imagen_ronda3);
                CargarImagen(ronda, imagen2, ronda.usuario2, fragmentManager);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.findViewById(R.id.ronda3_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same display for the fourth round, shown only when the battle has at least 4 rounds.
     */
    public static void Interfaz_DentroBatalla_Ronda4(View view) {
        if (batallaElegida.rondas.size() >= 4) {
            try {
                final Batallas.Ronda ronda = batallaElegida.ronda(4);

                TextView ronda4_TextView = (TextView) view.findViewById(R.id.ronda4_TextView);
                ronda4_TextView.setTypeface(Fuentes.nba_font);
                ronda4_TextView.setText(activity.getString(R.string.ronda) + " 4");
                TextView tipo_ronda4 = (TextView) view.findViewById(R.id.tipo_ronda4);
                tipo_ronda4.setTypeface(Fuentes.hardcore_poster);
                tipo_ronda4.setText(ronda.nombreModo(activity));
                TextView tiempo_escrito_ronda4 = (TextView) view.findViewById(R.id.tiempo_escrito_ronda4);

                tiempo_escrito_ronda4.setTypeface(Fuentes.nba_font);
                TextView tiempo_ronda4 = (TextView) view.findViewById(R.id.tiempo_ronda4);
                tiempo_ronda4.setTypeface(Fuentes.numeros);
                tiempo_ronda4.setText(ronda.tiempo + "\'\' ");

                if (ronda.tipo == 1 || ronda.tipo == 4) {
                    TextView estimulo_cada_escrito_ronda4 = (TextView) view.findViewById(R.id.estimulo_cada_escrito_ronda4);
                    estimulo_cada_escrito_ronda4.setText(estimulo_cada_escrito_ronda4.getText().toString().replace(" ", "\n"));
                    estimulo_cada_escrito_ronda4.setTypeface(Fuentes.nba_font);
                    TextView estimulo_cada_ronda4 = (TextView) view.findViewById(R.id.estimulo_cada_ronda4);
                    estimulo_cada_ronda4.setTypeface(Fuentes.numeros);
                    estimulo_cada_ronda4.setText(ronda.estimulos_cada + "\'\' ");
                } else {
                    view.findViewById(R.id.estimulo_cada_layout_ronda4).setVisibility(View.GONE);
                }

                TextView nick_usuario1 = (TextView) view.findViewById(R.id.usuario1_ronda4);
                nick_usuario1.setTypeface(Fuentes.nba_font);
                nick_usuario1.setText(ronda.usuario1.nick);
                ImageView imagen = (ImageView) view.findViewById(R.id.usuario1_imagen_ronda4);
                CargarImagen(ronda, imagen, ronda.usuario1, fragmentManager);

                TextView nick_usuario2 = (TextView) view.findViewById(R.id.usuario2_ronda4);
                nick_usuario2.setTypeface(Fuentes.nba_font);
                nick_usuario2.setText(ronda.usuario2.nick);
                ImageView imagen2 = (ImageView) view.findViewById(R.id.usuario2_imagen_ronda4);
                CargarImagen(ronda, imagen2, ronda.usuario2, fragmentManager);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.findViewById(R.id.ronda4_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same display for the fifth round, shown only when the battle has all 5 rounds.
     */
    public static void Interfaz_DentroBatalla_Ronda5(View view) {
        if (batallaElegida.rondas.size() >= 5) {
            try {
                final Batallas.Ronda ronda = batallaElegida.ronda(5);

                TextView ronda5_TextView = (TextView) view.findViewById(R.id.ronda5_TextView);
                ronda5_TextView.setTypeface(Fuentes.nba_font);
                ronda5_TextView.setText(activity.getString(R.string.ronda) + " 5");
                TextView tipo_ronda5 = (TextView) view.findViewById(R.id.tipo_ronda5);
                tipo_ronda5.setTypeface(Fuentes.hardcore_poster);
                tipo_ronda5.setText(ronda.nombreModo(activity));
                TextView tiempo_escrito_ronda5 = (TextView) view.findViewById(R.id.tiempo_escrito_ronda5);

                tiempo_escrito_ronda5.setTypeface(Fuentes.nba_font);
                TextView tiempo_ronda5 = (TextView) view.findViewById(R.id.tiempo_ronda5);
                tiempo_ronda5.setTypeface(Fuentes.numeros);
                tiempo_ronda5.setText(ronda.tiempo + "\'\' ");

                if (ronda.tipo == 1 || ronda.tipo == 4) {
                    TextView estimulo_cada_escrito_ronda5 = (TextView) view.findViewById(R.id.estimulo_cada_escrito_ronda5);
                    estimulo_cada_escrito_ronda5.setText(estimulo_cada_escrito_ronda5.getText().toString().replace(" ", "\n"));
                    estimulo_cada_escrito_ronda5.setTypeface(Fuentes.nba_font);
                    TextView estimulo_cada_ronda5 = (TextView) view.findViewById(R.id.estimulo_cada_ronda5);
                    estimulo_cada_ronda5.setTypeface(Fuentes.numeros);
                    estimulo_cada_ronda5.setText(ronda.estimulos_cada + "\'\' ");
                } else {
                    view.findViewById(R.id.estimulo_cada_layout_ronda5).setVisibility(View.GONE);
                }

                TextView nick_usuario1 = (TextView) view.findViewById(R.id.usuario1_ronda5);
                nick_usuario1.setTypeface(Fuentes.nba_font);
                nick_usuario1.setText(ronda.usuario1.nick);
                ImageView imagen = (ImageView) view.findViewById(R.id.usuario1_imagen_ronda5);
                CargarImagen(ronda, imagen, ronda.usuario1, fragmentManager);

                TextView nick_usuario2 = (TextView) view.findViewById(R.id.usuario2_ronda5);
                nick_usuario2.setTypeface(Fuentes.nba_font);
                nick_usuario2.setText(ronda.usuario2.nick);
                ImageView imagen2 = (ImageView) view.findViewById(R.id.usuario2_imagen_ronda5);
                CargarImagen(ronda, imagen2, ronda.usuario2, fragmentManager);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.findViewById(R.id.ronda5_layout).setVisibility(View.GONE);
        }
    }

    // Icon and click action depend on the round state of the given user (0, 1 or 2)
    private static void CargarImagen(final Batallas.Ronda ronda, final ImageView imageView, final Usuario usuario, FragmentManager fragmentManager) {
        // The round reports a state and a recording for this user. If either lookup throws, both
        // the icon and the click handler are skipped.
        try {
            final int situacion = ronda.situacionRonda(usuario);
            final Batallas.Grabacion grabacion = ronda.grabacion(usuario);

            switch (situacion) {
                case 0:
                    // State 0 with a positive recording id shows an audio or a video icon, chosen
                    // by the recording's solo_audio flag. With an id of 0 or less it shows the
                    // plain play icon.
                    if (grabacion.idGrabacion > 0) {
                        if (grabacion.solo_audio) {
                            imageView.setImageDrawable(activity.getDrawable(R.drawable.icono_grabacion_audio));
                        } else {
                            imageView.setImageDrawable(activity.getDrawable(R.drawable.icono_grabacion_video));
                        }
                    } else {
                        imageView.setImageDrawable(activity.getDrawable(R.drawable.icono_batallas_play));
                    }
                    break;
                // State 1 shows the dimmed play icon, and the click handler below does nothing for
                // this state.
                case 1:
                    imageView.setImageDrawable(activity.getDrawable(R.drawable.icono_batallas_play_desactivado));
                    break;
                // State 2 shows the record icon. Any other state value leaves the layout's default
                // image and gets a click that does nothing.
                case 2:
                    imageView.setImageDrawable(activity.getDrawable(R.drawable.icono_batallas_rec));
                    break;
            }

            // The click listener captures situacion and grabacion as they were when the icon was
            // drawn, not re-read at click time.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (situacion == 0) {
                            // State 0 opens playback with a domain Grabacion built from the
                            // battle's recording, whichever icon was shown.
                            Reproductor.Abrir_ReproduccionGrabacion(activity, new Grabacion(grabacion));
                        }
                        if (situacion == 2) {
                            // When video battles are enabled, the user chooses: the positive
                            // button records audio only (camera false) and the negative one
                            // records with video (camera true). Otherwise audio only starts
                            // straight away. In every path the in-battle dialog is dismissed after
                            // the recording screen is started.
                            if (Batallas.habilitar_batalla_con_video) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                try {
                                    // The title includes the rival's nick. If looking up the rival
                                    // throws, the dialog is shown without a title.
                                    builder.setTitle(activity.getString(R.string.batalla) + " vs " + ronda.batalla.rival().nick);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                builder.setMessage("");
                                // The dialog is not cancelable, so it can only be left through one
                                // of its two choices.
                                builder.setCancelable(false);
                                builder.setPositiveButton(activity.getString(R.string.solo_audio), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Abrir_PantallaGrabarRonda(ronda, false);
                                        DentroBatalla_DialogFragment_2.dismiss();
                                    }
                                });
                                builder.setNegativeButton(activity.getString(R.string.con_video), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Abrir_PantallaGrabarRonda(ronda, true);
                                        DentroBatalla_DialogFragment_2.dismiss();
                                    }
                                });
                                builder.show();
                            } else {
                                Abrir_PantallaGrabarRonda(ronda, false);
                                DentroBatalla_DialogFragment_2.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void CargarImagen_AudioVideo(final Batallas.Ronda ronda, final ImageView imageView, final Usuario usuario) {
    }

    /**
     * Hands the round's settings to the recording screen through static fields of _General rather
     * than Intent extras, and every field is written before startActivity. The round's own time
     * and interval are used with the unlimited-time switch off. The session type comes from the
     * round's mode, and the round itself is kept as ronda_grabando.
     */
    public static void Abrir_PantallaGrabarRonda(final Batallas.Ronda ronda_grabando, boolean camara_disponible) {
        try {
            _General.priorizar_recursos_jgr14 = true;
            _General.priorizar_recursos_propios = false;
            _General.tiempo_infinito = false;
            _General.tiempo_establecido = ronda_grabando.tiempo;
            _General.estimulos_cada = ronda_grabando.estimulos_cada;
            // Carries the audio-or-video choice made in CargarImagen: false means audio only and
            // true means recording with the camera.
            _General.camara_disponible = camara_disponible;

            _General.grabando = true;
            _General.modo_entrenamiento_batalla = 1;
            _General.tipo_de_sesion = ronda_grabando.tipo;
            // The backing track is resolved from the round's base value through
            // Bases.BaseSeleccionada, with the activity as context.
            _General.base = Bases.BaseSeleccionada(activity, ronda_grabando.base);
            _General.ronda_grabando = ronda_grabando;
            activity.startActivity(new Intent(activity, SesionPractica_Activity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
