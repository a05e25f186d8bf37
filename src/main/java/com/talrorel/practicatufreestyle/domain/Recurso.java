/*
 * Holds one stimulus item: an id, a type, its text and an accepted flag. The JSON constructor and
 * JSONObject round-trip the id, text and flag, with the text under the key "recurso". The four
 * Cargar_ methods fill the same fields from JSON that keeps the text under "concepto", "objeto",
 * "palabra" or "terminacion". tipo is never read from or written to JSON.
 */
package com.talrorel.practicatufreestyle.domain;

import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;

import org.json.simple.JSONObject;

public class Recurso {

    public int id = 0;
    public int tipo = 0;
    public String recurso = "";
    /**
     * Defaults to true, so items made with the no-argument or text constructors count as accepted.
     */
    public boolean aceptado = true;

    public Recurso(){
    }

    public Recurso(String r){
        recurso = r;
    }

    /**
     * Each value goes through toString, so a missing key throws; the error is printed and any
     * fields already set are kept.
     */
    public Recurso(JSONObject object){
        try {
            id = Integer.parseInt(object.get("id").toString());
            recurso = object.get("recurso").toString();
            aceptado = TratamientoDatos.StringToBoolean(object.get("aceptado").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject JSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id+"");
            object.put("recurso", recurso);
            object.put("aceptado", TratamientoDatos.BooleanToString(aceptado));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same steps as the JSON constructor; only the key holding the text differs among the four
     * loaders.
     */
    public void Cargar_Concepto(JSONObject object) {
        try {
            id = Integer.parseInt(object.get("id").toString());
            recurso = object.get("concepto").toString();
            aceptado = TratamientoDatos.StringToBoolean(object.get("aceptado").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Cargar_Objeto(JSONObject object) {
        try {
            id = Integer.parseInt(object.get("id").toString());
            recurso = object.get("objeto").toString();
            aceptado = TratamientoDatos.StringToBoolean(object.get("aceptado").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Cargar_Palabra(JSONObject object) {
        try {
            id = Integer.parseInt(object.get("id").toString());
            recurso = object.get("palabra").toString();
            aceptado = TratamientoDatos.StringToBoolean(object.get("aceptado").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Cargar_Terminacion(JSONObject object) {
        try {
            id = Integer.parseInt(object.get("id").toString());
            recurso = object.get("terminacion").toString();
            aceptado = TratamientoDatos.StringToBoolean(object.get("aceptado").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Equality uses id and text: the user's own items all have id 0 and are told apart by their
     * text, while every default Recurso (id 0, empty text), including those returned by
     * SiguienteEstimulo past the end, compares equal to the others.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        try {
            if (o != null && o instanceof Recurso) {
                if(id == (((Recurso) o).id) && recurso.equals(((Recurso) o).recurso)) {
                    equals = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equals;
    }

    /**
     * For id 12 the result is Datos.servidor() followed by
     * "/practica_tu_freestyle/media/obj_12.png"; if servidor() throws, an empty string is
     * returned.
     */
    public String foto() {
        try {
            return Datos.servidor() + "/practica_tu_freestyle/media/obj_" + id + ".png";
        } catch (Exception e) {
            return "";
        }
    }

}
