/*
 * Robolectric tests for account handling: sign-up and log-in through Usuario_Activity, their error
 * toasts, the session saved in usuario.json and restored at start, the privacy-policy screen,
 * Firebase topic subscriptions and log-out. antes() points the app at the stub, clears any session
 * and the policy flag, marks the version check as online and out of maintenance, and turns off
 * AdMob, so each test starts with no user. Tests check three things: the static fields of
 * Usuario_General, the stub's user records and whether the session file exists.
 */
package com.talrorel.practicatufreestyle;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle._propietateak._Ajustes;
import com.talrorel.practicatufreestyle.dataAccess.version.DataAccess_ComprobarVersion;
import com.talrorel.practicatufreestyle.gui.MainActivity;
import com.talrorel.practicatufreestyle.gui._cargando.RevisarPoliticasPrivacidad_Activity;
import com.talrorel.practicatufreestyle.gui.usuario.Usuario_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.StubUsuarios;
import stub.StubVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign up, log in, the saved login, the privacy policy and log out, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class CuentaTest {

    @Before
    public void antes() {
        // Before each test, Pruebas.servidor() is called, then Pruebas.sinUsuario() clears any
        // signed-in session.
        Pruebas.servidor();
        Pruebas.sinUsuario();
        Usuario_General.politicas_aceptadas = false;
        // Set to online and out of maintenance, so the start-up checks do not take those branches.
        DataAccess_ComprobarVersion.Conexion_Internet = true;
        DataAccess_ComprobarVersion.Mantenimiento = false;
        Premium.AdMob_desactivado = true;
    }

    private static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    private static File fichero() {
        // Whether this file exists is how the tests tell that a log-in was saved.
        return new File(contexto().getFilesDir(), "usuario.json");
    }

    /** The home page with its pager built, so the account buttons exist. */
    private static MainActivity inicio() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account layouts are inside the home pager, which is built after setup, so their
        // presence shows the buttons exist.
        Pruebas.esperar(() -> main.findViewById(R.id.layout_sin_log) != null);
        return main;
    }

    private static Usuario_Activity formulario(int modo) {
        // modo is static and is read by the form when it is created: the tests use 1 to log in and
        // 2 to sign up.
        Usuario_Activity.modo = modo;
        return Robolectric.buildActivity(Usuario_Activity.class).setup().get();
    }

    /** Fills the form of a Usuario_Activity and sends it; returns the next screen, or null. */
    private static Intent enviar(Usuario_Activity form, String nick, String clave) {
        ((EditText) form.findViewById(R.id.nick)).setText(nick);
        ((EditText) form.findViewById(R.id.clave)).setText(clave);
        // Resetting first makes the wait below end only on the toast of this submission.
        ShadowToast.reset();
        form.findViewById(R.id.aceptar).performClick();
        Pruebas.esperar(() -> ShadowToast.getLatestToast() != null);
        // Returns null when the form does not move on, which the error tests assert.
        return Pruebas.siguientePantalla(form);
    }

    @Test
    public void registrarseYLuegoEntrarConElMismoNick() {
        MainActivity main = inicio();
        // With no session, the signed-in layout is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layout_logeado).getVisibility());
        main.findViewById(R.id.sing_up).performClick();
        Intent intent = Pruebas.siguientePantalla(main);
        assertEquals(Usuario_Activity.class.getName(), intent.getComponent().getClassName());
        // The sign-up button sets the form to mode 2 before starting it.
        assertEquals(2, Usuario_Activity.modo);

        Intent despues = enviar(Pruebas.abrir(intent), "Chojin", "rimas");
        assertEquals(MainActivity.class.getName(), despues.getComponent().getClassName());
        assertTrue(Usuario_General.logeado);
        // Looks up the stub record by the id the app stored, so nick and password are checked as
        // the server received them.
        StubUsuarios.UsuarioStub creado = StubUsuarios.usuario(Usuario_General.idUsuario);
        assertEquals("Chojin", creado.nick);
        assertEquals("rimas", creado.clave);
        assertTrue(fichero().exists());

        // Logging out and rebuilding the home page checks that logging in with the same nick and
        // password restores the same id.
        Usuario_General.LogOut(main);
        main = inicio();
        main.findViewById(R.id.log_in).performClick();
        intent = Pruebas.siguientePantalla(main);
        assertEquals(1, Usuario_Activity.modo);
        despues = enviar(Pruebas.abrir(intent), "Chojin", "rimas");
        assertEquals(MainActivity.class.getName(), despues.getComponent().getClassName());
        assertEquals(creado.id, Usuario_General.idUsuario);
        assertEquals("Chojin", Usuario_General.nick);
    }

    @Test
    public void claveErroneaNickOcupadoYCamposVaciosNoGuardanNada() {
        // One existing user is created before the failed attempts; the count at the end shows that
        // none of them added another.
        StubUsuarios.crear("Chojin", "rimas");

        assertNull(enviar(formulario(1), "Chojin", "otra"));
        assertEquals("Nick o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(enviar(formulario(1), "Nadie", "rimas"));
        assertEquals("Nick o contraseña incorrectos", ShadowToast.getTextOfLatestToast());

        // Signing up as "chojin" is refused as taken, so the nick check ignores case.
        assertNull(enviar(formulario(2), "chojin", "x"));
        assertEquals("Ese nick ya está en uso", ShadowToast.getTextOfLatestToast());

        // An empty password is refused before any user is created.
        assertNull(enviar(formulario(2), "Nuevo", ""));
        assertEquals("Escribe tu nick y tu contraseña", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubUsuarios.usuarios.size());

        assertFalse(Usuario_General.logeado);
        assertFalse(fichero().exists());
    }

    @Test
    public void servidorInalcanzableAlEntrar() {
        StubUsuarios.crear("Chojin", "rimas");
        // An unresolvable host makes log-in fail with the connection toast, and no session or file
        // is left.
        Datos.url_server = "https://nadie.invalid/";
        assertNull(enviar(formulario(1), "Chojin", "rimas"));
        assertEquals("No se ha podido conectar con el servidor", ShadowToast.getTextOfLatestToast());
        assertFalse(Usuario_General.logeado);
        assertFalse(fichero().exists());
    }

    @Test
    public void elSiguienteArranqueRecuperaLaSesionYLaRefrescaDelServidor() {
        StubUsuarios.UsuarioStub u = StubUsuarios.crear("Chojin", "rimas");
        // A successful log-in returns CORRECTO and writes the session file that the restart below
        // reads.
        assertEquals(Usuario_General.CORRECTO, Usuario_General.IniciarSesion(contexto(), "Chojin", "rimas"));
        assertFalse(Usuario_General.politicas_aceptadas);
        // The process ends; meanwhile the policy is accepted on the server.
        Pruebas.sinUsuario();
        u.politicas_aceptadas = true;

        // The launcher restores the user from the file and refreshes it, picking up the acceptance
        // made on the server.
        Intent destino = Pruebas.arrancarApp(new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), destino.getComponent().getClassName());
        assertTrue(Usuario_General.logeado);
        assertEquals(u.id, Usuario_General.idUsuario);
        assertEquals("Chojin", Usuario_General.nick);
        assertTrue(Usuario_General.politicas_aceptadas);

        // Restored with no network; a failing refresh keeps the saved user and the launcher routes.
        Usuario_General.logeado = false;
        StubVersion.url_server = "https://nadie.invalid/";
        destino = Pruebas.arrancarApp(new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), destino.getComponent().getClassName());
        assertTrue(Usuario_General.logeado);
        assertEquals(u.id, Usuario_General.idUsuario);
        assertTrue(Usuario_General.politicas_aceptadas);
    }

    @Test
    public void lasPoliticasSeMuestranHastaAceptarlas() {
        StubUsuarios.UsuarioStub u = StubUsuarios.crear("Chojin", "rimas");
        Usuario_General.IniciarSesion(contexto(), "Chojin", "rimas");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The policy is not yet accepted, so the home page finishes and sends the user to the
        // policy screen.
        assertTrue(main.isFinishing());
        Intent intent = Pruebas.siguientePantalla(main);
        assertEquals(RevisarPoliticasPrivacidad_Activity.class.getName(), intent.getComponent().getClassName());

        RevisarPoliticasPrivacidad_Activity politicas = Pruebas.abrir(intent);
        politicas.findViewById(R.id.aceptar).performClick();
        assertEquals(MainActivity.class.getName(), Pruebas.siguiente(politicas).getComponent().getClassName());
        assertTrue(politicas.isFinishing());
        // Accepting updates both the stub record and the in-memory flag, then returns to the home
        // page.
        assertTrue(u.politicas_aceptadas);
        assertTrue(Usuario_General.politicas_aceptadas);

        // Saved: the next start restores the acceptance and the home page stays.
        Usuario_General.politicas_aceptadas = false;
        // Restoring from the saved file brings back the acceptance, so the home page no longer
        // redirects.
        Usuario_General.ComprobarUsuarioLogeado(contexto());
        assertTrue(Usuario_General.politicas_aceptadas);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void rechazarLasPoliticasCierraLaSesion() {
        StubUsuarios.UsuarioStub u = StubUsuarios.crear("Chojin", "rimas");
        Usuario_General.IniciarSesion(contexto(), "Chojin", "rimas");
        RevisarPoliticasPrivacidad_Activity politicas = Robolectric.buildActivity(RevisarPoliticasPrivacidad_Activity.class).setup().get();
        politicas.findViewById(R.id.rechazar).performClick();
        // Rejecting logs out and returns home; the server flag stays false and the file is
        // deleted.
        assertEquals(MainActivity.class.getName(), Pruebas.siguientePantalla(politicas).getComponent().getClassName());
        assertFalse(Usuario_General.logeado);
        assertFalse(u.politicas_aceptadas);
        assertFalse(fichero().exists());
    }

    /** The last operation ("S" subscribe, "U" unsubscribe) FirebaseMessaging queued for a topic. */
    private static String topic(String topic) {
        String ultima = null;
        // The queue is a comma-separated list of "op!topic" entries; the last entry for the topic
        // wins, so "S!t,U!t" gives "U", and a topic not in the queue gives null.
        for (String operacion : contexto().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").split(",")) {
            if (operacion.endsWith("!" + topic)) ultima = operacion.substring(0, operacion.indexOf('!'));
        }
        return ultima;
    }

    private static void esperarTopicsDelUsuario(int id, String operacion) {
        // All three of the user's topics must show the expected operation.
        Pruebas.esperar(() -> operacion.equals(topic("practica_tu_freestyle_social_" + id))
                && operacion.equals(topic("practica_tu_freestyle_batallas_" + id))
                && operacion.equals(topic("practica_tu_freestyle_torneos_" + id)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void entrarSuscribeLosTopicsDelUsuarioYCerrarSesionLosDeja() throws Exception {
        // FirebaseInitProvider, as the system would create it when the process starts.
        FirebaseApp.clearInstancesForTest();
        // Creates every content provider the package declares, including FirebaseInitProvider, so
        // FirebaseApp exists as it would after a normal process start.
        for (ProviderInfo p : contexto().getPackageManager().getPackageInfo(contexto().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(p.name)).create(p);
        }
        // Notifications are not muted for any of the three categories, and log-in then queues a
        // subscription for each of them.
        _Ajustes.silenciar_notificaciones_social_usuarios = false;
        _Ajustes.silenciar_notificaciones_batallas_usuarios = false;
        _Ajustes.silenciar_notificaciones_torneos_usuarios = false;
        int id = StubUsuarios.crear("Chojin", "rimas").id;
        Usuario_General.IniciarSesion(contexto(), "Chojin", "rimas");
        esperarTopicsDelUsuario(id, "S");

        // LogOut takes an Activity, so a plain created one is enough here.
        Usuario_General.LogOut(Robolectric.buildActivity(Activity.class).create().get());
        esperarTopicsDelUsuario(id, "U");
    }

    @Test
    public void cerrarSesionVuelveAlInicioSinSesion() {
        // The policy is accepted beforehand so that the home page does not redirect to the policy
        // screen.
        StubUsuarios.crear("Chojin", "rimas").politicas_aceptadas = true;
        Usuario_General.IniciarSesion(contexto(), "Chojin", "rimas");
        MainActivity main = inicio();
        assertEquals(View.GONE, main.findViewById(R.id.layout_sin_log).getVisibility());

        main.findViewById(R.id.cerrar_sesion).performClick();
        // Logging out finishes the home page and starts a new one, with the id reset to 0 and the
        // file removed.
        assertTrue(main.isFinishing());
        Intent intent = Pruebas.siguientePantalla(main);
        assertFalse(Usuario_General.logeado);
        assertEquals(0, Usuario_General.idUsuario);
        assertFalse(fichero().exists());

        Activity nueva = Pruebas.abrir(intent);
        // The new home page shows the signed-out layout once its pager is built.
        Pruebas.esperar(() -> nueva.findViewById(R.id.layout_sin_log) != null);
        assertEquals(View.VISIBLE, nueva.findViewById(R.id.layout_sin_log).getVisibility());
        assertEquals(View.GONE, nueva.findViewById(R.id.layout_logeado).getVisibility());
        // With the file gone, checking the saved login finds no user.
        Usuario_General.ComprobarUsuarioLogeado(contexto());
        assertFalse(Usuario_General.logeado);
    }
}
