/*
 * Robolectric tests that drive the home screen's left drawer and bottom bar, and the battles
 * screen's bar, and check which activity each entry starts. Each test begins from the static
 * session state that antes sets: signed-in user 1, tournaments and moderation on, ads off and no
 * pending notification. Some tests then change those statics to see the menu follow them. Taps go
 * through performIdentifierAction or setSelectedItemId. The started intent is read back with
 * Pruebas.siguientePantalla, which discards intents that have no component.
 */
package com.talrorel.practicatufreestyle;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;
import com.talrorel.practicatufreestyle.dataAccess.version.DataAccess_ComprobarVersion;
import com.talrorel.practicatufreestyle.gui.MainActivity;
import com.talrorel.practicatufreestyle.gui._AjustesActivity;
import com.talrorel.practicatufreestyle.gui._moderacion.Moderar_Activity;
import com.talrorel.practicatufreestyle.gui._moderacion.RecursosPropios_Activity;
import com.talrorel.practicatufreestyle.gui.batallas.Batallas_Activity;
import com.talrorel.practicatufreestyle.gui.batallas.Social_Activity;
import com.talrorel.practicatufreestyle.gui.grabaciones.Grabaciones_Activity;
import com.talrorel.practicatufreestyle.gui.torneos.Torneos_Activity;
import com.talrorel.practicatufreestyle.gui.usuario.Usuario_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The left drawer and the bottom bar reach every screen and follow the app's state. */
@RunWith(RobolectricTestRunner.class)
public class NavegacionTest {

    /**
     * Runs before each test, and the app keeps its state in static fields that outlive one test,
     * so every field a test changes here (logeado, idUsuario, Moderacion, Torneos.habilitados) is
     * set back.
     */
    @Before
    public void antes() {
        // Puts the stub server back at its seed data and sets the server URL before the session
        // statics below are filled in.
        Pruebas.servidor();
        // The last test shows the moderation entry visible for id 1 and hidden for id 2 while
        // moderation is on, so this user is the moderator.
        Usuario_General.idUsuario = 1;
        Usuario_General.logeado = true;
        Usuario_General.nick = "moderador";
        Usuario_General.politicas_aceptadas = true;
        // With both switches on, the drawer starts each test showing the tournaments and
        // moderation entries.
        Torneos.habilitados = true;
        DataAccess_ComprobarVersion.Moderacion = true;
        Premium.AdMob_desactivado = true;
        // Clears the notification flags, so the only screen a test sees started is the one its own
        // tap caused.
        Pruebas.sinNotificacionPendiente();
    }

    /**
     * Shared by the taps and by the visibility checks; the last test fetches the menu again after
     * each resume instead of keeping the reference.
     */
    private static Menu menu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps a drawer entry; returns the class of the screen it started, or null. */
    private static String abre(MainActivity main, int item) {
        // Runs the item's action as a tap would, with no flags; it works whether or not the drawer
        // is open.
        menu(main).performIdentifierAction(item, 0);
        Intent intent = Pruebas.siguientePantalla(main);
        // Null when the tap starts nothing, as the home entry does.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * After the first tap the drawer has to close, and then every other entry is checked against
     * the activity it launches.
     */
    @Test
    public void cadaEntradaDelMenuAbreSuPantallaYCierraElMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation (false), so isDrawerOpen is already true on the next line.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(Batallas_Activity.class.getName(), abre(main, R.id.nav_batallas));
        // The drawer slides shut as it is drawn; computeScroll moves it along the looper's clock.
        Pruebas.esperar(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });

