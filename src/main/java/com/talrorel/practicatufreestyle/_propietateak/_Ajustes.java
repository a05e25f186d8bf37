/*
 * Keeps the app's preferences as static flags, loads them from and saves them to a private
 * one-line text file, and turns the four notification flags into push-topic subscriptions with
 * Firebase Cloud Messaging. ComprobarAjustes reads the file and parses each flag through
 * Parametroa. If the file is absent or can't be parsed, it writes the current field values
 * instead. Loading and saving both end by calling ComprobarAjustes_Notificaciones, which also
 * reads Usuario_General.logeado and idUsuario, so the subscriptions reflect the login state only
 * as of the last call. ComprobarAjustes_Notificaciones_CerrarSesion drops the per-user topics.
 */
package com.talrorel.practicatufreestyle._propietateak;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class _Ajustes {
    //**************************************
    //************   AJUSTES   *************
    //**************************************
    //grabar y cargar
    private static final String nombre_fichero = "ajustes.txt";

    //general
    public static boolean priorizar_camara = true;
    /**
     * Each flag keeps its default until ComprobarAjustes reads a saved value. On a first run, when
     * no file exists yet, these defaults are what GuardarAjustes writes.
     */
    public static boolean tiempo_infinito = true;
    public static boolean priorizar_recursos_jgr14 = true;
    public static boolean priorizar_recursos_propios = true;
    /**
     * The four silenciar_ flags decide in ComprobarAjustes_Notificaciones whether a topic is
     * unsubscribed (true) or subscribed (false).
     */
    public static boolean silenciar_notificaciones_noticias_resultados = false;
    public static boolean silenciar_notificaciones_social_usuarios = false;
    public static boolean silenciar_notificaciones_batallas_usuarios = false;
    public static boolean silenciar_notificaciones_torneos_usuarios = false;
    public static boolean preguntar_antes_de_cerrar_app = false;

    //funciones
    public static void ComprobarAjustes(Context c){
        // openFileInput throws when the file does not exist, so a first run lands in the outer
        // catch below, which saves the defaults.
        try {
            //se tratan de recuperar los ajustes guardados
            InputStream inputStream = c.openFileInput(_Ajustes.nombre_fichero);
            //si hay ajustes guardados
            if ( inputStream != null ) {
                //se lee el fichero
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                // This inner catch handles a file that exists but can't be parsed. It overwrites
                // the file with whatever the fields hold at that moment, which may already include
                // some flags loaded before the failure.
                try {
                    //se lee la primera línea del fichero
                    receiveString = bufferedReader.readLine();
                    // Only the first line is read because GuardarAjustes writes every setting on
                    // one line with no line break. The stream can be closed here, since parsing
                    // works on the string alone.
                    inputStream.close();
                    //se recupera el valor de cada ajuste
                    priorizar_camara = TratamientoDatos.StringToBoolean(Parametroa(receiveString,"priorizar_camara"));
                    tiempo_infinito = TratamientoDatos.StringToBoolean(Parametroa(receiveString,"tiempo_infinito"));
                    priorizar_recursos_jgr14 = TratamientoDatos.StringToBoolean(Parametroa(receiveString,"priorizar_recursos_jgr14"));
                    priorizar_recursos_propios = TratamientoDatos.StringToBoolean(Parametroa(receiveString,"priorizar_recursos_propios"));
                    // The key for this flag is notificaciones_noticias_resultados, without the
                    // silenciar_ prefix, matching what GuardarAjustes writes. Both places must
                    // change together, or the saved value stops being found.
                    silenciar_notificaciones_noticias_resultados = TratamientoDatos.StringToBoolean(Parametroa(receiveString,"notificaciones_noticias_resultados"));
                    silenciar_notificaciones_social_usuarios = TratamientoDatos.StringToBoolean(Parametroa(receiveString,"notificaciones_social_usuarios"));
                    silenciar_notificaciones_batallas_usuarios = TratamientoDatos.StringToBoolean(Parametroa(receiveString,"silenciar_notificaciones_batallas_usuarios"));
                    silenciar_notificaciones_torneos_usuarios = TratamientoDatos.StringToBoolean(Parametroa(receiveString,"silenciar_notificaciones_torneos_usuarios"));
                    preguntar_antes_de_cerrar_app = TratamientoDatos.StringToBoolean(Parametroa(receiveString,"preguntar_antes_de_cerrar_app"));
                }
                //si no se pueden leer los ajustes, se escriben los valores actuales en el fichero
                catch (Exception e){ GuardarAjustes(c); }

            }
        }
        //si no hay ajustes guardados, se escriben los valores por defecto en el fichero
        catch (Exception e) {
            // Reached when there is no saved file or it can't be opened; GuardarAjustes then
            // creates it from the current field values.
            GuardarAjustes(c);
        }
        // Runs on every path, so subscriptions match the flags even after a failed load. On the
        // fallback paths it has already run once inside GuardarAjustes.
        ComprobarAjustes_Notificaciones();
    }
    /**
     * Serialises all nine flags as key;value entries, each ended by #, for example
     * priorizar_camara;<value>#tiempo_infinito;<value>#..., and overwrites the file in private
     * mode. Any write error is swallowed, but the notification topics are still updated from the
     * fields.
     */
    public static void GuardarAjustes(Context c){
        try {
            //creamos la variable en la cual guardar los ajustes
            String salida = "";
            //guardamos cada parametro y su valor
            salida+="priorizar_camara;"+TratamientoDatos.BooleanToString(priorizar_camara)+"#";
            salida+="tiempo_infinito;"+TratamientoDatos.BooleanToString(tiempo_infinito)+"#";
            salida+="priorizar_recursos_jgr14;"+TratamientoDatos.BooleanToString(priorizar_recursos_jgr14)+"#";
            salida+="priorizar_recursos_propios;"+TratamientoDatos.BooleanToString(priorizar_recursos_propios)+"#";
            salida+="notificaciones_noticias_resultados;"+TratamientoDatos.BooleanToString(silenciar_notificaciones_noticias_resultados)+"#";
            salida+="notificaciones_social_usuarios;"+TratamientoDatos.BooleanToString(silenciar_notificaciones_social_usuarios)+"#";
            salida+="silenciar_notificaciones_batallas_usuarios;"+TratamientoDatos.BooleanToString(silenciar_notificaciones_batallas_usuarios)+"#";
            salida+="silenciar_notificaciones_torneos_usuarios;"+TratamientoDatos.BooleanToString(silenciar_notificaciones_torneos_usuarios)+"#";
            salida+="preguntar_antes_de_cerrar_app;"+TratamientoDatos.BooleanToString(preguntar_antes_de_cerrar_app)+"#";
            //inicializamos la salida
            FileOutputStream fOut = c.openFileOutput(_Ajustes.nombre_fichero, Context.MODE_PRIVATE);
            //transformamos la cadena en bytes
            byte[] messageInBytes = salida.getBytes();
            //escribe los bytes en el fichero
            fOut.write(messageInBytes);
            //se cierra el fichero
            fOut.close();
        }
        catch (Exception ignored) { }
        //-------------------------------
        ComprobarAjustes_Notificaciones();
    }
    /**
     * Applies each notification flag. The shared topic practica_tu_freestyle depends only on its
     * own flag. Each per-user topic is unsubscribed when its flag is set or no user is logged in,
     * and subscribed otherwise.
     */
    public static void ComprobarAjustes_Notificaciones(){
        try{
            System.out.println("ComprobarAjustes_Notificaciones");
            //-------------------------------
            //diferentes estados posibles:
            //      -noticias_resultados
            //               -> Silenciar
            //               -> Escuchar
            //      -social
            //               -> Silenciar
            //               -> Escuchar
            //      -batallas usuarios
            //               -> Silenciar
            //               -> Escuchar
            //      -torneos usuarios
            //               -> Silenciar
            //               -> Escuchar
            //-------------------------------
            if(_Ajustes.silenciar_notificaciones_noticias_resultados){
                FirebaseMessaging.getInstance ().unsubscribeFromTopic ( "practica_tu_freestyle" );
            }
            else {
                FirebaseMessaging.getInstance ().subscribeToTopic ( "practica_tu_freestyle" );
            }
            //-------------------------------
            String topic_social = "practica_tu_freestyle_social_"+Usuario_General.idUsuario;
            // The topic name embeds the user id, so idUsuario 42 gives
            // practica_tu_freestyle_social_42. When logged out, the name is built from whatever
            // idUsuario holds at that time.
            if(_Ajustes.silenciar_notificaciones_social_usuarios||!Usuario_General.logeado){
                FirebaseMessaging.getInstance ().unsubscribeFromTopic ( topic_social );
            }
            else {
                FirebaseMessaging.getInstance ().subscribeToTopic ( topic_social );
            }
            //-------------------------------
            String topic_batallas = "practica_tu_freestyle_batallas_"+Usuario_General.idUsuario;
            if(_Ajustes.silenciar_notificaciones_batallas_usuarios||!Usuario_General.logeado){
                FirebaseMessaging.getInstance ().unsubscribeFromTopic ( topic_batallas );
            }
            else {
                FirebaseMessaging.getInstance ().subscribeToTopic ( topic_batallas );
            }
            //-------------------------------
            String topic_torneos = "practica_tu_freestyle_torneos_"+Usuario_General.idUsuario;
            if(_Ajustes.silenciar_notificaciones_torneos_usuarios||!Usuario_General.logeado){
                FirebaseMessaging.getInstance ().unsubscribeFromTopic ( topic_torneos );
            }
            else {
                FirebaseMessaging.getInstance ().subscribeToTopic ( topic_torneos );
            }
            //-------------------------------
        }
        catch (Exception e){
            // The exception is printed, and every topic update after the failing one in this call
            // is skipped.
            e.printStackTrace ( );
        }
    }
    /**
     * Unsubscribes the three per-user topics whatever the flags say and leaves the shared topic
     * alone. Call it before idUsuario is cleared, since the topic names are built from it.
     */
    public static void ComprobarAjustes_Notificaciones_CerrarSesion(){
        try{
            //social
            String topic_social = "practica_tu_freestyle_social_"+Usuario_General.idUsuario;
            FirebaseMessaging.getInstance ().unsubscribeFromTopic ( topic_social );
            //batallas usuarios
            String topic_batallas = "practica_tu_freestyle_batallas_"+Usuario_General.idUsuario;
            FirebaseMessaging.getInstance ().unsubscribeFromTopic ( topic_batallas );
            //torneos usuarios
            String topic_torneos = "practica_tu_freestyle_torneos_"+Usuario_General.idUsuario;
            FirebaseMessaging.getInstance ().unsubscribeFromTopic ( topic_torneos );
        }
        catch (Exception e){
            e.printStackTrace ( );
        }
    }

    //------------------------------------
    //devuelve el valor de un parametro
    private static String Parametroa(String texto, String pedido){
        // Finds the value for key pedido in text shaped as key;value#key;value#. For "a;1#b;#",
        // asking for b returns "" through the length check, because "b;".split(";") yields only
        // ["b"] and index 1 would throw; asking for c also returns "".
        try {
            //se divide cada parametro encontrado por #
            String[] separado = texto.split("#");
            //-------------------------------------
            for (String txt : separado) {
                //se comprueba que parametro es y se devuelve su valor en caso correcto
                if (txt.split(";")[0].equals(pedido)) {
                    //si el valor está vacío
                    if(txt.length()==pedido.length()+1) return "";
                    //si hay valor, se devuelve
                    return txt.split(";")[1];
                }
            }
            //-------------------------------------
        }
        catch (Exception e){
            // A null text, which an empty file produces because readLine returns null, or any
            // other failure is printed and falls through to the empty result.
            e.printStackTrace();
        }
        //si no se encuentra dicho parametro, se devuelve vacio
        return "";
    }
    //------------------------------------
    //**************************************
    //**************************************
}
