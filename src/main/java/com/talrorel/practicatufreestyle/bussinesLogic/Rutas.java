/*
 * Builds file paths under the activity's external cache directory for recordings. It covers saved
 * recordings, kept one per id in a practica_freestyle folder, plus one shared download file and
 * one shared temporary recording file. The extension is mp3 when only audio is recorded and mp4
 * otherwise. Every method catches any exception and returns an empty string instead.
 */
package com.talrorel.practicatufreestyle.bussinesLogic;

import android.app.Activity;

public class Rutas
{
    /**
     * Tipo 0 goes to the per-id saved path. Tipo 1 and 2 both go to the single download path, so
     * the id is ignored for them. Any other tipo returns an empty string. Example: tipo 0, id 7,
     * solo_audio true gives <cache>/practica_freestyle/7.mp3.
     */
    public static String ConseguirRuta_Grabacion(Activity activity, int id, boolean solo_audio, int tipo)
    {
        try
        {
            if(tipo == 0)//grabacion guardada en el sistema
                 return ConseguirRuta_GrabacionEnElSitema(activity,id,solo_audio);
            else if(tipo == 1 || tipo == 2)//es descarga temporal o propia
                return ConseguirRuta_GrabacionDescargada(activity,solo_audio);
        }catch (Exception e){e.printStackTrace();}
        return "";
    }

    private static  String ConseguirRuta_GrabacionEnElSitema(Activity activity, int id, boolean solo_audio)
    {
        try
        {
            String extension = "mp3";
            if(solo_audio == false)
                extension = "mp4";
            // The practica_freestyle folder is not created here; Grabaciones.GuardarGrabacion
            // calls mkdir on it before moving a file in.
            return activity.getExternalCacheDir().getAbsolutePath() + "/practica_freestyle/" + id+ "." + extension;
        }catch (Exception e)
        {e.printStackTrace();}
        return "";
    }

    public static  String ConseguirRuta_GrabacionDescargada(Activity activity, boolean solo_audio)
    {
        try
        {
            String extension = "mp3";
            if(solo_audio == false)
                extension = "mp4";
            // The name is fixed, so each download overwrites the previous one.
            return activity.getExternalCacheDir().getAbsolutePath() + "/descarga_temporal" + "." + extension;
        }catch (Exception e)
        {e.printStackTrace();}
        return "";
    }

    public static  String ConseguirRuta_GrabacionTemporal(Activity activity, boolean solo_audio)
    {
        try
        {
            String extension = "mp3";
            if(solo_audio == false)
                extension = "mp4";
            // The recorder writes to this fixed file; saving later moves it away and uploading
            // reads it.
            return activity.getExternalCacheDir().getAbsolutePath() + "/temporal" + "." + extension;
        }catch (Exception e)
        {e.printStackTrace();}
        return "";
    }
}
