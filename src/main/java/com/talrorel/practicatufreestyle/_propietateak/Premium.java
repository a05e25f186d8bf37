package com.talrorel.practicatufreestyle._propietateak;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The purchase state and the ads. Comprado comes from a private file; the app has no purchase
 * flow, so it stays unpaid. The ad network can't be reached here: the real SDK, offline, stands in.
 * Each new screen adds to cantidad; past limite_anuncio an interstitial is due.
 */
public class Premium {

    private static final String nombre_fichero = "premium.txt";
    private static final String id_interstitial = "ca-app-pub-3940256099942544/1033173712";
    private static final int limite_anuncio = 300;

    public static boolean Comprado = false;
    public static boolean AdMob_desactivado = false;
    public static int cantidad = 0;

    private static InterstitialAd interstitial;

    public static void hasieratuAnuntziuak(Activity activity) {
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(id_interstitial);
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public static void Cargar_Fichero(Context c) {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(c.openFileInput(nombre_fichero)));
            Comprado = TratamientoDatos.StringToBoolean(br.readLine());
            br.close();
        } catch (Exception e) {
            Comprado = false;
        }
    }

    /** Counts a new screen and shows the interstitial when one is due, never to a paid or ad-free user. */
    public static void IncrementarNuevaActividad(Activity activity, FragmentManager fragmentManager) {
        if (Comprado || AdMob_desactivado) {
            return;
        }
        cantidad += 10;
        if (cantidad >= limite_anuncio && interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            cantidad = 0;
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Loads the banner, or hides it when the user paid, ads are off or mostrar is false. */
    public static void ControlarBanner(AdView adView, boolean mostrar) {
        if (Comprado || AdMob_desactivado || !mostrar) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
