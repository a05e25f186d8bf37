package com.talrorel.practicatufreestyle._propietateak;

/**
 * Where the app's server lives. url_server ends with '/'; the version file sets it
 * (DataAccess_ComprobarVersion), and until then it holds the server the code itself names.
 */
public class Datos {

    public static String nombre_app = "Practica tu Freestyle";
    public static String url_server = "https://servidor.example/";

    /** url_server without its trailing '/'. */
    public static String servidor() {
        return url_server.endsWith("/") ? url_server.substring(0, url_server.length() - 1) : url_server;
    }
}
