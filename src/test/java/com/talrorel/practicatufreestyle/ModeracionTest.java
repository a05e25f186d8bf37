/*
 * Robolectric tests of user resources and their moderation. `RecursosPropios_Activity` adds items
 * to the user's own lists or proposes them to the stub server; moderation screens then accept or
 * reject pending items, and sessions and stimulus selection use own items. Setup logs in user 7
 * and empties the four own lists. Tests switch to user 1 when acting as the moderator. The helpers
 * read `StubRecursos`' JSON lists under that class's lock, since proposals reach the stub through
 * server requests. In the stub, aceptado "1" marks a pending item and "0" an accepted one.
 */
package com.talrorel.practicatufreestyle;

import android.app.AlertDialog;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle._propietateak._Ajustes;
import com.talrorel.practicatufreestyle.bussinesLogic.Bases;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Tiempo_Estimulos;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosServidor;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosUsuario;
import com.talrorel.practicatufreestyle.dataAccess.ManejoRecursos;
import com.talrorel.practicatufreestyle.domain.Recurso;
import com.talrorel.practicatufreestyle.gui.MainActivity;
import com.talrorel.practicatufreestyle.gui._moderacion.Moderar_Activity;
import com.talrorel.practicatufreestyle.gui._moderacion.Moderar_Concreto_Activity;
import com.talrorel.practicatufreestyle.gui._moderacion.RecursosPropios_Activity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import stub.StubRecursos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Own words and moderation: propose, moderate, use. */
@RunWith(RobolectricTestRunner.class)
public class ModeracionTest {

    @Before
    public void antes() {
        Pruebas.servidorSinAnuncios();
        // An ordinary logged-in user; the tests switch to id 1 for moderator actions, and that
        // user's proposals are accepted directly.
        Usuario_General.idUsuario = 7;
        Usuario_General.logeado = true;
        Usuario_General.nick = "rimador";
        DataAccess_RecursosUsuario.palabras.clear();
        DataAccess_RecursosUsuario.conceptos.clear();
        DataAccess_RecursosUsuario.objetos.clear();
        DataAccess_RecursosUsuario.terminaciones.clear();
        // Constructing it loads the server's resources into the static lists; the last test builds
        // it again after a proposal to pick up the change.
        new DataAccess_RecursosServidor();
        // Cleared so the latest-toast checks only see toasts from this test.
        ShadowToast.reset();
    }

    /** Ends the worker threads of a session a test started. */
    @After
    public void despues() throws InterruptedException {
        Pruebas.terminarSesion();
    }

    /**
     * Opens the own-resources screen and picks the kind by tapping its tab button.
     */
    private RecursosPropios_Activity propios(int tipo) {
        RecursosPropios_Activity a = Robolectric.buildActivity(RecursosPropios_Activity.class).setup().get();
        a.findViewById(tipo).performClick();
        return a;
    }

    private static void escribirYPulsar(RecursosPropios_Activity a, String texto, int boton) {
        ((EditText) a.findViewById(R.id.recurso)).setText(texto);
        a.findViewById(boton).performClick();
    }

