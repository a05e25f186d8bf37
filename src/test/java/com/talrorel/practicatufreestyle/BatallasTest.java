/*
 * Robolectric tests that drive battle proposals, acceptance, rejection, deletion, the five-battle
 * limit and round recording, both through the activities and through direct Batallas calls, and
 * check the results in the stub classes. Each test starts from antes(), which resets static state,
 * creates three users and makes ana and beto friends. Pruebas.entrarComo switches the signed-in
 * user before a screen is opened or a Batallas call is made, so the order of those calls decides
 * whose view is tested. The screen helpers poll static views and dialog fragments that the
 * activities publish, so they only return once the activity has loaded.
 */
package com.talrorel.practicatufreestyle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.bussinesLogic.Bases;
import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.bussinesLogic.Rutas;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Grabaciones;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Reproductor;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.domain.Recurso;
import com.talrorel.practicatufreestyle.domain.Usuario;
import com.talrorel.practicatufreestyle.gui.batallas.BatallasPropuestas_Activity;
import com.talrorel.practicatufreestyle.gui.batallas.Batallas_Activity;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.ReproducirGrabaciones_Activity;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.SesionPractica_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stub.StubBatallas;
import stub.StubSocial;
import stub.StubUsuarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Battles: Batallas_Activity, BatallasPropuestas_Activity and the round path against the stub. */
@RunWith(RobolectricTestRunner.class)
public class BatallasTest {

    /**
     * Recreated before each test; only ana and beto are made friends, so carla is the user outside
     * the friendship.
     */
    private StubUsuarios.UsuarioStub ana, beto, carla;

    @Before
    public void antes() {
        Pruebas.servidorSinAnuncios();
        // The static flag is reset to false before each test so a value left by another test does
        // not change how battles behave here.
        Batallas.habilitar_batalla_con_video = false;
        // The static dialog reference is cleared so that vista() waits for the dialog this test
        // opens, not one left by an earlier test.
        Batallas_Activity.NuevaBatalla_DialogFragment_2 = null;
        // The first test asserts that round 1 of a new battle gets a base id between 1 and 17.
        Bases.Inicializar();
        // Beats and takes play as 10-minute media (the test has no decoder).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Toast count and latest toast are static in the shadow; resetting them lets tests compare
        // counts from zero.
        ShadowToast.reset();
        ana = StubUsuarios.crear("ana", "clave");
        beto = StubUsuarios.crear("beto", "clave");
        carla = StubUsuarios.crear("carla", "clave");
        // In the first test, the first autocomplete suggestion is asserted to be beto, ana's only
        // friend.
        StubSocial.amistad(ana.id, beto.id);
    }

    @After
    public void despues() {
        // Premium.Comprado is static and one test sets it to true; resetting it keeps later tests
        // under the five-battle limit.
        Premium.Comprado = false;
    }

    /** Proposes, as the given user, a battle of n rounds (the first of 20 s) to the rival (null: public). */
    private static void proponer(StubUsuarios.UsuarioStub de, StubUsuarios.UsuarioStub a, int n) {
        Pruebas.entrarComo(de);
        // Only round 1 (rounds are 1-based) gets a time; the other rounds keep whatever Batalla(n)
        // gives them.
        Batallas.Batalla b = new Batallas.Batalla(n);
        b.ronda(1).tiempo = 20;
        // With no rival, an empty Usuario with no id leaves the battle open to anyone.
        b.usuario2 = a == null ? new Usuario() : new Usuario(a.id);
        // Fails the test at setup if the request is refused, rather than at a later, less clear
        // assertion.
        assertTrue(Batallas.SolicitarBatalla(b));
    }

    /**
     * Returns the first battle in the stub map's iteration order; the tests call it when the
     * battle they need is the only one, or the first one, stored.
     */
    private static StubBatallas.BatallaStub primera() {
        return StubBatallas.batallas.values().iterator().next();
    }

    private static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the battles screen and waits for its load (the slot counter leaves "-"). */
    private static ActivityController<Batallas_Activity> batallas;

    private static Batallas_Activity abrirBatallas() {
        // slots_disponibles is static; nulling it first makes the wait below see the new
        // activity's counter, not a stale one from an earlier screen.
        Batallas_Activity.slots_disponibles = null;
        // The controller is kept in a static field so that a test can later pause and resume the
        // same activity.
        batallas = Robolectric.buildActivity(Batallas_Activity.class).setup();
        // The counter shows "-" until the battles have loaded, so waiting for another value means
        // the list is ready.
        Pruebas.esperar(() -> Batallas_Activity.slots_disponibles != null && !"-".equals(slots()));
        return batallas.get();
    }

