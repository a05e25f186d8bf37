/*
 * Keeps the app's colours as static ints so any screen can use them without a Context, and paints
 * a screen's window with the dark background. InicializarColores has to run before EstablecerTema
 * or any other reader: until then every field is 0, which as an ARGB colour is fully transparent.
 */
package com.talrorel.practicatufreestyle._propietateak;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.talrorel.practicatufreestyle.R;

/** The app's colours as ints, read once from the colour resources at start-up. */
public class Colores {

    public static int letras_claras1;
    public static int letras_claras3;
    public static int letras_oscuras1;
    public static int letras_oscuras2;
    public static int letras_oscuras3;
    public static int fondos_oscuros1;

    /**
     * Overwrites every field on each call; ContextCompat.getColor resolves each resource for the
     * given activity.
     */
    public static void InicializarColores(Activity activity) {
        letras_claras1 = ContextCompat.getColor(activity, R.color.letras_claras1);
        letras_claras3 = ContextCompat.getColor(activity, R.color.letras_claras3);
        letras_oscuras1 = ContextCompat.getColor(activity, R.color.letras_oscuras1);
        letras_oscuras2 = ContextCompat.getColor(activity, R.color.letras_oscuras2);
        letras_oscuras3 = ContextCompat.getColor(activity, R.color.letras_oscuras3);
        fondos_oscuros1 = ContextCompat.getColor(activity, R.color.fondos_oscuros1);
    }

    /** Gives a screen the app's dark background and status bar. */
    public static void EstablecerTema(Activity activity) {
        activity.getWindow().getDecorView().setBackgroundColor(fondos_oscuros1);
        activity.getWindow().setStatusBarColor(fondos_oscuros1);
    }
}
