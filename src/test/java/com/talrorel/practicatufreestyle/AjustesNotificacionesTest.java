/*
 * Robolectric tests for the settings screen, the push topics and the notification path. The
 * settings tests flip each switch in _AjustesActivity and read back the _Ajustes statics. They
 * then simulate a new process by resetting those statics and starting the launcher, which must
 * restore them. Topic subscriptions are read from the operation queue that FirebaseMessaging keeps
 * in shared preferences. The notification tests pass a data message straight to
 * MyFirebaseMessagingService, take the intent wrapped by the posted notification, start it through
 * the launcher, and list the screens MainActivity opens. The @Before method resets the shared
 * static state these tests change.
 */
package com.talrorel.practicatufreestyle;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle._propietateak._Ajustes;
import com.talrorel.practicatufreestyle.gui.MainActivity;
import com.talrorel.practicatufreestyle.gui._AjustesActivity;
import com.talrorel.practicatufreestyle.gui._cargando.MainComprobandoVersion_Activity;
import com.talrorel.practicatufreestyle.gui.batallas.BatallasPropuestas_Activity;
import com.talrorel.practicatufreestyle.gui.batallas.Batallas_Activity;
import com.talrorel.practicatufreestyle.gui.batallas.Social_Activity;
import com.talrorel.practicatufreestyle.gui.torneos.Torneos_Activity;
import com.talrorel.practicatufreestyle.notificaciones.MyFirebaseMessagingService;
import com.talrorel.practicatufreestyle.notificaciones.Notificaciones;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the switches, ajustes.txt, the push topics; and the notification path. */
@RunWith(RobolectricTestRunner.class)
public class AjustesNotificacionesTest {

    /**
     * Order matters: index i is used for the expected defaults and for the check after reload; the
     * first four start on and the last four off.
     */
    private static final int[] SWITCHES = {R.id.priorizar_camara, R.id.tiempo_infinito, R.id.priorizar_recursos_jgr14,
            R.id.priorizar_recursos_propios, R.id.notificaciones_noticias_resultados, R.id.notificaciones_social_usuarios,
            R.id.notificaciones_batallas_usuarios, R.id.preguntar_antes_de_cerrar_app};

    private Context contexto;

    /**
     * Statics outlive a single test in the same process, so every value these tests change is
     * reset here.
     */
    @Before
    public void antes() throws Exception {
        Pruebas.servidorSinAnuncios();
        contexto = RuntimeEnvironment.getApplication();
        Pruebas.sinUsuario();
        valoresPorDefecto();
        Pruebas.sinNotificacionPendiente();
        // Notification tests set these flags, so they are cleared for each later test's assertTrue
        // to depend on its own notification.
        Social_Activity.abrir_solicitudes_recibidas = false;
        BatallasPropuestas_Activity.privadas = false;
    }

    /** What a new process holds before ajustes.txt is read. */
    private static void valoresPorDefecto() {
        _Ajustes.priorizar_camara = true;
        _Ajustes.tiempo_infinito = true;
        _Ajustes.priorizar_recursos_jgr14 = true;
        _Ajustes.priorizar_recursos_propios = true;
        _Ajustes.silenciar_notificaciones_noticias_resultados = false;
        _Ajustes.silenciar_notificaciones_social_usuarios = false;
        _Ajustes.silenciar_notificaciones_batallas_usuarios = false;
        _Ajustes.silenciar_notificaciones_torneos_usuarios = false;
        _Ajustes.preguntar_antes_de_cerrar_app = false;
    }

    /** The last operation ("S" subscribe, "U" unsubscribe) FirebaseMessaging queued for a topic. */
    private String ultimaOperacion(String topic) {
        // The queue is one string, or empty if nothing has been queued.
        String cola = contexto.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
        String ultima = null;
        // Entries have the form op!topic and are separated by commas. Later entries overwrite
        // earlier ones, so "S!a,U!a" yields "U" for topic a. A topic with no entry yields null,
        // which never equals an expected value, so the wait goes on.
        for (String operacion : cola.split(",")) {
            // The leading '!' in the match keeps practica_tu_freestyle from matching the longer
            // _social_5, _batallas_5 and _torneos_5 topics.
            if (operacion.endsWith("!" + topic)) ultima = operacion.substring(0, operacion.indexOf('!'));
        }
        return ultima;
    }

