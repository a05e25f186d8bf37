/*
 * Fills four static Typeface fields from font files in the app's assets when a Fuentes object is
 * built; until one is constructed each field is null, so the constructor must run before any
 * screen sets these typefaces.
 */
package com.talrorel.practicatufreestyle._propietateak;

import android.app.Activity;
import android.graphics.Typeface;

/** The app's four typefaces, loaded once from assets/fuentes at start-up. */
public class Fuentes {

    public static Typeface nba_font;
    public static Typeface numeros;
    public static Typeface hardcore_poster;
    public static Typeface coffee;

    public Fuentes(Activity activity) {
        nba_font = Typeface.createFromAsset(activity.getAssets(), "fuentes/nba_font.ttf");
        numeros = Typeface.createFromAsset(activity.getAssets(), "fuentes/numeros.ttf");
        hardcore_poster = Typeface.createFromAsset(activity.getAssets(), "fuentes/hardcore_poster.ttf");
        coffee = Typeface.createFromAsset(activity.getAssets(), "fuentes/coffee.ttf");
    }
}
