/*
 * Keeps the app's recordings in one shared static list mirrored to a private JSON file.
 * CargarGrabaciones replaces the list with the file's contents, and EscribirGrabaciones overwrites
 * the file with the whole list, so callers change the list in memory and then save it.
 */
package com.talrorel.practicatufreestyle.dataAccess;

import android.app.Activity;
import android.content.Context;

import com.talrorel.practicatufreestyle.domain.Grabacion;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DataAccess_Grabaciones {

	public static ArrayList<Grabacion> grabaciones = new ArrayList<Grabacion>();

	// Ficheros de grabaciones
	private static String nombre_archivo_grabaciones = "grabaciones.json";

	public static void CargarGrabaciones(Activity activity) {
		try {
			// Cleared before opening, so a missing or unreadable file leaves the list empty rather
			// than stale. On first run openFileInput throws because the file does not exist yet.
			grabaciones.clear();
			FileInputStream fin = activity.openFileInput(nombre_archivo_grabaciones);
			if (fin != null) {
				InputStreamReader archivo = new InputStreamReader(fin);
				JSONParser parser = new JSONParser();
				JSONArray Json = (JSONArray) parser.parse(archivo);
				System.out.println("CargarGrabaciones");
				System.out.println((Json.toJSONString()));
				for (int i = 0; i < Json.size(); i++)
					grabaciones.add(new Grabacion((JSONObject) Json.get(i)));
				archivo.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void EscribirGrabaciones(Activity activity) {
		try {
			JSONArray json_Array = new JSONArray();
			for (Grabacion g : grabaciones)
				json_Array.add(g.JSONObject());

			OutputStreamWriter archivo = new OutputStreamWriter(
					activity.openFileOutput(nombre_archivo_grabaciones, Context.MODE_PRIVATE));
			archivo.write(json_Array.toJSONString());
			archivo.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