    /**
     * Row texts built without recycled views, in adapter order.
     */
    private static List<String> filas(ListView lista) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            textos.add(((TextView) fila.findViewById(R.id.textview)).getText().toString());
        }
        return textos;
    }

    /**
     * Returns the first stub item of that kind whose field clave equals the text, or null if none
     * matches. The lock is held while iterating.
     */
    private static JSONObject enServidor(String tipo, String clave, String texto) {
        synchronized (StubRecursos.class) {
            for (Object o : StubRecursos.lista(tipo))
                if (texto.equals(((JSONObject) o).get(clave))) return (JSONObject) o;
        }
        return null;
    }

    /** The items of a kind the stub holds as pending ("1"). */
    private static int pendientes(String tipo) {
        int n = 0;
        synchronized (StubRecursos.class) {
            // Counts items still waiting for moderation.
            for (Object o : StubRecursos.lista(tipo)) if ("1".equals(((JSONObject) o).get("aceptado"))) n++;
        }
        return n;
    }

    /**
     * Exact, case-sensitive match on the item text.
     */
    private static boolean contiene(List<Recurso> lista, String texto) {
        for (Recurso r : lista) if (r.recurso.equals(texto)) return true;
        return false;
    }

    @Test
    public void unaPalabraPropiaSaleEnUnaSesionConRecursosPropios() throws InterruptedException {
        RecursosPropios_Activity a = propios(R.id.tipo_palabras);
        escribirYPulsar(a, "zanahoria", R.id.button_anadir);
        // Adding to own resources is confirmed by a toast.
        assertEquals("Añadido a tus recursos", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("zanahoria"), filas(a.findViewById(R.id.listview)));

        // The list is kept in palabras.json: a new start reads it back
        DataAccess_RecursosUsuario.palabras.clear();
        // Clearing and rebuilding from storage shows the word was saved to disk.
        new DataAccess_RecursosUsuario(a);
        assertEquals("zanahoria", DataAccess_RecursosUsuario.palabras.get(0).recurso);

        // A session with "propios" chosen in the training dialog shows it
        _Ajustes.priorizar_recursos_jgr14 = true;
        _Ajustes.priorizar_recursos_propios = false;
        _Ajustes.priorizar_camara = false;
        _Ajustes.tiempo_infinito = false;
        Bases.Inicializar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Pruebas.abrirInicio();
        View dialogo = Pruebas.dialogoSesion(main, R.id.button_palabras, "10", "5").getView();
        dialogo.findViewById(R.id.propios).performClick();
        dialogo.findViewById(R.id.btn_empezar).performClick();
        Intent intent;
        do {
            intent = Pruebas.siguiente(main);
        } while (intent.getComponent() == null); // the main screen's permission request
        SesionPractica_Activity sesion = Pruebas.abrir(intent);
        TextView estimulo = sesion.findViewById(R.id.textview_concepto);
        // the session's timers run on the main looper: move its clock faster than real time
        long fin = System.currentTimeMillis() + 30000;
        while (estimulo.getText().toString().matches("|\\.\\.\\.") && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(25);
        }
        // The only own word is the first stimulus shown, in capitals.
        assertEquals("ZANAHORIA", estimulo.getText().toString());
    }

    @Test
    public void cadaTerminacionPropiaSaleAntesQueLasPublicas() {
        RecursosPropios_Activity a = propios(R.id.tipo_terminaciones);
        escribirYPulsar(a, "-ado", R.id.button_anadir);
        escribirYPulsar(a, "-ura", R.id.button_anadir);
        // "propios" only, as the session dialog leaves it; each session starts with no recent items
        _General.priorizar_recursos_jgr14 = false;
        _General.priorizar_recursos_propios = true;
        Tiempo_Estimulos.terminacions_recientes.clear();
        // Two picks return both own endings before any public one, in either order, so the
        // comparison uses sets.
        List<String> vistas = Arrays.asList(Tiempo_Estimulos.TerminacionSiguiente().recurso, Tiempo_Estimulos.TerminacionSiguiente().recurso);
        assertEquals(new HashSet<>(Arrays.asList("-ado", "-ura")), new HashSet<>(vistas));
    }

    @Test
    public void laMismaPalabraPropiaDosVecesQuedaUna() {
        RecursosPropios_Activity a = propios(R.id.tipo_terminaciones);
        escribirYPulsar(a, "-illo", R.id.button_anadir);
        // "-ILLO" differs only in case and is refused as already present.
        escribirYPulsar(a, "-ILLO", R.id.button_anadir);
        assertEquals("Ya está en tus recursos", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("-illo"), filas(a.findViewById(R.id.listview)));
        // Reloading from storage still yields one ending, so the duplicate was never written.
        DataAccess_RecursosUsuario.CargarTerminaciones(a);
        assertEquals(1, DataAccess_RecursosUsuario.terminaciones.size());
        // Each kind has its own list
        a.findViewById(R.id.tipo_objetos).performClick();
        assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        // The objects list is separate and empty, so the same text is accepted there.
        assertTrue(DataAccess_RecursosUsuario.AñadirObjeto("-illo", a));
    }

    /** Opens the moderation menu and waits for its counts. */
    private static Moderar_Activity menuModeracion(ActivityController<Moderar_Activity> c) {
        c.setup();
        // The counts are loaded in the background; a visible button for either kind means they
        // have arrived.
        Pruebas.esperar(() -> c.get().findViewById(R.id.button_palabras).getVisibility() == View.VISIBLE
                || c.get().findViewById(R.id.button_conceptos).getVisibility() == View.VISIBLE);
        return c.get();
    }

    /** From the menu's button, answers the pending item with that text as the moderator does. */
    private static void moderar(Moderar_Activity menu, int boton, String texto, int respuesta) {
        menu.findViewById(boton).performClick();
        Moderar_Concreto_Activity concreto = Pruebas.abrir(Pruebas.siguiente(menu));
        ListView lista = concreto.findViewById(R.id.listview);
        // Finds the row by its text, since other pending seed items share the list.
        int pos = filas(lista).indexOf(texto);
        assertTrue(texto, pos >= 0);
        // a pending item shows that it waits for moderation
        assertEquals(View.VISIBLE, lista.getAdapter().getView(pos, null, lista).findViewById(R.id.en_moderacion).getVisibility());
        // Tapping the row opens a dialog titled with the item's text.
        lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, pos);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MODERAR: " + texto, shadowOf(dialogo).getTitle().toString());
        // As the tests use it, the positive button accepts and the negative one rejects.
        dialogo.getButton(respuesta).performClick();
        // The screen finishes once the answer has been handled.
        Pruebas.esperar(concreto::isFinishing);
    }

    @Test
    public void unaPropuestaAceptadaPasaALaListaPublica() {
        RecursosPropios_Activity a = propios(R.id.tipo_palabras);
        escribirYPulsar(a, "amanecer", R.id.button_proponer);
        Pruebas.esperar(() -> "Propuesta enviada a moderación".equals(ShadowToast.getTextOfLatestToast()));
        // A proposal is stored on the server as pending, and it is not added to the user's own
        // list.
        assertEquals("1", enServidor("palabras", "palabra", "amanecer").get("aceptado"));
        assertEquals(0, DataAccess_RecursosUsuario.palabras.size());

        Usuario_General.idUsuario = 1;
        ActivityController<Moderar_Activity> c = Robolectric.buildActivity(Moderar_Activity.class);
        Moderar_Activity menu = menuModeracion(c);
        // the seed's pending words and the new one
        int antes = pendientes("palabras");
        assertEquals("Palabras " + antes, ((Button) menu.findViewById(R.id.button_palabras)).getText().toString());
        moderar(menu, R.id.button_palabras, "amanecer", DialogInterface.BUTTON_POSITIVE);
        // Accepting sets aceptado to "0".
        assertEquals("0", enServidor("palabras", "palabra", "amanecer").get("aceptado"));

        // Back on the menu the count drops, and the word is public
        c.pause().resume();
        Pruebas.esperar(() -> ("Palabras " + (antes - 1)).equals(((Button) menu.findViewById(R.id.button_palabras)).getText().toString()));
        assertTrue(contiene(ManejoRecursos.Palabras_JGR14(), "amanecer"));
    }

    @Test
    public void unaPropuestaRechazadaDesaparece() {
        RecursosPropios_Activity a = propios(R.id.tipo_conceptos);
        escribirYPulsar(a, "la lluvia en la ventana", R.id.button_proponer);
        Pruebas.esperar(() -> enServidor("conceptos", "concepto", "la lluvia en la ventana") != null);

        Usuario_General.idUsuario = 1;
        ActivityController<Moderar_Activity> c = Robolectric.buildActivity(Moderar_Activity.class);
        Moderar_Activity menu = menuModeracion(c);
        int antes = pendientes("conceptos");
        assertEquals("Conceptos " + antes, ((Button) menu.findViewById(R.id.button_conceptos)).getText().toString());
        moderar(menu, R.id.button_conceptos, "la lluvia en la ventana", DialogInterface.BUTTON_NEGATIVE);
        // Rejecting deletes the item from the stub entirely.
        assertNull(enServidor("conceptos", "concepto", "la lluvia en la ventana"));

        c.pause().resume();
        Pruebas.esperar(() -> ("Conceptos " + (antes - 1)).equals(((Button) menu.findViewById(R.id.button_conceptos)).getText().toString()));
        // The rejected concept is absent from the full concept list.
        assertFalse(contiene(ManejoRecursos.Conceptos_Todas(), "la lluvia en la ventana"));
    }

    @Test
    public void loQuePoneElModeradorSeAceptaSinModeracion() {
        Usuario_General.idUsuario = 1;
        RecursosPropios_Activity a = propios(R.id.tipo_objetos);
        escribirYPulsar(a, "vinilo", R.id.button_proponer);
        Pruebas.esperar(() -> enServidor("objetos", "objeto", "vinilo") != null);
        // A moderator's own proposal is stored as already accepted, with no review step.
        assertEquals("0", enServidor("objetos", "objeto", "vinilo").get("aceptado"));
        // Reloads the server resources so the new object reaches the public list.
        new DataAccess_RecursosServidor();
        assertTrue(contiene(ManejoRecursos.Objetos_JGR14(), "vinilo"));
        // The moderation-only object list matches the stub's pending count for objects.
        assertEquals(pendientes("objetos"), ManejoRecursos.Objetos_SoloModeracion().size());
    }
}