    private static String slots() {
        return Batallas_Activity.slots_disponibles.getText().toString();
    }

    private static void pulsarFila(ListView lista, int i) {
        // Builds the row view from the adapter and passes position i as both position and id, so
        // the list's item-click listener runs as on a real tap.
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
    }

    private static View vista(Supplier<? extends DialogFragment> dialogo) {
        // The supplier is read again on each poll because the activity assigns the static fragment
        // field later, and the view exists only after the fragment has been created.
        Pruebas.esperar(() -> dialogo.get() != null && dialogo.get().getView() != null);
        return dialogo.get().getView();
    }

    /** Taps the first battle and returns its rounds dialog. */
    private static View abrirBatalla() {
        pulsarFila(Batallas_Activity.listView, 0);
        return vista(() -> Batallas_Activity.DentroBatalla_DialogFragment_2);
    }

    private static BatallasPropuestas_Activity abrirSolicitudes(boolean privadas) {
        BatallasPropuestas_Activity.privadas = privadas;
        BatallasPropuestas_Activity bp = Robolectric.buildActivity(BatallasPropuestas_Activity.class).setup().get();
        // The adapter is set only after the proposals have loaded, so it marks when the list can
        // be tapped.
        Pruebas.esperar(() -> BatallasPropuestas_Activity.listView.getAdapter() != null);
        return bp;
    }

