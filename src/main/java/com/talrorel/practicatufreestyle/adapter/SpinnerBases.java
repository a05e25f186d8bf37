/*
 * Supplies spinner rows for a list of Base tracks, each showing the track's name followed by its
 * length in seconds and two apostrophes. Every call inflates a new item_spinner_texto row, and the
 * position also serves as the item id.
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
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle.domain.Base;

import java.util.ArrayList;

public class SpinnerBases extends BaseAdapter {
    Context context;
    LayoutInflater inflter;
    ArrayList<Base> bases;

    public SpinnerBases(Activity applicationContext,ArrayList<Base> bases) {
        this.context = applicationContext;
        this.inflter = (LayoutInflater.from(applicationContext));
        this.bases = bases;
    }

    @Override
    public int getCount() {
        return bases.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Id is just the position, so it follows the order of the list passed in.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflter.inflate(R.layout.item_spinner_texto, null);
        // A position outside the list or a missing view is printed, and the bare inflated row is
        // still returned.
        try{
            Base base = bases.get(i);

            TextView labelTextView = view.findViewById(R.id.textview);
            // A Base named "Boom Bap 1" lasting 90 seconds reads "Boom Bap 1 (90'')".
            labelTextView.setText(base.nombre + " (" + base.duracion_segundos +"'')");
            labelTextView.setTypeface(Fuentes.nba_font);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }
}
