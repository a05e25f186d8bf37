/*
 * Loads tournaments from the server's appdev/torneos scripts into nested Torneo, Torneo_Fase,
 * Torneo_Fase_Ronda and Torneo_Fase_Ronda_Grabacion objects, and holds the list adapter and two
 * dialogs the tournament screens use. Each method here that opens a connection itself catches its
 * errors and answers with an empty list, the object it was given, or false; all of them must run
 * off the main thread, as the dialogs here do. Recording a test goes through static _General
 * fields set before the session screen opens, while watching one first downloads the file, then
 * hands it to the player. The dialogs get their round, user and activity through static fields, so
 * newInstance must be called before a dialog is shown.
 */
package com.talrorel.practicatufreestyle.bussinesLogic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Grabaciones;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Reproductor;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;
import com.talrorel.practicatufreestyle.domain.Base;
import com.talrorel.practicatufreestyle.domain.Grabacion;
import com.talrorel.practicatufreestyle.domain.Recurso;
import com.talrorel.practicatufreestyle.domain.Usuario;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.SesionPractica_Activity;
import com.talrorel.practicatufreestyle.gui.torneos.Torneos_Concreto_Fase_Activity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Tournaments: each tournament has phases, each phase rounds. A user sends one test (a recorded
 * round) per round of a phase; the organisers decide on the server who passes to the next phase.
 */
public class Torneos
{
    //Lo pone la comprobación de versión (linea de torneos)
    public static boolean habilitados = true;

    public static AbrirGrabacion_Prueba_DialogFragment AbrirGrabacion_Prueba_DialogFragment_2;
    public static DentroPruebasUsuario_DialogFragment DentroPruebasUsuario_DialogFragment_2;

