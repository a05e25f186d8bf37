/*
 * Runs the startup sequence and routes to the next screen. onCreate first initializes ads, premium
 * state, the logged-in user, colors, settings, fonts, Bases, recordings and user resources on the
 * main thread, then turns the notification extras into static Notificaciones flags. A background
 * thread loads server resources if needed, checks the version and fetches user info, then back on
 * the UI thread opens maintenance, main, wrong-version or no-connection screens and finishes this
 * one.
 */
package com.talrorel.practicatufreestyle.gui._cargando;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Colores;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle._propietateak._Ajustes;
import com.talrorel.practicatufreestyle.bussinesLogic.Bases;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_Grabaciones;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosServidor;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosUsuario;
import com.talrorel.practicatufreestyle.dataAccess.version.DataAccess_ComprobarVersion;
import com.talrorel.practicatufreestyle.gui.MainActivity;
import com.talrorel.practicatufreestyle.notificaciones.Notificaciones;

public class MainComprobandoVersion_Activity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_comprobando_version);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        Premium.cantidad = 300;
        Premium.hasieratuAnuntziuak(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainComprobandoVersion_Activity.this);

        // Runs before the background thread so that Usuario_General.logeado is already set when
        // the thread decides whether to call InformacionUsuario.
        Usuario_General.ComprobarUsuarioLogeado(getApplicationContext());
        Premium.Cargar_Fichero(getApplicationContext());

        Colores.InicializarColores(MainComprobandoVersion_Activity.this);

        // Settings are checked before anything else can read _Ajustes, which includes the settings
        // screen reached later.
        _Ajustes.ComprobarAjustes(MainComprobandoVersion_Activity.this);

        new Fuentes(MainComprobandoVersion_Activity.this);

        Bases.Inicializar();

        DataAccess_Grabaciones.CargarGrabaciones(MainComprobandoVersion_Activity.this);

        new DataAccess_RecursosUsuario(MainComprobandoVersion_Activity.this);

        try
        {
            System.out.println("Notificaciones_Comprobando****");

            Notificaciones.RevisarNotificaciones();

            // Each extra arrives as a string; a missing extra gives null, parseInt throws, the
            // empty catch swallows it and the value stays 0. For example, tipo1 = "201" gives 201,
            // while no tipo1 gives 0.
            int tipo1 = 0;
            Intent intent = getIntent();
            try
            { tipo1 = Integer.parseInt(intent.getStringExtra("tipo1")); }
            catch (Exception e) { }

            int tipo2 = 0;
            try
            { tipo2 = Integer.parseInt(intent.getStringExtra("tipo2")); }
            catch (Exception e) { }

            int tipo3 = 0;
            try
            { tipo3 = Integer.parseInt(intent.getStringExtra("tipo3")); }
            catch (Exception e) { }

            int tipo4 = 0;
            try
            { tipo4 = Integer.parseInt(intent.getStringExtra("tipo4")); }
            catch (Exception e) { }

            int tipo5 = 0;
            try
            { tipo5 = Integer.parseInt(intent.getStringExtra("tipo5")); }
            catch (Exception e) { }

            System.out.println("tipo1: " + tipo1);

            // tipo1 selects which Notificaciones flag to raise: 100 social requests received, 200
            // battles, 201 battle requests received, 300 tournament. Any other value, including
            // the default 0, raises none.
            if(tipo1 == 100)
            {
                try
                {
                    Notificaciones.abrir_social_solicitudes_recibidas = true;
                }
                catch (Exception e) { e.printStackTrace(); }
            }


            try
            {
                if(tipo1 == 200)
                {
                    Notificaciones.abrir_batallas = true;
                }

                if(tipo1 == 201)
                {
                    Notificaciones.abrir_batallas_solicitudes_recibidas = true;
                }
            }
            catch (Exception e) { e.printStackTrace(); }


            if(tipo1 == 300)
            {
                try
                {
                    Notificaciones.abrir_torneo = true;
                }
                catch (Exception e) { e.printStackTrace(); }

            }
        }
        catch (Exception e)
        { e.printStackTrace(); }

        // The version check and resource loading run off the UI thread. They run one after another
        // inside this thread, so all three DataAccess_ComprobarVersion flags are set before the UI
        // runnable reads them.
        Thread thread = new Thread(new Runnable() {
            public void run() {

                // Server resources load only when palabras is empty, so relaunching this screen in
                // a process that already holds them skips the reload.
                if(DataAccess_RecursosServidor.palabras.isEmpty())
                    new DataAccess_RecursosServidor();

                DataAccess_ComprobarVersion.ComprobarVersion();

                // User info is fetched only for a logged-in user, as determined by
                // ComprobarUsuarioLogeado in onCreate.
                if(Usuario_General.logeado)
                    Usuario_General.InformacionUsuario();

                // Starting activities and finishing must happen on the UI thread, so routing is
                // posted back with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checks run in priority order: maintenance, then accepted version, then
                        // Conexion_Internet. For example, Mantenimiento false, Version_Aceptada
                        // false and Conexion_Internet true opens VersionIncorrecta_Activity; all
                        // three false opens ErrorConexionInternet_Activity.
                        if(DataAccess_ComprobarVersion.Mantenimiento)
                        {
                            startActivity(new Intent(MainComprobandoVersion_Activity.this, Carga_Mantenimiento_Activity.class) );

                            finish();
                        }
                        else
                        if(DataAccess_ComprobarVersion.Version_Aceptada)
                        {
                            startActivity(new Intent(MainComprobandoVersion_Activity.this, MainActivity.class) );
                        }
                            else
                            if(DataAccess_ComprobarVersion.Conexion_Internet)
                            {
                                startActivity(new Intent(MainComprobandoVersion_Activity.this, VersionIncorrecta_Activity.class));

                                finish();
                            }
                            else
                            {
                                startActivity(new Intent(MainComprobandoVersion_Activity.this, ErrorConexionInternet_Activity.class));

                                finish();
                            }

                        // Reached after every branch, so this screen always closes; in the
                        // accepted-version branch it is the only finish call.
                        finish();
                    }
                });
            }
        });
        thread.start();
    }
}
