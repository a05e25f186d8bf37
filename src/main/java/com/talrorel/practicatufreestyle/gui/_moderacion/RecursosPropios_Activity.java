/*
 * Lets the user keep his own resources and propose items for the public lists. The checked radio
 * button sets the static tipo, and tipo decides both which list ActualizarLista shows and which
 * DataAccess_RecursosUsuario method the buttons call. Adding runs on the UI thread and refreshes
 * the list at once. Proposing runs on a new thread and only shows a toast afterwards; the list is
 * not refreshed. Because tipo is static, onCreate resets it to 1 so each new screen starts on
 * words.
 */
package com.talrorel.practicatufreestyle.gui._moderacion;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle.adapter.AdapterRecursosPropios;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosUsuario;
import com.talrorel.practicatufreestyle.domain.Recurso;

import java.util.ArrayList;

/**
 * The user's own resources. The user picks a kind (1 words, 2 concepts, 3 endings, 4 objects, the
 * same codes as Moderar_Concreto_Activity), types an item, adds it to his own list
 * (DataAccess_RecursosUsuario.Añadir*) or proposes it for the public list
 * (DataAccess_RecursosUsuario.EnviarModeracion*). The own items of the kind are listed below.
 */
public class RecursosPropios_Activity extends AppCompatActivity {

    /**
     * Static, so the listeners use it as their context; onCreate sets it to the newest instance.
     */
    public static Activity activity;
    public static int tipo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forzar portrait
        setContentView(R.layout.moderacion_recursos_propios);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity = this;
        tipo = 1;

        Premium.IncrementarNuevaActividad(activity, getSupportFragmentManager());

        try{
            ((TextView) findViewById(R.id.titulo)).setTypeface(Fuentes.numeros);

            // Tipo de recurso
            RadioGroup tipo_recurso = findViewById(R.id.tipo_recurso);
            // Each change sets tipo and reloads the list; an id outside the four leaves tipo as it
            // was and still reloads.
            tipo_recurso.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.tipo_palabras) tipo = 1;
                    if (checkedId == R.id.tipo_conceptos) tipo = 2;
                    if (checkedId == R.id.tipo_terminaciones) tipo = 3;
                    if (checkedId == R.id.tipo_objetos) tipo = 4;
                    ActualizarLista();
                }
            });

            final EditText recurso = findViewById(R.id.recurso);

            // Añadir a los recursos propios
            Button button_anadir = findViewById(R.id.button_anadir);
            button_anadir.setTypeface(Fuentes.numeros);
            button_anadir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trimmed, so "  rima " is stored as "rima"; text that is empty or only spaces
                    // does nothing.
                    String texto = recurso.getText().toString().trim();
                    if (texto.isEmpty()) return;

                    boolean anadido = false;
                    // Only the branch matching tipo runs; if tipo matched none, anadido stays
                    // false.
                    if (tipo == 1) anadido = DataAccess_RecursosUsuario.AñadirPalabra(texto, activity);
                    if (tipo == 2) anadido = DataAccess_RecursosUsuario.AñadirConcepto(texto, activity);
                    if (tipo == 3) anadido = DataAccess_RecursosUsuario.AñadirTerminacion(texto, activity);
                    if (tipo == 4) anadido = DataAccess_RecursosUsuario.AñadirObjeto(texto, activity);

                    // Any false result is shown as "already exists".
                    Toast.makeText(activity, anadido ? R.string.recurso_anadido : R.string.recurso_ya_existe, Toast.LENGTH_SHORT).show();
                    // The field is cleared and the list rebuilt so the new item shows at once.
                    recurso.setText("");
                    ActualizarLista();
                }
            });

            // Proponer para la lista pública (moderación)
            Button button_proponer = findViewById(R.id.button_proponer);
            button_proponer.setTypeface(Fuentes.numeros);
            button_proponer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String texto = recurso.getText().toString().trim();
                    if (texto.isEmpty()) return;

                    // The kind is read now, so changing it while the request runs does not change
                    // what is sent.
                    final int tipo_enviado = tipo;
                    // Cleared before the request starts, so the user can type the next item while
                    // it runs.
                    recurso.setText("");
                    (new Thread ( new Runnable() {
                        @Override
                        public void run() {
                            // The result of these calls is not read: the toast below is shown once
                            // the call returns.
                            if (tipo_enviado == 1) DataAccess_RecursosUsuario.EnviarModeracionPalabra(texto);
                            if (tipo_enviado == 2) DataAccess_RecursosUsuario.EnviarModeracionConcepto(texto);
                            if (tipo_enviado == 3) DataAccess_RecursosUsuario.EnviarModeracionTerminacion(texto);
                            if (tipo_enviado == 4) DataAccess_RecursosUsuario.EnviarModeracionObjeto(texto);

                            // Toasts must be shown from the UI thread, not from this worker
                            // thread.
                            RecursosPropios_Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RecursosPropios_Activity.this, R.string.propuesta_enviada, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    })).start();
                }
            });
        }catch (Exception e){
            // An exception here skips the listeners still to be set, but the list below is loaded
            // anyway.
            e.printStackTrace();
        }

        ActualizarLista();
    }

    // Lista de los recursos propios del tipo elegido
    private void ActualizarLista(){
        try{
            // Words are the default, so any tipo other than 2, 3 or 4 shows the word list.
            ArrayList<Recurso> recursos = DataAccess_RecursosUsuario.palabras;
            if (tipo == 2) recursos = DataAccess_RecursosUsuario.conceptos;
            if (tipo == 3) recursos = DataAccess_RecursosUsuario.terminaciones;
            if (tipo == 4) recursos = DataAccess_RecursosUsuario.objetos;

            ListView listview = findViewById(R.id.listview);
            // A new adapter is built on each call, which is how a change of kind or an added item
            // is shown.
            listview.setAdapter(new AdapterRecursosPropios(this, recursos));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
