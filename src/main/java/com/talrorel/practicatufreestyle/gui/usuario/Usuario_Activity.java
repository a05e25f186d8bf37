/*
 * The static modo, set before the screen is started, picks the form: 2 gives sign-up and any other
 * value gives log-in. The value is copied once in onCreate, and every later branch uses that copy.
 * A press checks the fields, runs the account call on a new thread, then handles the returned code
 * back on the UI thread.
 */
package com.talrorel.practicatufreestyle.gui.usuario;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.gui.MainActivity;

/**
 * Log-in (modo 1) or sign-up (modo 2) form: nick and password, answered by the server. On success
 * the home page is rebuilt as logged in; otherwise the user is told why and nothing is saved.
 */
public class Usuario_Activity extends AppCompatActivity {

    /**
     * Only 2 selects sign-up; every other value, including the default, behaves as log-in.
     */
    public static int modo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Captured by the listeners, so the form keeps the mode it opened with even if modo
        // changes while it is open.
        final int modo_actual = modo;
        TextView titulo = (TextView) findViewById(R.id.titulo);
        final EditText nick = (EditText) findViewById(R.id.nick);
        final EditText clave = (EditText) findViewById(R.id.clave);
        final Button aceptar = (Button) findViewById(R.id.aceptar);

        titulo.setTypeface(Fuentes.hardcore_poster);
        aceptar.setTypeface(Fuentes.coffee);
        if (modo_actual == 2) {
            titulo.setText(R.string.cuenta_registrarse);
            aceptar.setText(R.string.cuenta_crear_cuenta);
        } else {
            titulo.setText(R.string.cuenta_iniciar_sesion);
            aceptar.setText(R.string.cuenta_entrar);
        }

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The nick is trimmed but the password is not: a nick of only spaces counts as
                // empty, while spaces in a password are sent as typed.
                final String texto_nick = nick.getText().toString().trim();
                final String texto_clave = clave.getText().toString();
                if (texto_nick.isEmpty() || texto_clave.isEmpty()) {
                    Toast.makeText(Usuario_Activity.this, getString(R.string.cuenta_rellena_los_campos), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled until the reply, so repeated taps cannot send several requests; every
                // branch below enables it again.
                aceptar.setEnabled(false);
                new Thread(new Runnable() {
                    public void run() {
                        // The application context is passed, and it stays valid even if this
                        // screen closes while the request runs.
                        final int respuesta = modo_actual == 2
                                ? Usuario_General.Registrar(getApplicationContext(), texto_nick, texto_clave)
                                : Usuario_General.IniciarSesion(getApplicationContext(), texto_nick, texto_clave);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aceptar.setEnabled(true);
                                // CORRECTO and RECHAZADO are the two codes handled by name; any
                                // other code is reported as no connection.
                                if (respuesta == Usuario_General.CORRECTO) {
                                    Toast.makeText(Usuario_Activity.this, getString(R.string.cuenta_bienvenido) + " " + Usuario_General.nick, Toast.LENGTH_SHORT).show();
                                    // The old home page was built logged out: the task is cleared
                                    // and a new one is built for the logged-in user.
                                    Intent intent = new Intent(Usuario_Activity.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    // With the task cleared this form goes too; finish() ends it
                                    // explicitly.
                                    finish();
                                } else if (respuesta == Usuario_General.RECHAZADO) {
                                    // The same RECHAZADO code means the nick is taken when signing
                                    // up and wrong credentials when logging in.
                                    Toast.makeText(Usuario_Activity.this, getString(modo_actual == 2 ? R.string.cuenta_nick_en_uso : R.string.cuenta_datos_incorrectos), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(Usuario_Activity.this, getString(R.string.cuenta_sin_conexion), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