    private void esperarTopics(String general, String social, String batallas, String torneos) {
        // All four topics are checked in one condition, so a partly applied change does not
        // satisfy the wait; the _5 suffix matches idUsuario 5 set by the tests.
        Pruebas.esperar(() -> general.equals(ultimaOperacion("practica_tu_freestyle"))
                && social.equals(ultimaOperacion("practica_tu_freestyle_social_5"))
                && batallas.equals(ultimaOperacion("practica_tu_freestyle_batallas_5"))
                && torneos.equals(ultimaOperacion("practica_tu_freestyle_torneos_5")));
    }

    @Test
    public void firebaseSeIniciaConElProveedorDelManifiesto() {
        // The manifest's FirebaseInitProvider, from the placeholder project values in resources
        assertEquals("practica-tu-freestyle-stub", FirebaseApp.getInstance().getOptions().getProjectId());
        assertNotNull(FirebaseMessaging.getInstance());
    }

    @Test
    public void cadaAjusteSeGuardaYSeRecuperaAlVolverAAbrir() {
        // A logged-in user 5, so the user topics are managed rather than all dropped.
        Usuario_General.idUsuario = 5;
        Usuario_General.logeado = true;
        _AjustesActivity ajustes = Robolectric.buildActivity(_AjustesActivity.class).setup().get();
        boolean[] antes = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            Switch s = ajustes.findViewById(SWITCHES[i]);
            antes[i] = s.isChecked();
            // performClick toggles the switch as a tap does, and the screen's listener stores the
            // new value.
            s.performClick();
            assertEquals(!antes[i], s.isChecked());
        }
        // Checks the defaults: the four priority and time switches on, the three notification
        // switches and the ask-before-close switch off.
        assertTrue(antes[0] && antes[1] && antes[2] && antes[3] && !antes[4] && !antes[5] && !antes[6] && !antes[7]);
        assertTrue(_Ajustes.silenciar_notificaciones_social_usuarios && _Ajustes.preguntar_antes_de_cerrar_app);
        // checked = silenced: the general and the user's social and battle topics are left, the
        // tournaments one (no switch) kept
        esperarTopics("U", "U", "U", "S");

        // A new process: the statics back to their defaults, the launcher reads ajustes.txt
        valoresPorDefecto();
        // Starting from the launcher runs the real start-up path, which must continue to
        // MainActivity and reload the settings.
        Intent destino = Pruebas.arrancarApp(new Intent(contexto, MainComprobandoVersion_Activity.class));
        assertEquals(MainActivity.class.getName(), destino.getComponent().getClassName());
        // A fresh screen builds its switches from the reloaded statics.
        ajustes = Robolectric.buildActivity(_AjustesActivity.class).setup().get();
        for (int i = 0; i < SWITCHES.length; i++) {
            // After reload every switch must show the flipped state; the message names the index
            // that failed.
            assertEquals("switch " + i, !antes[i], ((Switch) ajustes.findViewById(SWITCHES[i])).isChecked());
        }
        assertFalse(_Ajustes.priorizar_camara);
        assertTrue(_Ajustes.silenciar_notificaciones_batallas_usuarios);

