/*
 * Shows the user's own resources as text rows, each also signalling moderation. A resource not yet
 * accepted keeps the layout's en_moderacion label and reloj icon; both are hidden once
 * recurso.aceptado is true. The list passed in is copied at construction.
 */
package com.talrorel.practicatufreestyle.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Colores;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle.domain.Recurso;

import java.util.ArrayList;

public class AdapterRecursosPropios extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Recurso> recursos = new ArrayList<>();
    private LayoutInflater inflater;

    /**************************************************************
     =============================================================
     * Constructor
     =============================================================
     **************************************************************/
    public AdapterRecursosPropios(Activity activity, ArrayList<Recurso> recursos) {
        this.activity = activity;
        // Copies the elements, so later changes to the caller's list are not seen until a new
        // adapter is made.
        this.recursos.addAll(recursos);
        //para la correcta carga del layout de cada item
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return recursos.size();
    }
    public Object getItem(int posicion) {
        return recursos.get(posicion);
    }
    public long getItemId(int position) {
        // The position serves as the id, so it changes if items are reordered.
        return position;
    }

    /**************************************************************
     =============================================================
     * Funcionalidades del adapter para cada item
     =============================================================
     **************************************************************/
    public View getView(final int posicion, View convertView, ViewGroup parent) {
        final Recurso recurso = recursos.get(posicion);
        //Obtenemos el layout del item
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a fresh row on every call and ignores convertView, so views hidden for an
        // accepted item can't carry over into another row.
        convertView = inflater.inflate( R.layout.recursos_item, null);
        //------------------------------------------
        //recurso
        try {
            TextView txt = (TextView) convertView.findViewById(R.id.textview);
            txt.setTypeface(Fuentes.numeros);
            txt.setText(recurso.recurso);
            txt.setTextColor(Colores.letras_claras3);
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        //mostrar si el recurso está en moderación o no
        try {
            if(!recurso.aceptado){
                // The label keeps the text defined in the layout; only the font is applied here.
                TextView txt = (TextView) convertView.findViewById(R.id.en_moderacion);
                txt.setTypeface(Fuentes.nba_font);
                txt.setText(txt.getText().toString());
            }
            else {
                // GONE rather than INVISIBLE, so the label and the icon take no space in rows for
                // accepted resources.
                convertView.findViewById(R.id.en_moderacion).setVisibility(View.GONE);
                convertView.findViewById(R.id.reloj).setVisibility(View.GONE);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        return convertView;
    }
}
