/*
 * Robolectric tests of the practice sessions launched from the home page. A test opens a session
 * dialog from a home button, fills its fields and taps Empezar, then builds
 * SesionPractica_Activity from the intent the home page starts. From there it moves the main
 * looper's clock while the session's worker threads post back to it. Session state lives in static
 * fields of _General, Grabaciones, _GeneralFunciones and Entrenamiento_Personalizado; antes resets
 * them and despues stops the threads, so one test's session cannot reach the next. Assertions read
 * those statics, the shadow MediaRecorder, toasts, and the pause and post-session dialogs.
 */
package com.talrorel.practicatufreestyle;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talrorel.practicatufreestyle._propietateak._Ajustes;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Entrenamiento_Personalizado;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Grabaciones;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Reproductor;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Video;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._GeneralFunciones;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_Grabaciones;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosServidor;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosUsuario;
import com.talrorel.practicatufreestyle.dataAccess.ManejoRecursos;
import com.talrorel.practicatufreestyle.domain.Recurso;
import com.talrorel.practicatufreestyle.gui.MainActivity;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.SesionPractica_Activity;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.StubRecursos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Practice sessions, their stimuli, recording, the post-session menu and training. */
@RunWith(RobolectricTestRunner.class)
public class SesionTest {

    /**
     * A fresh home page for each test, built in antes once its training buttons exist.
     */
    private MainActivity main;

