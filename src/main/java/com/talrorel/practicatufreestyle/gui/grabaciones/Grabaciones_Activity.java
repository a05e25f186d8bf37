package com.talrorel.practicatufreestyle.gui.grabaciones;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle.adapter.AdapterGrabaciones;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Reproductor;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_Grabaciones;
import com.talrorel.practicatufreestyle.domain.Grabacion;

/**
 * List of the saved recordings (DataAccess_Grabaciones.grabaciones). Tapping a row replays it with
 * its stimuli; the delete icon of a row is handled by AdapterGrabaciones, which calls
 * ActualizarInterfaz() once the recording is gone.
 */
public class Grabaciones_Activity extends AppCompatActivity {

    public static Activity activity;
    static ListView lista_grabaciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grabaciones);

        activity = this;
        lista_grabaciones = findViewById(R.id.lista_grabaciones);

        Premium.IncrementarNuevaActividad(activity, getSupportFragmentManager());

        try {
            ((TextView) findViewById(R.id.titulo_grabaciones)).setTypeface(Fuentes.hardcore_poster);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActualizarInterfaz();

        lista_grabaciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Reproductor.Abrir_ReproduccionGrabacion(activity, (Grabacion) parent.getItemAtPosition(position));
            }
        });
    }

    /**
     * Rebuilds the list from DataAccess_Grabaciones.grabaciones. A new adapter is needed each time,
     * because AdapterGrabaciones keeps its own copy of the list.
     */
    public static void ActualizarInterfaz() {
        try {
            lista_grabaciones.setAdapter(new AdapterGrabaciones(activity, DataAccess_Grabaciones.grabaciones));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
