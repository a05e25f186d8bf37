/*
 * Shows a four-tab social screen for friends, all users, received requests and sent requests,
 * backed by the static calls of Social. onCreate fills a ViewPager through Social_PagerAdapter,
 * which makes one Social_Fragment per position; the fragment's onCreateView picks one of four
 * one-argument loaders by that position. Each loader fetches and shuffles its list on a background
 * thread, then on the UI thread installs a search watcher and a pull-to-refresh listener and
 * renders through its three-argument overload, which filters by nick and wires row clicks to the
 * matching Social action. All of them post UI work and build dialogs through the static activity
 * field, so onCreate must have set it before any page loads.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle.adapter.AdapterUsuario;
import com.talrorel.practicatufreestyle.bussinesLogic.Social;
import com.talrorel.practicatufreestyle.domain.Usuario;
import com.talrorel.practicatufreestyle.notificaciones.Notificaciones_Social;

import java.util.ArrayList;
import java.util.Collections;

public class Social_Activity extends AppCompatActivity {
    /**
     * Reference to the most recently created instance. Every loader, filter pass and click handler
     * reaches the UI thread and builds dialogs and toasts through it, so it must be assigned
     * before any fragment view is created.
     */
    public static Activity activity = null;
    public static BottomNavigationView navigation;
    /**
     * Replaced on each onCreate with the pager from the current layout.
     */
    public static ViewPager mViewPager;

    /**
     * One-shot switch read in onCreate: when it is true, the screen opens on the received-requests
     * tab and the flag is cleared, so later creations start on tab 0 again unless something sets
     * it anew.
     */
    public static boolean abrir_solicitudes_recibidas = false;

    /**
     * Builds the pager and its tabs, optionally jumps to a tab, then sets up the banner; each of
     * the two parts is in its own try, so a failure in one is printed and the other still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_tabs);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Assigned before the pager is wired because the pages it creates call loaders that post
        // their results through this field.
        activity = this;

        Premium.IncrementarNuevaActividad(this, getSupportFragmentManager());

        try {
            Social_PagerAdapter mSectionsPagerAdapter = new Social_PagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            // setupWithViewPager creates one tab per adapter page and takes each label from
            // getPageTitle; scrollable mode lets the four long labels keep their width instead of
            // being squeezed into the screen.
            tabLayout.setupWithViewPager(mViewPager);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            // The flag is cleared before switching, so the jump happens once per time it is set,
            // whatever happens afterwards.
            if(abrir_solicitudes_recibidas) {
                abrir_solicitudes_recibidas = false;

                // Index 2 is the "SOLICITUDES RECIBIDAS" page, which Social_Fragment loads with
                // Interfaz_SolicitudesRecibidas.
                mViewPager.setCurrentItem(2);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        try{
            // Runs after and apart from the pager block, so a missing or failing banner view never
            // stops the tabs from working.
            AdView adView = (AdView)findViewById(R.id.adView_banner);
            Premium.ControlarBanner(adView, true);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the search field's watcher. A reload replaces the one kept in the field's tag instead of
     * adding one more, so each keystroke filters only the current list.
     */
    public static void PonerBuscador(EditText nombre_usuario, TextWatcher buscador) {
        // The old watcher has to be read from the tag before setTag overwrites it; with the two
        // lines swapped, the new watcher would be removed (it is not attached yet) and the old one
        // left running. The tag must hold a TextWatcher or nothing, or the cast throws.
        nombre_usuario.removeTextChangedListener((TextWatcher) nombre_usuario.getTag());
        nombre_usuario.setTag(buscador);
        nombre_usuario.addTextChangedListener(buscador);
    }

    /**
     * Loads the friends tab. The list is fetched once on a background thread; later keystrokes
     * refilter that same list in memory, and only a pull-to-refresh calls this method again to
     * fetch a new one.
     */
    private static void Interfaz_Amigos(final View view) {
        final EditText nombre_usuario = (EditText) view.findViewById(R.id.nombre_usuario);
        nombre_usuario.setTypeface(Fuentes.coffee);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        // GONE while fetching, so the list and its pull gesture stay out of view behind the
        // loading view that onCreateView showed; both are swapped back once data arrives.
        refresh.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Usuario> amigos = Social.ListaDeAmigos();
                // Shuffled in place, so every filter pass keeps this one order until the next
                // refresh fetches and shuffles again.
                Collections.shuffle(amigos);

                // Views may only be touched on the main thread, so the reveal and wiring are
                // posted back through the shared activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.findViewById(R.id.nombre_usuario_layout).setVisibility(View.VISIBLE);
                        refresh.setVisibility(View.VISIBLE);

                        view.findViewById(R.id.loading).setVisibility(View.GONE);

                        try {
                            PonerBuscador(nombre_usuario, new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Lowercased here because the filter lowercases only the nick;
                                    // together this makes the match case-insensitive, e.g. typing
                                    // "Ana" finds a nick "ANAbel" since "anabel" contains "ana".
                                    String parte_nick = s.toString().toLowerCase();
                                    Interfaz_Amigos(view, amigos, parte_nick);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });

                            refresh.setOnRefreshListener(
                                    new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            // Refetches through the one-argument loader, which
                                            // also installs a new watcher over the new list;
                                            // PonerBuscador drops the old watcher so keystrokes
                                            // stop filtering the stale list.
                                            Interfaz_Amigos(view);
                                        }
                                    }
                            );

                            // First render with an empty query: every nick contains "", so the
                            // whole shuffled list is shown.
                            Interfaz_Amigos(view, amigos, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Filters the given list and shows the result with a remove-friend action on each row.
     * usuarios belongs to the caller and is shared with the search watcher, so removals made here
     * are seen by later keystrokes too. parte_nick must already be lowercase.
     */
    private static void Interfaz_Amigos(View rootView, final ArrayList<Usuario> usuarios, final String parte_nick){
        try{
            ListView listView = (ListView)rootView.findViewById(R.id.listview);
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A new filtered list per pass; the adapter and the click handler of this pass
                    // both use it, so a row position indexes filtro, not usuarios. Example:
                    // usuarios [Ana, Bob, Abel] and query "a" give filtro [Ana, Abel], and
                    // clicking row 1 picks Abel, who is index 2 in usuarios.
                    final ArrayList<Usuario> filtro = new ArrayList<>();
                    for(Usuario usuario : usuarios){
                        if(usuario.nick.toLowerCase().contains(parte_nick)){
                            filtro.add(usuario);
                        }
                    }

                    // The adapter is built off the main thread and only attached to the ListView
                    // on the UI thread below.
                    final AdapterUsuario adapter = new AdapterUsuario(activity, filtro);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Also hidden here because this overload can be reached without the
                            // one-argument loader having run first in the same pass.
                            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                            // Stops the pull-to-refresh spinner in case a pull started the load
                            // that ended in this pass.
                            mSwipeRefreshLayout.setRefreshing(false);

                            listView.setAdapter(adapter);

                            // The listener is replaced on each pass so it always reads the filtro
                            // that matches the adapter just attached.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                    try{
                                        final Usuario usuario = filtro.get(position);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                        builder.setTitle("ELIMINAR AMIGO")
                                                .setMessage("¿Deseas eliminar a "+ usuario.nick +" como amigo?")
                                                .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Shown modal and not cancellable, so the user waits
                                                        // for the removal request instead of acting on the
                                                        // list while it runs.
                                                        final ProgressDialog progressDialog = new ProgressDialog(activity);
                                                        progressDialog.setMessage("Cargando");
                                                        progressDialog.setTitle("...");
                                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                        progressDialog.show();
                                                        progressDialog.setCancelable(false);

                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Network-side removal runs on its own thread; the
                                                                // result is a plain success flag that decides what
                                                                // the UI does next.
                                                                final boolean respuesta = Social.EliminarAmigo(usuario);

                                                                progressDialog.dismiss();

                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if(respuesta){
                                                                            Toast.makeText(activity, "Datos enviados correctamente!", Toast.LENGTH_SHORT).show();
                                                                            // On success the removed friend is taken out of the
                                                                            // list held in memory, which is then re-filtered with
                                                                            // the same search text, without fetching from Social again.
                                                                            usuarios.remove(usuario);
                                                                            Interfaz_Amigos(rootView, usuarios, parte_nick);
                                                                        }
                                                                        else{
                                                                            // On failure the in-memory list is left untouched,
                                                                            // so the friend stays in the list.
                                                                            Toast.makeText(activity, "Error al enviar los datos :/", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }).start();
                                                    }
                                                })
                                                .setNegativeButton("RECHAZAR", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                });

                                        builder.create();
                                        builder.show();
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the find-users tab the same way as the friends tab, but from the full user list. The
     * fetch is wrapped in a try: if it throws, the exception is printed and nothing is posted, so
     * the loading view stays up and the list stays hidden.
     */
    private static void Interfaz_BuscarAmigos(final View view) {
        final EditText nombre_usuario = (EditText) view.findViewById(R.id.nombre_usuario);
        nombre_usuario.setTypeface(Fuentes.coffee);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<Usuario> usuarios = Social.TodosLosUsuarios();
                    // Shuffled in place once per fetch; filter passes keep this order until the
                    // next refresh.
                    Collections.shuffle(usuarios);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.nombre_usuario_layout).setVisibility(View.VISIBLE);
                            refresh.setVisibility(View.VISIBLE);

                            view.findViewById(R.id.loading).setVisibility(View.GONE);

                            try {
                                PonerBuscador(nombre_usuario, new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        String parte_nick = s.toString().toLowerCase();
                                        // Each change refilters the list fetched in this load, not
                                        // a fresh one.
                                        Interfaz_BuscarAmigos(view, usuarios, parte_nick);
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                refresh.setOnRefreshListener(
                                        new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                // A pull fetches the full list again and replaces
                                                // the watcher through PonerBuscador.
                                                Interfaz_BuscarAmigos(view);
                                            }
                                        }
                                );

                                // Empty query shows every user, since every nick contains "".
                                Interfaz_BuscarAmigos(view, usuarios, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Filters all users by nick and makes each row send a friend request at once when clicked,
     * with no confirmation step. The loop is inside a try: if an entry throws while being checked,
     * the loop stops and the list shows the matches gathered up to that entry.
     */
    private static void Interfaz_BuscarAmigos(View rootView, final ArrayList<Usuario> usuarios, final String parte_nick){
        try{
            ListView listView = (ListView)rootView.findViewById(R.id.listview);
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Usuario> filtro = new ArrayList<>();
                    try {
                        for (Usuario usuario : usuarios) {
                            if (usuario.nick.toLowerCase().contains(parte_nick)) {
                                filtro.add(usuario);
                            }
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }

                    // Built on the background thread from whatever filtro holds, including a
                    // partial result when the loop above stopped early.
                    final AdapterUsuario adapter = new AdapterUsuario(activity, filtro);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);

                            listView.setAdapter(adapter);

                            // Replaced on each pass so clicks read the filtro behind the adapter
                            // just set.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Position indexes the filtered list of this pass.
                                    final Usuario usuario = filtro.get(position);

                                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                                    progressDialog.setMessage("Cargando");
                                    progressDialog.setTitle("Enviando solicitud a "+usuario.nick);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.show();
                                    // Not cancellable, so it stays up until the request thread
                                    // below closes it.
                                    progressDialog.setCancelable(false);

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Sends the request on a background thread; the
                                            // returned flag drives both the notification and the
                                            // toast.
                                            final boolean respuesta = Social.EnviarSolicitud(usuario);

                                            if(respuesta){
                                                // The notification is only sent after the request
                                                // succeeded, and it runs on the same background
                                                // thread before the progress dialog closes, so the
                                                // spinner covers both calls.
                                                Notificaciones_Social.EnviarSolicitudAmistad(usuario);
                                            }

                                            progressDialog.dismiss();

                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The user list is not changed after a request, so
                                                    // the tab still shows the user who was just asked.
                                                    if(respuesta){
                                                        Toast.makeText(activity, "Datos enviados correctamente!", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else{
                                                        Toast.makeText(activity, "Error al enviar los datos :/", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });
                        }
                    });
                }
            }).start();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the received-requests tab: fetches the pending requests on a background thread,
     * shuffles them, then reveals the search field and wires search and pull-to-refresh to the
     * same two overloads as the other tabs.
     */
    private static void Interfaz_SolicitudesRecibidas(final View view) {
        final EditText nombre_usuario = (EditText) view.findViewById(R.id.nombre_usuario);
        nombre_usuario.setTypeface(Fuentes.coffee);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Usuario> usuarios = Social.SolicitudesRecibidas();
                Collections.shuffle(usuarios);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.findViewById(R.id.nombre_usuario_layout).setVisibility(View.VISIBLE);
                        refresh.setVisibility(View.VISIBLE);

                        view.findViewById(R.id.loading).setVisibility(View.GONE);

                        try {
                            PonerBuscador(nombre_usuario, new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    String parte_nick = s.toString().toLowerCase();
                                    // Keystrokes refilter the requests fetched in this load.
                                    Interfaz_SolicitudesRecibidas(view, usuarios, parte_nick);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });

                            refresh.setOnRefreshListener(
                                    new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            // A pull fetches the pending requests again and swaps
                                            // in a new watcher.
                                            Interfaz_SolicitudesRecibidas(view);
                                        }
                                    }
                            );

                            // Empty query shows every pending request.
                            Interfaz_SolicitudesRecibidas(view, usuarios, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Filters the pending requests and lets the user answer one from a dialog. Unlike the friends
     * tab, a successful answer does not edit the list in memory; it reloads the whole tab from
     * Social with the one-argument loader.
     */
    private static void Interfaz_SolicitudesRecibidas(View rootView, final ArrayList<Usuario> usuarios, final String parte_nick){
        try{
            ListView listView = (ListView)rootView.findViewById(R.id.listview);
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Usuario> filtro = new ArrayList<>();
                    for(Usuario usuario : usuarios){
                        if(usuario.nick.toLowerCase().contains(parte_nick)){
                            filtro.add(usuario);
                        }
                    }

                    final AdapterUsuario adapter = new AdapterUsuario(activity, filtro);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);

                            listView.setAdapter(adapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Read before the dialog is built, so both buttons act on the
                                    // same user from this pass's filtered list.
                                    final Usuario usuario = filtro.get(position);

                                    try{
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                        builder.setTitle("Solicitud de amistad")
                                                .setMessage("¿Que deseas hacer?")
                                                .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            final ProgressDialog progressDialog = new ProgressDialog(activity);
                                                            progressDialog.setMessage("Cargando");
                                                            progressDialog.setTitle("Respondiendo solicitud a " + usuario.nick);
                                                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                            progressDialog.show();
                                                            // Not cancellable, so the user cannot send a second
                                                            // answer while this one is being sent.
                                                            progressDialog.setCancelable(false);

                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The answer is sent on a background thread; the
                                                                    // returned flag decides whether the tab reloads.
                                                                    final boolean respuesta = Social.ResponderSolicitud(usuario, true);

                                                                    progressDialog.dismiss();

                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (respuesta) {
                                                                                Toast.makeText(activity, "Datos enviados correctamente!", Toast.LENGTH_SHORT).show();
                                                                                // Reloads through the one-argument loader, which
                                                                                // hides the list while it fetches, then renders the
                                                                                // new requests with an empty filter and a fresh
                                                                                // watcher.
                                                                                Interfaz_SolicitudesRecibidas(rootView);
                                                                            } else {
                                                                                // On failure nothing is reloaded, so the request
                                                                                // stays in the list and can be answered again.
                                                                                Toast.makeText(activity, "Error al enviar los datos :/", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }).start();
                                                        }
                                                        catch(Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .setNegativeButton("RECHAZAR", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            final ProgressDialog progressDialog = new ProgressDialog(activity);
                                                            progressDialog.setMessage("Cargando");
                                                            progressDialog.setTitle("Respondiendo solicitud a " + usuario.nick);
                                                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                            progressDialog.show();
                                                            progressDialog.setCancelable(false);

                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Same flow as the positive button, with false as
                                                                    // the answer.
                                                                    final boolean respuesta = Social.ResponderSolicitud(usuario, false);

                                                                    progressDialog.dismiss();

                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (respuesta) {
                                                                                Toast.makeText(activity, "Datos enviados correctamente!", Toast.LENGTH_SHORT).show();
                                                                                // Same reload as after accepting, so the answered
                                                                                // request drops out once the fetch no longer returns
                                                                                // it.
                                                                                Interfaz_SolicitudesRecibidas(rootView);
                                                                            } else {
                                                                                Toast.makeText(activity, "Error al enviar los datos :/", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }).start();
                                                        }
                                                        catch(Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });

                                        builder.create();
                                        builder.show();
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the sent-requests tab: fetches the sent requests on a background thread, shuffles
     * them, then reveals the search field and wires search and pull-to-refresh as the other tabs
     * do.
     */
    private static void Interfaz_SolicitudesEnviadas(final View view) {
        final EditText nombre_usuario = (EditText) view.findViewById(R.id.nombre_usuario);
        nombre_usuario.setTypeface(Fuentes.coffee);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Usuario> usuarios = Social.SolicitudesEnviadas();
                Collections.shuffle(usuarios);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.findViewById(R.id.nombre_usuario_layout).setVisibility(View.VISIBLE);
                        refresh.setVisibility(View.VISIBLE);

                        view.findViewById(R.id.loading).setVisibility(View.GONE);

                        try {
                            PonerBuscador(nombre_usuario, new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    String parte_nick = s.toString().toLowerCase();
                                    // Keystrokes refilter the sent requests fetched in this load.
                                    Interfaz_SolicitudesEnviadas(view, usuarios, parte_nick);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });

                            refresh.setOnRefreshListener(
                                    new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            // A pull fetches the sent requests again and swaps in
                                            // a new watcher.
                                            Interfaz_SolicitudesEnviadas(view);
                                        }
                                    }
                            );

                            // Empty query shows every sent request.
                            Interfaz_SolicitudesEnviadas(view, usuarios, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Filters the sent requests by nick off the main thread and shows them with a fresh adapter,
     * using the same lowercase contains rule as the other tabs.
     */
    private static void Interfaz_SolicitudesEnviadas(View rootView, final ArrayList<Usuario> usuarios, final String parte_nick){
        try{
            ListView listView = (ListView)rootView.findViewById(R.id.listview);
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Usuario> filtro = new ArrayList<>();
                    for(Usuario usuario : usuarios){
                        if(usuario.nick.toLowerCase().contains(parte_nick)){
                            filtro.add(usuario);
                        }
                    }

                    final AdapterUsuario adapter = new AdapterUsuario(activity, filtro);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                            // Ends a pull-to-refresh spinner started by the load that ended in
                            // this pass.
                            mSwipeRefreshLayout.setRefreshing(false);

                            listView.setAdapter(adapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final Usuario usuario = filtro.get(position);



                                }
                            });
                        }
                    });
                }
            }).start();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One page of the pager. Which list it shows depends only on the section number stored in its
     * arguments.
     */
    public static class Social_Fragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Stores the position in the arguments bundle rather than a field; fragment arguments are
         * kept when the framework recreates the fragment, so a rebuilt page still knows its tab.
         */
        public static Social_Fragment newInstance(int sectionNumber) {
            Social_Fragment fragment = new Social_Fragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            // Relies on the arguments set by newInstance.
            int posicion = getArguments().getInt(ARG_SECTION_NUMBER);

            // Inflated without attaching, since the ViewPager adds the page view itself.
            View rootView = inflater.inflate(R.layout.social_main, container, false);

            try {
                final TextInputLayout nombre_usuario_container = (TextInputLayout) rootView.findViewById(R.id.nombre_usuario_container);
                nombre_usuario_container.setTypeface(Fuentes.coffee);

                // Start state for every tab: search field hidden and loading view shown. The
                // chosen loader reverses both once its data arrives.
                rootView.findViewById(R.id.nombre_usuario_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);

                // Positions 0 to 3 match the titles in Social_PagerAdapter.getPageTitle; the
                // adapter only asks for those four, since getCount returns 4.
                if (posicion == 0) {
                    // Each loader returns at once because its fetch runs on a background thread,
                    // so the view is returned while still showing the loading view.
                    Interfaz_Amigos(rootView);
                }

                if (posicion == 1) {
                    Interfaz_BuscarAmigos(rootView);
                }

                if (posicion == 2) {
                    Interfaz_SolicitudesRecibidas(rootView);
                }

                if (posicion == 3) {
                    Interfaz_SolicitudesEnviadas(rootView);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

            return rootView;
        }
    }

    /**
     * Feeds the four social pages to the ViewPager; the page count, the titles and the branches in
     * Social_Fragment.onCreateView all use the same positions 0 to 3.
     */
    public static class Social_PagerAdapter extends FragmentPagerAdapter {

        public Social_PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called by the pager when it needs the page for a position; the new fragment starts its
         * own fetch when its view is created.
         */
        @Override
        public Fragment getItem(int position) {
            return Social_Fragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of positions handled by getPageTitle and
            // Social_Fragment.onCreateView.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position==0){
                return "AMIGOS";
            }
            if(position==1){
                return "BUSCAR AMIGOS";
            }
            if(position==2){
                return "SOLICITUDES RECIBIDAS";
            }
            if(position==3){
                return "SOLICITUDES ENVIADAS";
            }
            // Any other position gets an empty label.
            return "";
        }
    }
}