    @Before
    public void antes() {
        Pruebas.servidor();
        Pruebas.reiniciarSesiones();
        // The pause menu and the training post menu are cleared as well, so a test waiting for
        // isResumed cannot match a dialog left by an earlier test.
        _GeneralFunciones.MenuPausaDialogFragment_2 = null;
        Entrenamiento_Personalizado.MenuPostDialogFragment_2 = null;
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions that recording needs are granted before the home page is built.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // abrirInicio makes every beat report 300000 ms, and that length is the upper bound that
        // elDialogoRechazaTiemposFueraDeRango tests.
        main = Pruebas.abrirInicio();
        // Drains every intent started so far, so that Pruebas.siguiente(main) later returns the
        // session's own intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of the main screen
        }
    }

    /** Ends the worker threads of a session the test left running, so they do not reach the next test. */
    @After
    public void despues() throws InterruptedException {
        // Sets the session's exit flags and gives its threads 300 ms to see them.
        Pruebas.terminarSesion();
    }

    /**
     * Needs the dialog's view to exist, which means the dialog has already been shown.
     */
    private static View vista(DialogFragment d, int id) {
        return d.getView().findViewById(id);
    }

    /**
     * The controller is returned so the test can later pause, stop and destroy the session itself.
     */
    private static ActivityController<SesionPractica_Activity> sesion(Intent intent) {
        assertEquals(SesionPractica_Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SesionPractica_Activity.class, intent).setup();
    }

    /**
     * Fills the dialog from the given home button, taps Empezar and waits on the real clock until
     * the home page starts the session.
     */
    private ActivityController<SesionPractica_Activity> empezar(int boton, String tiempo, String cada) {
        DialogFragment d = Pruebas.dialogoSesion(main, boton, tiempo, cada);
        vista(d, R.id.btn_empezar).performClick();
        return sesion(Pruebas.siguiente(main));
    }

    private static String texto(SesionPractica_Activity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /**
     * A words session shows words taken from the stub's list, records to a temporary file, and
     * saves the take from the post-session menu only if that file exists.
     */
    @Test
    public void palabrasMuestraPalabrasDelStubYGuardaLaToma() throws Exception {
        // A 10-second session that shows a new stimulus every second.
        SesionPractica_Activity s = empezar(R.id.button_palabras, "10", "1").get();
        assertTrue(_General.grabando);
        assertTrue(_General.base.isPlaying());
        assertEquals(View.VISIBLE, s.findViewById(R.id.zona_tiempo).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.zona_foto).getVisibility());

        // Collects the upper-cased words of those stub entries whose aceptado field is "0"; every
        // word shown must belong to this set.
        Set<String> aceptadas = new HashSet<>();
        for (Object o : StubRecursos.lista("palabras")) {
            JSONObject p = (JSONObject) o;
            if ("0".equals(p.get("aceptado"))) aceptadas.add(p.get("palabra").toString().toUpperCase());
        }
        Set<String> vistas = new HashSet<>();
        // Gathers distinct shown words until there are three; the empty text and the "..."
        // placeholder are skipped.
        Pruebas.esperar(() -> {
            String t = texto(s, R.id.textview_concepto);
            if (!t.isEmpty() && !t.equals("...")) vistas.add(t);
            return vistas.size() >= 3;
        });
        // If it fails, the message prints both sets.
        assertTrue(vistas + " in " + aceptadas, aceptadas.containsAll(vistas));

        // the take is recording to the temporary file; the shadow recorder writes nothing, so the test does
        ShadowMediaRecorder grabadora = shadowOf(Grabaciones.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, grabadora.getState());
        File temporal = new File(grabadora.getOutputPath());
        // The take goes to temporal.mp3 in the external cache directory.
        assertEquals(new File(s.getExternalCacheDir(), "temporal.mp3"), temporal);
        Files.write(temporal.toPath(), new byte[]{1, 2, 3});

        // Moves the clock forward 500 ms for every 25 ms of real time, for at most 30 s, until the
        // post menu is resumed; this covers the count-in and the 10 seconds.
        Pruebas.avanzar(500, 30, () -> _GeneralFunciones.MenuPostDialogFragment_2 != null && _GeneralFunciones.MenuPostDialogFragment_2.isResumed());
        DialogFragment post = _GeneralFunciones.MenuPostDialogFragment_2;
        assertFalse(_General.base.isPlaying());
        // When the session ends, the base stops and the recorder is released, and the take holds
        // at least the three stimuli seen above.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, grabadora.getState());
        assertTrue(Grabaciones.grabacionActual.estimulos.size() >= 3);

        vista(post, R.id.button_reproducir).performClick();
        assertTrue(Reproductor.player_PostGrabacion.isPlaying());

        ((EditText) vista(post, R.id.guardar_nombre_archivo)).setText("mi toma");
        // a take the recorder left no file of is not saved
        temporal.delete();
        // The temporary file was just deleted, so saving shows the error toast and keeps nothing.
        vista(post, R.id.icono_guardar).performClick();
        assertEquals(s.getString(R.string.error_al_guardar_el_archivo), ShadowToast.getTextOfLatestToast());
        Files.write(temporal.toPath(), new byte[]{1, 2, 3});
        vista(post, R.id.icono_guardar).performClick();
        // With the file written again, the same tap saves.
        assertEquals(s.getString(R.string.archivo_guardado_correctamente), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataAccess_Grabaciones.grabaciones.size());
        assertEquals("mi toma", DataAccess_Grabaciones.grabaciones.get(0).nombre);
        // A words session saves its take as type 1.
        assertEquals(1, DataAccess_Grabaciones.grabaciones.get(0).tipo);
        String json = new String(Files.readAllBytes(new File(s.getFilesDir(), "grabaciones.json").toPath()), "UTF-8");
        assertTrue(json, json.contains("mi toma"));
        // The temporary file is moved into practica_freestyle rather than copied.
        assertFalse(temporal.exists());
        assertTrue(new File(s.getExternalCacheDir(), "practica_freestyle/1.mp3").exists());

        // back, after playing the take, ends the session as Terminar does
        post.getDialog().onBackPressed();
        // Runs the work posted by the back press before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Reproductor.player_PostGrabacion.isPlaying());
        assertTrue(s.isFinishing());
    }

    /**
     * Free mode shows no stimuli, counts in, then counts down from the time the user typed.
     */
    @Test
    public void modoLibreSinEstimulosYConCuentaAtras() {
        // The interval is passed as null, so its field keeps its value; free mode shows no stimuli
        // anyway.
        SesionPractica_Activity s = empezar(R.id.button_modo_libre, "12", null).get();
        assertEquals(0, _General.tipo_de_sesion);
        assertFalse(s.findViewById(R.id.layout_conceptos).isShown());
        // the count-in 3..0, then the countdown from the session's time
        Pruebas.esperar(() -> texto(s, R.id.tiempo).equals("2"));
        Pruebas.avanzar(500, 30, () -> !_General.cuenta_atras_previa);
        // "11" is one second into the 12-second countdown.
        Pruebas.esperar(() -> texto(s, R.id.tiempo).equals("11"));
        Pruebas.avanzar(500, 30, () -> _GeneralFunciones.MenuPostDialogFragment_2 != null && _GeneralFunciones.MenuPostDialogFragment_2.isResumed());
        assertEquals("", texto(s, R.id.textview_concepto));
        assertTrue(Grabaciones.grabacionActual.estimulos.isEmpty());
        // The recording keeps the typed time of 12 with an empty stimulus list.
        assertEquals(12, Grabaciones.grabacionActual.tiempo);
    }

    /**
     * A session quit during its count-in must leave behind no thread that shows stimuli; then a
     * looped session shows stimuli without recording, and the timed session after it is recorded.
     */
    @Test
    public void sesionEnBucleNoSeGrabaYLaSiguienteConTiempoSi() throws Exception {
        // a session quit during its count-in leaves no stimulus thread behind for the next one
        ActivityController<SesionPractica_Activity> dejada = empezar(R.id.button_palabras, "10", "1");
        // Back opens the pause menu, and its Salir button quits the session.
        dejada.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        vista(_GeneralFunciones.MenuPausaDialogFragment_2, R.id.button_salir).performClick();
        dejada.pause().stop().destroy();
        // Cleared so that the null check further down reflects only the looped session.
        Grabaciones.recorder = null;
        // the next session starts no sooner than a person can start it: the quit one's threads,
        // which look at their flags every 100 ms, have woken by then
        Thread.sleep(300);

        // the loop setting is the checkbox's initial state
        _Ajustes.tiempo_infinito = true;
        // The time is passed as null, so the field keeps whatever the loop setting left in it.
        DialogFragment d = Pruebas.dialogoSesion(main, R.id.button_conceptos, null, "1");
        assertTrue(((CheckBox) vista(d, R.id.checkbox_tiempo_bucle)).isChecked());
        // When looping, the time field is disabled.
        assertFalse(vista(d, R.id.tiempo).isEnabled());
        vista(d, R.id.btn_empezar).performClick();
        ActivityController<SesionPractica_Activity> c = sesion(Pruebas.siguiente(main));
        SesionPractica_Activity s = c.get();
        // A looped session does not record and hides its time zone.
        assertFalse(_General.grabando);
        assertEquals(View.GONE, s.findViewById(R.id.zona_tiempo).getVisibility());
        Set<String> vistas = new HashSet<>();
        Pruebas.avanzar(500, 30, () -> {
            String t = texto(s, R.id.textview_concepto);
            if (!t.isEmpty() && !t.equals("...")) vistas.add(t);
            return vistas.size() >= 2;
        });
        // After a further 300 ms of real time and an idle loop, the quit session's text still
        // reads "...", so its stimulus thread posted nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("...", texto(dejada.get(), R.id.textview_concepto));
        assertNull(Grabaciones.recorder);
        // No recorder was created and no post menu appeared, since looped sessions are not
        // recorded.
        assertNull(_GeneralFunciones.MenuPostDialogFragment_2);
        s.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        vista(_GeneralFunciones.MenuPausaDialogFragment_2, R.id.button_salir).performClick();
        assertTrue(s.isFinishing());
        c.pause().stop().destroy();

        // a timed session after a looped one is timed and recorded
        d = Pruebas.dialogoSesion(main, R.id.button_conceptos, "10", "1");
        ((CheckBox) vista(d, R.id.checkbox_tiempo_bucle)).setChecked(false);
        vista(d, R.id.btn_empezar).performClick();
        SesionPractica_Activity s2 = sesion(Pruebas.siguiente(main)).get();
        assertFalse(_General.tiempo_infinito);
        assertTrue(_General.grabando);
        // The session keeps the 10 seconds typed in the dialog.
        assertEquals(10, _General.tiempo_establecido);
        assertEquals(View.VISIBLE, s2.findViewById(R.id.zona_tiempo).getVisibility());
    }

    /**
     * Pausing freezes the countdown and stops the base; resuming starts both again; quitting
     * releases the recorder and skips the post menu.
     */
    @Test
    public void pausaReanudarYSalir() throws Exception {
        // A 20-second session that shows a stimulus every 2 seconds.
        ActivityController<SesionPractica_Activity> c = empezar(R.id.button_terminaciones, "20", "2");
        SesionPractica_Activity s = c.get();
        // Waits until the count-in is over and the countdown reads between 10 and 17, well inside
        // the 20 seconds.
        Pruebas.avanzar(500, 30, () -> !_General.cuenta_atras_previa && Integer.parseInt(texto(s, R.id.tiempo)) >= 10
                && Integer.parseInt(texto(s, R.id.tiempo)) <= 17);

        s.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment pausa = _GeneralFunciones.MenuPausaDialogFragment_2;
        assertTrue(pausa.getDialog().isShowing());
        assertTrue(_General.pausa);
        // Opening the pause menu sets the pausa flag and stops the base.
        assertFalse(_General.base.isPlaying());
        Thread.sleep(500); // the countdown thread notices the pause (the clock does not move meanwhile)
        shadowOf(Looper.getMainLooper()).idle();
        String parado = texto(s, R.id.tiempo);
        // some 3 s of the clock go by while paused: the countdown stays where it was
        for (int i = 0; i < 30; i++) {
            // Thirty steps of 100 ms move the clock 3 s, and the 35 ms sleeps give the countdown
            // thread time to run between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(35);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(parado, texto(s, R.id.tiempo));

        vista(pausa, R.id.button_reanudar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(_General.pausa);
        assertTrue(_General.base.isPlaying());
        int antes = Integer.parseInt(parado);
        // After resuming, the countdown goes on from the frozen value: one second later it reads
        // one less.
        Pruebas.esperar(() -> Integer.parseInt(texto(s, R.id.tiempo)) == antes - 1);

        s.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        vista(_GeneralFunciones.MenuPausaDialogFragment_2, R.id.button_salir).performClick();
        assertTrue(s.isFinishing());
        assertFalse(_General.base.isPlaying());
        // The shadow is taken before destroy, and its state is checked after.
        ShadowMediaRecorder grabadora = shadowOf(Grabaciones.recorder);
        c.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, grabadora.getState());
        // quitting skips the post-session menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(_GeneralFunciones.MenuPostDialogFragment_2);
    }

    /**
     * Quitting from the pause during the countdown must leave nothing running: the next session
     * ends with exactly one post menu.
     */
    @Test
    public void salirDesdeLaPausaNoDejaNadaDeLaSesion() throws Exception {
        ActivityController<SesionPractica_Activity> dejada = empezar(R.id.button_modo_libre, "20", null);
        // Waits until the count-in has ended, so the pause falls during the countdown.
        Pruebas.avanzar(500, 30, () -> !_General.cuenta_atras_previa);
        dejada.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300); // the countdown thread waits in its pause
        vista(_GeneralFunciones.MenuPausaDialogFragment_2, R.id.button_salir).performClick();
        dejada.pause().stop().destroy();
        Grabaciones.recorder = null;
        // Gives the quit session's threads time to see the exit flags.
        Thread.sleep(300);

        // the next session counts down once and ends in one post menu
        SesionPractica_Activity s = empezar(R.id.button_modo_libre, "10", null).get();
        Pruebas.avanzar(500, 30, () -> _GeneralFunciones.MenuPostDialogFragment_2 != null && _GeneralFunciones.MenuPostDialogFragment_2.isResumed());
        // More real time and 30 s of clock let any thread left from the first session reach its
        // end as well.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        int menus = 0;
        // Counts the post menus in the session's fragment manager; a second thread ending the
        // session would add another.
        for (Object f : s.getSupportFragmentManager().getFragments()) {
            if (f instanceof _GeneralFunciones.MenuPostDialogFragment) menus++;
        }
        assertEquals(1, menus);
    }

    /**
     * With video preferred but no camera, the session records audio; with a front camera, it
     * records video once the preview surface arrives.
     */
    @Test
    public void videoConCamaraYSoloAudioSinElla() {
        // video chosen but no camera: the session runs, recorded as audio
        _Ajustes.priorizar_camara = true;
        ActivityController<SesionPractica_Activity> c = empezar(R.id.button_modo_libre, "10", null);
        // No camera has been registered yet, so the session falls back to an audio recorder
        // writing temporal.mp3.
        assertFalse(_General.camara_disponible);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(Grabaciones.recorder).getState());
        assertTrue(shadowOf(Grabaciones.recorder).getOutputPath().endsWith("/temporal.mp3"));
        c.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        vista(_GeneralFunciones.MenuPausaDialogFragment_2, R.id.button_salir).performClick();
        c.pause().stop().destroy();

        // with a camera: its preview on the texture, then a video take
        CameraCharacteristics caracteristicas = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(caracteristicas).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(caracteristicas).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf(main.getSystemService(CameraManager.class)).addCamera("1", caracteristicas);
        // Cleared so the check below shows that the video session makes no recorder before it has
        // a surface.
        Grabaciones.recorder = null;
        SesionPractica_Activity s = empezar(R.id.button_modo_libre, "10", null).get();
        assertTrue(_General.camara_disponible);
        assertEquals(View.VISIBLE, s.findViewById(R.id.texture).getVisibility());
        assertNull(Grabaciones.recorder);
        // the system hands the view its surface
        SurfaceTexture superficie = new SurfaceTexture(false);
        Video.mTextureView.setSurfaceTexture(superficie);
        // The listener is called by hand with a 480 by 640 surface, as the system would call it
        // once the view has a surface.
        Video.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(superficie, 480, 640);
        Pruebas.esperar(() -> Grabaciones.recorder != null && shadowOf(Grabaciones.recorder).getState() == ShadowMediaRecorder.STATE_RECORDING);
        assertEquals(MediaRecorder.VideoSource.SURFACE, shadowOf(Grabaciones.recorder).getVideoSource());
        // The video take uses a surface video source, writes temporal.mp4, and is not marked
        // audio-only.
        assertTrue(shadowOf(Grabaciones.recorder).getOutputPath().endsWith("/temporal.mp4"));
        assertFalse(Grabaciones.grabacionActual.solo_audio);
        assertTrue(_General.base.isPlaying());

        Pruebas.avanzar(500, 30, () -> _GeneralFunciones.MenuPostDialogFragment_2 != null && _GeneralFunciones.MenuPostDialogFragment_2.isResumed());
        vista(_GeneralFunciones.MenuPostDialogFragment_2, R.id.button_salir).performClick();
        // Salir in the post menu closes the camera and finishes the screen.
        assertNull(Video.mCameraDevice);
        assertTrue(s.isFinishing());
    }

    /**
     * The session dialog rejects a time below 10 s, a time above the base's length and an interval
     * below 1 s; it stays open; it accepts a time equal to the base length.
     */
    @Test
    public void elDialogoRechazaTiemposFueraDeRango() {
        // Each case is a time, an interval and the name of the string resource its toast shows;
        // 100000 s is well past the 300 s that abrirInicio gives every base.
        String[][] casos = {{"9", "5", "no_puede_ser_inferior_a_10_segundos"},
                {"100000", "5", "no_puede_ser_superior_a_la_duracion_de_la_base"}, {"10", "0", "no_puede_ser_inferior_a_1_segundo"}};
        DialogFragment d = Pruebas.dialogoSesion(main, R.id.button_objetos, null, null);
        for (String[] caso : casos) {
            ((EditText) vista(d, R.id.tiempo)).setText(caso[0]);
            ((EditText) vista(d, R.id.estimulos_tiempo)).setText(caso[1]);
            vista(d, R.id.btn_empezar).performClick();
            // Looks the message up by its resource name, so the table can hold names instead of
            // ids.
            int id = main.getResources().getIdentifier(caso[2], "string", main.getPackageName());
            assertEquals(main.getString(id), ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idle();
            // A rejected case starts no session.
            assertNull(shadowOf(main).getNextStartedActivity());
            // the dialog stays open to correct it
            assertTrue(d.getDialog().isShowing());
        }
        // the base's own length is the upper bound
        ((EditText) vista(d, R.id.estimulos_tiempo)).setText("5");
        ((EditText) vista(d, R.id.tiempo)).setText("" + _General.base_de_fondo.duracion_segundos);
        // A time exactly equal to the base's length is accepted, so the bound is inclusive.
        vista(d, R.id.btn_empezar).performClick();
        SesionPractica_Activity s = sesion(Pruebas.siguiente(main)).get();
        // An objects session shows the photo zone.
        assertEquals(View.VISIBLE, s.findViewById(R.id.zona_foto).getVisibility());
        // an object session shows its object's picture from the server
        ImageView foto = s.findViewById(R.id.foto);
        // Waits until the picture is no longer the placeholder usuario_sinfoto.
        Pruebas.avanzar(500, 30, () -> foto.getDrawable() != null && shadowOf(foto.getDrawable()).getCreatedFromResId() != R.drawable.usuario_sinfoto);
    }

    /**
     * A training reduced to three rounds runs three sessions in a row, each started by the
     * previous one, and stops after the third.
     */
    @Test
    public void entrenamientoDeTresRondasLlegaALaUltima() {
        // Set to true so the rounds can be checked as timed and recorded despite it.
        _General.tiempo_infinito = true; // as a looped session leaves it
        main.findViewById(R.id.button_entrenamiento_personalizada).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = Entrenamiento_Personalizado.MenuDialogFragment_2;
        TextView rondas = (TextView) vista(d, R.id.rondas);
        // The dialog starts with 6 rounds.
        assertEquals(main.getString(R.string.rondas) + ": 6", rondas.getText().toString());
        // from 6 to 5 and back: round 6 is shown again
        vista(d, R.id.restar_ronda).performClick();
        // Removing a round hides its row, and adding it back shows the row again.
        assertEquals(View.GONE, vista(d, R.id.ronda6_layout).getVisibility());
        vista(d, R.id.sumar_ronda).performClick();
        assertEquals(View.VISIBLE, vista(d, R.id.ronda6_layout).getVisibility());
        for (int i = 0; i < 3; i++) vista(d, R.id.restar_ronda).performClick();
        // Three more removals bring the count from 6 to 3 and hide the rows beyond it.
        assertEquals(main.getString(R.string.rondas) + ": 3", rondas.getText().toString());
        assertEquals(View.GONE, vista(d, R.id.ronda4_layout).getVisibility());
        int[] tiempos = {R.id.tiempo_ronda1, R.id.tiempo_ronda2, R.id.tiempo_ronda3};
        for (int t : tiempos) ((EditText) vista(d, t)).setText("5");
        vista(d, R.id.button_empezar).performClick();

        // The first round's intent is started by the home page, and each later one by the round
        // before it.
        Intent siguiente = Pruebas.siguiente(main);
        // The expected session type of each round: 1, 1, then 2.
        int[] tipos = {1, 1, 2};
        // Holds the previous round's controller, which is destroyed only after the next round is
        // running.
        List<ActivityController<SesionPractica_Activity>> anteriores = new ArrayList<>();
        for (int ronda = 0; ronda < 3; ronda++) {
            ActivityController<SesionPractica_Activity> c = sesion(siguiente);
            SesionPractica_Activity s = c.get();
            assertEquals(tipos[ronda], _General.tipo_de_sesion);
            assertEquals(20, _General.tiempo_establecido);
            assertEquals(View.VISIBLE, s.findViewById(R.id.zona_tiempo).getVisibility());
            assertTrue(_General.grabando);
            // the round before closes only now, and stops nothing of this one
            for (ActivityController<SesionPractica_Activity> a : anteriores) a.pause().stop().destroy();
            anteriores.clear();
            // Checked after destroying the previous round, which shows that closing it did not
            // stop this round's base.
            assertTrue(_General.base.isPlaying());
            Pruebas.avanzar(500, 30, () -> Entrenamiento_Personalizado.MenuPostDialogFragment_2 != null
                    && Entrenamiento_Personalizado.MenuPostDialogFragment_2.isResumed());
            Button boton = (Button) vista(Entrenamiento_Personalizado.MenuPostDialogFragment_2, R.id.button_salir);
            // The post menu's button reads SIGUIENTE in each of the three rounds.
            assertEquals("SIGUIENTE", boton.getText().toString());
            boton.performClick();
            assertTrue(s.isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
            // Null after the third round, when nothing further is started.
            siguiente = shadowOf(s).getNextStartedActivity();
            // Cleared so the next round's wait cannot match this round's dialog.
            Entrenamiento_Personalizado.MenuPostDialogFragment_2 = null;
            anteriores.add(c);
        }
        assertNull(siguiente);
        // The round counter ends at 4 after three rounds.
        assertEquals(4, Entrenamiento_Personalizado.ronda_actual);
    }

    /**
     * The available words follow the two priority flags, public only or public plus own, and
     * choosing own-only in the dialog sets both flags so the session shows the user's word.
     */
    @Test
    public void disponiblesSiguenLasDosPrioridades() {
        // Adds a single word of the user's own.
        DataAccess_RecursosUsuario.palabras.add(new Recurso("propia"));
        int publicas = ManejoRecursos.Palabras_JGR14().size();
        // The public list has one fewer entry than the stub's full list.
        assertEquals(StubRecursos.lista("palabras").size() - 1, publicas);

        _General.priorizar_recursos_jgr14 = true;
        _General.priorizar_recursos_propios = false;
        assertEquals(publicas, ManejoRecursos.Palabras_Disponibles().size());
        // With public words only, every available word is accepted and has a positive id.
        for (Recurso r : ManejoRecursos.Palabras_Disponibles()) assertTrue(r.aceptado && r.id > 0);
        _General.priorizar_recursos_jgr14 = true;
        _General.priorizar_recursos_propios = true;
        // With both priorities on, the user's one word is added to the public ones.
        assertEquals(publicas + 1, ManejoRecursos.Palabras_Disponibles().size());
        // Clearing the returned list leaves both sources as they were, so it is a list of its own.
        ManejoRecursos.Palabras_Disponibles().clear();
        assertEquals(1, DataAccess_RecursosUsuario.palabras.size());
        assertEquals(publicas + 1, DataAccess_RecursosServidor.palabras.size());

        // own only, chosen in the dialog: the session shows the own word
        DialogFragment d = Pruebas.dialogoSesion(main, R.id.button_palabras, "10", "5");
        vista(d, R.id.propios).performClick();
        vista(d, R.id.btn_empezar).performClick();
        SesionPractica_Activity s = sesion(Pruebas.siguiente(main)).get();
        assertFalse(_General.priorizar_recursos_jgr14);
        assertTrue(_General.priorizar_recursos_propios);
        // The own-only choice in the dialog sets both flags, and only the user's word remains
        // available.
        assertEquals(1, ManejoRecursos.Palabras_Disponibles().size());
        Pruebas.avanzar(500, 30, () -> !texto(s, R.id.textview_concepto).equals("...") && !texto(s, R.id.textview_concepto).isEmpty());
        // The word is shown upper-cased.
        assertEquals("PROPIA", texto(s, R.id.textview_concepto));
    }
}