        // Un-silencing the news subscribes the general topic again
        ((Switch) ajustes.findViewById(R.id.notificaciones_noticias_resultados)).performClick();
        // Only the general topic is waited on; the others are not affected by this switch.
        Pruebas.esperar(() -> "S".equals(ultimaOperacion("practica_tu_freestyle")));
    }

    @Test
    public void sinSesionLosTopicsDelUsuarioSeDejan() {
        Usuario_General.idUsuario = 5;
        Usuario_General.logeado = false;
        _Ajustes.ComprobarAjustes(contexto);
        esperarTopics("S", "U", "U", "U");
    }

    // ---------------------------------------------------------------- notifications

    /** Delivers a data message to the service and returns the intent its notification opens. */
    private Intent notificar(String tipo1) {
        // Any fixed id works; 77 is used by every single-notification test.
        return notificar(tipo1, 77);
    }

    private Intent notificar(String tipo1, int id) {
        // id_notificacion is the id under which the notification is looked up below, so messages
        // with different ids keep separate notifications.
        RemoteMessage.Builder mensaje = new RemoteMessage.Builder("000000000000@gcm.googleapis.com")
                .addData("title", "Practica tu Freestyle").addData("body", "Tienes novedades~Entra a verlas")
                .addData("id_notificacion", "" + id);
        // A null type leaves the key out, covering messages with no target screen.
        if (tipo1 != null) mensaje.addData("tipo1", tipo1);
        // onMessageReceived is called directly on a service that Robolectric creates; no real
        // delivery takes place.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(mensaje.build());

        NotificationManager nm = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificacion = shadowOf(nm).getNotification(id);
        assertNotNull(notificacion);
        assertEquals("Practica tu Freestyle", shadowOf(notificacion).getContentTitle().toString());
        // The wrapped intent must target the launcher, so a tap goes through the same start-up
        // checks as a normal launch.
        Intent intent = shadowOf(notificacion.contentIntent).getSavedIntent();
        assertEquals(MainComprobandoVersion_Activity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the notification's intent as a tap does and returns the screens MainActivity opens. */
    private Activity abrirNotificacion(Intent intent) {
        Intent destino = Pruebas.arrancarApp(intent);
        assertEquals(MainActivity.class.getName(), destino.getComponent().getClassName());
        return Pruebas.abrir(destino);
    }

    /** The app's screens started so far and not yet looked at, in the order they were started. */
    private static List<String> pantallasAbiertas(Activity activity) {
        List<String> pantallas = new ArrayList<>();
        // Intents come back newest first, so each one is inserted at the front to give start
        // order; intents without a component are skipped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) pantallas.add(0, i.getComponent().getClassName());
        }
        return pantallas;
    }

    @Test
    public void notificacion100AbreLasSolicitudesRecibidas() {
        Activity main = abrirNotificacion(notificar("100"));
        assertEquals(Collections.singletonList(Social_Activity.class.getName()), pantallasAbiertas(main));
        assertTrue(Social_Activity.abrir_solicitudes_recibidas);
        // The Social_Activity flag is set and the pending flag in Notificaciones is left cleared
        // after use.
        assertFalse(Notificaciones.abrir_social_solicitudes_recibidas);
    }

    @Test
    public void notificacion200AbreLasBatallas() {
        Activity main = abrirNotificacion(notificar("200"));
        assertEquals(Collections.singletonList(Batallas_Activity.class.getName()), pantallasAbiertas(main));
    }

    @Test
    public void notificacion201AbreLasBatallasPrivadasPropuestas() {
        Activity main = abrirNotificacion(notificar("201"));
        // the private proposals on top of the battles
        assertEquals(Arrays.asList(Batallas_Activity.class.getName(), BatallasPropuestas_Activity.class.getName()),
                pantallasAbiertas(main));
        assertTrue(BatallasPropuestas_Activity.privadas);
    }

    @Test
    public void notificacion300AbreLosTorneos() {
        Activity main = abrirNotificacion(notificar("300"));
        assertEquals(Collections.singletonList(Torneos_Activity.class.getName()), pantallasAbiertas(main));
    }

    @Test
    public void dosNotificacionesEnEsperaAbrenCadaUnaSuPantalla() {
        // Both notifications are posted before either is opened, and they are opened in reverse
        // order; each must still open its own screen, so the second message must not replace the
        // first one's target.
        Intent solicitudes = notificar("100", 1);
        Intent torneos = notificar("300", 2);
        assertEquals(Collections.singletonList(Torneos_Activity.class.getName()), pantallasAbiertas(abrirNotificacion(torneos)));
        assertEquals(Collections.singletonList(Social_Activity.class.getName()), pantallasAbiertas(abrirNotificacion(solicitudes)));
    }

    @Test
    public void notificacionSinTipoAbreSoloLaApp() {
        Activity main = abrirNotificacion(notificar(null));
        // Without tipo1 only MainActivity opens and it starts nothing further.
        assertEquals(Collections.emptyList(), pantallasAbiertas(main));
    }
}
