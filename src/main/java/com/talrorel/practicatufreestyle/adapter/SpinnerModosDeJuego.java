/*
 * Feeds a spinner with the five game modes, built from string resources in a fixed order. Each row
 * shows the mode in upper case, with dark text on a light background, using the numeros font.
 * Since the item id is the position, the selected index alone identifies the mode.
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

import java.util.ArrayList;

public class SpinnerModosDeJuego extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    ArrayList<String> modos;

    public SpinnerModosDeJuego(Activity applicationContext) {
        this.context = applicationContext;
        this.inflter = (LayoutInflater.from(applicationContext));
        // Insertion order fixes the indexes: position 0 is modo_libre, 1 palabras, 2 conceptos, 3
        // terminacion and 4 objetos.
        this.modos = new ArrayList<>();
        modos.add(applicationContext.getString(R.string.modo_libre));
        modos.add(applicationContext.getString(R.string.palabras));
        modos.add(applicationContext.getString(R.string.conceptos));
        modos.add(applicationContext.getString(R.string.terminacion));
        modos.add(applicationContext.getString(R.string.objetos));
    }

    @Override
    public int getCount() {
        return modos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Position as id, matching the fixed order built in the constructor.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflter.inflate(R.layout.item_spinner_texto, null);
        try{
            String modo = modos.get(i);

            TextView labelTextView = view.findViewById(R.id.textview);
            // Upper-casing affects only the displayed text; the stored strings stay as read from
            // resources.
            labelTextView.setText(modo.toUpperCase());
            labelTextView.setTypeface(Fuentes.numeros);

            // Inverts the usual scheme: light background with dark letters.
            view.findViewById(R.id.layout).setBackgroundColor(Colores.letras_claras1);
            labelTextView.setTextColor(Colores.letras_oscuras1);

        }catch (Exception e){
            // On failure, such as a missing view, the row is still returned with whatever was set
            // before the error.
            e.printStackTrace();
        }
        return view;
    }
}
