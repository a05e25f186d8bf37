/*
 * Shows one tournament (name, state text, photo) and its list of phases. The static torneo is both
 * input and output: Torneos_Activity sets it, and each load replaces it with what
 * Torneos.Conseguir_Torneo returns. Loading runs on a background thread on every resume, and the
 * views are filled on the UI thread from a final copy of that result. A tap on a phase stores it
 * in Torneos_Concreto_Fase_Activity.fase and starts that screen.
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

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * One tournament and its phases. Reloaded from the server on every resume; a phase opens
 * Torneos_Concreto_Fase_Activity, which reads this torneo and its own static fase.
 */
public class Torneos_Concreto_Activity extends AppCompatActivity
{
    /**
     * Set in onCreate and read by the static ActualizarInterfaz; it must be set before the first
     * resume.
     */
    public static Activity activity;
    //Lo pone Torneos_Activity antes de abrir esta pantalla
    public static Torneos.Torneo torneo = new Torneos.Torneo();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torneos_concreto);
        // Portrait only, so a rotation does not recreate the screen and reload the tournament.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;

        Premium.IncrementarNuevaActividad(this, getSupportFragmentManager());

        // The banner has its own try block, so an ad failure does not stop the screen from being
        // built.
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
        // Coming back from a phase also runs this, so the tournament and its phases are fetched
        // again each time.
        ActualizarInterfaz();
    }

    /**
     * Must be called on the UI thread after onCreate: it shows the loading view before the worker
     * thread starts.
     */
    public static void ActualizarInterfaz()
    {
        final Activity activity = Torneos_Concreto_Activity.activity;
        // There is no swipe-to-refresh here, so the loading view is shown on every load.
        activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The tournament held so far is passed in and replaced by the one returned, so the
                // next resume starts from the newly loaded data.
                torneo = Torneos.Conseguir_Torneo(torneo);
                // The static torneo can be replaced by another load before the UI code runs; this
                // final copy keeps the header, the adapter and the click handler on one object.
                final Torneos.Torneo torneo_cargado = torneo;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading view is hidden before the try block, so it goes away even if
                        // filling the views throws.
                        activity.findViewById(R.id.loading).setVisibility(View.GONE);
                        try {
                            TextView titulo = (TextView) activity.findViewById(R.id.titulo);
                            titulo.setTypeface(Fuentes.nba_font);
                            titulo.setText(torneo_cargado.nombre);

                            TextView descripcion = (TextView) activity.findViewById(R.id.descripcion);
                            descripcion.setTypeface(Fuentes.coffee);
                            descripcion.setText(torneo_cargado.situacion());

                            ((TextView) activity.findViewById(R.id.fases)).setTypeface(Fuentes.hardcore_poster);

                            // Falls back to usuario_sinfoto when the photo cannot be loaded.
                            Picasso.with(activity).load(torneo_cargado.foto())
                                    .error(R.drawable.usuario_sinfoto)
                                    .into((CircleImageView) activity.findViewById(R.id.imagen));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The phase list has its own try block, so a failure in the header does
                        // not leave the list empty.
                        try {
                            ListView listview = (ListView) activity.findViewById(R.id.listview);
                            listview.setAdapter(new Adapter_Fase(activity, torneo_cargado.fases));
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The adapter was built from torneo_cargado.fases, so index i
                                    // picks the phase shown on the tapped row.
                                    Torneos_Concreto_Fase_Activity.fase = torneo_cargado.fases.get(i);
                                    activity.startActivity(new Intent(activity, Torneos_Concreto_Fase_Activity.class));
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
     * Adapter over the fetched tournament's phases; an item's id is its position.
     */
    public static class Adapter_Fase extends BaseAdapter
    {
        protected Activity activity;
        protected ArrayList<Torneos.Torneo_Fase> fases;

        public Adapter_Fase(Activity activity, ArrayList<Torneos.Torneo_Fase> fases)
        {
            this.activity = activity;
            this.fases = fases;
        }

        public int getCount() { return fases.size(); }
        public Object getItem(int posicion) { return fases.get(posicion); }
        public long getItemId(int posicion) { return posicion; }

        public View getView(int posicion, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call, because convertView is not reused.
            final View vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.torneos_item_fase, null);
            Torneos.Torneo_Fase fase = fases.get(posicion);
            try {
                TextView nombre = (TextView) vi.findViewById(R.id.nombre);
                nombre.setTypeface(Fuentes.hardcore_poster);
                nombre.setText(fase.nombre);

                TextView situacion = (TextView) vi.findViewById(R.id.situacion);
                situacion.setTypeface(Fuentes.coffee);
                situacion.setText(fase.situacion());

                TextView disponibilidad = (TextView) vi.findViewById(R.id.disponibilidad);
                disponibilidad.setTypeface(Fuentes.coffee);
                disponibilidad.setText(fase.disponibilidad());

                TextView fecha_limite = (TextView) vi.findViewById(R.id.fecha_limite);
                fecha_limite.setTypeface(Fuentes.nba_font);
                // The label from resources, then a space, then the phase's date as fecha_escrita()
                // formats it.
                fecha_limite.setText(activity.getString(R.string.torneos_fecha_limite) + " " + fase.fecha_escrita());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }
    }
}
