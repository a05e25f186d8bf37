/*
 * Lists the tournaments returned by Torneos.Conseguir_Torneos, one row per tournament through
 * Adapter_Torneo. The list is fetched again on every resume and on each pull-to-refresh, both
 * through the static ActualizarInterfaz. That method reads the static activity set in onCreate,
 * does the fetch on its own thread and fills the ListView back on the UI thread. A tap stores the
 * chosen tournament in Torneos_Concreto_Activity.torneo before that screen is started, so the next
 * screen reads it from there.
 */
package com.talrorel.practicatufreestyle.gui.torneos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The tournaments from the server. A tap opens that tournament (Torneos_Concreto_Activity).
 */
public class Torneos_Activity extends AppCompatActivity
{
    /**
     * Set in onCreate and read by the static ActualizarInterfaz, so it must hold a created
     * instance before the first resume or refresh.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torneos_lista);
        // With the screen kept in portrait, a rotation does not recreate it and start another
        // fetch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;

        Premium.IncrementarNuevaActividad(this, getSupportFragmentManager());

        // The title and the refresh listener share one try block, so an exception on the title
        // means the listener is never installed.
        try {
            ((TextView) findViewById(R.id.titulo)).setTypeface(Fuentes.hardcore_poster);

            SwipeRefreshLayout refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
            // A pull re-runs the whole fetch; SwipeRefreshLayout shows its own spinner, which is
            // why ActualizarInterfaz then leaves the loading view hidden.
            refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ActualizarInterfaz();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The banner has its own try block, so a failure there does not affect the list.
        try {
            AdView adView = (AdView) findViewById(R.id.adView_banner);
            Premium.ControlarBanner(adView, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume also follows onCreate, so this is the first load as well as the reload after
        // coming back from a tournament.
        ActualizarInterfaz();
    }

    /**
     * Must be called on the UI thread, because it touches views before starting the thread.
     */
    public static void ActualizarInterfaz()
    {
        final Activity activity = Torneos_Activity.activity;
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh);
        // The loading view is shown only when no swipe spinner is already visible, so there is
        // never more than one progress indicator.
        if (!refresh.isRefreshing())
            activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);

        // Each call starts a new thread and nothing cancels an earlier one; when two fetches
        // overlap, the one that finishes last sets the list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking call, so it runs here and not on the UI thread.
                final ArrayList<Torneos.Torneo> torneos = Torneos.Conseguir_Torneos();

                // Views may only be changed on the UI thread, so the result is handed back there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.findViewById(R.id.loading).setVisibility(View.GONE);
                            // Safe to call even when no swipe was in progress; it stops the
                            // spinner after a pull.
                            refresh.setRefreshing(false);

                            ListView listview = (ListView) activity.findViewById(R.id.listview);
                            // The click handler captures the same torneos list the adapter shows,
                            // so position i in the handler is the tournament on that row.
                            listview.setAdapter(new Adapter_Torneo(activity, torneos));
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Torneos_Concreto_Activity.torneo = torneos.get(i);
                                    activity.startActivity(new Intent(activity, Torneos_Concreto_Activity.class));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Adapter over one fetched list; an item's id is its position.
     */
    public static class Adapter_Torneo extends BaseAdapter
    {
        protected Activity activity;
        protected ArrayList<Torneos.Torneo> torneos;

        public Adapter_Torneo(Activity activity, ArrayList<Torneos.Torneo> torneos)
        {
            this.activity = activity;
            this.torneos = torneos;
        }

        public int getCount() { return torneos.size(); }
        public Object getItem(int posicion) { return torneos.get(posicion); }
        public long getItemId(int posicion) { return posicion; }

        public View getView(int posicion, View convertView, ViewGroup parent)
        {
            // convertView is not reused, so each call inflates a new row.
            final View vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.torneos_item_torneo, null);
            Torneos.Torneo torneo = torneos.get(posicion);
            try {
                // Picasso loads the photo asynchronously and shows usuario_sinfoto if the load
                // fails; this try is separate so an image error still lets the name and state be
                // filled.
                Picasso.with(activity).load(torneo.foto()).error(R.drawable.usuario_sinfoto).into((CircleImageView) vi.findViewById(R.id.imagen));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TextView nombre = (TextView) vi.findViewById(R.id.nombre);
                nombre.setTypeface(Fuentes.hardcore_poster);
                nombre.setText(torneo.nombre);

                TextView situacion = (TextView) vi.findViewById(R.id.situacion);
                situacion.setTypeface(Fuentes.coffee);
                situacion.setText(torneo.situacion());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }
    }
}
