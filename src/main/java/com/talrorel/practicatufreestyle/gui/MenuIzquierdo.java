package com.talrorel.practicatufreestyle.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;
import com.talrorel.practicatufreestyle.dataAccess.version.DataAccess_ComprobarVersion;
import com.talrorel.practicatufreestyle.gui._moderacion.Moderar_Activity;
import com.talrorel.practicatufreestyle.gui._moderacion.RecursosPropios_Activity;
import com.talrorel.practicatufreestyle.gui.batallas.Batallas_Activity;
import com.talrorel.practicatufreestyle.gui.batallas.Social_Activity;
import com.talrorel.practicatufreestyle.gui.grabaciones.Grabaciones_Activity;
import com.talrorel.practicatufreestyle.gui.torneos.Torneos_Activity;
import com.talrorel.practicatufreestyle.gui.usuario.Usuario_Activity;

/**
 * The left drawer (nav_view) and the bottom bar (bottom_navigation_view) of the screens that use
 * activity_main. Both lead to the same screens, by the ids of menu/menu_izquierdo and
 * menu/menu_inferior.
 */
public class MenuIzquierdo {

    /**
     * Rebuilds the drawer from the current state: tournaments only while Torneos.habilitados, and
     * moderation only for the moderator (user 1) while the version file's moderation flag is on.
     */
    public static void addMenuItemInNavMenuDrawer(Activity activity) {
        try {
            NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            menu.clear();
            navigationView.inflateMenu(R.menu.menu_izquierdo);
            menu.findItem(R.id.nav_torneos).setVisible(Torneos.habilitados);
            menu.findItem(R.id.nav_moderar).setVisible(Usuario_General.logeado && Usuario_General.idUsuario == 1 && DataAccess_ComprobarVersion.Moderacion);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setChecked(Destino(item.getItemId()) == activity.getClass());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A drawer entry: closes the drawer and opens its screen. */
    public static boolean onNavigationItemSelected(MenuItem item, Activity activity) {
        try {
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Abrir(activity, item.getItemId());
        return true;
    }

    /**
     * A bottom bar item. setSelectedItemId also comes here, so the current screen's own item does
     * nothing but stay selected.
     */
    public static boolean BottomNavigationView(Activity activity, int itemId) {
        return Abrir(activity, itemId);
    }

    /** Selects the bottom bar item of the given screen (home or battles). */
    public static void setSelectedItemId(Activity activity, BottomNavigationView navigation) {
        try {
            if (navigation == null) return;
            if (activity instanceof MainActivity) {
                navigation.setSelectedItemId(R.id.nav_inicio);
            } else if (activity instanceof Batallas_Activity) {
                navigation.setSelectedItemId(R.id.nav_batallas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------------------------
    private static Class<?> Destino(int itemId) {
        if (itemId == R.id.nav_inicio) return MainActivity.class;
        if (itemId == R.id.nav_batallas) return Batallas_Activity.class;
        if (itemId == R.id.nav_social) return Social_Activity.class;
        if (itemId == R.id.nav_torneos) return Torneos_Activity.class;
        if (itemId == R.id.nav_grabaciones) return Grabaciones_Activity.class;
        if (itemId == R.id.nav_recursos_propios) return RecursosPropios_Activity.class;
        if (itemId == R.id.nav_ajustes) return _AjustesActivity.class;
        if (itemId == R.id.nav_moderar) return Moderar_Activity.class;
        return null;
    }

    /**
     * Opens the screen of an item, unless it is the current one. Battles, friends and tournaments
     * need a user: a logged-out user is sent to log in instead. Returns whether the item is shown
     * as selected.
     */
    private static boolean Abrir(Activity activity, int itemId) {
        try {
            Class<?> destino = Destino(itemId);
            if (destino == null) return false;
            if (destino == activity.getClass()) return true;
            if (!Usuario_General.logeado && (destino == Batallas_Activity.class || destino == Social_Activity.class || destino == Torneos_Activity.class)) {
                Toast.makeText(activity, activity.getString(R.string.cuenta_inicia_sesion_primero), Toast.LENGTH_SHORT).show();
                Usuario_Activity.modo = 1;
                activity.startActivity(new Intent(activity, Usuario_Activity.class));
                return false;
            }
            Intent intent = new Intent(activity, destino);
            // The home page is the root: going back to it closes the screens opened above it.
            if (destino == MainActivity.class) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
