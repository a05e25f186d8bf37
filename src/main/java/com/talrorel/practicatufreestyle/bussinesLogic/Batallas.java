/*
 * Talks to the server's appdev/batallas scripts and turns their JSON into a tree of Batalla, Ronda
 * and Grabacion objects, each child holding a link back to its parent. Action calls read a single
 * line and treat "0" as success; list calls parse a JSON array, one Batalla per element. Whose
 * turn it is comes from the order of missing recordings: round by round, the first user of a round
 * before the second. The current user is recognised by comparing ids with
 * Usuario_General.idUsuario.
 */
package com.talrorel.practicatufreestyle.bussinesLogic;

import android.app.Activity;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Grabaciones;
import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;
import com.talrorel.practicatufreestyle.domain.Base;
import com.talrorel.practicatufreestyle.domain.Recurso;
import com.talrorel.practicatufreestyle.domain.Usuario;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Battles between two users: a proposal (to a friend, or public with no rival), its answer, and
 * the rounds, each user recording his take in turn. Every call to the server runs on the caller's
 * worker thread; a failed list call gives an empty list, a failed action gives false.
 */
public class Batallas
{
    //Solicitudes cargadas la ultima vez (privadas o publicas)
    public static ArrayList<Batalla> BatallasPropuesta_Usuario = new ArrayList<Batalla>();
    //La propuesta ya la habia aceptado otro usuario
    public static boolean se_te_han_adelantado = false;
    /**
     * Also read by the tournament recording dialog, which hides its video button while this is
     * false.
     */
    public static boolean habilitar_batalla_con_video = false;

    //Batallas del usuario: sin contestar, rechazadas y aceptadas con sus rondas y grabaciones
    public static ArrayList<Batalla> BatallasUsuario()
    {
        return ListaBatallas("Batallas_BatallasUsuario.php?idUsuario=" + Usuario_General.idUsuario);
    }

    //Solicitudes privadas que otros usuarios han enviado al usuario
    public static ArrayList<Batalla> BatallasPropuesta_Usuario()
    {
        // The private list and the public one below share this field, so it holds whichever was
        // loaded last.
        BatallasPropuesta_Usuario = ListaBatallas("Batallas_PropuestasPrivadas.php?idUsuario=" + Usuario_General.idUsuario);
        return BatallasPropuesta_Usuario;
    }

    //Propuestas publicas de otros usuarios, sin rival. Se guardan en BatallasPropuesta_Usuario
    public static ArrayList<Batalla> BatallasPropuestasPublicas_Usuario()
    {
        BatallasPropuesta_Usuario = ListaBatallas("Batallas_PropuestasPublicas.php?idUsuario=" + Usuario_General.idUsuario);
        return BatallasPropuesta_Usuario;
    }

    //Envia la propuesta: rival (0 = publica) y las rondas validas, cada una con una base al azar
    public static boolean SolicitarBatalla(Batalla batalla)
    {
        try
        {
            // Sends at most as many rounds as the draft actually has: a draft of 5 rounds with
            // rondas_validas lowered to 3 gives n = 3, and rondas_validas 4 with only 2 rounds
            // gives 2.
            int n = Math.min(batalla.rondas_validas, batalla.rondas.size());
            String url = "Batallas_SolicitarBatalla.php?idUsuario1=" + Usuario_General.idUsuario + "&idUsuario2=" + batalla.usuario2.idUsuario + "&rondas=" + n;
            for (int i = 1; i <= n; i++)
            {
                Ronda ronda = batalla.ronda(i);
                // The base is picked here and stored in the draft round, so after the call the
                // caller's Batalla shows the bases that were sent.
                ronda.base = Bases.BaseAleatoria();
                // Each parameter carries the round number as suffix, e.g. round 2 adds tipo2,
                // tiempo2, estimulos_cada2 and idBase2.
                url += "&tipo" + i + "=" + ronda.tipo + "&tiempo" + i + "=" + ronda.tiempo + "&estimulos_cada" + i + "=" + ronda.estimulos_cada + "&idBase" + i + "=" + ronda.base.idBase;
            }
            return "0".equals(Respuesta(url));
        }
        catch (Exception e) {e.printStackTrace();}
        return false;
    }

