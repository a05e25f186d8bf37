package com.talrorel.practicatufreestyle;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle._propietateak._Ajustes;
import com.talrorel.practicatufreestyle.bussinesLogic.Bases;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Grabaciones;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._GeneralFunciones;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_Grabaciones;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosServidor;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosUsuario;
import com.talrorel.practicatufreestyle.gui.MainActivity;
import com.talrorel.practicatufreestyle.gui._cargando.MainComprobandoVersion_Activity;
import com.talrorel.practicatufreestyle.notificaciones.Notificaciones;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stub.ServidorStub;
import stub.StubUsuarios;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every test needs: the stub server, waiting for worker threads, and the launcher; and the setups tests share. */
public class Pruebas {

    /**
     * Starts the stub server (once) and puts it back at its seed data. Also does what the system
     * does when the app's process starts and Robolectric does not: it creates the content
     * providers the manifest declares (FirebaseInitProvider initialises FirebaseApp).
     */
    @SuppressWarnings("unchecked")
    public static void servidor() {
        try {
            ServidorStub.arrancar();
            // a new process: the app's server is the one the code names until the version file says otherwise
            Datos.url_server = "https://servidor.example/";
            Context c = RuntimeEnvironment.getApplication();
            FirebaseApp.clearInstancesForTest();
            PackageInfo paquete = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo p : paquete.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(p.name)).create(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, with its clock moving as real time does, until the condition holds:
     * the app's worker threads post back to it with runOnUiThread.
     */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the next activity the given one starts, once it starts one. */
    public static Intent siguiente(Activity activity) {
        Intent[] siguiente = new Intent[1];
        esperar(() -> (siguiente[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return siguiente[0];
    }

    /** Starts the launcher as the system does and returns the screen it routes to. */
    public static Intent arrancarApp(Intent intent) {
        ActivityController<MainComprobandoVersion_Activity> c = Robolectric.buildActivity(MainComprobandoVersion_Activity.class, intent).setup();
        return siguiente(c.get());
    }

    /** Builds and shows the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abrir(Intent intent) {
        try {
            Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stub started (see servidor()), not bought and with its ads off. */
    public static void servidorSinAnuncios() {
        servidor();
        Premium.Comprado = false;
        Premium.AdMob_desactivado = true;
    }

    /** No user signed in, as a start with no saved login leaves Usuario_General. */
    public static void sinUsuario() {
        Usuario_General.idUsuario = 0;
        Usuario_General.logeado = false;
        Usuario_General.nick = "";
    }

    /** Becomes the stub's user, as the login leaves Usuario_General. */
    public static void entrarComo(StubUsuarios.UsuarioStub usuario) {
        Usuario_General.idUsuario = usuario.id;
        Usuario_General.nick = usuario.nick;
        Usuario_General.logeado = true;
    }

    /** No tapped notification waiting to open its screen. */
    public static void sinNotificacionPendiente() {
        Notificaciones.abrir_social_solicitudes_recibidas = false;
        Notificaciones.abrir_batallas = false;
        Notificaciones.abrir_batallas_solicitudes_recibidas = false;
        Notificaciones.abrir_torneo = false;
    }

    /** The statics a practice session reads and leaves, put back as a fresh start with no user has them. */
    public static void reiniciarSesiones() {
        Premium.AdMob_desactivado = true;
        Usuario_General.logeado = false;
        _Ajustes.tiempo_infinito = false;
        _Ajustes.priorizar_camara = false;
        _Ajustes.priorizar_recursos_jgr14 = true;
        _Ajustes.priorizar_recursos_propios = false;
        _General.tiempo_infinito = false;
        Bases.Inicializar();
        new DataAccess_RecursosServidor();
        DataAccess_RecursosUsuario.palabras.clear();
        DataAccess_Grabaciones.grabaciones.clear();
        Grabaciones.recorder = null;
        _GeneralFunciones.MenuPostDialogFragment_2 = null;
    }

    /** The home page, once its training buttons exist; every beat reads as 5-minute media (nothing is decoded). */
    public static MainActivity abrirInicio() {
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(300000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> main.findViewById(R.id.button_palabras) != null);
        return main;
    }

    /** Opens the session dialog from its home button and fills its time and stimulus interval (null: left as is). */
    public static DialogFragment dialogoSesion(MainActivity main, int boton, String tiempo, String cada) {
        main.findViewById(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = MainActivity.SeleccionarEntrenamiento_DialogFragment_2;
        if (tiempo != null) ((EditText) d.getView().findViewById(R.id.tiempo)).setText(tiempo);
        if (cada != null) ((EditText) d.getView().findViewById(R.id.estimulos_tiempo)).setText(cada);
        return d;
    }

    /** Moves the looper's clock paso ms ahead every 25 ms of real time (a session's timers run on it) until cond holds. */
    public static void avanzar(int paso, int segundos, BooleanSupplier cond) {
        long fin = System.currentTimeMillis() + segundos * 1000L;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(paso));
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the worker threads of a session a test left running, so they do not reach the next test. */
    public static void terminarSesion() throws InterruptedException {
        _General.salir = true;
        _General.pausa = false;
        _General.terminado = true;
        _General.cuenta_atras_previa = false;
        Thread.sleep(300);
    }

    /** Types the text in a search field and returns each list the filter passes it starts put on the page. */
    public static Set<ListAdapter> buscar(EditText campo, String texto, ListView lista) throws InterruptedException {
        ListAdapter antes = lista.getAdapter();
        campo.setText(texto);
        // each pass filters on its own thread, then posts its list; all start with the keystroke
        Set<ListAdapter> puestos = new HashSet<>();
        long fin = System.currentTimeMillis() + 20000;
        while (puestos.isEmpty() && System.currentTimeMillis() < fin) {
            Thread.sleep(20);
            tareasUnaAUna(lista, antes, puestos);
        }
        Thread.sleep(500); // by now any other pass has posted too
        tareasUnaAUna(lista, antes, puestos);
        return puestos;
    }

    /** Runs the main looper's tasks one at a time, noting each new list the page shows. */
    private static void tareasUnaAUna(ListView lista, ListAdapter antes, Set<ListAdapter> puestos) {
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (lista.getAdapter() != antes) puestos.add(lista.getAdapter());
        }
    }

    /** The next screen the activity started (null if none), past the permission request MainActivity makes. */
    public static Intent siguientePantalla(Activity a) {
        Intent intent;
        do {
            intent = shadowOf(a).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }
}
