package com.talrorel.practicatufreestyle;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.talrorel.practicatufreestyle.gui._cargando.MainComprobandoVersion_Activity;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.ServidorStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every test needs: the stub server, waiting for worker threads, and the launcher. */
public class Pruebas {

    /**
     * Starts the stub server (once) and puts it back at its seed data. Also does what the system
     * does when the app's process starts and Robolectric does not: it creates the content
     * providers the manifest declares (FirebaseInitProvider initialises FirebaseApp).
     */
    @SuppressWarnings("unchecked")
    public static void servidor() {
        try {
            ServidorStub.arrancar();
            Context c = RuntimeEnvironment.getApplication();
            FirebaseApp.clearInstancesForTest();
            PackageInfo paquete = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo p : paquete.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(p.name)).create(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, with its clock moving as real time does, until the condition holds:
     * the app's worker threads post back to it with runOnUiThread.
     */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the next activity the given one starts, once it starts one. */
    public static Intent siguiente(Activity activity) {
        Intent[] siguiente = new Intent[1];
        esperar(() -> (siguiente[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return siguiente[0];
    }

    /** Starts the launcher as the system does and returns the screen it routes to. */
    public static Intent arrancarApp(Intent intent) {
        ActivityController<MainComprobandoVersion_Activity> c = Robolectric.buildActivity(MainComprobandoVersion_Activity.class, intent).setup();
        return siguiente(c.get());
    }

    /** Builds and shows the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abrir(Intent intent) {
        try {
            Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
