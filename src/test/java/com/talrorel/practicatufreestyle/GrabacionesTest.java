/*
 * Robolectric tests of saved takes: a helper records a short session from the home screen and
 * saves it through the post-session menu, and the tests then open the list screen, tap rows to
 * build the replay screen and watch the player and the stimuli it shows. The app code and the
 * checks share static state: `Reproductor.mediaPlayer`, `Grabaciones.recorder`, the post menu
 * fragment, `DataAccess_Grabaciones.grabaciones` and the `_General` flags. This is why setup
 * installs a new player and the helper clears the menu field after each use. One test deletes a
 * take and restarts the app to read the list back from grabaciones.json. Another leaves a replay
 * during its count-in. The third serves a battle take from the stub server, held back by a latch,
 * so the download's progress can be seen before playback.
 */
package com.talrorel.practicatufreestyle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Grabaciones;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Reproductor;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._GeneralFunciones;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_Grabaciones;
import com.talrorel.practicatufreestyle.domain.Grabacion;
import com.talrorel.practicatufreestyle.domain.Recurso;
import com.talrorel.practicatufreestyle.gui.MainActivity;
import com.talrorel.practicatufreestyle.gui._cargando.MainComprobandoVersion_Activity;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.ReproducirGrabaciones_Activity;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.SesionPractica_Activity;
import com.talrorel.practicatufreestyle.gui.grabaciones.Grabaciones_Activity;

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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.ServidorStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved takes' list, their replay with the stored stimuli, deletion. */
@RunWith(RobolectricTestRunner.class)
public class GrabacionesTest {

    /**
     * The home screen opened in setup: `grabarYGuardar` starts sessions from it, and tests read
     * the intents it fires.
     */
    private MainActivity main;

    @Before
    public void antes() {
        Pruebas.servidor();
        Pruebas.reiniciarSesiones();
        // Each test gets a new player instead of the one the previous test left, which may already
        // be released.
        Reproductor.mediaPlayer = new MediaPlayer();
        // Granted up front on the application shadow so the practice session is allowed to record
        // audio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = Pruebas.abrirInicio();
    }

    @After
    public void despues() throws InterruptedException {
        // Ends the session threads a test left running, so they stop acting on static state the
        // next test resets.
        Pruebas.terminarSesion();
    }

    /**
     * Current text of a `TextView` by id; tests poll the countdown (tiempo) and the stimulus
     * (textview_concepto) with it.
     */
    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A recorded 10 s session of the home button's type, saved under nombre from its post menu. */
    private Grabacion grabarYGuardar(int boton, String nombre) throws Exception {
        // Per the helper's own description, "10" is the session length in seconds and "1" puts a
        // stimulus every second, which is the spacing `enOrden` counts on.
        View dialogo = Pruebas.dialogoSesion(main, boton, "10", "1").getView();
        dialogo.findViewById(R.id.btn_empezar).performClick();
        // Builds the session screen from the intent the start button fired.
        ActivityController<SesionPractica_Activity> c =
                Robolectric.buildActivity(SesionPractica_Activity.class, Pruebas.siguiente(main)).setup();
        // the shadow recorder writes nothing: the test writes the take where it records
        Files.write(new File(shadowOf(Grabaciones.recorder).getOutputPath()).toPath(), nombre.getBytes("UTF-8"));
        // The post menu fragment only exists and resumes once the session is over; reading its
        // view earlier would give nothing to type into.
        Pruebas.avanzar(250, 40, () -> _GeneralFunciones.MenuPostDialogFragment_2 != null && _GeneralFunciones.MenuPostDialogFragment_2.isResumed());
        View post = _GeneralFunciones.MenuPostDialogFragment_2.getView();
        ((EditText) post.findViewById(R.id.guardar_nombre_archivo)).setText(nombre);
        // Save stores the take under the typed name before salir closes the menu.
        post.findViewById(R.id.icono_guardar).performClick();
        post.findViewById(R.id.button_salir).performClick();
        c.pause().stop().destroy();
        // Clearing the static field keeps the next call's wait from seeing this finished menu and
        // reading its old view.
        _GeneralFunciones.MenuPostDialogFragment_2 = null;
        // The take just saved; callers use its id for the mp3 file name and its estimulos list for
        // the order checks.
        return Grabaciones.grabacionActual;
    }

    private static ListView lista(Grabaciones_Activity g) {
        return g.findViewById(R.id.lista_grabaciones);
    }

