/*
 * Fetches a remote text file over HTTPS and turns fixed lines of it into app-wide static switches.
 * ComprobarVersion adds VersionParametro's random query to the address. It then reads a version
 * list, four flag lines and a server address, and writes the results into Premium, Batallas,
 * Torneos, Datos and this class. Any failure only sets Conexion_Internet to false, and values
 * written before the failure stay. Parametroa separately reads "key;value" pairs joined by '#'.
 */
package com.talrorel.practicatufreestyle.dataAccess.version;

import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class DataAccess_ComprobarVersion {

    public static boolean Conexion_Internet = true;
    public static boolean Mantenimiento = false;
    public static boolean Moderacion = false;
    public static boolean Version_Aceptada = false;
    /**
     * Compared as text with each listed version and also parsed as an int, so it must stay an
     * integer for a newer version to be detected.
     */
    public static String Numero_Version = "1";


    public static void ComprobarVersion() {
        try 
        {
            URL url = new URL("https://www.app-updates.example/_app/versiones/practica_freestyle.txt" + VersionParametro());
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.connect();
            BufferedReader bufferedReader = new BufferedReader (new InputStreamReader(urlConnection.getInputStream()));
            // Each value sits on every third line of the file, starting at the second one
            bufferedReader.readLine();
            String linea_version_numero = bufferedReader.readLine();
            bufferedReader.readLine();
            bufferedReader.readLine();
            String linea_admob = bufferedReader.readLine();
            bufferedReader.readLine();
            bufferedReader.readLine();
            String linea_torneos = bufferedReader.readLine();
            bufferedReader.readLine();
            bufferedReader.readLine();
            String linea_batallas_video = bufferedReader.readLine();
            bufferedReader.readLine();
            bufferedReader.readLine();
            String linea_mantenimiento = bufferedReader.readLine();
            bufferedReader.readLine();
            bufferedReader.readLine();
            String linea_moderacion = bufferedReader.readLine();
            bufferedReader.readLine();
            bufferedReader.readLine();
            // This is the twentieth line; it is stored before any flag is inspected, so it changes
            // even if a later step throws.
            Datos.url_server = bufferedReader.readLine();

            urlConnection.disconnect();
            Conexion_Internet = true;

            // A missing line reads as null, so contains throws here and the catch below resets
            // Conexion_Internet to false even though it was just set true.
            if(linea_admob.contains("0")) { //0 - DESactivado
                Premium.AdMob_desactivado = true;
            } else {
                Premium.AdMob_desactivado = false;
            }
            if(linea_batallas_video.contains("0")) {
                Batallas.habilitar_batalla_con_video = true;
            } else {
                Batallas.habilitar_batalla_con_video = false;
            }
            if(linea_torneos.contains("0")) {
                Torneos.habilitados = true;
            } else {
                Torneos.habilitados = false;
            }

            Version_Aceptada = false;
            boolean Nueva_Version = false;

            // For "1,3" with version "1", the first entry accepts this version and 3 > 1 marks a
            // newer one; a non-numeric entry only prints its parse error and the loop continues,
            // and empty entries are skipped by the length check.
            for(int i=0; i<linea_version_numero.split(",").length; i++) {
                if(linea_version_numero.split(",")[i].equals(Numero_Version)) {
                    Version_Aceptada = true;
                }
                try {
                    if(linea_version_numero.split(",")[i].length() > 0 && Integer.parseInt(linea_version_numero.split(",")[i]) > Integer.parseInt(Numero_Version)) {
                        Nueva_Version = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Needs a "0" plus a newer version, while moderation below needs a "0" and no newer
            // version, so both are never true together.
            if(linea_mantenimiento.contains("0") && Nueva_Version) {
                Mantenimiento = true;
            } else {
                Mantenimiento = false;
            }

            if(linea_moderacion.contains("0") && !Nueva_Version) {
                Moderacion = true;
            } else {
                Moderacion = false;
            }

        } catch (Exception e) {
            Conexion_Internet = false;
        }
    }

    /**
     * For "a;1#b;#c;3", key "c" gives "3"; key "b" gives "" because the piece "b;" is exactly one
     * character longer than the key and split drops the empty value, so index 1 is never read; an
     * absent key also gives "".
     */
    public static String Parametroa(String texto, String parametro) {
        for(int i=0; i<texto.split("#").length; i++) {
            String Valor = texto.split("#")[i];
            if(Valor.split(";")[0].equals(parametro)) {
                if(Valor.length() == parametro.length() + 1) {
                    return "";
                } else {
                    return Valor.split(";")[1];
                }
            }
        }
        return "";
    }

    /**
     * Yields "?v=" plus a number from 1 to 100000000; the fixed fallback applies only if creating
     * or using Random throws.
     */
    public static String VersionParametro() {
        String parametro = "";
        try {
            Random random = new Random();
            parametro = "?v=" + (random.nextInt(100000000) + 1);
        } catch (Exception e){
            parametro = "?v=14";
        }
        return parametro;
    }
}
