/*
 * Manages the user's own words, concepts, objects and endings, and their submission for
 * moderation. Each kind has a public static list mirrored to its own private JSON file: a Cargar
 * method clears the list, loads the file and writes it back, and an Añadir method appends a
 * case-insensitively new entry and saves. Separately, the EnviarModeracion methods add a pending
 * entry to the matching list in DataAccess_RecursosServidor and send the text to the server, and
 * the ResponderModeracion methods send an accept or reject decision for a resource id.
 */
package com.talrorel.practicatufreestyle.dataAccess;

import android.app.Activity;
import android.content.Context;

import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle.domain.Recurso;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DataAccess_RecursosUsuario {

	/**
	 * Removes every newline, '&', '=' and '#'; for example "a=b&c#" becomes "abc". A null text
	 * throws.
	 */
	public static String QuitarCosasRaras(String texto) {
		return texto.replaceAll("\n", "").replaceAll("&", "").replaceAll("=", "").replaceAll("#", "");
	}

	/**
	 * Builds the aceptado parameter appended to each submission: the user whose idUsuario is 1
	 * sends aceptado=0, and every other user sends aceptado=1.
	 */
	private static String Moderacion() {
		if (Usuario_General.idUsuario == 1)
			return "&aceptado=0";
		else
			return "&aceptado=1";
	}

	/**
	 * Linear, case-insensitive match on the recurso text, so "Rap" and "rap" count as the same
	 * entry.
	 */
	private static boolean Contiene(ArrayList<Recurso> lista, String p) {
		for (Recurso r : lista)
			if (r.recurso.equalsIgnoreCase(p))
				return true;
		return false;
	}

	/**
	 * Loads the four lists in this order. Each load also rewrites its own file, so a file that was
	 * absent is created.
	 */
	public DataAccess_RecursosUsuario(Activity activity) {
		CargarPalabras(activity);
		CargarObjetos(activity);
		CargarConceptos(activity);
		CargarTerminaciones(activity);
	}

	// Ficheros de palabras
	public static ArrayList<Recurso> palabras = new ArrayList<Recurso>();
	private static String nombre_archivo_palabras = "palabras.json";

	public static void CargarPalabras(Activity activity) {
		try {
			// Cleared first, so a failed read leaves an empty list instead of old data.
			// openFileInput throws when the file does not exist yet, and the catch absorbs it.
			palabras.clear();
			FileInputStream fin = activity.openFileInput(nombre_archivo_palabras);
			if (fin != null) {
				InputStreamReader archivo = new InputStreamReader(fin);
				JSONParser parser = new JSONParser();
				JSONArray Json = (JSONArray) parser.parse(archivo);
				for (int i = 0; i < Json.size(); i++)
					palabras.add(new Recurso((JSONObject) Json.get(i)));
				archivo.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs whether or not loading worked. A missing file is created holding an empty array,
		// and after a parse failure the file is overwritten with the entries read so far, possibly
		// none.
		EscribirPalabras(activity);
	}

	/**
	 * Serializes the whole list and replaces the file's contents; exceptions are printed and not
	 * passed to callers.
	 */
	public static void EscribirPalabras(Activity activity) {
		try {
			JSONArray json_Array = new JSONArray();
			for (Recurso r : palabras)
				json_Array.add(r.JSONObject());

			OutputStreamWriter archivo = new OutputStreamWriter(
					activity.openFileOutput(nombre_archivo_palabras, Context.MODE_PRIVATE));
			archivo.write(json_Array.toJSONString());
			archivo.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true when p was not yet in the list, ignoring case, and has been appended and saved;
	 * a duplicate returns false. A write failure is caught inside EscribirPalabras, so true does
	 * not prove the file changed.
	 */
	public static boolean AñadirPalabra(String p, Activity activity) {
		try {
			if (!Contiene(palabras, p)) {
				palabras.add(new Recurso(p));
				EscribirPalabras(activity);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Ficheros de objetos
	public static ArrayList<Recurso> objetos = new ArrayList<Recurso>();
	private static String nombre_archivo_objetos = "objetos.json";

	/**
	 * Same load-then-rewrite cycle as CargarPalabras, for objetos.json.
	 */
	public static void CargarObjetos(Activity activity) {
		try {
			objetos.clear();
			FileInputStream fin = activity.openFileInput(nombre_archivo_objetos);
			if (fin != null) {
				InputStreamReader archivo = new InputStreamReader(fin);
				JSONParser parser = new JSONParser();
				JSONArray Json = (JSONArray) parser.parse(archivo);
				for (int i = 0; i < Json.size(); i++)
					objetos.add(new Recurso((JSONObject) Json.get(i)));
				archivo.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		EscribirObjetos(activity);
	}

	public static void EscribirObjetos(Activity activity) {
		try {
			JSONArray json_Array = new JSONArray();
			for (Recurso r : objetos)
				json_Array.add(r.JSONObject());

			OutputStreamWriter archivo = new OutputStreamWriter(
					activity.openFileOutput(nombre_archivo_objetos, Context.MODE_PRIVATE));
			archivo.write(json_Array.toJSONString());
			archivo.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same duplicate check and save as AñadirPalabra, against the objetos list.
	 */
	public static boolean AñadirObjeto(String p, Activity activity) {
		try {
			if (!Contiene(objetos, p)) {
				objetos.add(new Recurso(p));
				EscribirObjetos(activity);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Ficheros de conceptos
	public static ArrayList<Recurso> conceptos = new ArrayList<Recurso>();
	private static String nombre_archivo_conceptos = "conceptos.json";

	/**
	 * Same load-then-rewrite cycle, for conceptos.json.
	 */
	public static void CargarConceptos(Activity activity) {
		try {
			conceptos.clear();
			FileInputStream fin = activity.openFileInput(nombre_archivo_conceptos);
			if (fin != null) {
				InputStreamReader archivo = new InputStreamReader(fin);
				JSONParser parser = new JSONParser();
				JSONArray Json = (JSONArray) parser.parse(archivo);
				for (int i = 0; i < Json.size(); i++)
					conceptos.add(new Recurso((JSONObject) Json.get(i)));
				archivo.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		EscribirConceptos(activity);
	}

	public static void EscribirConceptos(Activity activity) {
		try {
			JSONArray json_Array = new JSONArray();
			for (Recurso r : conceptos)
				json_Array.add(r.JSONObject());

			OutputStreamWriter archivo = new OutputStreamWriter(
					activity.openFileOutput(nombre_archivo_conceptos, Context.MODE_PRIVATE));
			archivo.write(json_Array.toJSONString());
			archivo.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same duplicate check and save as AñadirPalabra, against the conceptos list.
	 */
	public static boolean AñadirConcepto(String p, Activity activity) {
		try {
			if (!Contiene(conceptos, p)) {
				conceptos.add(new Recurso(p));
				EscribirConceptos(activity);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Ficheros de terminaciones
	private static String nombre_archivo_terminaciones = "terminaciones.json";
	public static ArrayList<Recurso> terminaciones = new ArrayList<Recurso>();

	/**
	 * Same load-then-rewrite cycle, for terminaciones.json.
	 */
	public static void CargarTerminaciones(Activity activity) {
		try {
			terminaciones.clear();
			FileInputStream fin = activity.openFileInput(nombre_archivo_terminaciones);
			if (fin != null) {
				InputStreamReader archivo = new InputStreamReader(fin);
				JSONParser parser = new JSONParser();
				JSONArray Json = (JSONArray) parser.parse(archivo);
				for (int i = 0; i < Json.size(); i++)
					terminaciones.add(new Recurso((JSONObject) Json.get(i)));
				archivo.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		EscribirTerminaciones(activity);
	}

	public static void EscribirTerminaciones(Activity activity) {
		try {
			JSONArray json_Array = new JSONArray();
			for (Recurso r : terminaciones)
				json_Array.add(r.JSONObject());

			OutputStreamWriter archivo = new OutputStreamWriter(
					activity.openFileOutput(nombre_archivo_terminaciones, Context.MODE_PRIVATE));
			archivo.write(json_Array.toJSONString());
			archivo.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same duplicate check and save as AñadirPalabra, against the terminaciones list.
	 */
	public static boolean AñadirTerminacion(String p, Activity activity) {
		try {
			if (!Contiene(terminaciones, p)) {
				terminaciones.add(new Recurso(p));
				EscribirTerminaciones(activity);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends a GET to a script under recursos_moderacion on Datos.servidor() and reads only the
	 * first line of the reply, which is discarded; reading makes the request complete. Errors,
	 * including an error status that makes getInputStream throw, are printed and not reported to
	 * the caller.
	 */
	private static void EjecutarURL(String ruta_desde_recursos_moderacion) {
		try {
			String url_texto = Datos.servidor() + "/practica_tu_freestyle/recursos_moderacion/"
					+ ruta_desde_recursos_moderacion;
			System.out.println(url_texto);
			URL url = new URL(url_texto);
			HttpsURLConnection conexion_HTTPS = (HttpsURLConnection) url.openConnection();
			conexion_HTTPS.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(conexion_HTTPS.getInputStream()));
			in.readLine();
			conexion_HTTPS.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two separate try blocks, so a failure in the local update does not stop the request. The
	 * text is compared lowercased against ManejoRecursos.Palabras_Todas(). If it is absent, a
	 * Recurso with aceptado false goes into DataAccess_RecursosServidor.palabras, so it appears at
	 * once as pending. For example, submitting "Casa" while "casa" is listed adds nothing locally
	 * but still sends the request.
	 */
	public static void EnviarModeracionPalabra(String p) {
		try {
			boolean existe = false;
			for (Recurso r : ManejoRecursos.Palabras_Todas())
				if (r.recurso.toLowerCase().equals(p.toLowerCase())) {
					existe = true;
					break;
				}
			if (!existe) {
				Recurso r = new Recurso();
				r.recurso = p;
				r.aceptado = false;
				DataAccess_RecursosServidor.palabras.add(r);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The query carries p after TratamientoDatos.limpiarAcentos and UTF-8 URL encoding,
			// followed by the aceptado flag from Moderacion.
			EjecutarURL("enviar_palabra.php?palabra="
					+ URLEncoder.encode(TratamientoDatos.limpiarAcentos(p), "UTF-8") + Moderacion());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports a decision on a server entry by its id, with correcto taken from
	 * TratamientoDatos.BooleanToString. The local lists are left unchanged.
	 */
	public static void ResponderModeracionPalabra(Recurso r, boolean aceptado) {
		try {
			EjecutarURL("responder_palabra.php?id=" + r.id + "&correcto=" + TratamientoDatos.BooleanToString(aceptado));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same local pending-entry check and request as EnviarModeracionPalabra, using the concept
	 * lists and enviar_concepto.php.
	 */
	public static void EnviarModeracionConcepto(String p) {
		try {
			boolean existe = false;
			for (Recurso r : ManejoRecursos.Conceptos_Todas())
				if (r.recurso.toLowerCase().equals(p.toLowerCase())) {
					existe = true;
					break;
				}
			if (!existe) {
				Recurso r = new Recurso();
				r.recurso = p;
				r.aceptado = false;
				DataAccess_RecursosServidor.conceptos.add(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			EjecutarURL("enviar_concepto.php?concepto="
					+ URLEncoder.encode(TratamientoDatos.limpiarAcentos(p), "UTF-8") + Moderacion());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as ResponderModeracionPalabra, sent to responder_concepto.php.
	 */
	public static void ResponderModeracionConcepto(Recurso r, boolean aceptado) {
		try {
			EjecutarURL("responder_concepto.php?id=" + r.id + "&correcto=" + TratamientoDatos.BooleanToString(aceptado));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same local pending-entry check and request as EnviarModeracionPalabra, using the object
	 * lists and enviar_objeto.php.
	 */
	public static void EnviarModeracionObjeto(String p) {
		try {
			boolean existe = false;
			for (Recurso r : ManejoRecursos.Objetos_Todas())
				if (r.recurso.toLowerCase().equals(p.toLowerCase())) {
					existe = true;
					break;
				}
			if (!existe) {
				Recurso r = new Recurso();
				r.recurso = p;
				r.aceptado = false;
				DataAccess_RecursosServidor.objetos.add(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			EjecutarURL("enviar_objeto.php?objeto="
					+ URLEncoder.encode(TratamientoDatos.limpiarAcentos(p), "UTF-8") + Moderacion());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as ResponderModeracionPalabra, sent to responder_objeto.php.
	 */
	public static void ResponderModeracionObjeto(Recurso r, boolean aceptado) {
		try {
			EjecutarURL("responder_objeto.php?id=" + r.id + "&correcto=" + TratamientoDatos.BooleanToString(aceptado));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same local pending-entry check and request as EnviarModeracionPalabra, using the ending
	 * lists and enviar_terminacion.php.
	 */
	public static void EnviarModeracionTerminacion(String p) {
		try {
			boolean existe = false;
			for (Recurso r : ManejoRecursos.Terminaciones_Todas())
				if (r.recurso.toLowerCase().equals(p.toLowerCase())) {
					existe = true;
					break;
				}
			if (!existe) {
				Recurso r = new Recurso();
				r.recurso = p;
				r.aceptado = false;
				DataAccess_RecursosServidor.terminaciones.add(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			EjecutarURL("enviar_terminacion.php?terminacion="
					+ URLEncoder.encode(TratamientoDatos.limpiarAcentos(p), "UTF-8") + Moderacion());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as ResponderModeracionPalabra, sent to responder_terminacion.php.
	 */
	public static void ResponderModeracionTerminacion(Recurso r, boolean aceptado) {
		try {
			EjecutarURL(
					"responder_terminacion.php?id=" + r.id + "&correcto=" + TratamientoDatos.BooleanToString(aceptado));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
