package com.talrorel.practicatufreestyle._propietateak;

import android.app.Activity;
import android.content.Context;

import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;
import com.talrorel.practicatufreestyle.domain.Usuario;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * The user logged in on this device: static fields shared by the whole process, saved in a private
 * JSON file so the login survives restarts, and the account calls to the server.
 */
public class Usuario_General {

    public static int idUsuario = 0;
    public static boolean logeado = false;
    public static String nick = "";
    public static boolean politicas_aceptadas = false;

    //grabar y cargar
    private static final String nombre_fichero = "usuario.json";
    // Kept from ComprobarUsuarioLogeado so InformacionUsuario, which takes no arguments, can save.
    private static Context contexto;

    //respuestas de IniciarSesion y Registrar
    public static final int CORRECTO = 0;
    public static final int RECHAZADO = 1;
    public static final int SIN_CONEXION = 2;

    public static Usuario usuario() {
        Usuario usuario = new Usuario(idUsuario);
        usuario.nick = nick;
        return usuario;
    }

    /**
     * Restores the saved login from the private file, with no network. No file (never logged in,
     * or logged out) or an unreadable one leaves the user logged out.
     */
    public static void ComprobarUsuarioLogeado(Context c) {
        contexto = c.getApplicationContext();
        try {
            FileInputStream fin = c.openFileInput(nombre_fichero);
            JSONObject json = (JSONObject) new JSONParser().parse(new InputStreamReader(fin, "UTF-8"));
            fin.close();
            Cargar(json);
            logeado = idUsuario > 0;
        } catch (Exception e) {
            Limpiar();
        }
    }

    /**
     * Refreshes the current user's data from the server and saves it. It runs on the launcher's
     * worker thread before routing, so every error is caught here and the saved data is kept.
     */
    public static void InformacionUsuario() {
        try {
            JSONObject json = Peticion("appdev/usuario/Usuario_Informacion.php?idUsuario=" + idUsuario);
            if (TratamientoDatos.StringToBoolean(TratamientoDatos.ConseguirAtributo_JSON(json, "respuesta"))) {
                Cargar(json);
                Guardar(contexto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Logs in with nick and password; on success the user is saved and the topics synced. */
    public static int IniciarSesion(Context c, String nick, String clave) {
        return Entrar(c, "appdev/usuario/Usuario_Logear.php", nick, clave);
    }

    /** Creates the account on the server and logs it in as IniciarSesion does. */
    public static int Registrar(Context c, String nick, String clave) {
        return Entrar(c, "appdev/usuario/Usuario_Registrar.php", nick, clave);
    }

    private static int Entrar(Context c, String ruta, String nick_usuario, String clave) {
        JSONObject json;
        try {
            json = Peticion(ruta + "?nick=" + URLEncoder.encode(nick_usuario, "UTF-8") + "&clave=" + URLEncoder.encode(clave, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return SIN_CONEXION;
        }
        try {
            if (!TratamientoDatos.StringToBoolean(TratamientoDatos.ConseguirAtributo_JSON(json, "respuesta"))) return RECHAZADO;
            Cargar(json);
        } catch (Exception e) {
            e.printStackTrace();
            return SIN_CONEXION;
        }
        logeado = true;
        Guardar(c);
        _Ajustes.ComprobarAjustes_Notificaciones();
        return CORRECTO;
    }

    /** Records on the server that the user accepted the privacy policy, then saves it here. */
    public static boolean AceptarPoliticas(Context c) {
        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(Datos.url_server + "appdev/usuario/Usuario_AceptarPoliticas.php?idUsuario=" + idUsuario).openConnection();
            urlConnection.connect();
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String respuesta = br.readLine();
            urlConnection.disconnect();

            if (respuesta.contains("0")) {
                politicas_aceptadas = true;
                Guardar(c);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Logs out: the per-user topics are dropped while idUsuario still holds the leaving user, then
     * the user and its file are cleared and the topics synced for a logged-out device.
     */
    public static void LogOut(Activity activity) {
        _Ajustes.ComprobarAjustes_Notificaciones_CerrarSesion();
        Limpiar();
        try {
            activity.deleteFile(nombre_fichero);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _Ajustes.ComprobarAjustes_Notificaciones();
    }

    //------------------------------------
    // The server's JSON object answer; anything else throws.
    private static JSONObject Peticion(String ruta) throws Exception {
        HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(Datos.url_server + ruta).openConnection();
        urlConnection.connect();
        JSONObject json = (JSONObject) new JSONParser().parse(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
        urlConnection.disconnect();
        return json;
    }

    // Every field is read before any is set, so a missing one (which throws) changes nothing.
    private static void Cargar(JSONObject json) {
        int id = TratamientoDatos.ConseguirAtributo_Integer_JSON(json, "idUsuario");
        String nick_usuario = TratamientoDatos.ConseguirAtributo_JSON(json, "nick");
        boolean politicas = TratamientoDatos.ConseguirAtributo_Boolean_JSON(json, "politicas_aceptadas");
        idUsuario = id;
        nick = nick_usuario;
        politicas_aceptadas = politicas;
    }

    private static void Limpiar() {
        idUsuario = 0;
        logeado = false;
        nick = "";
        politicas_aceptadas = false;
    }

    @SuppressWarnings("unchecked")
    private static void Guardar(Context c) {
        try {
            JSONObject json = usuario().JSONObject();
            json.put("politicas_aceptadas", TratamientoDatos.BooleanToString(politicas_aceptadas));
            OutputStreamWriter out = new OutputStreamWriter(c.openFileOutput(nombre_fichero, Context.MODE_PRIVATE), "UTF-8");
            out.write(json.toJSONString());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