    //Acepta (empieza el usuario primero) o rechaza la solicitud
    public static boolean ResponderSolicitudBatalla(Batalla batalla, boolean aceptar, Usuario primero, Usuario segundo)
    {
        // Cleared first so the flag describes only this answer; it is set when the server replies
        // "2", meaning the proposal was already taken, and the method then returns false.
        se_te_han_adelantado = false;
        try
        {
            // primero is sent as the user who records first; the request is the same for accepting
            // and rejecting, only respuesta changes.
            String respuesta = Respuesta("Batallas_ResponderSolicitud.php?idBatalla=" + batalla.idBatalla + "&idUsuario=" + Usuario_General.idUsuario + "&respuesta=" + TratamientoDatos.BooleanToString(aceptar) + "&idUsuario_empieza=" + primero.idUsuario);
            if ("2".equals(respuesta))
                se_te_han_adelantado = true;
            return "0".equals(respuesta);
        }
        catch (Exception e) {e.printStackTrace();}
        return false;
    }

    public static boolean EliminarBatalla(Batalla batalla)
    {
        try
        {
            return "0".equals(Respuesta("Batallas_EliminarBatalla.php?idBatalla=" + batalla.idBatalla + "&idUsuario=" + Usuario_General.idUsuario));
        }
        catch (Exception e) {e.printStackTrace();}
        return false;
    }

    //Sube la grabacion del usuario para la ronda: el fichero temporal y los estimulos que salieron
    public static boolean ResponderRonda(Ronda ronda, Activity activity, boolean soloAudio)
    {
        // The upload, and which file and stimuli it sends, is left to Grabaciones.SubirGrabacion;
        // this only builds the target URL with battle, round and user.
        return Grabaciones.SubirGrabacion(Datos.url_server + "appdev/batallas/Batallas_ResponderRonda.php?idBatalla=" + ronda.batalla.idBatalla + "&idRonda=" + ronda.idRonda + "&idUsuario=" + Usuario_General.idUsuario, activity, soloAudio);
    }

    //Primera linea de la respuesta del servidor a una llamada de appdev/batallas/
    private static String Respuesta(String llamada) throws Exception
    {
        HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(Datos.url_server + "appdev/batallas/" + llamada).openConnection();
        urlConnection.connect();
        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String respuesta = br.readLine();
        urlConnection.disconnect();
        // An empty body gives null, mapped to "" so the "0".equals checks of the callers just
        // fail; trim drops spaces or a trailing carriage return around the code.
        return respuesta == null ? "" : respuesta.trim();
    }

