package com.talrorel.practicatufreestyle.bussinesLogic;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The runtime permissions for recording. RECORD_AUDIO goes first: MainActivity reads only the
 * first result of the request.
 */
public class Permisos {

    public static String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    public static boolean permissionToRecordAccepted = false;

    /** Notes whether recording is allowed and asks for what is missing (the camera only for video). */
    public static void ComprobarPermisos(Activity activity, boolean camara) {
        permissionToRecordAccepted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean camaraConcedida = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!permissionToRecordAccepted || (camara && !camaraConcedida)) {
            ActivityCompat.requestPermissions(activity, permissions, 200);
        }
    }
}
