/*
 * Robolectric tests for tournaments: the list of tournaments, the phases of one tournament, the
 * tabs of a phase and sending a recorded test for a round, all against StubTorneos. Before each
 * test, tournaments are switched on, several static flags of screens and of the session controller
 * are reset, and a new user is created and logged in. Media durations are faked and the recording
 * permission is granted; after each test, flags ask the session threads to stop. abrirFase taps a
 * tournament row, opens the tournament screen from the intent it started, then taps a phase row
 * and builds the phase screen from the next intent. pestaña finds a page of the phase screen by
 * its section_number argument.
 */
package com.talrorel.practicatufreestyle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.bussinesLogic.Bases;
import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.bussinesLogic.Rutas;
import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Grabaciones;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Reproductor;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.domain.Grabacion;
import com.talrorel.practicatufreestyle.domain.Usuario;
import com.talrorel.practicatufreestyle.gui.MainActivity;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.ReproducirGrabaciones_Activity;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.SesionPractica_Activity;
import com.talrorel.practicatufreestyle.gui.torneos.Torneos_Activity;
import com.talrorel.practicatufreestyle.gui.torneos.Torneos_Concreto_Activity;
import com.talrorel.practicatufreestyle.gui.torneos.Torneos_Concreto_Fase_Activity;
import com.talrorel.practicatufreestyle.notificaciones.Notificaciones;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stub.StubTorneos;
import stub.StubUsuarios;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tournaments, a tournament's phases and sending a test for a round. */
@RunWith(RobolectricTestRunner.class)
public class TorneosTest {

    /**
     * Content written where the recorder puts its file; the tests expect the same bytes in the
     * stub's submission and in the replayed file.
     */
    private static final byte[] TOMA = "mi toma de prueba".getBytes(StandardCharsets.UTF_8);

    /**
     * Id of the user antes creates and logs in; submissions and list rows are matched against it.
     */
    private int yo;

    @Before
    public void antes() {
        Pruebas.servidorSinAnuncios();
        // These switches are static, so they outlive every activity and must be set again per
        // test: tournaments on, video battles off, the notification flag that opens a tournament
        // cleared, and the session not paused.
        Torneos.habilitados = true;
        Batallas.habilitar_batalla_con_video = false;
        Notificaciones.abrir_torneo = false;
        _General.pausa = false;
        Bases.Inicializar();
        yo = StubUsuarios.crear("mc_torneo", "clave").id;
        Pruebas.entrarComo(StubUsuarios.usuario(yo));
        Usuario_General.politicas_aceptadas = true;
        // Fresh, empty static tournament and phase, so no screen shows data left by an earlier
        // test.
        Torneos_Concreto_Activity.torneo = new Torneos.Torneo();
        Torneos_Concreto_Fase_Activity.fase = new Torneos.Torneo_Fase();
        ShadowToast.reset();
        // The beats are not decoded here: every media source reads as a 5-minute one
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(300000, 0));
        // Granted up front so the session screen can record without stopping to ask for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Ends the worker threads of a session, so they do not reach the next test. */
    @After
    public void despues() throws InterruptedException {
        // Both stop flags are raised, then the sleep gives the worker threads time to see them
        // before the next test's antes resets the state.
        _General.salir = true;
        _General.terminado = true;
        Thread.sleep(300);
    }