    /**
     * Elements are added one by one, so an error halfway (for example an element that is not an
     * object) keeps the battles parsed before it; a bad field inside an element does not stop the
     * loop because Batalla's constructor catches its own errors.
     */
    private static ArrayList<Batalla> ListaBatallas(String llamada)
    {
        ArrayList<Batalla> lista = new ArrayList<Batalla>();
        try
        {
            HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(Datos.url_server + "appdev/batallas/" + llamada).openConnection();
            urlConnection.connect();
            JSONParser parser = new JSONParser();
            JSONArray json = (JSONArray) parser.parse(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            for (int i = 0; i < json.size(); i++)
                lista.add(new Batalla((JSONObject) json.get(i)));
        }
        catch (Exception e) {e.printStackTrace();}
        return lista;
    }

    private static boolean esUsuarioActual(Usuario usuario)
    {
        // Ids only: while no one is logged in idUsuario is 0, so any empty Usuario (id 0), such as
        // the rival of a public proposal, counts as the current user.
        return usuario.idUsuario == Usuario_General.idUsuario;
    }

    public static class Batalla
    {
        public int idBatalla = 0;
        /**
         * The JSON constructor sets this to the number of rounds parsed; a draft may lower it to
         * send fewer rounds than it holds.
         */
        public int rondas_validas = 1;
        public Usuario usuario1 = new Usuario();//propone
        public Usuario usuario2 = new Usuario();//rival, vacio (id 0) si es publica
        public boolean respondido = false;
        public boolean aceptado = false;
        public ArrayList<Ronda> rondas = new ArrayList<Ronda>();

        public Batalla()
        {
        }

        //Borrador con n rondas editables
        public Batalla(int n)
        {
            // Rounds are numbered from 1 and linked back to this battle, which situacionRonda
            // needs to read aceptado and the turn order.
            for (int i = 0; i < n; i++)
            {
                Ronda ronda = new Ronda();
                ronda.batalla = this;
                ronda.numero = i + 1;
                rondas.add(ronda);
            }
            rondas_validas = n;
        }

        /**
         * Errors are caught, so a field that fails leaves itself and the later ones at their
         * defaults while earlier ones keep the parsed values; a missing rondas array leaves the
         * round list empty and rondas_validas at 1.
         */
        public Batalla(JSONObject object)
        {
            try
            {
                idBatalla = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "idBatalla");
                usuario1 = new Usuario((JSONObject) object.get("usuario1"));
                usuario2 = new Usuario((JSONObject) object.get("usuario2"));
                respondido = TratamientoDatos.ConseguirAtributo_Boolean_JSON(object, "respondido");
                aceptado = TratamientoDatos.ConseguirAtributo_Boolean_JSON(object, "aceptado");
                JSONArray rondasArray = (JSONArray) object.get("rondas");
                for (int i = 0; i < rondasArray.size(); i++)
                    rondas.add(new Ronda(this, (JSONObject) rondasArray.get(i)));
                rondas_validas = rondas.size();
            }
            catch (Exception e) {e.printStackTrace();}
        }

        //n empieza en 1
        public Ronda ronda(int n)
        {
            // n = 0 or above the number of rounds throws IndexOutOfBoundsException.
            return rondas.get(n - 1);
        }

        public Usuario rival()
        {
            // If the current user proposed the battle the rival is usuario2, otherwise usuario1,
            // so a user on neither side also gets usuario1.
            if (esUsuarioActual(usuario1))
                return usuario2;
            return usuario1;
        }

        //La siguiente grabacion que falta, en orden de rondas; null si la batalla ha terminado
        Grabacion siguienteGrabacion()
        {
            // Walks rounds in list order and, inside each, the first user's recording before the
            // second's, an id of 0 or less meaning not recorded. Example: round 1 recorded by both
            // and round 2 by nobody gives round 2's grabacion1; a round with only grabacion2
            // recorded still returns its grabacion1.
            for (Ronda ronda : rondas)
            {
                if (ronda.grabacion1.idGrabacion <= 0)
                    return ronda.grabacion1;
                if (ronda.grabacion2.idGrabacion <= 0)
                    return ronda.grabacion2;
            }
            return null;
        }

        public String situacion(Activity activity)
        {
            // Checked in this order: no answer yet, rejected, no recording missing (finished),
            // then whose recording is next.
            if (!respondido)
                return activity.getString(R.string.esperando_confirmacion_de_rival);
            if (!aceptado)
                return activity.getString(R.string.no_aceptado);
            Grabacion siguiente = siguienteGrabacion();
            if (siguiente == null)
                return activity.getString(R.string.batallas_terminada);
            if (esUsuarioActual(siguiente.usuario))
                return activity.getString(R.string.batallas_tu_turno);
            return activity.getString(R.string.batallas_turno_del_rival);
        }

        //Rondas con las dos grabaciones hechas, p.ej. "Rondas: 1/3"
        public CharSequence rondasDisputadas(Activity activity)
        {
            // Counts only rounds with both recordings: with 3 rounds, round 1 complete and round 2
            // holding just one take, the text ends in 1/3.
            int disputadas = 0;
            for (Ronda ronda : rondas)
                if (ronda.grabacion1.idGrabacion > 0 && ronda.grabacion2.idGrabacion > 0)
                    disputadas++;
            return activity.getString(R.string.rondas) + ": " + disputadas + "/" + rondas.size();
        }
    }

    public static class Ronda
    {
        public int idRonda = 0;
        public int numero = 1;
        public int tipo = 0;
        public int tiempo = 60;
        public int estimulos_cada = 10;
        public Base base = new Base();
        public Usuario usuario1 = new Usuario();//graba primero en esta ronda
        public Usuario usuario2 = new Usuario();
        public Batalla batalla;
        /**
         * Both start with id 0, so a round built without JSON counts as not recorded for both
         * users; the JSON constructor replaces them with recordings tied to usuario1 and usuario2.
         */
        Grabacion grabacion1 = new Grabacion(this);
        Grabacion grabacion2 = new Grabacion(this);

