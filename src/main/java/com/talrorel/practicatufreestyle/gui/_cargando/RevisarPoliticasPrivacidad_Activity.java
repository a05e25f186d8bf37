/*
 * Shows the privacy policy in portrait, with its fonts, and waits for one of two buttons.
 * Accepting calls Usuario_General.AceptarPoliticas on a new thread, then returns to the UI thread
 * to act on its result: on success it opens MainActivity and finishes, and on failure it shows the
 * no-connection message and stays. Refusing needs no network call, so it logs out and leaves at
 * once on the UI thread.
 */
package com.talrorel.practicatufreestyle.gui._cargando;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.gui.MainActivity;

/**
 * The privacy policy, shown by MainActivity (which finished itself) to a logged-in user who has not
 * accepted it. Accepting records it on the server and here and opens the home page; refusing logs
 * out and opens the home page logged out.
 */
public class RevisarPoliticasPrivacidad_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisar_politicas_privacidad);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((TextView) findViewById(R.id.titulo)).setTypeface(Fuentes.hardcore_poster);
        ((TextView) findViewById(R.id.politicas)).setTypeface(Fuentes.nba_font);

        final Button aceptar = (Button) findViewById(R.id.aceptar);
        final Button rechazar = (Button) findViewById(R.id.rechazar);
        aceptar.setTypeface(Fuentes.coffee);
        rechazar.setTypeface(Fuentes.coffee);

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while the request runs, so repeated taps do not start several requests;
                // it is enabled again in both outcomes.
                aceptar.setEnabled(false);
                new Thread(new Runnable() {
                    public void run() {
                        final boolean aceptadas = Usuario_General.AceptarPoliticas(getApplicationContext());
                        // The toast and the new activity must be started from the UI thread, not
                        // from the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aceptar.setEnabled(true);
                                if (aceptadas) {
                                    startActivity(new Intent(RevisarPoliticasPrivacidad_Activity.this, MainActivity.class));
                                    // Finishing removes this screen from the back stack, so Back
                                    // from the home page does not return to the policy.
                                    finish();
                                } else {
                                    Toast.makeText(RevisarPoliticasPrivacidad_Activity.this, getString(R.string.cuenta_sin_conexion), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        rechazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out comes first so the home page it opens already sees the user as
                // logged out.
                Usuario_General.LogOut(RevisarPoliticasPrivacidad_Activity.this);
                startActivity(new Intent(RevisarPoliticasPrivacidad_Activity.this, MainActivity.class));
                finish();
            }
        });
    }
}
