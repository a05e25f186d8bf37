/*
 * Maps a session-type code from 0 to 4 to its localized name (free mode, words, concepts, endings,
 * objects); any other code, or an exception, yields an empty string.
 */
package com.talrorel.practicatufreestyle.bussinesLogic;

import android.app.Activity;

import com.talrorel.practicatufreestyle.R;

public class _Auxiliar
{
    /**
     * Example: code 2 returns the string resource conceptos.
     */
    public static String Nombre_TipoDeSesion(int tipo_de_sesion, Activity activity)
    {
        try
        {
            if(tipo_de_sesion == 0)
                return activity.getString(R.string.modo_libre);
            else if(tipo_de_sesion == 1)
                return activity.getString(R.string.palabras);
            else if(tipo_de_sesion == 2)
                return activity.getString(R.string.conceptos);
            else if(tipo_de_sesion == 3)
                return activity.getString(R.string.terminacion);
            else if(tipo_de_sesion == 4)
                return activity.getString(R.string.objetos);
        }
        catch (Exception e) {e.printStackTrace(); }
        return "";
    }
}
