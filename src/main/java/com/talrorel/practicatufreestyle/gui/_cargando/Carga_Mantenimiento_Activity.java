/*
 * Shows a static maintenance screen, locked to portrait, that the version check opens when the
 * server reports maintenance; it applies the theme and offers no way onward.
 */
package com.talrorel.practicatufreestyle.gui._cargando;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Colores;

public class Carga_Mantenimiento_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__carga_mantenimiento);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Passes this activity to Colores.EstablecerTema after the layout is set, so the views it
        // may touch already exist.
        Colores.EstablecerTema(Carga_Mantenimiento_Activity.this);
    }
}