    /**
     * Binds row i with no recycled view, so the row is built fresh even if the list has not laid
     * it out.
     */
    private static View fila(Grabaciones_Activity g, int i) {
        ListView l = lista(g);
        return l.getAdapter().getView(i, null, l);
    }

    /** Taps row i and builds the replay screen it opens. */
    private static ActivityController<ReproducirGrabaciones_Activity> reproducir(Grabaciones_Activity g, int i) {
        ListView l = lista(g);
        // Passes i as both position and id, as a real tap on row i would.
        l.performItemClick(fila(g, i), i, i);
        Intent intent = Pruebas.siguiente(g);
        // The tap must start the replay screen, or building it below would test the wrong thing.
        assertEquals(ReproducirGrabaciones_Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReproducirGrabaciones_Activity.class, intent).setup();
    }

    /** The stimuli the replay shows, one per change, until it ends. */
    private static List<String> estimulosVistos(ReproducirGrabaciones_Activity r) {
        // Collects each stimulus once per change: polls reading "", "...", "GATO", "GATO", "MESA"
        // give [GATO, MESA]. The empty text and the "..." placeholder are skipped.
        List<String> vistos = new ArrayList<>();
        Pruebas.avanzar(50, 40, () -> {
            String t = texto(r, R.id.textview_concepto);
            if (!t.isEmpty() && !t.equals("...") && (vistos.isEmpty() || !vistos.get(vistos.size() - 1).equals(t)))
                vistos.add(t);
            // Polling stops when the replay has set both `_General` flags and cleared its
            // countdown text.
            return _General.salir && _General.terminado && texto(r, R.id.tiempo).isEmpty();
        });
        return vistos;
    }

    /** With a stimulus every second the first change already shows the second stored stimulus, as in the take. */
    private static void enOrden(Grabacion g, List<String> vistos) {
        // At least three changes must be seen, so the order check covers more than a single
        // stimulus. The failure message is the list itself.
        assertTrue(vistos.toString(), vistos.size() >= 3);
        // Shown item i is matched to stored item i+1, upper-cased. For example, stored [a, b, c,
        // d] must show [B, C, D].
        for (int i = 0; i < vistos.size(); i++)
            assertEquals(vistos.toString(), g.estimulos.get(i + 1).recurso.toUpperCase(), vistos.get(i));
    }

    /**
     * Stored stimulus texts, so a take and its copy read back from disk can be compared by
     * content.
     */
    private static List<String> textos(Grabacion g) {
        List<String> t = new ArrayList<>();
        for (Recurso e : g.estimulos) t.add(e.recurso);
        return t;
    }

    @Test
    public void dosTomasSeListanUnaSeReproduceOtraSeBorraYLaListaSobreviveAlReinicio() throws Exception {
        Grabacion primera = grabarYGuardar(R.id.button_palabras, "primera");
        Grabacion segunda = grabarYGuardar(R.id.button_conceptos, "segunda");
        // At least four stored stimuli are needed, because the one-item offset in `enOrden` needs
        // three after the first.
        assertTrue(primera.estimulos.size() >= 4);
        // Takes are kept as `<id>.mp3` under practica_freestyle in the external cache directory.
        File carpeta = new File(main.getExternalCacheDir(), "practica_freestyle");
        File archivoSegunda = new File(carpeta, segunda.id + ".mp3");
        assertTrue(archivoSegunda.exists());

        Grabaciones_Activity g = Robolectric.buildActivity(Grabaciones_Activity.class).setup().get();
        // Both takes are listed, and row 1 is the second one saved.
        assertEquals(2, lista(g).getAdapter().getCount());
        View fila = fila(g, 1);
        assertEquals("segunda", ((TextView) fila.findViewById(R.id.nombre)).getText().toString());
        // The mode column shows the session kind; the second take was recorded from the concepts
        // button.
        assertEquals(g.getString(R.string.conceptos), ((TextView) fila.findViewById(R.id.modo)).getText().toString());
        assertFalse(((TextView) fila.findViewById(R.id.fecha)).getText().toString().isEmpty());
        assertTrue(((ImageView) fila.findViewById(R.id.icono_grabacion)).getDrawable() != null);

        // the replay plays the take from the count-in on and shows its stored stimuli in order
        ActivityController<ReproducirGrabaciones_Activity> c = reproducir(g, 0);
        ReproducirGrabaciones_Activity r = c.get();
        // A local take shows neither the download progress nor the photo zone, unlike the battle
        // take in the last test.
        assertEquals(View.GONE, r.findViewById(R.id.progreso_descarga).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.zona_foto).getVisibility());
        // The player must be loaded with the first take's own file.
        assertEquals(DataSource.toDataSource(new File(carpeta, primera.id + ".mp3").getAbsolutePath()),
                shadowOf(Reproductor.mediaPlayer).getDataSource());
        assertTrue(Reproductor.mediaPlayer.isPlaying());
        enOrden(primera, estimulosVistos(r));
        // Once the stimuli have run out, playback has stopped too.
        assertFalse(Reproductor.mediaPlayer.isPlaying());
        // The replay screen is torn down before the deletion flow runs on the list.
        c.pause().stop().destroy();

