/*
 * Shows a no-connection screen, locked to portrait, whose button handler restarts the version
 * check by relaunching MainComprobandoVersion_Activity and closing this screen.
 */
package com.talrorel.practicatufreestyle.gui._cargando;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;

public class ErrorConexionInternet_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_version_sin_internet_);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The View parameter gives this method the signature of a layout click handler. It finishes
     * after starting the check so that going back does not return to this error screen.
     */
    public void intentarlo(View v){
        Intent intent = new Intent(this, MainComprobandoVersion_Activity.class);
        startActivity( intent );
        finish();
    }
}