        // These taps come with the drawer already shut. Each abre pops only the intents that this
        // tap queued.
        assertEquals(Social_Activity.class.getName(), abre(main, R.id.nav_social));
        assertEquals(Torneos_Activity.class.getName(), abre(main, R.id.nav_torneos));
        assertEquals(Grabaciones_Activity.class.getName(), abre(main, R.id.nav_grabaciones));
        assertEquals(RecursosPropios_Activity.class.getName(), abre(main, R.id.nav_recursos_propios));
        assertEquals(_AjustesActivity.class.getName(), abre(main, R.id.nav_ajustes));
        // Opens because antes left moderation on and the user is id 1.
        assertEquals(Moderar_Activity.class.getName(), abre(main, R.id.nav_moderar));
        // The home page's own entry opens nothing.
        assertNull(abre(main, R.id.nav_inicio));
    }

    /**
     * A pause/resume cycle must not start a screen on its own; each bar switches screens, and
     * returning home clears the stack.
     */
    @Test
    public void laBarraInferiorVaDeInicioABatallasYVuelveSinRelanzarEnOnResume() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        BottomNavigationView barra = main.findViewById(R.id.bottom_navigation_view);
        // The home page's bar starts on its own entry.
        assertEquals(R.id.nav_inicio, barra.getSelectedItemId());
        c.pause().resume();
        // Null here means that re-running onResume started no activity.
        assertNull(Pruebas.siguientePantalla(main));

        barra.setSelectedItemId(R.id.nav_batallas);
        Intent intent = Pruebas.siguientePantalla(main);
        assertEquals(Batallas_Activity.class.getName(), intent.getComponent().getClassName());

        // Built from the very intent that the home page started, as the system would build it.
        ActivityController<Batallas_Activity> cb = Robolectric.buildActivity(Batallas_Activity.class, intent).setup();
        Batallas_Activity batallas = cb.get();
        BottomNavigationView barra_batallas = batallas.findViewById(R.id.bottom_navigation_view);
        // The battles screen selects its own entry on creation.
        assertEquals(R.id.nav_batallas, barra_batallas.getSelectedItemId());
        cb.pause().resume();
        assertNull(Pruebas.siguientePantalla(batallas));

        barra_batallas.setSelectedItemId(R.id.nav_inicio);
        intent = Pruebas.siguientePantalla(batallas);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The flag is checked by masking, because the intent may carry other flags too.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * When signed out, the battles, friends and tournaments entries send the user to the login
     * screen in the login mode, both from the drawer and from the bar. Recordings stay open to a
     * signed-out user.
     */
    @Test
    public void sinSesionBatallasAmigosYTorneosLlevanAIniciarSesion() {
        Usuario_General.logeado = false;
        Usuario_General.idUsuario = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set to 2 first, so that reading 1 afterwards proves the battles tap chose the login
        // mode.
        Usuario_Activity.modo = 2;
        assertEquals(Usuario_Activity.class.getName(), abre(main, R.id.nav_batallas));
        assertEquals(1, Usuario_Activity.modo);
        assertEquals(Usuario_Activity.class.getName(), abre(main, R.id.nav_social));
        assertEquals(Usuario_Activity.class.getName(), abre(main, R.id.nav_torneos));
        assertEquals(Grabaciones_Activity.class.getName(), abre(main, R.id.nav_grabaciones));

        BottomNavigationView barra = main.findViewById(R.id.bottom_navigation_view);
        barra.setSelectedItemId(R.id.nav_batallas);
        assertEquals(Usuario_Activity.class.getName(), Pruebas.siguientePantalla(main).getComponent().getClassName());
        // The bar redirects to login and keeps the home entry selected instead of moving to
        // battles.
        assertEquals(R.id.nav_inicio, barra.getSelectedItemId());
    }

    /**
     * Tournaments follow the version check, and moderation also needs the user to be the
     * moderator. Visibility changes only take effect on onResume.
     */
    @Test
    public void torneosSegunLaVersionYModeracionSoloParaElModerador() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Menu menu = menu(c.get());
        assertTrue(menu.findItem(R.id.nav_torneos).isVisible());
        assertTrue(menu.findItem(R.id.nav_moderar).isVisible());

        // The version file turns both off; the menu follows on the next onResume.
        StubVersion.torneos = "1";
        StubVersion.moderacion = "1";
        // Called directly, not through the launcher, so its effect on Torneos.habilitados can be
        // asserted right away.
        DataAccess_ComprobarVersion.ComprobarVersion();
        assertFalse(Torneos.habilitados);
        // The menu still shows the old state until this resume re-reads the statics.
        c.pause().resume();
        menu = menu(c.get());
        assertFalse(menu.findItem(R.id.nav_torneos).isVisible());
        assertFalse(menu.findItem(R.id.nav_moderar).isVisible());

        // Moderation on, but for another user: still hidden.
        DataAccess_ComprobarVersion.Moderacion = true;
        // With the flag back on and another user signed in, only the user id differs from the
        // visible case that follows.
        Usuario_General.idUsuario = 2;
        c.pause().resume();
        assertFalse(menu(c.get()).findItem(R.id.nav_moderar).isVisible());
        Usuario_General.idUsuario = 1;
        c.pause().resume();
        assertTrue(menu(c.get()).findItem(R.id.nav_moderar).isVisible());
    }
}