        // delete the second: "no" keeps it, "sí" removes row, file and json entry
        fila(g, 1).findViewById(R.id.eliminar_batalla).performClick();
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(g.getString(R.string.estas_seguro_de_que_quieres_borrar_la_grabacion),
                shadowOf(pregunta).getMessage().toString());
        // "No" is tapped first; idling the main looper runs whatever it posted, and both rows must
        // remain.
        pregunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lista(g).getAdapter().getCount());
        fila(g, 1).findViewById(R.id.eliminar_batalla).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer may remove the row only after posted work runs, so the test waits
        // for the count to reach one.
        Pruebas.esperar(() -> lista(g).getAdapter().getCount() == 1);
        assertEquals("primera", ((TextView) fila(g, 0).findViewById(R.id.nombre)).getText().toString());
        assertFalse(archivoSegunda.exists());
        assertTrue(new File(carpeta, primera.id + ".mp3").exists());
        // The list is persisted as grabaciones.json in the internal files directory.
        String json = new String(Files.readAllBytes(new File(g.getFilesDir(), "grabaciones.json").toPath()), "UTF-8");
        assertTrue(json, json.contains("primera"));
        assertFalse(json, json.contains("segunda"));
        // a new start reads the list back from grabaciones.json
        DataAccess_Grabaciones.grabaciones.clear();
        while (shadowOf(main).getNextStartedActivity() != null) ; // e.g. the permission request
        // With the in-memory list emptied and main's queued intents drained, a new launch must
        // reach home and rebuild the one take from the file, with the same stimuli.
        Intent inicio = Pruebas.arrancarApp(new Intent(RuntimeEnvironment.getApplication(), MainComprobandoVersion_Activity.class));
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        assertEquals(1, DataAccess_Grabaciones.grabaciones.size());
        Grabacion leida = DataAccess_Grabaciones.grabaciones.get(0);
        assertEquals("primera", leida.nombre);
        assertEquals(textos(primera), textos(leida));
        // A fresh list screen built after the reload shows only the surviving take.
        Grabaciones_Activity g2 = Robolectric.buildActivity(Grabaciones_Activity.class).setup().get();
        assertEquals(1, lista(g2).getAdapter().getCount());
        assertEquals("primera", ((TextView) fila(g2, 0).findViewById(R.id.nombre)).getText().toString());
    }

    @Test
    public void salirDuranteLaCuentaPreviaLoParaTodoYLaSiguienteReproduccionVaEnOrden() throws Exception {
        Grabacion toma = grabarYGuardar(R.id.button_palabras, "toma");
        Grabaciones_Activity g = Robolectric.buildActivity(Grabaciones_Activity.class).setup().get();

        ActivityController<ReproducirGrabaciones_Activity> c = reproducir(g, 0);
        ReproducirGrabaciones_Activity r = c.get();
        // Kept because the next replay replaces `Reproductor.mediaPlayer`.
        MediaPlayer reproduciendo = Reproductor.mediaPlayer;
        assertTrue(reproduciendo.isPlaying());
        // Waiting for "2" places the exit in the middle of the count-in, before any stimulus.
        Pruebas.esperar(() -> texto(r, R.id.tiempo).equals("2"));
        c.pause().stop().destroy();
        // Leaving the screen releases that player to the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(reproduciendo).getState());
        shadowOf(Looper.getMainLooper()).idle();
        // Posted work is flushed first. The countdown text is then captured, and both real time
        // and five seconds of looper time pass. An unchanged value shows no timer still updates
        // the left screen.
        String congelado = texto(r, R.id.tiempo);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(congelado, texto(r, R.id.tiempo));
        // The stimulus area still shows its placeholder, so no stimulus was ever displayed.
        assertEquals("...", texto(r, R.id.textview_concepto));

        // the left replay's threads are gone: they do not advance the next one's stimuli
        ReproducirGrabaciones_Activity r2 = reproducir(g, 0).get();
        // The new replay uses a new player rather than the released one.
        assertNotSame(reproduciendo, Reproductor.mediaPlayer);
        // A correct order from the new replay is the evidence that the old replay's threads no
        // longer advance the stimuli.
        enOrden(toma, estimulosVistos(r2));
    }

    @Test
    public void unaTomaDeBatallaSeDescargaConSuProgresoAntesDeSonar() throws Exception {
        // The bytes follow i modulo 256, so a truncated or shifted download fails the array
        // comparison.
        byte[] archivo = new byte[20000];
        for (int i = 0; i < archivo.length; i++) archivo[i] = (byte) i;
        Batallas.Grabacion deBatalla = new Batallas.Grabacion();
        deBatalla.idGrabacion = 9001;
        deBatalla.solo_audio = true;
        // A ten-second audio-only round with a stimulus every second and four stimuli, matching
        // the spacing the replay checks assume.
        deBatalla.ronda.tipo = 4;
        deBatalla.ronda.tiempo = 10;
        deBatalla.ronda.estimulos_cada = 1;
        for (String s : new String[]{"gato", "mesa", "coche", "silla"}) deBatalla.estimulos.add(new Recurso(s));
        // the server holds this take (its battle's file) and answers once the test lets it
        CountDownLatch servir = new CountDownLatch(1);
        // Registered at the path of the take's `ruta()` URL, the address the replay fetches.
        ServidorStub.ruta(new URL(deBatalla.ruta()).getPath(), p -> {
            servir.await(20, TimeUnit.SECONDS);
            return ServidorStub.Respuesta.bytes(archivo, "audio/mpeg");
        });

        // the battle screen's play icon does exactly this
        Reproductor.Abrir_ReproduccionGrabacion(main, new Grabacion(deBatalla));
        ActivityController<ReproducirGrabaciones_Activity> c =
                Robolectric.buildActivity(ReproducirGrabaciones_Activity.class, Pruebas.siguiente(main)).setup();
        ReproducirGrabaciones_Activity r = c.get();
        // The player from before the download; it must not be replaced until the file has arrived.
        MediaPlayer anterior = Reproductor.mediaPlayer;
        TextView progreso = r.findViewById(R.id.progreso_descarga);
        // A battle take shows both the progress text and the photo zone while it waits.
        assertEquals(View.VISIBLE, progreso.getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.zona_foto).getVisibility());
        // Real time and two seconds of looper time pass with the server held. The countdown stays
        // empty and the player is unchanged, so nothing starts early.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", texto(r, R.id.tiempo));
        assertSame(anterior, Reproductor.mediaPlayer);

        // Releases the server's answer.
        servir.countDown();
        Pruebas.esperar(() -> progreso.getVisibility() == View.GONE);
        // The progress text hides only after reaching 100%.
        assertEquals("100%", progreso.getText().toString());
        File descargada = new File(r.getExternalCacheDir(), "descarga_temporal.mp3");
        // The downloaded file must equal the served bytes exactly.
        assertArrayEquals(archivo, Files.readAllBytes(descargada.toPath()));
        assertEquals(DataSource.toDataSource(descargada.getAbsolutePath()), shadowOf(Reproductor.mediaPlayer).getDataSource());
        assertTrue(Reproductor.mediaPlayer.isPlaying());
        // With a stimulus each second the first change already shows the second item, "mesa",
        // upper-cased.
        Pruebas.esperar(() -> texto(r, R.id.textview_concepto).equals("MESA"));
        assertNotSame(anterior, Reproductor.mediaPlayer);
        c.pause().stop().destroy();

        // a take the server no longer has: the previous download is not played in its place
        deBatalla.idGrabacion = 9002;
        Reproductor.Abrir_ReproduccionGrabacion(main, new Grabacion(deBatalla));
        ReproducirGrabaciones_Activity r2 =
                Robolectric.buildActivity(ReproducirGrabaciones_Activity.class, Pruebas.siguiente(main)).setup().get();
        Pruebas.esperar(() -> r2.findViewById(R.id.progreso_descarga).getVisibility() == View.GONE);
        // Once the attempt ends, the earlier temporary file is gone, so the old take cannot play
        // in its place.
        assertFalse(descargada.exists());
    }
}