    //Carga / actualiza la lista de torneos del servidor y devuelve la lista.
    public static ArrayList<Torneo> Conseguir_Torneos()
    {
        // A failure partway keeps the tournaments parsed before it; a failure before the array is
        // read gives an empty list.
        ArrayList<Torneo> lista = new ArrayList<Torneo>();
        try
        {
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(Datos.url_server + "appdev/torneos/Torneos_Lista.php?idUsuario=" + Usuario_General.idUsuario).openConnection();
            urlConnection.connect();
            JSONParser parser = new JSONParser();
            JSONArray json = (JSONArray)parser.parse(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            for (int i = 0; i < json.size(); i++)
            {
                lista.add(new Torneo((JSONObject)json.get(i)));
            }
        }
        catch (Exception e) {e.printStackTrace();}
        return lista;
    }

    //El torneo de nuevo desde el servidor, con todas sus fases. Si falla devuelve el que tenia.
    public static Torneo Conseguir_Torneo(Torneo torneo)
    {
        // On any failure, including a null torneo (torneo.id throws inside the try), the old
        // object comes back, or an empty Torneo with id 0 when it was null, so callers never get
        // null.
        try
        {
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(Datos.url_server + "appdev/torneos/Torneos_Torneo.php?idTorneo=" + torneo.id + "&idUsuario=" + Usuario_General.idUsuario).openConnection();
            urlConnection.connect();
            JSONParser parser = new JSONParser();
            JSONObject json = (JSONObject)parser.parse(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            return new Torneo(json);
        }
        catch (Exception e) {e.printStackTrace();}
        if (torneo == null)
            return new Torneo();
        return torneo;
    }

    //Sube la prueba grabada (fichero temporal) con los estimulos que salieron. true si el servidor la acepta.
    public static boolean ResponderRonda(Torneo_Fase_Ronda ronda, Activity activity, boolean solo_audio)
    {
        return Grabaciones.SubirGrabacion(Datos.url_server + "appdev/torneos/Torneos_ResponderRonda.php?idRonda=" + ronda.id + "&idUsuario=" + Usuario_General.idUsuario, activity, solo_audio);
    }

    //Descarga la prueba al fichero de descargas (Rutas.ConseguirRuta_GrabacionDescargada), que es el que reproduce el modo 2.
    public static boolean DescargarGrabacion(Torneo_Fase_Ronda_Grabacion grabacion, Activity activity)
    {
        try
        {
            // grabacion.ruta() already holds the full URL, so nothing is prefixed here.
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(grabacion.ruta()).openConnection();
            urlConnection.connect();
            InputStream input = urlConnection.getInputStream();
            // FileOutputStream replaces the file each time and the path depends only on the
            // activity and solo_audio, so it holds the last audio or video test downloaded.
            OutputStream output = new FileOutputStream(Rutas.ConseguirRuta_GrabacionDescargada(activity, grabacion.solo_audio));
            byte data[] = new byte[8192];
            int count;
            // read returns -1 at the end of the stream; each pass writes only the count bytes just
            // read, not the whole 8192-byte buffer.
            while ((count = input.read(data)) != -1)
                output.write(data, 0, count);
            output.flush();
            output.close();
            input.close();
            return true;
        }
        catch (Exception e) {e.printStackTrace();}
        return false;
    }

    /**
     * Shared by usuarios_con_prueba and usuarios_aceptados: php names the script, and the answer
     * is a JSON array of users for the phase.
     */
    private static ArrayList<Usuario> Conseguir_Usuarios(String php, int idFase)
    {
        ArrayList<Usuario> usuarios = new ArrayList<Usuario>();
        try
        {
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(Datos.url_server + "appdev/torneos/" + php + "?idFase=" + idFase).openConnection();
            urlConnection.connect();
            JSONParser parser = new JSONParser();
            JSONArray json = (JSONArray)parser.parse(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            for (int i = 0; i < json.size(); i++)
                usuarios.add(new Usuario((JSONObject)json.get(i)));
        }
        catch (Exception e) {e.printStackTrace();}
        return usuarios;
    }

    //Las pruebas de un usuario en una fase
    public static ArrayList<Torneo_Fase_Ronda_Grabacion> PruebasUsuario(Torneo_Fase fase, Usuario usuario)
    {
        // Each test is linked to its round through the given phase, so the phase has to be the one
        // the user's tests belong to, or the rounds fall back to blank defaults.
        ArrayList<Torneo_Fase_Ronda_Grabacion> pruebas = new ArrayList<Torneo_Fase_Ronda_Grabacion>();
        try
        {
            HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(Datos.url_server + "appdev/torneos/Torneos_PruebasUsuario.php?idFase=" + fase.id + "&idUsuario=" + usuario.idUsuario).openConnection();
            urlConnection.connect();
            JSONParser parser = new JSONParser();
            JSONArray json = (JSONArray)parser.parse(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            for (int i = 0; i < json.size(); i++)
                pruebas.add(new Torneo_Fase_Ronda_Grabacion((JSONObject)json.get(i), fase));
        }
        catch (Exception e) {e.printStackTrace();}
        return pruebas;
    }

    /**
     * Goes through toString so an id that arrives as a JSON number (a Long) or as a string works
     * alike: 17 and " 17 " both give 17. A missing key (null array) or a non-numeric element stops
     * reading and keeps the ids read so far.
     */
    private static ArrayList<Integer> Leer_Ids(JSONObject object, String clave)
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        try
        {
            JSONArray array = (JSONArray)object.get(clave);
            for (int i = 0; i < array.size(); i++)
                ids.add(Integer.parseInt(array.get(i).toString().trim()));
        }
        catch (Exception e) {e.printStackTrace();}
        return ids;
    }

    /**************************************************************
     * TORNEO
     **************************************************************/
    public static class Torneo
    {
        public int id = 0;
        public String nombre = "";
        public boolean abierto = false;
        public ArrayList<Torneo_Fase> fases = new ArrayList<Torneo_Fase>();

        public Torneo() {}

        /**
         * Each phase is parsed by Torneo_Fase, which catches its own errors, so a bad phase is
         * kept half-filled rather than dropped; a missing fases array ends parsing with the fields
         * read so far.
         */
        public Torneo(JSONObject object)
        {
            try
            {
                id = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "id");
                nombre = TratamientoDatos.ConseguirAtributo_JSON(object, "nombre");
                abierto = TratamientoDatos.ConseguirAtributo_Boolean_JSON(object, "abierto");
                JSONArray fasesArray = (JSONArray)object.get("fases");
                for (int i = 0; i < fasesArray.size(); i++)
                    fases.add(new Torneo_Fase((JSONObject)fasesArray.get(i)));
            }
            catch (Exception e) {e.printStackTrace();}
        }

        public String situacion()
        {
            if (abierto)
                return "Torneo en curso";
            return "Torneo finalizado";
        }

        public String foto()
        {
            // Example: id 7 gives url_server + "media/jgr/torneos/7.png".
            return Datos.url_server + "media/jgr/torneos/" + id + ".png";
        }
    }

    /**************************************************************
     * FASE
     **************************************************************/
    public static class Torneo_Fase
    {
        public int id = 0;
        public String nombre = "";
        public String descripcion = "";
        /**
         * Defaults to the moment of construction and stays so if parsing fails before the date is
         * read.
         */
        public Date fecha_limite = new Date();
        public boolean abierto = false;
        public boolean disponible_para_todos = false;
        public ArrayList<Torneo_Fase_Ronda> rondas = new ArrayList<Torneo_Fase_Ronda>();
        //Usuarios que pueden enviar prueba en una fase restringida (los que pasaron la anterior)
        public ArrayList<Integer> usuarios_permitidos = new ArrayList<Integer>();

        public Torneo_Fase() {}

        public Torneo_Fase(JSONObject object)
        {
            try
            {
                id = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "id");
                nombre = TratamientoDatos.ConseguirAtributo_JSON(object, "nombre");
                descripcion = TratamientoDatos.ConseguirAtributo_JSON(object, "descripcion");
                abierto = TratamientoDatos.ConseguirAtributo_Boolean_JSON(object, "abierto");
                disponible_para_todos = TratamientoDatos.ConseguirAtributo_Boolean_JSON(object, "disponible_para_todos");
                // Leer_Ids catches its own errors, so a missing list leaves it empty without
                // stopping the rest of the phase.
                usuarios_permitidos = Leer_Ids(object, "usuarios_permitidos");
                JSONArray rondasArray = (JSONArray)object.get("rondas");
                for (int i = 0; i < rondasArray.size(); i++)
                    rondas.add(new Torneo_Fase_Ronda((JSONObject)rondasArray.get(i), i + 1));
                // Read last, so if the date fails to parse every other field is already set.
                fecha_limite = TratamientoDatos.ConseguirAtributo_Date_JSON(object, "fecha_limite");
            }
            catch (Exception e) {e.printStackTrace();}
        }

        public String situacion()
        {
            if (abierto)
                return "Fase abierta";
            return "Fase cerrada";
        }

        public String fecha_escrita()
        {
            // Day and month with two digits and a four-digit year; Locale.US keeps the digits
            // ASCII whatever the device locale.
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(fecha_limite);
        }

        public String disponibilidad()
        {
            if (disponible_para_todos)
                return "Abierta a todos los usuarios";
            return "Solo para los usuarios que pasaron la fase anterior";
        }

        /**
         * idUsuario is boxed to Integer, so contains compares by value against the ids read by
         * Leer_Ids.
         */
        public boolean usuarioAceptado(int idUsuario)
        {
            return usuarios_permitidos.contains(idUsuario);
        }

        public ArrayList<Usuario> usuarios_con_prueba()
        {
            // Opens a connection, so it must run off the main thread.
            return Conseguir_Usuarios("Torneos_UsuariosConPrueba.php", id);
        }

        public ArrayList<Usuario> usuarios_aceptados()
        {
            return Conseguir_Usuarios("Torneos_UsuariosAceptados.php", id);
        }
    }

    /**************************************************************
     * RONDA DE UNA FASE
     **************************************************************/
    public static class Torneo_Fase_Ronda
    {
        public int id = 0;
        public int numero = 1;
        public int tipo = 0;
        public int tiempo = 60;
        public int estimulos_cada = 10;
        public Base base = new Base();
        //Usuarios que ya han enviado su prueba para esta ronda
        public ArrayList<Integer> enviados = new ArrayList<Integer>();

        public Torneo_Fase_Ronda() {}

        public Torneo_Fase_Ronda(JSONObject object, int numero)
        {
            // Set before the try, so the position-based number survives a parse failure.
            this.numero = numero;
            try
            {
                id = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "id");
                tipo = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "tipo");
                tiempo = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "tiempo");
                estimulos_cada = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "estimulos_cada");
                base = Bases.Conseguir_Base(TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "idBase"));
                enviados = Leer_Ids(object, "enviados");
            }
            catch (Exception e) {e.printStackTrace();}
        }

        public boolean enviado(Usuario usuario)
        {
            // Same check by id as usuarioAceptado, on the users who already sent this round.
            return enviados.contains(usuario.idUsuario);
        }

        //Nombre del modo, en el orden de SpinnerModosDeJuego
        public String nombreModo(Activity activity)
        {
            // Same mapping as Batallas.Ronda.nombreModo: 0 and anything outside 1 to 4 give the
            // free mode.
            switch (tipo)
            {
                case 1: return activity.getString(R.string.palabras);
                case 2: return activity.getString(R.string.conceptos);
                case 3: return activity.getString(R.string.terminacion);
                case 4: return activity.getString(R.string.objetos);
                default: return activity.getString(R.string.modo_libre);
            }
        }
    }

    /**************************************************************
     * PRUEBA (GRABACION) DE UNA RONDA
     **************************************************************/
    public static class Torneo_Fase_Ronda_Grabacion
    {
        public int id = 0;
        /**
         * Starts as a blank round, replaced in the JSON constructor only when a round of the phase
         * has the same id.
         */
        public Torneo_Fase_Ronda torneo_fase_ronda = new Torneo_Fase_Ronda();
        public ArrayList<Recurso> estimulos = new ArrayList<Recurso>();
        public boolean solo_audio = true;
        public Base base = new Base();

        public Torneo_Fase_Ronda_Grabacion() {}

        public Torneo_Fase_Ronda_Grabacion(JSONObject object, Torneo_Fase fase)
        {
            try
            {
                id = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "id");
                int idRonda = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "idRonda");
                // Matches the test to its round by id; with no match it keeps the blank default
                // round (numero 1, tipo 0), and with duplicate ids the last one wins.
                for (Torneo_Fase_Ronda ronda : fase.rondas)
                    if (ronda.id == idRonda)
                        torneo_fase_ronda = ronda;
                solo_audio = TratamientoDatos.ConseguirAtributo_Boolean_JSON(object, "solo_audio");
                base = Bases.Conseguir_Base(TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "idBase"));
                JSONArray estimulosArray = (JSONArray)object.get("estimulos");
                for (int i = 0; i < estimulosArray.size(); i++)
                    estimulos.add(new Recurso((JSONObject)estimulosArray.get(i)));
            }
            catch (Exception e) {e.printStackTrace();}
        }

        //Fichero de la prueba en el servidor
        public String ruta()
        {
            String extension = "mp3";
            if (solo_audio == false)
                extension = "mp4";
            // Example: id 12 with solo_audio false gives url_server +
            // "media/jgr/torneos/pruebas/12.mp4".
            return Datos.url_server + "media/jgr/torneos/pruebas/" + id + "." + extension;
        }
    }

    /**************************************************************
     * Adapter de las rondas de una fase
     **************************************************************/
    public static class Adapter_Torneo_Fase_Ronda extends BaseAdapter
    {
        protected Activity activity;
        protected ArrayList<Torneo_Fase_Ronda> rondas;

        public Adapter_Torneo_Fase_Ronda(Activity activity, ArrayList<Torneo_Fase_Ronda> rondas)
        {
            this.activity = activity;
            this.rondas = rondas;
        }

        /**
         * The position doubles as the item id.
         */
        public int getCount() { return rondas.size(); }
        public Object getItem(int posicion) { return rondas.get(posicion); }
        public long getItemId(int posicion) { return posicion; }

        public View getView(int posicion, View convertView, ViewGroup parent)
        {
            // A new view is inflated for every row and convertView is not reused; with a null
            // parent the layout root's own layout params are not applied.
            final View vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.torneos_item_ronda, null);
            Torneo_Fase_Ronda ronda = rondas.get(posicion);
            try
            {
                TextView numero = (TextView) vi.findViewById(R.id.ronda);
                numero.setTypeface(Fuentes.nba_font);
                // Uses the list position plus one, which matches ronda.numero when the list is a
                // phase's rounds, since those are numbered by position too.
                numero.setText(activity.getString(R.string.ronda) + " " + (posicion + 1));

                TextView modo = (TextView) vi.findViewById(R.id.modo);
                modo.setTypeface(Fuentes.hardcore_poster);
                modo.setText(ronda.nombreModo(activity));

                TextView tiempo = (TextView) vi.findViewById(R.id.tiempo);
                tiempo.setTypeface(Fuentes.numeros);
                tiempo.setText(ronda.tiempo + "''");

                //El intervalo de estimulos solo tiene sentido en palabras y objetos
                TextView estimulos = (TextView) vi.findViewById(R.id.estimulos);
                estimulos.setTypeface(Fuentes.numeros);
                // Only tipo 1 and 4 (palabras and objetos in nombreModo) show the interval; other
                // types hide the row.
                if (ronda.tipo == 1 || ronda.tipo == 4)
                    estimulos.setText(activity.getString(R.string.torneos_estimulo_cada) + " " + ronda.estimulos_cada + "''");
                else
                    estimulos.setVisibility(View.GONE);

                TextView estado = (TextView) vi.findViewById(R.id.estado);
                estado.setTypeface(Fuentes.coffee);
                // Builds a Usuario from the logged-in id and checks it against the round's
                // enviados, so the state shown is that of the current user.
                if (ronda.enviado(Usuario_General.usuario()))
                    estado.setText(activity.getString(R.string.torneos_prueba_enviada));
                else
                    estado.setText(activity.getString(R.string.torneos_prueba_pendiente));
            }
            catch (Exception e) {e.printStackTrace();}
            return vi;
        }
    }

    /**************************************************************
     * Dialogo para grabar la prueba de una ronda
     **************************************************************/
    public static class AbrirGrabacion_Prueba_DialogFragment extends DialogFragment
    {
        /**
         * Static and shared by every instance: newInstance sets them before building the fragment,
         * so a later newInstance changes what an open dialog would use, and a fragment rebuilt by
         * the system through the empty constructor still finds the last values.
         */
        static Torneo_Fase_Ronda ronda;
        static Activity activity;

        public AbrirGrabacion_Prueba_DialogFragment() {}

        public static AbrirGrabacion_Prueba_DialogFragment newInstance(Torneo_Fase_Ronda ronda, Activity activity)
        {
            AbrirGrabacion_Prueba_DialogFragment.ronda = ronda;
            AbrirGrabacion_Prueba_DialogFragment.activity = activity;
            // A new empty fragment is returned; its state lives only in the statics set above.
            return new AbrirGrabacion_Prueba_DialogFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return inflater.inflate(R.layout.torneos_grabar_prueba, container);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            try
            {
                TextView titulo = (TextView) view.findViewById(R.id.menu_titulo);
                titulo.setTypeface(Fuentes.hardcore_poster);
                // The title shows ronda.numero, the position-based number set when the phase was
                // parsed.
                titulo.setText(activity.getString(R.string.ronda) + " " + ronda.numero);

                TextView modo = (TextView) view.findViewById(R.id.modo);
                modo.setTypeface(Fuentes.nba_font);
                modo.setText(ronda.nombreModo(activity));

                TextView tiempo = (TextView) view.findViewById(R.id.tiempo);
                tiempo.setTypeface(Fuentes.numeros);
                tiempo.setText(ronda.tiempo + "''");

                TextView estimulos = (TextView) view.findViewById(R.id.estimulos);
                estimulos.setTypeface(Fuentes.numeros);
                // Same rule as the list rows: the interval shows only for tipo 1 and 4.
                if (ronda.tipo == 1 || ronda.tipo == 4)
                    estimulos.setText(activity.getString(R.string.torneos_estimulo_cada) + " " + ronda.estimulos_cada + "''");
                else
                    estimulos.setVisibility(View.GONE);

                Button solo_audio = (Button) view.findViewById(R.id.button_solo_audio);
                solo_audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Audio only: camara_disponible goes as false.
                        Abrir_PantallaGrabarPrueba(ronda, false);
                        // Dismissing after startActivity closes the dialog in the same click.
                        dismiss();
                    }
                });

                //Con video solo si la version lo permite (igual que en las batallas)
                Button con_video = (Button) view.findViewById(R.id.button_con_video);
                // Hidden while Batallas.habilitar_batalla_con_video is false.
                if (!Batallas.habilitar_batalla_con_video)
                    con_video.setVisibility(View.GONE);
                con_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Abrir_PantallaGrabarPrueba(ronda, true);
                        dismiss();
                    }
                });
            }
            catch (Exception e) {e.printStackTrace();}
        }

        //Como Batallas_Activity.Abrir_PantallaGrabarRonda, pero en modo torneo (3)
        public static void Abrir_PantallaGrabarPrueba(Torneo_Fase_Ronda ronda_torneo, boolean camara_disponible)
        {
            // The Intent carries no extras, so everything the session needs is written to static
            // _General fields before startActivity.
            try
            {
                _General.priorizar_recursos_jgr14 = true;
                _General.priorizar_recursos_propios = false;
                _General.tiempo_infinito = false;
                _General.tiempo_establecido = ronda_torneo.tiempo;
                _General.estimulos_cada = ronda_torneo.estimulos_cada;
                _General.camara_disponible = camara_disponible;

                _General.grabando = true;
                _General.modo_entrenamiento_batalla = 3;
                _General.tipo_de_sesion = ronda_torneo.tipo;
                _General.base = Bases.BaseSeleccionada(activity, ronda_torneo.base);
                _General.ronda_torneo = ronda_torneo;
                // Started from the activity given to newInstance, not from the fragment's host.
                activity.startActivity(new Intent(activity, SesionPractica_Activity.class));
            }
            catch (Exception e) {e.printStackTrace();}
        }
    }

    /**************************************************************
     * Dialogo con las pruebas de un usuario en la fase
     **************************************************************/
    public static class DentroPruebasUsuario_DialogFragment extends DialogFragment
    {
        static Usuario usuario;
        static Activity activity;

        public DentroPruebasUsuario_DialogFragment() {}

        public static DentroPruebasUsuario_DialogFragment newInstance(Usuario usuario, Activity activity)
        {
            DentroPruebasUsuario_DialogFragment.usuario = usuario;
            // Same static pattern as the recording dialog: the user and activity are shared by
            // every instance and outlive it.
            DentroPruebasUsuario_DialogFragment.activity = activity;
            return new DentroPruebasUsuario_DialogFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return inflater.inflate(R.layout.torneos_pruebas_usuario, container);
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            try
            {
                TextView titulo = (TextView) view.findViewById(R.id.menu_titulo);
                titulo.setTypeface(Fuentes.hardcore_poster);
                titulo.setText(usuario.nick);

                final ListView listview = (ListView) view.findViewById(R.id.listview);
                view.findViewById(R.id.loading).setVisibility(View.VISIBLE);

                // The phase is taken from the phase screen's static field when the view is
                // created, so that screen must have set it first.
                final Torneo_Fase fase = Torneos_Concreto_Fase_Activity.fase;
                // PruebasUsuario opens a connection, so it runs on a new thread and only the
                // finished texts go back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Torneo_Fase_Ronda_Grabacion> pruebas = PruebasUsuario(fase, usuario);
                        final ArrayList<String> textos = new ArrayList<String>();
                        // Each row reads: the ronda string, the round number, " - ", the mode
                        // name, and the audio or video string in brackets; textos follows the
                        // order of pruebas.
                        for (Torneo_Fase_Ronda_Grabacion prueba : pruebas)
                            textos.add(activity.getString(R.string.ronda) + " " + prueba.torneo_fase_ronda.numero + " - "
                                    + prueba.torneo_fase_ronda.nombreModo(activity) + " ("
                                    + activity.getString(prueba.solo_audio ? R.string.torneos_audio : R.string.torneos_video) + ")");

                        // Views and the adapter are touched only here, on the UI thread; loading
                        // is hidden once the list arrives, even when it is empty.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.findViewById(R.id.loading).setVisibility(View.GONE);
                                listview.setAdapter(new ArrayAdapter<String>(activity, R.layout.torneos_item_prueba, textos));
                                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                                        // Row i is pruebas.get(i) because textos was built from
                                        // pruebas in the same order.
                                        Reproducir(pruebas.get(i));
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
            catch (Exception e) {e.printStackTrace();}
        }

        //Primero descarga el fichero, luego lo abre en el reproductor
        private static void Reproducir(final Torneo_Fase_Ronda_Grabacion prueba)
        {
            try
            {
                // Shown on the UI thread before the download starts, with no way for the user to
                // cancel it, and dismissed when the download ends either way.
                final ProgressDialog dialogDescarga = ProgressDialog.show(activity, activity.getString(R.string.torneos_descargando), "...", true);
                new Thread(new Runnable() {
                    public void run() {
                        // Downloads on the worker thread; the result is kept in a final so the UI
                        // runnable can read it.
                        final boolean descargada = DescargarGrabacion(prueba, activity);

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                dialogDescarga.dismiss();
                                // Plays only after a successful download; otherwise a short toast
                                // reports the error.
                                if (descargada)
                                    Reproductor.Abrir_ReproduccionGrabacion(activity, new Grabacion(prueba));
                                else
                                    Toast.makeText(activity, activity.getString(R.string.torneos_error_descarga), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
            }
            catch (Exception e) {e.printStackTrace();}
        }
    }
}
