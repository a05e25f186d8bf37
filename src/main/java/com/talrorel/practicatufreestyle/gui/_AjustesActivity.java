/*
 * Builds a settings screen where each switch mirrors one static boolean in _Ajustes and writes it
 * back on every toggle. onCreate inflates the layout, applies the Fuentes typefaces, sets each
 * switch from the current _Ajustes value, then attaches a listener that assigns the new state and
 * calls _Ajustes.GuardarAjustes with this activity. The switches sit in three separate try blocks,
 * so an exception while wiring one group is printed and skips only the rest of that group.
 */
package com.talrorel.practicatufreestyle.gui;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak._Ajustes;

/**
 * Holds no fields of its own: every setting lives in static _Ajustes fields, so values changed
 * here are shared with any other code that reads _Ajustes in the same process.
 */
public class _AjustesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below; without it every lookup returns
        // null and the first typeface call throws into the catch.
        setContentView(R.layout.activity___ajustes);

        // First group of four switches. If explicacion_1 or a switch id is missing, or a view is
        // not a Switch, the exception stops this group at that point and is printed, while the
        // later groups still run.
        try {
            ((TextView)findViewById(R.id.explicacion_1)).setTypeface(Fuentes.nba_font);

            final Switch priorizar_camara =  (Switch) findViewById(R.id.priorizar_camara);
            priorizar_camara.setTypeface(Fuentes.coffee);
            // setChecked runs before the listener is attached, so loading the stored value does
            // not fire a save; swapping these two steps would call GuardarAjustes once per switch
            // every time the screen opens.
            priorizar_camara.setChecked(_Ajustes.priorizar_camara);
            priorizar_camara.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // The static field is assigned before saving, so if GuardarAjustes throws,
                        // the in-memory setting keeps the new value while the stored copy keeps
                        // the old one until a later save succeeds.
                        _Ajustes.priorizar_camara = isChecked;

                        // Each change saves at once with the activity as context; flipping two
                        // switches calls GuardarAjustes twice.
                        _Ajustes.GuardarAjustes(_AjustesActivity.this);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            });



            // Same pattern as above: initial state comes from _Ajustes.tiempo_infinito, and each
            // toggle overwrites that field and saves.
            final Switch tiempo_infinito =  (Switch) findViewById(R.id.tiempo_infinito);
            tiempo_infinito.setTypeface(Fuentes.coffee);
            tiempo_infinito.setChecked(_Ajustes.tiempo_infinito);
            tiempo_infinito.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        _Ajustes.tiempo_infinito = isChecked;

                        _Ajustes.GuardarAjustes(_AjustesActivity.this);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            });


            // Bound to _Ajustes.priorizar_recursos_jgr14; this and the next switch are independent
            // fields, so both can be checked at the same time.
            final Switch priorizar_recursos_jgr14 =  (Switch) findViewById(R.id.priorizar_recursos_jgr14);
            priorizar_recursos_jgr14.setTypeface(Fuentes.coffee);
            priorizar_recursos_jgr14.setChecked(_Ajustes.priorizar_recursos_jgr14);
            priorizar_recursos_jgr14.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        _Ajustes.priorizar_recursos_jgr14 = isChecked;

                        _Ajustes.GuardarAjustes(_AjustesActivity.this);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            });



            // Bound to _Ajustes.priorizar_recursos_propios, set up after the previous switch so a
            // failure above skips it too.
            final Switch priorizar_recursos_propios =  (Switch) findViewById(R.id.priorizar_recursos_propios);
            priorizar_recursos_propios.setTypeface(Fuentes.coffee);
            priorizar_recursos_propios.setChecked(_Ajustes.priorizar_recursos_propios);
            priorizar_recursos_propios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        _Ajustes.priorizar_recursos_propios = isChecked;

                        _Ajustes.GuardarAjustes(_AjustesActivity.this);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Second group, the three notification switches, guarded on its own so a failure in the
        // first group does not stop them from being wired.
        try
        {


            ((TextView)findViewById(R.id.explicacion_2)).setTypeface(Fuentes.nba_font);

            final Switch notificaciones_noticias_resultados =  (Switch) findViewById(R.id.notificaciones_noticias_resultados);
            notificaciones_noticias_resultados.setTypeface(Fuentes.coffee);
            // The switch is bound straight to the silenciar_ flag with no inversion: checked means
            // the flag is true, unchecked means false.
            notificaciones_noticias_resultados.setChecked(_Ajustes.silenciar_notificaciones_noticias_resultados);
            notificaciones_noticias_resultados.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Assigns the raw isChecked value, so the stored silenciar_ flag always
                        // equals what the switch shows after a toggle.
                        _Ajustes.silenciar_notificaciones_noticias_resultados = isChecked;

                        _Ajustes.GuardarAjustes(_AjustesActivity.this);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            });


            final Switch notificaciones_social_usuarios =  (Switch) findViewById(R.id.notificaciones_social_usuarios);
            notificaciones_social_usuarios.setTypeface(Fuentes.coffee);
            notificaciones_social_usuarios.setChecked(_Ajustes.silenciar_notificaciones_social_usuarios);
            notificaciones_social_usuarios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        _Ajustes.silenciar_notificaciones_social_usuarios = isChecked;

                        _Ajustes.GuardarAjustes(_AjustesActivity.this);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            });



            final Switch notificaciones_batallas_usuarios =  (Switch) findViewById(R.id.notificaciones_batallas_usuarios);
            notificaciones_batallas_usuarios.setTypeface(Fuentes.coffee);
            notificaciones_batallas_usuarios.setChecked(_Ajustes.silenciar_notificaciones_batallas_usuarios);
            notificaciones_batallas_usuarios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        _Ajustes.silenciar_notificaciones_batallas_usuarios = isChecked;

                        _Ajustes.GuardarAjustes(_AjustesActivity.this);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Third group holds a single switch and its explanation text, again in its own try block.
        try
        {
            ((TextView)findViewById(R.id.explicacion_4)).setTypeface(Fuentes.nba_font);

            final Switch preguntar_antes_de_cerrar_app =  (Switch) findViewById(R.id.preguntar_antes_de_cerrar_app);
            preguntar_antes_de_cerrar_app.setTypeface(Fuentes.coffee);
            // Read before the listener is attached, as in the other groups, so opening the screen
            // does not save.
            preguntar_antes_de_cerrar_app.setChecked(_Ajustes.preguntar_antes_de_cerrar_app);
            preguntar_antes_de_cerrar_app.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // Stored in _Ajustes.preguntar_antes_de_cerrar_app and saved right away,
                        // like every other toggle on this screen.
                        _Ajustes.preguntar_antes_de_cerrar_app = isChecked;

                        _Ajustes.GuardarAjustes(_AjustesActivity.this);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
