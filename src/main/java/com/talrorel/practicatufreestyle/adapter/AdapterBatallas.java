package com.talrorel.practicatufreestyle.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Colores;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.domain.Usuario;
import com.talrorel.practicatufreestyle.gui.batallas.Batallas_Activity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * List adapter for battles. Each row shows the rival, the battle state and a delete button.
 */
public class AdapterBatallas extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Batallas.Batalla> batallas = new ArrayList<>();
    private LayoutInflater inflater;

    /**************************************************************
     =============================================================
     * Constructor
     =============================================================
     **************************************************************/
    public AdapterBatallas(Activity activity, ArrayList<Batallas.Batalla> batallas) {
        this.activity = activity;
        // Copies the given list into the adapter's own list, so later changes to the caller's list
        // are not seen here.
        this.batallas.addAll(batallas);
        //para la correcta carga del layout de cada item
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return batallas.size();
    }
    public Object getItem(int posicion) {
        return batallas.get(posicion);
    }
    /**
     * The id is the position, so it is not stable when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**************************************************************
     =============================================================
     * Funcionalidades del adapter para cada item
     =============================================================
     **************************************************************/
    public View getView(final int posicion, View convertView, ViewGroup parent) {
        //batalla de la posición correspondiente
        final Batallas.Batalla batalla = batallas.get(posicion);
        //Obtenemos el layout del item
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is never reused. With a null
        // parent, the layout_* attributes of the item's root are not applied.
        convertView = inflater.inflate( R.layout.batallas_item_batalla, null);
        //------------------------------------------
        //identificador de la batalla (Batalla + número de la batalla)
        try {
            // Each section has its own try, so a failure in one leaves the rest of the row filled
            // in.
            TextView identificador_batalla = convertView.findViewById(R.id.identificador_batalla);
            identificador_batalla.setTypeface(Fuentes.nba_font);
            // The number is the 1-based list position, not a stored id: position 0 shows "#1", and
            // numbers shift when the list changes.
            identificador_batalla.setText(activity.getString(R.string.batalla)+" #"+(posicion+1));
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        //En el caso de que la batalla no haya sido respondida y el usuario sea el rival, no se mostrará la situación de la batalla ni el botón de borrado
        final Usuario rival = batalla.rival();
        // True when the rival (usuario2) has not answered yet and the current user is that rival.
        // Such a user sees neither the state nor the delete button.
        final boolean no_contestada = !batalla.respondido&&batalla.usuario2.idUsuario==Usuario_General.idUsuario;
        //------------------------------------------
        //foto y nombre del rival
        try {
            CircleImageView imagen = (CircleImageView) convertView.findViewById(R.id.fotoUsuario);
            // Falls back to the default avatar when the photo cannot be loaded.
            Picasso.with(activity).load(rival.foto()).error(R.drawable.usuario_sinfoto).into(imagen);
            TextView rival_nick = (TextView) convertView.findViewById(R.id.rival);
            rival_nick.setTypeface(Fuentes.hardcore_poster);
            rival_nick.setText(rival.nick);
            rival_nick.setTextColor(Colores.letras_oscuras1);
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        //************************************************
        // situacion de la batalla
        try {
            //definición del título
            TextView situacion_escrita = convertView.findViewById(R.id.situacion_escrita);
            situacion_escrita.setTypeface(Fuentes.nba_font);
            // The written title is always hidden. Only the state value and the rounds are shown.
            situacion_escrita.setVisibility(View.GONE);

            //definición de la situación de la batalla
            TextView situacion = convertView.findViewById(R.id.situacion);
            situacion.setTypeface(Fuentes.numeros);
            situacion.setText(batalla.situacion(activity).toUpperCase());
            situacion.setTextColor(Colores.letras_oscuras3);

            //definición de las rondas disputadas
            TextView rondas_disputadas = convertView.findViewById(R.id.ronda);
            rondas_disputadas.setTypeface(Fuentes.nba_font);
            rondas_disputadas.setText(batalla.rondasDisputadas(activity));
            rondas_disputadas.setTextColor(Colores.fondos_oscuros1);

            //en caso de que la batalla no haya sido contestada y sea el usuario rival, se esconderá la situación de la batalla
            if(no_contestada){
                situacion.setVisibility(View.GONE);
                convertView.findViewById(R.id.ronda_layout).setVisibility(View.GONE);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        //botón de borrado de la batalla
        try {
            // Without a listener, a hidden delete button cannot be triggered.
            final ImageView eliminar = (ImageView) convertView.findViewById(R.id.eliminar_batalla);
            //si no se ha contestado a la batalla y se es el rival, se esconde el botón de borrar la batalla
            if(no_contestada){
                eliminar.setVisibility(View.GONE);
            }
            else {
                eliminar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //elegir si borrar la batalla o no
                        //-----------------------------------------
                        //creación del diálogo
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // rival is final so the click handlers can capture it for the title.
                        builder.setTitle( activity.getString(R.string.batalla)+" vs "+rival.nick.toUpperCase());
                        builder.setMessage(activity.getString(R.string.estas_seguro_de_que_quieres_borrar_la_batalla));
                        // Not cancelable: the dialog only closes through "yes" or "no".
                        builder.setCancelable(false);
                        //-----------------------------------------
                        //eventos
                        builder.setPositiveButton(activity.getString(R.string.si), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //borrar la batalla
                                final Thread hilo = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //se borra la batalla
                                        Batallas.EliminarBatalla(batalla);
                                        //se actualiza la interfaz
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Views may only be touched from the UI thread,
                                                // hence runOnUiThread for the refresh.
                                                Batallas_Activity.ActualizarInterfaz();
                                            }
                                        });
                                    }
                                });
                                // The deletion runs on a background thread so the call does not
                                // block the UI thread.
                                hilo.start();
                            }
                        });
                        builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //no hacer nada
                            }
                        });
                        //-----------------------------------------
                        //creación final y se muestra el diálogo
                        builder.show();
                    }
                });
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        return convertView;
    }
}
