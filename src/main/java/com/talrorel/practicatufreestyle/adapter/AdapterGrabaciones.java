/*
 * Fills a list with saved recordings: each row shows the name, date, session type and an audio or
 * video icon, plus a delete button. Delete asks for confirmation, removes the recording on a
 * background thread, then refreshes the screen on the UI thread through
 * Grabaciones_Activity.ActualizarInterfaz. The rows come from a copy of the list given at
 * construction.
 */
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
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle.bussinesLogic._Auxiliar;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Grabaciones;
import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;
import com.talrorel.practicatufreestyle.domain.Grabacion;
import com.talrorel.practicatufreestyle.gui.grabaciones.Grabaciones_Activity;

import java.util.ArrayList;

public class AdapterGrabaciones extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Grabacion> grabaciones = new ArrayList<>();
    private LayoutInflater inflater;

    /**************************************************************
     =============================================================
     * Constructor
     =============================================================
     **************************************************************/
    public AdapterGrabaciones(Activity activity, ArrayList<Grabacion> grabaciones) {
        this.activity = activity;
        // Copies the elements into the adapter's own list, so later additions or removals in the
        // caller's list are not shown. The Grabacion objects themselves are shared.
        this.grabaciones.addAll(grabaciones);
        //para la correcta carga del layout de cada item
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return grabaciones.size();
    }
    public Object getItem(int posicion) {
        return grabaciones.get(posicion);
    }
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable if the list order changes.
        return position;
    }

    /**************************************************************
     =============================================================
     * Funcionalidades del adapter para cada item
     =============================================================
     **************************************************************/
    public View getView(final int posicion, View convertView, ViewGroup parent) {
        //grabación de la posición correspondiente
        final Grabacion grabacion = grabaciones.get(posicion);
        //Obtenemos el layout del item
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled convertView is discarded. With a
        // null root, the layout_ attributes on the layout's top view are not applied.
        convertView = inflater.inflate( R.layout.grabaciones_item, null);
        //------------------------------------------
        //nombre grabación
        try {
            // Each part of the row is filled in its own try block, so a failure in one still
            // leaves the other parts filled.
            TextView nombre_grabacion = convertView.findViewById(R.id.nombre);
            nombre_grabacion.setTypeface(Fuentes.nba_font);
            nombre_grabacion.setText(grabacion.nombre);
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        //fecha grabación
        try {
            TextView fecha_grabacion = convertView.findViewById(R.id.fecha);
            fecha_grabacion.setTypeface(Fuentes.numeros);
            fecha_grabacion.setText(TratamientoDatos.DateToString(grabacion.fecha));
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        //tipo modalidad grabación
        try {
            //modo grabación
            TextView tipo = convertView.findViewById(R.id.modo);
            tipo.setTypeface(Fuentes.hardcore_poster);
            tipo.setText(_Auxiliar.Nombre_TipoDeSesion(grabacion.tipo,activity));
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        //icono grabación
        try {
            ImageView icono;
            icono = convertView.findViewById(R.id.icono_grabacion);
            //en caso de que sea únicamente sonido, se adjunta el icono de audio
            if (grabacion.solo_audio) {
                icono.setImageDrawable(activity.getDrawable(R.drawable.icono_grabacion_audio));
            }
            //en caso de que sea video, se adjunta el icono de video
            else {
                icono.setImageDrawable(activity.getDrawable(R.drawable.icono_grabacion_video));
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        //botón de borrado de la grabacion
        try {
            // The delete button is looked up by the id eliminar_batalla inside grabaciones_item.
            // If that id is missing from the layout, the exception is printed and the row has no
            // delete action.
            final ImageView eliminar = (ImageView) convertView.findViewById(R.id.eliminar_batalla);
            eliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //elegir si borrar la grabacion o no
                    //-----------------------------------------
                    //creación del diálogo
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The title is the generic recordings string, not the name of this recording.
                    builder.setTitle( activity.getString(R.string.grabaciones));
                    builder.setMessage(activity.getString(R.string.estas_seguro_de_que_quieres_borrar_la_grabacion));
                    // The dialog is not cancelable, so back or a touch outside does not close it;
                    // the user must choose yes or no.
                    builder.setCancelable(false);
                    //-----------------------------------------
                    //eventos
                    builder.setPositiveButton(activity.getString(R.string.si), new DialogInterface.OnClickListener() {
                        // This runs on the UI thread, so the deletion moves to a new thread and
                        // EliminarGrabacion does not block the interface.
                        public void onClick(DialogInterface dialog, int which) {
                            //borrar la grabacion
                            final Thread hilo = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //se borra la grabación
                                    Grabaciones.EliminarGrabacion(grabacion,activity);
                                    //se actualiza la interfaz
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted back with runOnUiThread because views may
                                            // only be changed from the UI thread. This adapter's
                                            // own list is not edited here, so the deleted row
                                            // leaves the screen only if ActualizarInterfaz
                                            // supplies new data.
                                            Grabaciones_Activity.ActualizarInterfaz();
                                        }
                                    });
                                }
                            });
                            // The thread is started and not kept, so nothing waits for it or
                            // reports a failure back to the dialog.
                            hilo.start();
                        }
                    });
                    builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        // An AlertDialog button dismisses the dialog after its listener runs, so
                        // this empty listener simply closes it.
                        public void onClick(DialogInterface dialog, int id) {
                            //no hacer nada
                        }
                    });
                    //-----------------------------------------
                    //creación final y se muestra el diálogo
                    builder.show();
                }
            });
        } catch (Exception ex) { ex.printStackTrace(); }
        //------------------------------------------
        return convertView;
    }
}