        public Ronda()
        {
        }

        Ronda(Batalla batalla, JSONObject object)
        {
            this.batalla = batalla;
            try
            {
                idRonda = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "idRonda");
                numero = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "numero");
                tipo = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "tipo");
                tiempo = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "tiempo");
                estimulos_cada = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "estimulos_cada");
                base = Bases.Conseguir_Base(TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "idBase"));
                usuario1 = new Usuario((JSONObject) object.get("usuario1"));
                usuario2 = new Usuario((JSONObject) object.get("usuario2"));
                grabacion1 = new Grabacion(this, usuario1, (JSONObject) object.get("grabacion1"));
                grabacion2 = new Grabacion(this, usuario2, (JSONObject) object.get("grabacion2"));
            }
            catch (Exception e) {e.printStackTrace();}
        }

        //Mismo orden que SpinnerModosDeJuego
        public CharSequence nombreModo(Activity activity)
        {
            // 0 and any number outside 1 to 4 show the free mode name.
            switch (tipo)
            {
                case 1: return activity.getString(R.string.palabras);
                case 2: return activity.getString(R.string.conceptos);
                case 3: return activity.getString(R.string.terminacion);
                case 4: return activity.getString(R.string.objetos);
                default: return activity.getString(R.string.modo_libre);
            }
        }

        //0 su grabacion se puede reproducir, 1 nada que hacer aun, 2 el usuario actual graba ahora
        public int situacionRonda(Usuario usuario)
        {
            // Any exception, such as a round with no battle reaching batalla.aceptado, falls
            // through to 1.
            try
            {
                Grabacion grabacion = grabacion(usuario);
                if (grabacion.idGrabacion > 0)
                    return 0;
                // The == compares objects: grabacion() and siguienteGrabacion() both return the
                // instances stored in the rounds, so 2 comes only when this very take is the next
                // one due; a user not in the round gets a fresh Grabacion that never matches.
                if (esUsuarioActual(usuario) && batalla.aceptado && batalla.siguienteGrabacion() == grabacion)
                    return 2;
            }
            catch (Exception e) {e.printStackTrace();}
            return 1;
        }

        public Grabacion grabacion(Usuario usuario)
        {
            // usuario1 is checked first, so if both sides had the same id the first user's
            // recording is returned; a user on neither side gets a new empty Grabacion rather than
            // null.
            if (usuario.idUsuario == usuario1.idUsuario)
                return grabacion1;
            if (usuario.idUsuario == usuario2.idUsuario)
                return grabacion2;
            return new Grabacion(this);
        }
    }

    public static class Grabacion
    {
        public int idGrabacion = 0;//0 = sin grabar
        public boolean solo_audio = true;
        public Ronda ronda;
        public ArrayList<Recurso> estimulos = new ArrayList<Recurso>();
        Usuario usuario = new Usuario();

        public Grabacion()
        {
            // Gives the recording its own empty round so ronda is not null after construction.
            ronda = new Ronda();
        }

        Grabacion(Ronda ronda)
        {
            this.ronda = ronda;
        }

        Grabacion(Ronda ronda, Usuario usuario, JSONObject object)
        {
            this.ronda = ronda;
            this.usuario = usuario;
            try
            {
                idGrabacion = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "idGrabacion");
                solo_audio = TratamientoDatos.ConseguirAtributo_Boolean_JSON(object, "solo_audio");
                JSONArray estimulosArray = (JSONArray) object.get("estimulos");
                for (int i = 0; i < estimulosArray.size(); i++)
                    estimulos.add(new Recurso((JSONObject) estimulosArray.get(i)));
            }
            catch (Exception e) {e.printStackTrace();}
        }

        //URL del fichero en el servidor
        public String ruta()
        {
            // Example: idGrabacion 42 with solo_audio true gives url_server +
            // "media/jgr/batallas/42.mp3"; with false it ends in .mp4.
            return Datos.url_server + "media/jgr/batallas/" + idGrabacion + "." + (solo_audio ? "mp3" : "mp4");
        }
    }
}
