/*
 * Robolectric tests that drive the friends screen through its four tabs against the stub server.
 * Going by what each test asserts, the tabs are friends (0), all users (1), received requests (2)
 * and sent requests (3). Each test creates users through StubUsuarios, logs in as one with
 * abrirComo, selects a tab with pestaña and waits for its list. It then taps rows and dialog
 * buttons and checks the toast text and what StubSocial recorded. Static state in Social_Activity
 * and Social is cleared before every test, so a one-shot switch or a cached list never carries
 * over.
 */
package com.talrorel.practicatufreestyle;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.bussinesLogic.Social;
import com.talrorel.practicatufreestyle.domain.Usuario;
import com.talrorel.practicatufreestyle.gui.batallas.Social_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import stub.StubSocial;
import stub.StubUsuarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends: the four tabs of Social_Activity against the stub's Social paths. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Exact toast texts for a server call that succeeds and one that is refused; every send,
     * accept, reject or remove is checked against one of these.
     */
    private static final String OK = "Datos enviados correctamente!";
    private static final String ERROR = "Error al enviar los datos :/";

    /**
     * Screen of the user currently logged in; abrirComo replaces it, so each change of user works
     * on a newly built activity.
     */
    private Social_Activity pantalla;

    @Before
    public void antes() {
        // Clears the one-shot switch that opens the received tab, the friend and user lists cached
        // in Social, and the toast count that toast(antes) compares against.
        Pruebas.servidorSinAnuncios();
        Social_Activity.abrir_solicitudes_recibidas = false;
        Social.amigos.clear();
        Social.usuarios.clear();
        ShadowToast.reset();
    }

    /**
     * Every user gets the same password; only the id is kept, because abrirComo and the StubSocial
     * checks take ids.
     */
    private static int crear(String nick) {
        return StubUsuarios.crear(nick, "clave").id;
    }

    /** Becomes the user (as the login leaves Usuario_General) and opens the friends screen. */
    private void abrirComo(int id) {
        // setup() runs create, start and resume, so the tabs and pager exist before pestaña looks
        // them up.
        Pruebas.entrarComo(StubUsuarios.usuario(id));
        pantalla = Robolectric.buildActivity(Social_Activity.class).setup().get();
    }

    /** Selects a tab as a tap on it does and returns its page once loaded. */
    private View pestaña(int posicion) {
        TabLayout tabs = pantalla.findViewById(R.id.tabs);
        tabs.getTabAt(posicion).select();
        // One-element array so the lambda can hand the found view back out, since a lambda can
        // only capture effectively final locals.
        View[] pagina = new View[1];
        Pruebas.esperar(() -> {
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
            // this finds the page at that tab; it stays null until the page is created.
            Fragment f = pantalla.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + posicion);
            pagina[0] = f == null ? null : f.getView();
            // Ready only once loading is GONE and the list has an adapter; checking just one of
            // them could return a page with no list yet.
            return pagina[0] != null && pagina[0].findViewById(R.id.loading).getVisibility() == View.GONE
                    && ((ListView) pagina[0].findViewById(R.id.listview)).getAdapter() != null;
        });
        return pagina[0];
    }

    private static List<String> nicks(View pagina) {
        List<String> nicks = new ArrayList<>();
        ListAdapter adapter = ((ListView) pagina.findViewById(R.id.listview)).getAdapter();
        // A missing adapter gives an empty list instead of failing, so esperarNicks with no nicks
        // is satisfied by an empty or an unset list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) nicks.add(((Usuario) adapter.getItem(i)).nick);
        // Sorted because the tabs shuffle their rows; comparing sorted lists ignores order but
        // still counts duplicates.
        Collections.sort(nicks);
        return nicks;
    }

    /** Waits until the page lists exactly these nicks (each tab shuffles its list). */
    private static void esperarNicks(View pagina, String... esperados) {
        // Sorted like nicks() so equals compares content only; for example ("Beto", "Ana") becomes
        // [Ana, Beto], and a call with no nicks waits for an empty list.
        List<String> lista = new ArrayList<>(Arrays.asList(esperados));
        Collections.sort(lista);
        Pruebas.esperar(() -> nicks(pagina).equals(lista));
    }

    /** Taps the row of the nick. */
    private static void pulsar(View pagina, String nick) {
        ListView lista = pagina.findViewById(R.id.listview);
        ListAdapter adapter = lista.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Usuario) adapter.getItem(i)).nick.equals(nick)) {
                // performItemClick with the adapter's row view fires the list's
                // OnItemClickListener as a tap would; the position is also passed as the row id.
                lista.performItemClick(adapter.getView(i, null, lista), i, i);
                return;
            }
        }
        // The failure lists the nicks the tab did hold, to show what was there instead.
        throw new AssertionError("no row " + nick + " in " + nicks(pagina));
    }

    /** Waits for the next toast and returns its text. */
    private static String toast(int antes) {
        // antes is the count taken before the action, so waiting for it to grow makes the returned
        // text belong to the toast that action caused.
        Pruebas.esperar(() -> ShadowToast.shownToastCount() > antes);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void solicitudAceptadaHaceAmigosYEliminarQuitaLaFila() {
        int ana = crear("Ana"), beto = crear("Beto");

        // Ana sends a request from the all-users tab; the push to Beto is what the stub keeps.
        abrirComo(ana);
        View todos = pestaña(1);
        esperarNicks(todos, "Ana", "Beto");
        // Count taken before the tap, so toast(n) reads the toast the tap produces.
        int n = ShadowToast.shownToastCount();
        pulsar(todos, "Beto");
        assertEquals(OK, toast(n));
        // The tap leaves exactly one notice in the stub, addressed to Beto and carrying Ana's
        // nick; the request then shows on Ana's sent tab.
        assertEquals(1, StubSocial.avisos.size());
        assertEquals(beto, StubSocial.avisos.get(0).id_usuario_objetivo);
        assertEquals("Ana", StubSocial.avisos.get(0).nick_usuario);
        esperarNicks(pestaña(3), "Beto");

        // Beto opens on the received tab (the notification's one-shot switch) and accepts.
        Social_Activity.abrir_solicitudes_recibidas = true;
        abrirComo(beto);
        // With the switch set, the screen opens on the received tab, and the switch is expected to
        // be cleared after that one use.
        assertEquals(2, Social_Activity.mViewPager.getCurrentItem());
        assertFalse(Social_Activity.abrir_solicitudes_recibidas);
        View recibidas = pestaña(2);
        esperarNicks(recibidas, "Ana");
        pulsar(recibidas, "Ana");
        // Tapping a received request opens a dialog with the asserted title; its positive button
        // accepts.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Solicitud de amistad", shadowOf(dialogo).getTitle().toString());
        n = ShadowToast.shownToastCount();
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(OK, toast(n));
        // After accepting, Beto's received tab empties and his friends tab lists Ana.
        esperarNicks(recibidas);
        esperarNicks(pestaña(0), "Ana");

        // Ana sees Beto as a friend, no longer as a sent request, and removes him.
        abrirComo(ana);
        // Once Beto has accepted, Ana's sent tab is empty and her friends tab shows Beto.
        esperarNicks(pestaña(3));
        View amigos = pestaña(0);
        esperarNicks(amigos, "Beto");
        pulsar(amigos, "Beto");
        dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // The remove dialog names the friend; confirming it drops the row and the stub no longer
        // holds the friendship.
        assertEquals("¿Deseas eliminar a Beto como amigo?", shadowOf(dialogo).getMessage().toString());
        n = ShadowToast.shownToastCount();
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(OK, toast(n));
        esperarNicks(amigos);
        assertFalse(StubSocial.amigos(ana, beto));
    }

    @Test
    public void solicitudRechazadaNoHaceAmigosYSeVaDeAmbasListas() throws InterruptedException {
        int ana = crear("Ana"), beto = crear("Beto"), carla = crear("Carla");
        // Both requests are made on the stub directly, so Beto opens with two received requests
        // and no notices are involved.
        assertTrue(StubSocial.solicitar(ana, beto));
        assertTrue(StubSocial.solicitar(carla, beto));

        abrirComo(beto);
        View recibidas = pestaña(2);
        esperarNicks(recibidas, "Ana", "Carla");
        pulsar(recibidas, "Ana");
        int n = ShadowToast.shownToastCount();
        // The negative button rejects Ana's request; Carla's stays listed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(OK, toast(n));
        esperarNicks(recibidas, "Carla");
        // the reloaded tab searches only its new list, once per keystroke
        ListView lista = recibidas.findViewById(R.id.listview);
        // Typing "a" through Pruebas.buscar on the reloaded tab is expected to give one adapter,
        // and Carla still matches, so she stays listed.
        Set<ListAdapter> puestos = Pruebas.buscar(recibidas.findViewById(R.id.nombre_usuario), "a", lista);
        assertEquals(1, puestos.size());
        esperarNicks(recibidas, "Carla");
        esperarNicks(pestaña(0));
        assertFalse(StubSocial.amigos(ana, beto));

        // The rejected sender sees no pending request and no new friend.
        abrirComo(ana);
        esperarNicks(pestaña(3));
        esperarNicks(pestaña(0));
    }

    @Test
    public void solicitudRepetidaAUnoMismoOAUnAmigoSeRechazaSinAviso() {
        int ana = crear("Ana"), beto = crear("Beto"), carla = crear("Carla");
        // The friendship is set on the stub so the friend case can be tried without the request
        // flow.
        StubSocial.amistad(ana, carla);

        abrirComo(ana);
        View todos = pestaña(1);
        esperarNicks(todos, "Ana", "Beto", "Carla");
        int n = ShadowToast.shownToastCount();
        pulsar(todos, "Beto");
        assertEquals(OK, toast(n));

        // Three refusals in turn: a repeat request to Beto, one to herself and one to her friend
        // Carla; the nick is the assertion message, so a failure names its case.
        for (String nick : new String[]{"Beto", "Ana", "Carla"}) {
            n = ShadowToast.shownToastCount();
            pulsar(todos, nick);
            assertEquals(nick, ERROR, toast(n));
        }
        // Only the first request left a notice; the refused ones add none.
        assertEquals(1, StubSocial.avisos.size());

        // Nor may Beto answer with a request of his own while Ana's is pending.
        abrirComo(beto);
        View todosBeto = pestaña(1);
        esperarNicks(todosBeto, "Ana", "Beto", "Carla");
        n = ShadowToast.shownToastCount();
        // Beto answering with his own request while Ana's is pending is refused, and Ana's request
        // still waits on his received tab.
        pulsar(todosBeto, "Ana");
        assertEquals(ERROR, toast(n));
        esperarNicks(pestaña(2), "Ana");
    }

    @Test
    public void elFiltroPorNickSeMantieneAlEliminarUnAmigo() {
        int yo = crear("Yo");
        // Three friends created and befriended on the stub before the screen opens.
        for (String nick : new String[]{"Mariana", "JUANA", "Beto"}) StubSocial.amistad(yo, crear(nick));

        abrirComo(yo);
        View amigos = pestaña(0);
        esperarNicks(amigos, "Mariana", "JUANA", "Beto");
        EditText nombre = amigos.findViewById(R.id.nombre_usuario);
        // The expected list shows the filter matching case-insensitively inside the nick: "aNa"
        // keeps Mariana and JUANA and drops Beto.
        nombre.setText("aNa");
        esperarNicks(amigos, "Mariana", "JUANA");

        pulsar(amigos, "Mariana");
        int n = ShadowToast.shownToastCount();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(OK, toast(n));
        // After the removal the filter still applies, so only JUANA shows and Beto doesn't come
        // back.
        esperarNicks(amigos, "JUANA");

        // Clearing the filter shows every remaining friend.
        nombre.setText("");
        esperarNicks(amigos, "JUANA", "Beto");
    }
}