    private static ListView lista(View raiz, int tamaño) {
        ListView lista = raiz.findViewById(R.id.listview);
        // Waits for exactly tamaño rows, so callers can index rows 0 to tamaño - 1 without racing
        // the load.
        Pruebas.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == tamaño);
        return lista;
    }

    /** Forgets what was started so far (a permission request, a finished session). */
    private static void olvidarIniciadas(Activity activity) {
        // Drains the queue of started intents, so the next Pruebas.siguiente returns the intent
        // started by the action under test and not an earlier one.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // nada
        }
    }

    private static void pulsar(ListView lista, int i) {
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
        // Idling the main looper runs what the click posted, such as showing a dialog or a toast,
        // before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the phase screen for a tab, once built. */
    private static View pestaña(Torneos_Concreto_Fase_Activity fase, int numero) {
        View[] vista = new View[1];
        Pruebas.esperar(() -> {
            for (Fragment f : fase.getSupportFragmentManager().getFragments()) {
                // Pages are matched by their "section_number" argument rather than by fragment
                // order; the -1 default skips fragments without it, and pages without a view yet
                // are ignored.
                if (f.getArguments() != null && f.getArguments().getInt("section_number", -1) == numero && f.getView() != null)
                    vista[0] = f.getView();
            }
            return vista[0] != null;
        });
        return vista[0];
    }

    /** From the tournaments list: the tournament at a row, then the phase at a row. */
    private static ActivityController<Torneos_Concreto_Fase_Activity> abrirFase(Activity torneos, int torneo, int fase) {
        // The tournaments list must hold its two rows first; the tapped row's intent is then
        // opened as the tournament screen.
        pulsar(lista(torneos.getWindow().getDecorView(), 2), torneo);
        Torneos_Concreto_Activity concreto = Pruebas.abrir(Pruebas.siguiente(torneos));
        ListView fases = (ListView) concreto.findViewById(R.id.listview);
        // Waits until the phases list has more rows than the index about to be tapped.
        Pruebas.esperar(() -> fases.getAdapter() != null && fases.getAdapter().getCount() > fase);
        pulsar(fases, fase);
        Intent intent = Pruebas.siguiente(concreto);
        assertEquals(Torneos_Concreto_Fase_Activity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the tournament screen started, so the phase screen gets whatever
        // extras were put there; the controller is returned so callers can pause and resume it.
        return Robolectric.buildActivity(Torneos_Concreto_Fase_Activity.class, intent).setup();
    }

    private static Torneos_Activity listaTorneos() {
        return Robolectric.buildActivity(Torneos_Activity.class).setup().get();
    }

    @Test
    public void delMenuAUnTorneoYSuFaseAbierta() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity may start other activities during setup; they are dropped so the next
        // intent read is the one from the menu.
        olvidarIniciadas(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_torneos, 0);
        // The intent started when performIdentifierAction runs the tournaments menu entry, as a
        // tap on it would.
        Intent intent = Pruebas.siguiente(main);
        assertEquals(Torneos_Activity.class.getName(), intent.getComponent().getClassName());
        Activity torneos = Pruebas.abrir(intent);

        ListView lista = lista(torneos.getWindow().getDecorView(), 2);
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Torneo de Invierno", ((TextView) fila.findViewById(R.id.nombre)).getText().toString());
        // Row texts of the stub's first tournament.
        assertEquals("Torneo en curso", ((TextView) fila.findViewById(R.id.situacion)).getText().toString());

        Torneos_Concreto_Fase_Activity fase = abrirFase(torneos, 0, 0).get();
        assertEquals("Torneo de Invierno", Torneos_Concreto_Activity.torneo.nombre);
        View envio = pestaña(fase, 0);
        ListView rondas = lista(envio, 2);
        assertEquals("Clasificatoria", ((TextView) envio.findViewById(R.id.titulo_fase)).getText().toString());
        assertEquals("Fase abierta", ((TextView) envio.findViewById(R.id.situacion)).getText().toString());
        assertEquals("31/01/2027", ((TextView) envio.findViewById(R.id.fecha_limite)).getText().toString());
        assertEquals("Abierta a todos los usuarios", ((TextView) envio.findViewById(R.id.disponibilidad)).getText().toString());
        View ronda2 = rondas.getAdapter().getView(1, null, rondas);
        // The second round shows the words mode, its time and its stimuli.
        assertEquals(fase.getString(R.string.palabras), ((TextView) ronda2.findViewById(R.id.modo)).getText().toString());
        assertEquals("45''", ((TextView) ronda2.findViewById(R.id.tiempo)).getText().toString());
        assertEquals(View.VISIBLE, ronda2.findViewById(R.id.estimulos).getVisibility());

        // Who passes is the organisers' call: the third tab lists what the server says
        Torneos_Concreto_Fase_Activity.mViewPager.setCurrentItem(2);
        // The third tab (index 2) lists the single user the stub marks as passing.
        ListView pasan = lista(pestaña(fase, 2), 1);
        assertEquals("LetraFina", ((Usuario) pasan.getAdapter().getItem(0)).nick);

        // A pull to refresh reloads the tab; a keystroke then filters the new list alone
        for (int numero : new int[]{1, 2}) {
            View pagina = pestaña(fase, numero);
            ListView usuarios = pagina.findViewById(R.id.listview);
            Pruebas.esperar(() -> usuarios.getAdapter() != null);
            // Adapter kept from before the refresh, so a different adapter afterwards shows that
            // the tab reloaded.
            ListAdapter antes = usuarios.getAdapter();
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pagina.findViewById(R.id.refresh), "mListener")).onRefresh();
            // The refresh listener sits in a private field of SwipeRefreshLayout and is read by
            // reflection and called directly, as a pull gesture would call it.
            Pruebas.esperar(() -> usuarios.getAdapter() != antes);
            assertEquals(1, Pruebas.buscar(pagina.findViewById(R.id.nombre_usuario), "e", usuarios).size());
        }
    }

    @Test
    public void enviarUnaPruebaContarlaRechazarLaSegundaYReproducirla() throws Exception {
        // The controller is kept so the phase screen can be paused and resumed later to make it
        // reload.
        ActivityController<Torneos_Concreto_Fase_Activity> controlador = abrirFase(listaTorneos(), 0, 0);
        Torneos_Concreto_Fase_Activity fase = controlador.get();
        ListView rondas = lista(pestaña(fase, 0), 2);

        // Tapping the first round opens the recording dialog, which Torneos holds in a static
        // field.
        pulsar(rondas, 0);
        View dialogo = Torneos.AbrirGrabacion_Prueba_DialogFragment_2.getView();
        assertNotNull(dialogo);
        // With video battles turned off in antes, the dialog hides its video button and offers
        // audio only.
        assertEquals(View.GONE, dialogo.findViewById(R.id.button_con_video).getVisibility());
        dialogo.findViewById(R.id.button_solo_audio).performClick();
        Intent intent = Pruebas.siguiente(fase);
        assertEquals(SesionPractica_Activity.class.getName(), intent.getComponent().getClassName());
        // The audio-only choice sets the session globals to mode 3, round 111 and 20 seconds
        // before the session screen starts.
        assertEquals(3, _General.modo_entrenamiento_batalla);
        assertEquals(111, _General.ronda_torneo.id);
        assertEquals(20, _General.tiempo_establecido);

        // The microphone can't be had here: what it would have recorded is put where the recorder writes
        try (FileOutputStream out = new FileOutputStream(Rutas.ConseguirRuta_GrabacionTemporal(fase, true))) {
            out.write(TOMA);
        }
        SesionPractica_Activity sesion = Robolectric.buildActivity(SesionPractica_Activity.class, intent).setup().get();
        // Runs the main looper in 500 ms steps of shadow time, up to a 60-second wall-clock limit,
        // until the session finishes itself; the 10 ms sleep lets the worker threads progress
        // between steps.
        long fin = System.currentTimeMillis() + 60000;
        while (!sesion.isFinishing() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        assertTrue(sesion.isFinishing());
        // The last submission to round 111 is taken as this one and must have this user, audio
        // only, and the exact bytes written.
        List<StubTorneos.Prueba> enviadas = StubTorneos.pruebas(111);
        StubTorneos.Prueba mia = enviadas.get(enviadas.size() - 1);
        assertEquals(yo, mia.idUsuario);
        assertTrue(mia.solo_audio);
        assertArrayEquals(TOMA, mia.fichero);

        // Back on the phase: it reloads, the round counts as sent and a second test is refused
        controlador.pause().resume();
        // pause() then resume() makes the screen reload; the wait lasts until round 0 reports
        // itself as sent for the current user.
        Pruebas.esperar(() -> Torneos_Concreto_Fase_Activity.fase.rondas.size() == 2
                && Torneos_Concreto_Fase_Activity.fase.rondas.get(0).enviado(Usuario_General.usuario()));
        rondas = lista(pestaña(fase, 0), 2);
        View fila = rondas.getAdapter().getView(0, null, rondas);
        assertEquals("Prueba enviada", ((TextView) fila.findViewById(R.id.estado)).getText().toString());
        // Cleared first, so a field still null after the tap proves no dialog opened.
        Torneos.AbrirGrabacion_Prueba_DialogFragment_2 = null;
        pulsar(rondas, 0);
        assertEquals("La prueba ya esta enviada.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Torneos.AbrirGrabacion_Prueba_DialogFragment_2);
        // The refusal leaves exactly one submission from this user.
        assertEquals(1, StubTorneos.pruebas(111).stream().filter(p -> p.idUsuario == yo).count());

        // Among the users with a test, and his test replayed once downloaded
        ListView usuarios = lista(pestaña(fase, 1), 3);
        // The second tab lists three users with a test; this user's row is found by id rather than
        // by assuming a position.
        int fila_mia = -1;
        for (int i = 0; i < 3; i++)
            if (((Usuario) usuarios.getAdapter().getItem(i)).idUsuario == yo) fila_mia = i;
        // Earlier intents are dropped so the next one read is the replay screen's.
        olvidarIniciadas(fase);
        pulsar(usuarios, fila_mia);
        // Tapping the user opens a dialog with his single test, and tapping that test starts the
        // replay.
        ListView pruebas = lista(Torneos.DentroPruebasUsuario_DialogFragment_2.getView(), 1);
        pulsar(pruebas, 0);
        Intent reproducir = Pruebas.siguiente(fase);
        assertEquals(ReproducirGrabaciones_Activity.class.getName(), reproducir.getComponent().getClassName());
        // The replayed recording is expected to be mode 2, with the submission's id, 20 seconds,
        // base 3, and a file holding the bytes that were sent.
        Grabacion grabacion = Reproductor.grabacion;
        assertEquals(2, grabacion.modo_grabacion);
        assertEquals(mia.id, grabacion.id);
        assertEquals(20, grabacion.tiempo);
        assertEquals(3, grabacion.base.idBase);
        assertArrayEquals(TOMA, Files.readAllBytes(new File(grabacion.ruta(fase)).toPath()));
    }

    @Test
    public void unaFaseRestringidaSoloParaQuienPasoYUnaCerradaParaNadie() {
        // Phase 1 of the first tournament is restricted to those who passed phase 0.
        Torneos_Activity torneos = listaTorneos();
        Torneos_Concreto_Fase_Activity fase = abrirFase(torneos, 0, 1).get();
        ListView rondas = lista(pestaña(fase, 0), 1);
        assertEquals("Solo para los usuarios que pasaron la fase anterior",
                ((TextView) pestaña(fase, 0).findViewById(R.id.disponibilidad)).getText().toString());
        Torneos.AbrirGrabacion_Prueba_DialogFragment_2 = null;
        // This user hasn't passed the earlier phase, so the tap only shows a refusal toast and
        // opens no dialog.
        pulsar(rondas, 0);
        assertEquals("No has conseguido avanzar hasta esta ronda del torneo.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Torneos.AbrirGrabacion_Prueba_DialogFragment_2);

        // The server refuses it too
        assertFalse(Torneos.ResponderRonda(Torneos_Concreto_Fase_Activity.fase.rondas.get(0), fase, true));

        // Once the organisers let him pass the first phase, the round opens for him
        StubTorneos.pasar(11, yo);
        // A new phase screen loads the stub's updated list of who passed, so the same round now
        // opens the recording dialog.
        Torneos_Concreto_Fase_Activity otra = abrirFase(torneos, 0, 1).get();
        pulsar(lista(pestaña(otra, 0), 1), 0);
        assertNotNull(Torneos.AbrirGrabacion_Prueba_DialogFragment_2);

        // A closed phase takes no test from anyone
        Torneos_Concreto_Fase_Activity cerrada = abrirFase(torneos, 1, 0).get();
        // The second tournament's first phase is closed, and tapping its round only shows the
        // closed toast.
        assertEquals("Fase cerrada", ((TextView) pestaña(cerrada, 0).findViewById(R.id.situacion)).getText().toString());
        pulsar(lista(pestaña(cerrada, 0), 1), 0);
        assertEquals("Esta fase ya esta cerrada!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elServidorNoTomaUnaPruebaFueraDeReglaYSinServidorElTorneoSeConserva() throws Exception {
        // A bare Activity that serves only as the Context for paths and server calls.
        Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();
        Torneos.Torneo torneo = new Torneos.Torneo();
        torneo.id = 1;
        // Only the id is set; Conseguir_Torneo fills in the full tournament from the stub, and the
        // result replaces the local reference.
        torneo = Torneos.Conseguir_Torneo(torneo);
        Torneos.Torneo_Fase_Ronda ronda = torneo.fases.get(0).rondas.get(0);
        Grabaciones.grabacionActual = new Grabacion();

        // No recorded file: nothing is sent
        new File(Rutas.ConseguirRuta_GrabacionTemporal(actividad, true)).delete();
        // With the temporary recording deleted, there is nothing to send and the call returns
        // false.
        assertFalse(Torneos.ResponderRonda(ronda, actividad, true));
        try (FileOutputStream out = new FileOutputStream(Rutas.ConseguirRuta_GrabacionTemporal(actividad, true))) {
            out.write(TOMA);
        }
        // Once the file exists, the first send succeeds and a second one to the same round is
        // refused, so the stub keeps a single submission.
        assertTrue(Torneos.ResponderRonda(ronda, actividad, true));
        assertFalse(Torneos.ResponderRonda(ronda, actividad, true));
        assertEquals(1, StubTorneos.pruebas(111).stream().filter(p -> p.idUsuario == yo).count());

        // An unknown user sends nothing
        Usuario_General.idUsuario = 777;
        // Id 777 is no user the stub created, so sending to the second round fails.
        assertFalse(Torneos.ResponderRonda(torneo.fases.get(0).rondas.get(1), actividad, true));

        // Without the server the phase screen keeps the tournament it had
        Datos.url_server = "https://nadie.invalid/";
        // With the server unreachable, Conseguir_Torneo is expected to return the very object it
        // was given; its first phase then lists no users with a test.
        assertSame(torneo, Torneos.Conseguir_Torneo(torneo));
        assertTrue(torneo.fases.get(0).usuarios_con_prueba().isEmpty());
    }
}
