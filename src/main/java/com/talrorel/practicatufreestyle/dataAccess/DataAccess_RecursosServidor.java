/*
 * Downloads the shared resource catalogue from the server each time the class is constructed. The
 * constructor fetches datos.php over HTTPS and expects one JSON object holding four arrays. It
 * turns each element into a Recurso through the loader that matches its kind. The results land in
 * four public static lists that other code reads directly, and other classes append to them.
 */
package com.talrorel.practicatufreestyle.dataAccess;

import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle.domain.Recurso;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DataAccess_RecursosServidor {

	public static ArrayList<Recurso> palabras = new ArrayList<Recurso>();
	public static ArrayList<Recurso> conceptos = new ArrayList<Recurso>();
	public static ArrayList<Recurso> terminaciones = new ArrayList<Recurso>();
	public static ArrayList<Recurso> objetos = new ArrayList<Recurso>();

	/**
	 * Assigns fresh lists instead of clearing them, so any reference taken earlier to the old
	 * lists keeps the previous contents and does not see this download.
	 */
	public DataAccess_RecursosServidor() {
		palabras = new ArrayList<Recurso>();
		conceptos = new ArrayList<Recurso>();
		terminaciones = new ArrayList<Recurso>();
		objetos = new ArrayList<Recurso>();
		try {
			String url_texto = Datos.servidor() + "/practica_tu_freestyle/datos.php";
			System.out.println(url_texto);
			URL url = new URL(url_texto);
			JSONParser parser = new JSONParser();
			HttpsURLConnection conexion_HTTPS = (HttpsURLConnection) url.openConnection();
			// The body is parsed straight from the stream; a body that is not a JSON object makes
			// the cast below throw, and all four lists stay empty.
			Object result = parser.parse(new InputStreamReader(conexion_HTTPS.getInputStream()));
			conexion_HTTPS.connect();
			JSONObject respuesta = (JSONObject) result;
			// A missing key yields null and its size call throws. The lists are filled in the
			// order conceptos, objetos, palabras, terminaciones, so a failure keeps the kinds
			// already loaded and leaves the later ones empty.
			JSONArray J_conceptos = (JSONArray) respuesta.get("conceptos");
			JSONArray J_objetos = (JSONArray) respuesta.get("objetos");
			JSONArray J_palabras = (JSONArray) respuesta.get("palabras");
			JSONArray J_terminaciones = (JSONArray) respuesta.get("terminaciones");
			for (int i = 0; i < J_conceptos.size(); i++) {
				JSONObject p = (JSONObject) J_conceptos.get(i);
				Recurso r = new Recurso();
				r.Cargar_Concepto(p);
				conceptos.add(r);
			}
			for (int i = 0; i < J_objetos.size(); i++) {
				JSONObject p = (JSONObject) J_objetos.get(i);
				Recurso r = new Recurso();
				r.Cargar_Objeto(p);
				objetos.add(r);
			}
			for (int i = 0; i < J_palabras.size(); i++) {
				JSONObject p = (JSONObject) J_palabras.get(i);
				Recurso r = new Recurso();
				r.Cargar_Palabra(p);
				palabras.add(r);
			}
			for (int i = 0; i < J_terminaciones.size(); i++) {
				JSONObject p = (JSONObject) J_terminaciones.get(i);
				Recurso r = new Recurso();
				r.Cargar_Terminacion(p);
				terminaciones.add(r);
			}
			System.out.println("DataAccess_RecursosServidor");
			System.out.println("palabras: " + palabras.size());
			System.out.println("conceptos: " + conceptos.size());
			System.out.println("objetos: " + objetos.size());
			System.out.println("terminaciones: " + terminaciones.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
