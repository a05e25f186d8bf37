package com.talrorel.practicatufreestyle.gui._cargando;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Colores;

/**
 * Shown when the version file was read and this version is not among the accepted ones: the user
 * has to update the app.
 */
public class VersionIncorrecta_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_incorrecta);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Colores.EstablecerTema(VersionIncorrecta_Activity.this);
    }
}
