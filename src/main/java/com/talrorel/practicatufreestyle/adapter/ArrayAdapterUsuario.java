/*
 * Backs an auto-complete list of users. Each row shows the user's nick and a round photo on a dark
 * background. A full copy of the list is kept at construction, and typed text is matched against
 * each nick without regard to case. The matches replace the shown rows. Each match the widget
 * turns back into text is also appended to usuariosSeleccionados.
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
import com.talrorel.practicatufreestyle._propietateak.Colores;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle.domain.Usuario;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ArrayAdapterUsuario extends ArrayAdapter<Usuario> {

    private ArrayList<Usuario> items;
    /**
     * Full list frozen at construction; filtering searches this copy, so users removed from the
     * shown rows can come back on a later query.
     */
    private ArrayList<Usuario> itemsAll;
    private ArrayList<Usuario> suggestions;
    private int viewResourceId;
    /**
     * Appended to whenever a suggestion is converted to its nick; this class clears it only in the
     * constructor, so repeated picks add duplicates.
     */
    public ArrayList<Usuario> usuariosSeleccionados = new ArrayList<>();

    public ArrayAdapterUsuario(Context context, int viewResourceId, ArrayList<Usuario> items) {
        super(context, viewResourceId, items);

        this.items = items;
        // Shallow clone: same Usuario objects, separate list, so clear() on the adapter does not
        // empty it.
        this.itemsAll = (ArrayList<Usuario>) items.clone();
        this.suggestions = new ArrayList<>();
        this.viewResourceId = viewResourceId;
        usuariosSeleccionados.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(viewResourceId, null);
        // Same list the ArrayAdapter owns, so after a filter pass the position refers to the
        // current matches.
        Usuario user = items.get(position);
        if (user != null) {
            // Any failure inside this block, such as a missing view id, is printed and skips the
            // remaining steps, so the row may come back without its photo or background colour.
            try {
                TextView nick = (TextView) v.findViewById(R.id.nick);
                nick.setTypeface(Fuentes.hardcore_poster);
                nick.setText(user.nick);
                nick.setTextColor(Colores.letras_claras1);

                // Picasso loads the photo asynchronously into the circular view and shows the
                // usuario_sinfoto drawable if loading fails.
                Picasso
                        .with(getContext())
                        .load(user.foto())
                        .error(R.drawable.usuario_sinfoto)
                        .into((CircleImageView) v.findViewById(R.id.imagen));

                v.findViewById(R.id.layout).setBackgroundColor(Colores.letras_oscuras1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    Filter nameFilter = new Filter() {
        public String convertResultToString(Object resultValue) {
            String str = ((Usuario) (resultValue)).nick;
            // Conversion is the point where a picked suggestion is recorded, just before its nick
            // fills the field.
            usuariosSeleccionados.add((Usuario) (resultValue));
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass: the one handed to publishResults is never changed after.
                suggestions = new ArrayList<>();
                for (Usuario usuario : itemsAll) {
                    // Case-insensitive substring test: a query of "MC" matches the nicks "mcflow"
                    // and "Elmc".
                    if (usuario.nick.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(usuario);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // Null constraint returns empty results with count 0, so publishResults does
                // nothing.
                return new FilterResults();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Usuario> filteredList = (ArrayList<Usuario>) results.values;
            // With no matches the shown rows are left as they were instead of being emptied.
            if (results != null && results.count > 0) {
                clear();
                for (Usuario c : filteredList) {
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
