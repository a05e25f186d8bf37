/*
 * Shows one phase of a tournament as three tabs. Tab 0 describes the phase and lists its rounds so
 * the user can open the submission dialog, tab 1 lists users who sent a test, and tab 2 lists
 * users who pass on. The tab code is static and shares static fields: activity, fragmentManager
 * and fase, plus Torneos_Concreto_Activity.torneo, so onCreate must set them before any fragment
 * is built. onResume reloads the tournament on a worker thread, swaps in the phase with the same
 * id and then builds the pager on the UI thread. Each list tab fetches its users on a worker
 * thread, shuffles them, filters them by nick on another worker thread and binds the adapter back
 * on the UI thread.
 */
package com.talrorel.practicatufreestyle.gui.torneos;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.adapter.AdapterUsuario;
import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;
import com.talrorel.practicatufreestyle.domain.Usuario;
import com.talrorel.practicatufreestyle.gui.MenuIzquierdo;
import com.talrorel.practicatufreestyle.gui.batallas.Social_Activity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen for a single tournament phase; it also handles the left navigation drawer by passing menu
 * picks to MenuIzquierdo.
 */
public class Torneos_Concreto_Fase_Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate and used by the static list click handlers to show dialogs, which cannot
     * reach getSupportFragmentManager themselves.
     */
    public static FragmentManager fragmentManager;
    /**
     * Holds the most recently created instance; every static helper uses it for runOnUiThread,
     * adapters, toasts and Picasso, so it must be assigned before any tab is built.
     */
    public static Activity activity;
    /**
     * Starts as an empty phase. onResume reads only its id, then replaces it with the phase that
     * has that id in the reloaded tournament; if no id matches, the old object stays in place.
     */
    public static Torneos.Torneo_Fase fase = new Torneos.Torneo_Fase();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the shared main layout. The bottom navigation bar in it is hidden further down
        // because this screen navigates with tabs.
        setContentView(R.layout.activity_main);

        //Evitar que se gire la pantalla, creando un nuevo activity
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Assigned before the Premium call and the menu builder below, which both receive the
        // static field rather than this.
        Torneos_Concreto_Fase_Activity.activity = this;
        fragmentManager = getSupportFragmentManager();


        //Actualizar si debemos cargar publicidad
        Premium.IncrementarNuevaActividad(activity, getSupportFragmentManager());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's hamburger button; syncState after registering the
        // listener makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Fills the drawer menu; onResume calls it again so the menu is rebuilt each time the
        // screen comes back.
        MenuIzquierdo.addMenuItemInNavMenuDrawer(activity);


        // Hiding the bottom bar and setting up the banner share one try block, so if either view
        // lookup or call throws, the stack trace is printed and onCreate still finishes.
        try {
            findViewById(R.id.bottom_navigation_view).setVisibility(View.GONE);

            AdView mAdView = (AdView) findViewById(R.id.adView_banner);
            Premium.ControlarBanner(mAdView, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaced by a new adapter on every onResume.
     */
    public static SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public static ViewPager mViewPager;


    @Override
    public void onResume()
    {
        // Each resume refreshes the tournament data before the tabs are (re)attached, so returning
        // from a submission dialog or another screen shows current rounds and users.
        super.onResume();

        try {
            // The reload runs on a worker thread and then switches to the UI thread with
            // runOnUiThread, because views may only be touched on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Overwrites the tournament shared with Torneos_Concreto_Activity with the
                    // result of Conseguir_Torneo, passing it the current one.
                    Torneos_Concreto_Activity.torneo = Torneos.Conseguir_Torneo(Torneos_Concreto_Activity.torneo);

                    //Conseguir la fase
                    int id = fase.id;
                    // The loop has no break, so with duplicate ids the last match wins; with no
                    // match fase keeps its previous value.
                    for (Torneos.Torneo_Fase f : Torneos_Concreto_Activity.torneo.fases) {
                        if (f.id == id) {
                            fase = f;
                        }

                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Create the adapter that will return a fragment for each of the three
                                // primary sections of the activity.
                                mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

                                // Set up the ViewPager with the sections adapter.
                                mViewPager = (ViewPager) findViewById(R.id.container);
                                mViewPager.setAdapter(mSectionsPagerAdapter);

                                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                                // The tab labels come from SectionsPagerAdapter.getPageTitle.
                                tabLayout.setupWithViewPager(mViewPager);
                                // Scrollable mode lets the three long titles keep their full width
                                // instead of being squeezed into fixed tabs.
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            }
                            catch (Exception ee)
                            {
                                // A failed pager setup is only printed; the screen keeps whatever
                                // tabs it already showed.
                                ee.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        }
        catch (Exception e)
        {
            // This catch covers only creating and starting the thread; exceptions inside run are
            // not caught here.
            e.printStackTrace();
        }

        MenuIzquierdo.addMenuItemInNavMenuDrawer(activity);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // All drawer item handling is delegated to MenuIzquierdo together with this activity.
        return MenuIzquierdo.onNavigationItemSelected(item, Torneos_Concreto_Fase_Activity.this);
       }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * An empty public constructor lets the framework recreate the fragment; the section
         * travels in the arguments, not in a field.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // Keeping the number in the arguments Bundle means it survives the fragment being
            // destroyed and recreated by the system.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            try {
                // The value is the pager position passed by getItem, so it ranges over 0, 1 and 2
                // as long as getCount returns 3.
                int ordinal = getArguments().getInt(ARG_SECTION_NUMBER);

                //ENVIAR PRUEBA
                if (ordinal == 0) {

                    View rootView = inflater.inflate(R.layout.torneos_fase, container, false);

                    ActualizarInterfaz_EnviarPrueba(rootView);

                    return rootView;
                }
                //PRUEBAS ENVIADAS
                else if (ordinal == 1) {
                    // The users tabs reuse the social search layout. The search box is hidden and
                    // the loading view shown until the worker thread delivers the list.
                    View rootView = inflater.inflate(R.layout.social_main, container, false);

                    //Poner fuente de letra
                    TextInputLayout nombre_usuario_container = (TextInputLayout) rootView.findViewById(R.id.nombre_usuario_container);
                    nombre_usuario_container.setTypeface(Fuentes.coffee);

                    rootView.findViewById(R.id.nombre_usuario_layout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);

                    Interfaz_Usuarios_PruebasEnviadas(rootView);

                    return rootView;
                }
                //PASAN A SIGUIENTE RONDA
                else if (ordinal == 2) {
                    View rootView = inflater.inflate(R.layout.social_main, container, false);

                    //Poner fuente de letra
                    TextInputLayout nombre_usuario_container = (TextInputLayout) rootView.findViewById(R.id.nombre_usuario_container);
                    nombre_usuario_container.setTypeface(Fuentes.coffee);

                    rootView.findViewById(R.id.nombre_usuario_layout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);


                    // Same layout and loading state as tab 1, but filled with the users accepted
                    // for the phase.
                    Interfaz_Usuarios_PruebasAceptadas(rootView);

                    return rootView;
                }

            } catch (Exception e) {
                // Any error while building a tab, such as a missing view in the layout, drops
                // through to the fallback layout below.
                e.printStackTrace();
            }


            // Fallback for positions outside 0 to 2 or for a tab whose setup threw.
            return inflater.inflate(R.layout.fragment_listview_refresh, container, false);

        }
    }

    /**
     * Fills the phase tab in three separate try blocks, so a failure in the tournament header does
     * not stop the phase details or the round list from being set.
     */
    private static void ActualizarInterfaz_EnviarPrueba(final View rootView) {
        try {
            TextView titulo = (TextView) rootView.findViewById(R.id.titulo);
            titulo.setTypeface(Fuentes.nba_font);
            titulo.setText(Torneos_Concreto_Activity.torneo.nombre);

            TextView texto = (TextView) rootView.findViewById(R.id.descripcion);
            texto.setTypeface(Fuentes.coffee);
            // The header shows the whole tournament (name, situation and photo) above the
            // phase-specific fields.
            texto.setText(Torneos_Concreto_Activity.torneo.situacion());

            // Picasso loads the tournament photo asynchronously into the circular image and shows
            // usuario_sinfoto if the load fails.
            Picasso.with(activity).load(Torneos_Concreto_Activity.torneo.foto())
                    .error(R.drawable.usuario_sinfoto)
                    .into((CircleImageView) rootView.findViewById(R.id.imagen));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            TextView titulo_fase = (TextView) rootView.findViewById(R.id.titulo_fase);
            titulo_fase.setTypeface(Fuentes.hardcore_poster);
            titulo_fase.setText(fase.nombre);

            // The id is spelled descipcion, as the layout declares it; it differs from the
            // descripcion id used for the tournament text above.
            TextView descripcion = (TextView) rootView.findViewById(R.id.descipcion);
            Typeface font = Fuentes.coffee;
            descripcion.setTypeface(font);
            descripcion.setText(fase.descripcion);

            TextView situacion = (TextView) rootView.findViewById(R.id.situacion);
            situacion.setTypeface(font);
            situacion.setText(fase.situacion());

            ((TextView) rootView.findViewById(R.id.fecha_limite_escrito)).setTypeface(Fuentes.nba_font);

            TextView fecha_limite = (TextView) rootView.findViewById(R.id.fecha_limite);
            fecha_limite.setTypeface(Fuentes.nba_font);
            // The deadline text comes already formatted from fase.fecha_escrita.
            fecha_limite.setText(fase.fecha_escrita());

            TextView disponibilidad = (TextView) rootView.findViewById(R.id.disponibilidad);
            disponibilidad.setTypeface(font);
            disponibilidad.setText(fase.disponibilidad());

        } catch (Exception e) {
            e.printStackTrace();
        }










        try {

            ((TextView) rootView.findViewById(R.id.rondas)).setTypeface(Fuentes.numeros);

            ListView listview = (ListView) rootView.findViewById(R.id.listview);
            // The adapter receives fase.rondas as it is now. The click handler reads fase.rondas
            // at click time, so after an onResume swap, row i is looked up in the new phase's
            // list.
            listview.setAdapter(new Torneos.Adapter_Torneo_Fase_Ronda(activity, fase.rondas));
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                    try {
                        // The decision runs as follows. If the phase is closed, show a toast. If
                        // it is open to everyone, open the recording dialog unless this user
                        // already sent a test for the round. If it is open only to some users,
                        // open the dialog only for an accepted user; that branch does not check
                        // whether the test was already sent.
                        final Torneos.Torneo_Fase_Ronda ronda = fase.rondas.get(i);

                            //Verificar si esta abierta
                            if (fase.abierto) {
                                //Si esta abierto para cualquiera
                                if (fase.disponible_para_todos) {
                                    //Si no ha enviado prueba para esta ronda
                                    if (!ronda.enviado(Usuario_General.usuario())) {
                                        // The dialog is kept in a static field of Torneos as well
                                        // as shown, so code there can reach the open instance.
                                        Torneos.AbrirGrabacion_Prueba_DialogFragment_2 = Torneos.AbrirGrabacion_Prueba_DialogFragment.newInstance(ronda, activity);
                                        Torneos.AbrirGrabacion_Prueba_DialogFragment_2.show(fragmentManager, "");
                                    } else {
                                        Toast.makeText(activity, "La prueba ya esta enviada.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                //Si esta abierto para usuarios especificos
                                else {
                                    // This branch checks by Usuario_General.idUsuario, while the
                                    // open-to-all branch passes the Usuario_General.usuario()
                                    // object.
                                    if (fase.usuarioAceptado(Usuario_General.idUsuario)) {
                                        Torneos.AbrirGrabacion_Prueba_DialogFragment_2 = Torneos.AbrirGrabacion_Prueba_DialogFragment.newInstance(ronda, activity);
                                        Torneos.AbrirGrabacion_Prueba_DialogFragment_2.show(fragmentManager, "");


                                    } else {
                                        Toast.makeText(activity, "No has conseguido avanzar hasta esta ronda del torneo.", Toast.LENGTH_LONG).show();
                                    }
                                }

                            } else {
                                Toast.makeText(activity, "Esta fase ya esta cerrada!", Toast.LENGTH_SHORT).show();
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

    /**
     * The loading half of tab 1 fetches the users who sent a test, wires the search box and
     * pull-to-refresh, and then hands off to the filtering overload.
     */
    private static void Interfaz_Usuarios_PruebasEnviadas(View view) {
        final View rootView = view;
        final EditText nombre_usuario = (EditText) rootView.findViewById(R.id.nombre_usuario);
        nombre_usuario.setTypeface(Fuentes.coffee);

        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        // Refresh stays hidden until the data arrives, so the user cannot trigger a second load
        // while the first is running.
        refresh.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is fetched off the UI thread and shuffled, so the order changes on
                // every load and refresh.
                final ArrayList<Usuario> usuarios = fase.usuarios_con_prueba();
                Collections.shuffle(usuarios);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Switches from the loading state to the search box and list once data is
                        // ready.
                        rootView.findViewById(R.id.nombre_usuario_layout).setVisibility(View.VISIBLE);
                        refresh.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.loading).setVisibility(View.GONE);

                        try {
                            //NOMBRE USUARIO
                            {
                                // Every text change re-filters from the full unfiltered list
                                // captured above, so deleting characters brings back users who
                                // were hidden.
                                Social_Activity.PonerBuscador(nombre_usuario, new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Lowercasing the query here pairs with lowercasing each
                                        // nick in the filter to make the match case-insensitive.
                                        String parte_nick = s.toString().toLowerCase();
                                        Interfaz_Usuarios_PruebasEnviadas(rootView, usuarios, parte_nick);
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                    }
                                });
                            }


                            // Pull-to-refresh runs the whole loading overload again: it fetches a
                            // new list, reshuffles it and calls PonerBuscador again on the same
                            // field.
                            refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    Interfaz_Usuarios_PruebasEnviadas(rootView);
                                }
                            });

                            // An empty filter matches every nick, because contains("") is true for
                            // any string, so all users are shown at first.
                            Interfaz_Usuarios_PruebasEnviadas(rootView, usuarios, "");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });


            }
        }).start();


    }

    /**
     * The filtering half of tab 1 keeps the users whose nick contains parte_nick, builds the
     * adapter on a worker thread and binds it on the UI thread. It runs once at load time and on
     * every keystroke.
     */
    private static void Interfaz_Usuarios_PruebasEnviadas(final View rootView, final ArrayList<Usuario> usuarios, final String parte_nick) {
        try {

            final ListView listview = (ListView) rootView.findViewById(R.id.listview);
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);


            new Thread(new Runnable() {
                @Override
                public void run() {
                    //Filtrar por nick
                    final ArrayList<Usuario> usuarios_filtrados = new ArrayList<Usuario>();
                    for (Usuario usuario : usuarios) {
                        // This is a substring match on lowercase text. For example, a query of
                        // "Ab" becomes "ab", a nick of "TheAbc" becomes "theabc", and that user is
                        // kept.
                        if (usuario.nick.toLowerCase().contains(parte_nick)) {
                            usuarios_filtrados.add(usuario);
                        }
                    }

                    //Meter los datos en la lista
                    final AdapterUsuario adapterUsuario = new AdapterUsuario(activity, usuarios_filtrados);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears both the loading view and the pull-to-refresh spinner, ending
                            // whichever one started this pass.
                            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);

                            listview.setAdapter(adapterUsuario);
                            // The click listener is replaced along with the adapter, so positions
                            // always refer to the list currently shown.
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    try {
                                        // i indexes usuarios_filtrados, which is the same list and
                                        // order the adapter displays.
                                        Usuario user = usuarios_filtrados.get(i);

                                        // Opens the dialog with that user's tests and keeps the
                                        // instance in a static field of Torneos.
                                        Torneos.DentroPruebasUsuario_DialogFragment_2 = Torneos.DentroPruebasUsuario_DialogFragment.newInstance(user, activity);
                                        Torneos.DentroPruebasUsuario_DialogFragment_2.show(fragmentManager, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });


                }
            }).start();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading half of tab 2 matches tab 1 step for step but takes its users from
     * fase.usuarios_aceptados.
     */
    private static void Interfaz_Usuarios_PruebasAceptadas(View view) {
        final View rootView = view;
        final EditText nombre_usuario = (EditText) rootView.findViewById(R.id.nombre_usuario);
        nombre_usuario.setTypeface(Fuentes.coffee);

        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        refresh.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The accepted users are fetched on a worker thread and shuffled, just like the
                // tab 1 list.
                final ArrayList<Usuario> usuarios = fase.usuarios_aceptados();
                Collections.shuffle(usuarios);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.findViewById(R.id.nombre_usuario_layout).setVisibility(View.VISIBLE);
                        refresh.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.loading).setVisibility(View.GONE);

                        try {
                            //NOMBRE USUARIO
                            {
                                Social_Activity.PonerBuscador(nombre_usuario, new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        String parte_nick = s.toString().toLowerCase();
                                        Interfaz_Usuarios_PruebasAceptadas(rootView, usuarios, parte_nick);
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                    }
                                });
                            }


                            // Refreshing reloads the accepted users from the phase and reshuffles
                            // them.
                            refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    Interfaz_Usuarios_PruebasAceptadas(rootView);
                                }
                            });

                            // An empty filter shows every accepted user at first.
                            Interfaz_Usuarios_PruebasAceptadas(rootView, usuarios, "");

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });


            }
        }).start();
    }

    /**
     * The filtering half of tab 2 uses the same case-insensitive substring filter and the same
     * bind steps as tab 1, applied to the accepted users.
     */
    private static void Interfaz_Usuarios_PruebasAceptadas(final View rootView, final ArrayList<Usuario> usuarios, final String parte_nick) {
        try {

            final ListView listview = (ListView) rootView.findViewById(R.id.listview);
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    //Filtrar por nick
                    final ArrayList<Usuario> usuarios_filtrados = new ArrayList<Usuario>();
                    for (Usuario usuario : usuarios) {
                        // Both strings are lowercased, because parte_nick arrives lowercased from
                        // the watcher (or empty at the first load).
                        if (usuario.nick.toLowerCase().contains(parte_nick)) {
                            usuarios_filtrados.add(usuario);
                        }
                    }

                    //Meter los datos en la lista
                    final AdapterUsuario adapterUsuario = new AdapterUsuario(activity, usuarios_filtrados);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                            // Stops the spinner that a pull-to-refresh may have started.
                            mSwipeRefreshLayout.setRefreshing(false);

                            listview.setAdapter(adapterUsuario);
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    try {
                                        // The index refers to the filtered list shown by the
                                        // adapter, not to the full accepted list.
                                        Usuario user = usuarios_filtrados.get(i);

                                        Torneos.DentroPruebasUsuario_DialogFragment_2 = Torneos.DentroPruebasUsuario_DialogFragment.newInstance(user, activity);
                                        Torneos.DentroPruebasUsuario_DialogFragment_2.show(fragmentManager, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });


                }
            }).start();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page is a PlaceholderFragment whose section equals its position, so pager order
         * fixes which content each tab shows.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class above).
            return PlaceholderFragment.newInstance(position);
        }

        /**
         * The count must stay in step with the ordinals that onCreateView handles and the titles
         * in getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        /**
         * The titles line up with the content branches in onCreateView: 0 is the phase and its
         * rounds, 1 the users with a test, 2 the accepted users.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            try {
                //ENVIAR PRUEBA
                if (position == 0) {
                    return "ENVIAR PRUEBA";
                }
                //USUARIOS CON PRUEBA
                else if (position == 1) {
                    return "USUARIOS CON PRUEBA";
                }
                //PASAN A LA SIGUIENTE FASE
                else if (position == 2) {
                    return "PASAN A SIGUIENTE RONDA";
                } else {
                    // A position outside 0 to 2 gets an empty title.
                    return "";
                }

            } catch (Exception e) {
                return "";
            }
        }
    }
}