    private static String toast(int antes) {
        // Waits until the toast count is greater than the count taken before the action, so an
        // older toast is not returned.
        Pruebas.esperar(() -> ShadowToast.shownToastCount() > antes);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the looper's clock ahead of real time (a round lasts 20 s or more) until cond holds. */
    private static void esperarSesion(BooleanSupplier cond) throws Exception {
        // The 20 s limit is wall-clock time, while each pass moves the looper 500 ms ahead; a 20 s
        // round therefore passes in about 40 iterations, about 0.4 s of real sleep.
        long fin = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
    }

    /** Taps the record icon, records the take (file and a stimulus) and waits for the upload. */
    private static void grabar(Activity batallas, View dialogo, int icono, String toma, String estimulo) throws Exception {
        dialogo.findViewById(icono).performClick();
        // The record icon starts the practice session; the test takes that Intent instead of
        // letting the system launch it.
        Intent sesion = Pruebas.siguiente(batallas);
        assertEquals(SesionPractica_Activity.class.getName(), sesion.getComponent().getClassName());
        assertEquals(1, _General.modo_entrenamiento_batalla);
        // The permission is granted before the session is created so that recording is not blocked
        // on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SesionPractica_Activity s = Pruebas.abrir(sesion);
        // The recorder can't write in the test: the take is put where it records.
        Files.write(new File(Rutas.ConseguirRuta_GrabacionTemporal(s, true)).toPath(), toma.getBytes(StandardCharsets.UTF_8));
        // The stimulus goes into the current take, and the tests later find it in the stub's
        // recording and in the played-back recording.
        Grabaciones.AgregarRecurso(new Recurso(estimulo));
        // The session finishes only after the upload, so once it is finishing the stub holds the
        // take.
        esperarSesion(s::isFinishing);
    }

    @Test
    public void propuestaPrivadaAUnAmigoQueLaAceptaEligiendoQuienEmpieza() {
        Pruebas.entrarComo(ana);
        Batallas_Activity a = abrirBatallas();
        // The counter reads battles in use over the limit; a new user has none of 5.
        assertEquals("0/5", slots());
        Batallas_Activity.nueva_batalla.performClick();
        View d = vista(() -> Batallas_Activity.NuevaBatalla_DialogFragment_2);
        // Adds a second round, whose time field tiempo_ronda2 is set to 30 next.
        d.findViewById(R.id.sumar_ronda).performClick();
        ((EditText) d.findViewById(R.id.tiempo_ronda2)).setText("30");
        ((RadioButton) d.findViewById(R.id.radio_usuario_concreto)).performClick();
        AutoCompleteTextView amigo = d.findViewById(R.id.usuarios_AutoCompleteTextView);
        // Picks suggestion 0 directly through the listener; ana's only friend is beto, so that is
        // the rival stored below.
        amigo.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // the screen turned off and on again reloads the list, not the open draft
        batallas.pause().resume();
        Pruebas.esperar(() -> !"-".equals(slots()));
        d.findViewById(R.id.button_empezar).performClick();
        // Both the stub's store and the counter must change, so the request reached the server and
        // the screen refreshed.
        Pruebas.esperar(() -> StubBatallas.batallas.size() == 1 && "1/5".equals(slots()));
        StubBatallas.BatallaStub bt = primera();
        assertEquals(beto.id, bt.usuario2);
        assertEquals(2, bt.rondas.size());
        assertEquals(30, bt.rondas.get(1).tiempo);
        assertTrue(bt.rondas.get(0).idBase >= 1 && bt.rondas.get(0).idBase <= 17);
        pulsarFila(Batallas_Activity.listView, 0);
        // A battle the rival has not yet answered does not open; tapping it only shows a toast.
        assertEquals(texto(R.string.esperando_confirmacion_de_rival), ShadowToast.getTextOfLatestToast());

        Pruebas.entrarComo(beto);
        a = abrirBatallas();
        // beto's private-request button shows the label and the count of pending requests, here 1.
        assertEquals(texto(R.string.privadas) + " 1", Batallas_Activity.solicitudes_privadas.getText().toString());
        Batallas_Activity.solicitudes_privadas.performClick();
        BatallasPropuestas_Activity bp = Pruebas.abrir(Pruebas.siguiente(a));
        Pruebas.esperar(() -> BatallasPropuestas_Activity.listView.getAdapter() != null);
        pulsarFila(BatallasPropuestas_Activity.listView, 0);
        View s = vista(() -> BatallasPropuestas_Activity.SolicitudBatalla_DialogFragment_2);
        assertEquals("ana", ((TextView) s.findViewById(R.id.usuario)).getText().toString());
        assertEquals("30", ((EditText) s.findViewById(R.id.tiempo_ronda2)).getText().toString());
        s.findViewById(R.id.button_aceptar).performClick();
        AlertDialog quien = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is labelled with the proposer's nick after a space; choosing it
        // makes ana start, as the assertions below check.
        assertEquals(" ana", quien.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        quien.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pruebas.esperar(bp::isFinishing);
        assertTrue(bt.respondido && bt.aceptado);
        // Ana starts round 1; in round 2 Beto goes first.
        assertEquals(ana.id, bt.rondas.get(0).usuario1);
        // Starting alternates between rounds, so the user who starts round 1 does not start round
        // 2.
        assertEquals(beto.id, bt.rondas.get(1).usuario1);
    }

    @Test
    public void cadaUnoGrabaSuTurnoYElRivalLoDescargaYReproduce() throws Exception {
        proponer(ana, beto, 2);
        Pruebas.entrarComo(beto);
        // beto accepts directly through Batallas, with the proposer as starter, which skips the UI
        // that the first test already covers.
        Batallas.Batalla p = Batallas.BatallasPropuesta_Usuario().get(0);
        assertTrue(Batallas.ResponderSolicitudBatalla(p, true, p.usuario1, Usuario_General.usuario()));
        StubBatallas.BatallaStub bt = primera();

        Pruebas.entrarComo(ana);
        Batallas_Activity a = abrirBatallas();
        View d = abrirBatalla();
        // Seen by ana, the second slot of round 1 shows her rival's nick.
        assertEquals("beto", ((TextView) d.findViewById(R.id.usuario2_ronda1)).getText().toString());
        grabar(a, d, R.id.usuario1_imagen_ronda1, "toma de ana", "rima");
        StubBatallas.GrabacionStub g = bt.rondas.get(0).grabacion1;
        assertEquals("toma de ana", new String(g.archivo, StandardCharsets.UTF_8));
        assertTrue(g.estimulos.toString().contains("rima"));

        // Beto plays Ana's take (downloaded from ruta()), then records his.
        Pruebas.entrarComo(beto);
        a = abrirBatallas();
        d = abrirBatalla();
        // Tapping the proposer's slot in round 1 opens playback of her take instead of recording.
        d.findViewById(R.id.usuario1_imagen_ronda1).performClick();
        ReproducirGrabaciones_Activity r = Pruebas.abrir(Pruebas.siguiente(a));
        // _General.salir is polled as the sign that playback has finished.
        esperarSesion(() -> _General.salir);
        File descarga = new File(Rutas.ConseguirRuta_GrabacionDescargada(r, true));
        assertEquals("toma de ana", new String(Files.readAllBytes(descarga.toPath()), StandardCharsets.UTF_8));
        // The played recording is the one stored in the stub, with its stimulus.
        assertEquals(g.id, Reproductor.grabacion.id);
        assertEquals("rima", Reproductor.grabacion.estimulos.get(0).recurso);
        grabar(a, d, R.id.usuario2_imagen_ronda1, "toma de beto", "flow");
        assertEquals("toma de beto", new String(bt.rondas.get(0).grabacion2.archivo, StandardCharsets.UTF_8));

        // Round 2 starts with Beto: his turn, not Ana's, and the server refuses her take.
        Batallas.Batalla b = Batallas.BatallasUsuario().get(0);
        Batallas.Ronda ronda2 = b.ronda(2);
        // For beto, round 2 gives situation 2, while round 1 has situation 0 for his rival.
        assertEquals(2, ronda2.situacionRonda(Usuario_General.usuario()));
        assertEquals(0, b.ronda(1).situacionRonda(b.rival()));
        assertEquals(texto(R.string.batallas_tu_turno), b.situacion(a));
        assertEquals(texto(R.string.rondas) + ": 1/2", b.rondasDisputadas(a).toString());
        Pruebas.entrarComo(ana);
        // For ana, round 2 gives situation 1, and the server then refuses her answer, so the stub
        // stores no take for slot 1.
        assertEquals(1, ronda2.situacionRonda(Usuario_General.usuario()));
        assertFalse(Batallas.ResponderRonda(ronda2, a, true));
        assertNull(bt.rondas.get(1).grabacion1);
    }

    @Test
    public void propuestaPublicaLaTomaElPrimeroYAlSegundoSeLeHanAdelantado() {
        Pruebas.entrarComo(ana);
        abrirBatallas();
        Batallas_Activity.nueva_batalla.performClick();
        // Sent without choosing a rival or touching the rounds, so the proposal is public.
        vista(() -> Batallas_Activity.NuevaBatalla_DialogFragment_2).findViewById(R.id.button_empezar).performClick();
        Pruebas.esperar(() -> StubBatallas.batallas.size() == 1);
        StubBatallas.BatallaStub bt = primera();
        // A public battle is stored with rival id 0.
        assertEquals(0, bt.usuario2);
        // A second public proposal leaves beto two requests, so one is still listed after carla
        // takes the first.
        proponer(ana, null, 1);

        Pruebas.entrarComo(beto);
        BatallasPropuestas_Activity bp = abrirSolicitudes(false);
        // beto loads the public list before carla answers, so the list still shows the battle
        // carla is about to take.
        assertEquals(2, BatallasPropuestas_Activity.batallas.size());

        // Carla takes it while Beto still sees it.
        Pruebas.entrarComo(carla);
        Batallas.Batalla p = Batallas.BatallasPropuestasPublicas_Usuario().get(0);
        p.usuario2 = Usuario_General.usuario();
        // carla fills in herself as rival and passes herself as starter, so she takes round 1.
        assertTrue(Batallas.ResponderSolicitudBatalla(p, true, p.usuario2, p.usuario1));
        assertFalse(Batallas.se_te_han_adelantado);
        assertEquals(carla.id, bt.usuario2);
        assertEquals(carla.id, bt.rondas.get(0).usuario1);
        // In carla's battle list, the rival's nick is ana.
        assertEquals("ana", Batallas.BatallasUsuario().get(0).rival().nick);

        Pruebas.entrarComo(beto);
        pulsarFila(BatallasPropuestas_Activity.listView, 0);
        vista(() -> BatallasPropuestas_Activity.SolicitudBatalla_DialogFragment_2).findViewById(R.id.button_aceptar).performClick();
        int n = ShadowToast.shownToastCount();
        // Choosing the negative button of the starter dialog still sends the answer; the server
        // has already given the battle to carla, so the app shows the "overtaken" toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(texto(R.string.se_te_han_adelantado), toast(n));
        assertTrue(Batallas.se_te_han_adelantado);
        // After being overtaken the screen stays open and drops only the battle that was taken.
        assertFalse(bp.isFinishing());
        assertEquals(1, BatallasPropuestas_Activity.batallas.size());
        assertEquals(carla.id, bt.usuario2);
        // the other proposal still opens
        shadowOf(Looper.getMainLooper()).idle();
        BatallasPropuestas_Activity.SolicitudBatalla_DialogFragment_2 = null;
        pulsarFila(BatallasPropuestas_Activity.listView, 0);
        vista(() -> BatallasPropuestas_Activity.SolicitudBatalla_DialogFragment_2);
    }

    @Test
    public void solicitudRechazadaQuedaNoAceptadaParaQuienLaPropuso() {
        proponer(ana, beto, 1);
        Pruebas.entrarComo(beto);
        BatallasPropuestas_Activity bp = abrirSolicitudes(true);
        pulsarFila(BatallasPropuestas_Activity.listView, 0);
        View s = vista(() -> BatallasPropuestas_Activity.SolicitudBatalla_DialogFragment_2);
        // The reject button is labelled "rechazar".
        assertEquals(texto(R.string.rechazar), ((TextView) s.findViewById(R.id.button_rechazar)).getText().toString());
        s.findViewById(R.id.button_rechazar).performClick();
        Pruebas.esperar(bp::isFinishing);
        assertTrue(primera().respondido);
        assertFalse(primera().aceptado);
        // After rejecting, beto has neither the battle nor the request.
        assertTrue(Batallas.BatallasUsuario().isEmpty());
        assertTrue(Batallas.BatallasPropuesta_Usuario().isEmpty());

        Pruebas.entrarComo(ana);
        abrirBatallas();
        // The rejected battle still takes one of ana's five slots.
        assertEquals("1/5", slots());
        pulsarFila(Batallas_Activity.listView, 0);
        assertEquals(texto(R.string.no_aceptado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eliminarUnaBatallaLaQuitaDelServidorYDeLaLista() {
        proponer(ana, beto, 1);
        abrirBatallas();
        ListView lista = Batallas_Activity.listView;
        // The delete icon sits in each row; the row is built from the adapter so its click
        // listener runs.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.eliminar_batalla).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the stub and the counter, so deletion reached the server and the screen
        // refreshed.
        Pruebas.esperar(() -> StubBatallas.batallas.isEmpty() && "0/5".equals(slots()));
        assertEquals(0, Batallas_Activity.listView.getAdapter().getCount());
    }

    @Test
    public void conCincoBatallasNoSePuedeCrearNiResponderSinPremium() {
        // Five public proposals from ana reach the limit of 5 without a premium purchase.
        for (int i = 0; i < 5; i++) proponer(ana, null, 1);
        Batallas_Activity a = abrirBatallas();
        assertEquals("5/5", slots());
        Batallas_Activity.nueva_batalla.performClick();
        assertEquals(texto(R.string.no_puedes_tener_mas_batallas), ShadowToast.getTextOfLatestToast());
        Batallas_Activity.solicitudes_publicas.performClick();
        // Two toasts, one for each button, because proponer calls Batallas directly and shows
        // none.
        assertEquals(2, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Batallas_Activity.NuevaBatalla_DialogFragment_2);
        // At the limit, neither the new-battle dialog nor the public-requests screen opens.
        assertNull(shadowOf(a).getNextStartedActivity());

        Premium.Comprado = true;
        abrirBatallas();
        // With the purchase, the counter shows only the count, without "/5".
        assertEquals("5", slots());
        Batallas_Activity.nueva_batalla.performClick();
        vista(() -> Batallas_Activity.NuevaBatalla_DialogFragment_2);
    }

    @Test
    public void sinServidorLasListasQuedanVaciasYNadaSeEnvia() {
        proponer(ana, beto, 1);
        Pruebas.entrarComo(beto);
        Batallas.Batalla p = Batallas.BatallasPropuesta_Usuario().get(0);
        // A host under the reserved .invalid domain cannot be resolved, so every request fails.
        Datos.url_server = "https://nadie.invalid/";
        assertTrue(Batallas.BatallasUsuario().isEmpty());
        assertTrue(Batallas.BatallasPropuesta_Usuario().isEmpty());
        // The static proposals list is emptied as well, not just the returned one.
        assertTrue(Batallas.BatallasPropuesta_Usuario.isEmpty());
        assertTrue(Batallas.BatallasPropuestasPublicas_Usuario().isEmpty());
        assertFalse(Batallas.ResponderSolicitudBatalla(p, true, p.usuario1, p.usuario2));
        assertFalse(Batallas.se_te_han_adelantado);
        assertFalse(Batallas.EliminarBatalla(p));
        // The failed answer left the stub's battle unanswered.
        assertFalse(primera().respondido);
    }
}
