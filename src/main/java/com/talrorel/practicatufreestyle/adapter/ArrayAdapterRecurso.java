/*
 * Backs an auto-complete list of Recurso entries. Each row shows the entry's text, and entries not
 * yet accepted also show a moderation label. The constructor keeps a full copy of the list, and
 * the filter matches typed text against that copy without regard to case. It then swaps the
 * matches into the shown list. Every result the widget converts back to text is also appended to
 * recursosSeleccionados.
 */
package com.talrorel.practicatufreestyle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle.domain.Recurso;

import java.util.ArrayList;

public class ArrayAdapterRecurso extends ArrayAdapter<Recurso> {

    private ArrayList<Recurso> items;
    /**
     * Snapshot taken at construction that filtering always searches, so entries dropped from the
     * shown list by clear() can match again on later passes.
     */
    private ArrayList<Recurso> itemsAll;
    private ArrayList<Recurso> suggestions;
    private int viewResourceId;
    /**
     * Grows each time the filter converts a picked result to text; within this class it is only
     * cleared in the constructor, so picking the same entry twice stores it twice.
     */
    public ArrayList<Recurso> recursosSeleccionados = new ArrayList<>();

    public ArrayAdapterRecurso(Context context, int viewResourceId, ArrayList<Recurso> items) {
        super(context, viewResourceId, items);

        this.items = items;
        // ArrayList.clone is shallow: the snapshot shares the Recurso objects but keeps its own
        // size, so clearing the adapter's list leaves it intact.
        this.itemsAll = (ArrayList<Recurso>) items.clone();
        this.suggestions = new ArrayList<>();
        this.viewResourceId = viewResourceId;
        recursosSeleccionados.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(viewResourceId, null);
        // Reads the same list the ArrayAdapter holds, so after publishResults refills it, position
        // indexes the current matches.
        Recurso recurso = items.get(position);
        if (recurso != null) {
            try {
                TextView texto = (TextView) v.findViewById(R.id.textview);
                texto.setTypeface(Fuentes.numeros);
                texto.setText(recurso.recurso);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Unaccepted entries keep the label text from the layout and only get the font;
                // accepted ones hide both the label and the clock icon.
                if(!recurso.aceptado){
                    TextView tv = v.findViewById(R.id.en_moderacion);
                    tv.setTypeface(Fuentes.nba_font);
                    tv.setText(tv.getText().toString());
                }else {
                    v.findViewById(R.id.en_moderacion).setVisibility(View.GONE);
                    v.findViewById(R.id.reloj).setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return v;
    }

    Filter nameFilter = new Filter() {
        public String convertResultToString(Object resultValue) {
            String str = ((Recurso) (resultValue)).recurso;
            // Conversion doubles as the selection hook, recording the chosen Recurso before its
            // text goes into the field.
            recursosSeleccionados.add((Recurso) (resultValue));
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass: the one handed to publishResults is never changed after.
                suggestions = new ArrayList<>();
                for (Recurso recurso : itemsAll) {
                    // Both sides are lower-cased, so typing "rAp" matches an entry whose text is
                    // "Trap beat".
                    if (recurso.recurso.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(recurso);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives empty results with count 0, which publishResults treats
                // as nothing to show.
                return new FilterResults();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Recurso> filteredList = (ArrayList<Recurso>) results.values;
            // Only a non-empty match set replaces the list; when nothing matches, the previous
            // rows stay visible.
            if (results != null && results.count > 0) {
                clear();
                for (Recurso c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
