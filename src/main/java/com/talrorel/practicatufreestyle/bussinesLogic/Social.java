/*
 * Calls the app's server over HTTPS for the friends features and turns the replies into results.
 * The list calls parse a JSON array of objects into Usuario values through Cargar_Usuario. The
 * action calls read only the first response line and report success when it contains "0". Every
 * request except the all-users one sends the current user's Usuario_General.idUsuario. The calls
 * block on the network, so Android requires them to run off the main thread.
 */
package com.talrorel.practicatufreestyle.bussinesLogic;

import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.domain.Usuario;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Social
{
    public static ArrayList<Usuario> usuarios = new ArrayList<Usuario>();
    public static ArrayList<Usuario> amigos = new ArrayList<Usuario>();
    
    //Sirve para cargar / actualizar la lista de amigos y devolver la lista.
    public static ArrayList<Usuario> ListaDeAmigos() {
        // The list is cleared before the request. A failed request leaves it empty, or holding
        // only the entries parsed before the failure.
        amigos.clear();
        try
        {
            // The response body must be a JSON array of objects; any other shape fails the cast
            // and is caught, leaving the list empty.
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(Datos.url_server + "appdev/usuario/Social_ListaDeAmigos.php?idUsuario=" + Usuario_General.idUsuario).openConnection();
            urlConnection.connect();
            JSONParser parser = new JSONParser();
            JSONArray json = (JSONArray)parser.parse(new InputStreamReader(urlConnection.getInputStream()));
            for (int i = 0; i < json.size(); i++)
            {
                JSONObject aux = (JSONObject)json.get(i);

                amigos.add(Cargar_Usuario(aux));
            }
        }
        catch (Exception e) {e.printStackTrace();}
        // Returns the shared field itself, not a copy.
        return amigos;
    }

    //Carga / actualiza la lista de usuarios que devuelve el servidor
    public static ArrayList<Usuario> TodosLosUsuarios()
    {
        usuarios.clear();
        try
        {
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(Datos.url_server + "appdev/usuario/Social_TodosLosUsuarios.php").openConnection();
            urlConnection.connect();
            JSONParser parser = new JSONParser();
            JSONArray json = (JSONArray)parser.parse(new InputStreamReader(urlConnection.getInputStream()));
            for (int i = 0; i < json.size(); i++)
            {
                JSONObject aux = (JSONObject)json.get(i);

                usuarios.add(Cargar_Usuario(aux));
            }
        }
        catch (Exception e) {e.printStackTrace();}
        return usuarios;
    }
    
    //Devuelve la lista de solicitudes de amistad recibidas
    public static ArrayList<Usuario> SolicitudesRecibidas()
    {
        // A fresh list is built on each call, unlike amigos and usuarios, so earlier results held
        // by callers don't change.
        ArrayList<Usuario> solicitudes = new ArrayList<Usuario>();
        try
        {
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(Datos.url_server + "appdev/usuario/Social_SolicitudesRecibidas.php?idUsuario=" + Usuario_General.idUsuario).openConnection();
            urlConnection.connect();
            JSONParser parser = new JSONParser();
            JSONArray json = (JSONArray)parser.parse(new InputStreamReader(urlConnection.getInputStream()));
            for (int i = 0; i < json.size(); i++)
            {
                JSONObject aux = (JSONObject)json.get(i);

                solicitudes.add(Cargar_Usuario(aux));
            }
        }
        catch (Exception e) {e.printStackTrace(); }
        return solicitudes;
    }
    
    //Devuelve la lista de solicitudes de amistad enviadas
    public static ArrayList<Usuario> SolicitudesEnviadas()
    {
        ArrayList<Usuario> solicitudes = new ArrayList<Usuario>();
        try
        {
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(Datos.url_server + "appdev/usuario/Social_SolicitudesEnviadas.php?idUsuario=" + Usuario_General.idUsuario).openConnection();
            urlConnection.connect();
            JSONParser parser = new JSONParser();
            JSONArray json = (JSONArray)parser.parse(new InputStreamReader(urlConnection.getInputStream()));
            for (int i = 0; i < json.size(); i++)
            {
                JSONObject aux = (JSONObject)json.get(i);

                solicitudes.add(Cargar_Usuario(aux));
            }
        }
        catch (Exception e) {e.printStackTrace() ;}
        return solicitudes;
    }

    //Envia una solicitud de amistad a usuario.
    public static boolean EnviarSolicitud(Usuario usuario)
    {
        try
        {
            // idUsuario1 is the current user and idUsuario2 is the target user.
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(Datos.url_server + "appdev/usuario/Social_EnviarSolicitud.php?idUsuario1=" + Usuario_General.idUsuario + "&idUsuario2=" + usuario.idUsuario).openConnection();
            urlConnection.connect();
            BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
            String respuesta = br.readLine();
            urlConnection.disconnect();

            // Any line containing the character 0 counts as success, for example "0" or "10". An
            // empty body makes readLine return null, and the resulting exception is caught, so the
            // method returns false.
            if(respuesta.contains("0"))
                return true;
        }
        catch (Exception e) {e.printStackTrace(); }
        return false;
    }

    //Envia una respuesta a un usuario para una solicitud.
    public static boolean ResponderSolicitud(Usuario usuario,boolean aceptar)
    {
        try
        {
            // This outgoing value means 1 = accept and 0 = reject. It is separate from the
            // server's reply, where "0" means success.
            String respuesta = "0";
            if(aceptar)
                respuesta = "1";
            URL url =  new URL(Datos.url_server + "appdev/usuario/Social_ResponderSolicitud.php?idUsuario1="+ Usuario_General.idUsuario+ "&idUsuario2=" + usuario.idUsuario + "&respuesta=" + respuesta);
            // Prints the full request URL to standard output.
            System.out.println(Datos.url_server + "appdev/usuario/Social_ResponderSolicitud.php?idUsuario1="+ Usuario_General.idUsuario+ "&idUsuario2=" + usuario.idUsuario + "&respuesta=" + respuesta);
            HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
            urlConnection.connect();
            BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
            String respuesta_server = br.readLine();
            urlConnection.disconnect();

            // Uses the same success rule as EnviarSolicitud: the reply line contains "0".
            if(respuesta_server.contains("0"))
                return true;
        }
        catch (Exception e){e.printStackTrace(); }
        return false;
    }
    
    //Elimina un amigo de la list de amigos. 
    public static boolean EliminarAmigo(Usuario usuario)
    {
        try
        {
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(Datos.url_server + "appdev/usuario/Social_EliminarAmigo.php?idUsuario1=" + Usuario_General.idUsuario + "&idUsuario2=" + usuario.idUsuario).openConnection();
            urlConnection.connect();
            BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
            String respuesta_server = br.readLine();
            urlConnection.disconnect();

            // Uses the same success rule: a reply line containing "0" means the friend was
            // removed.
            if(respuesta_server.contains("0"))
                return true;
        }
        catch (Exception e){e.printStackTrace(); }
        return false;
    }
    
    
    /**
     * Sets only the keys that are present; missing keys keep the defaults of a new Usuario.
     * idUsuario is parsed from its text form, so a JSON number works. imagen and premium are true
     * when their text contains "0": "0" gives true, "1" gives false. If parsing fails partway, the
     * fields set so far are kept.
     */
    private static Usuario Cargar_Usuario(JSONObject json)
    {
        Usuario usuario = new Usuario();
        try
        {
            if(json.containsKey("idUsuario"))
                usuario.idUsuario = Integer.parseInt((json.get("idUsuario").toString()));
            if(json.containsKey("nick"))
                usuario.nick = (json.get("nick").toString());
            if(json.containsKey("imagen"))
                usuario.imagen = (json.get("imagen").toString().contains("0"));
            if(json.containsKey("premium"))
                usuario.premium = (json.get("premium").toString().contains("0"));
        }
        catch (Exception e){e.printStackTrace(); return usuario; }
        return usuario;
    }
}
