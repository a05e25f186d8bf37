/*
 * Lists users as rows with a round profile photo and the nick. It keeps a reference to the
 * caller's list instead of a copy, so the caller and this adapter see the same entries.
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
import com.talrorel.practicatufreestyle.domain.Usuario;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**************************************************************
 =============================================================
 * Adapter para mostrar usuarios
 =============================================================
 **************************************************************/
public class AdapterUsuario extends BaseAdapter {
    protected ArrayList<Usuario> usuarios = new ArrayList<>();
    protected Activity activity;
    private LayoutInflater inflater;

    /**************************************************************
     =============================================================
     * Constructor
     =============================================================
     **************************************************************/
    public AdapterUsuario(Activity activity, ArrayList<Usuario> usuarios) {
        this.activity = activity;
        // Replaces the empty initial list with the caller's own list object. Changes made to it
        // later show up in getCount and getView once the list view redraws, and a null argument
        // would make getCount throw.
        this.usuarios = usuarios;
        //para la correcta carga del layout de cada item
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return usuarios.size();
    }
    public Object getItem(int posicion) {
        return usuarios.get(posicion);
    }
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when users are added or removed in the
        // shared list.
        return position;
    }

    /**************************************************************
     =============================================================
     * Funcionalidades del adapter para cada item
     =============================================================
     **************************************************************/
    public View getView(final int posicion, View convertView, ViewGroup parent) {
        //Inflate Layout según posición -----------------
        final View vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.social_item_usuario, null );
        //Usuario de la posición correspondiente
        final Usuario usuario = usuarios.get(posicion);
        //Imagen web
        try {
            CircleImageView imagen = (CircleImageView) vi.findViewById(R.id.imagen);
            // Picasso fetches the picture in the background and fills the view later, showing
            // usuario_sinfoto if loading fails.
            Picasso.with(activity).load(usuario.foto()).error(R.drawable.usuario_sinfoto).into(imagen);
        } catch (Exception ex) { ex.printStackTrace(); }
        //Nick usuario
        try {
            // Set in its own try block, so a failure in the photo block above does not stop the
            // nick from being shown.
            TextView nick = (TextView) vi.findViewById(R.id.nick);
            nick.setText(usuario.nick);
            nick.setTypeface(Fuentes.hardcore_poster);
            nick.setTextColor(Colores.letras_oscuras1);
        } catch (Exception ex) { ex.printStackTrace(); }
        //Return Layout
        return vi;
    }
}
