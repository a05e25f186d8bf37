/*
 * Models one recording that can be built from a battle recording, a tournament recording or a
 * stored JSON object, with modo_grabacion set to 1, 2, or left at 0 respectively. JSONObject
 * writes the same keys the JSON constructor reads; modo_grabacion and index are not stored. ruta
 * passes id, solo_audio and the mode to Rutas to locate the file, and MediaPlayer opens that file.
 * EmpezarReproduccion and SiguienteEstimulo walk the estimulos list through the shared index
 * cursor.
 */
package com.talrorel.practicatufreestyle.domain;

import android.app.Activity;
import android.media.MediaPlayer;

import com.talrorel.practicatufreestyle.bussinesLogic.Bases;
import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.bussinesLogic.Rutas;
import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;
import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;

import java.util.ArrayList;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Grabacion {

    public int id = 0;
    public String nombre = "";
    public Date fecha = new Date();
    public int tipo = 0;
    public int tiempo = 0;
    public ArrayList<Recurso> estimulos = new ArrayList<Recurso>();
    public int estimulos_cada = 0;
    public boolean solo_audio = true;
    public Base base = new Base();
    public int modo_grabacion = 0;
    public Batallas.Grabacion grabacion_batallas = new Batallas.Grabacion();
    public Torneos.Torneo_Fase_Ronda_Grabacion grabacion_torneo = new Torneos.Torneo_Fase_Ronda_Grabacion();
    /**
     * Cursor into estimulos; EmpezarReproduccion sets it to -1 so the first pre-increment yields
     * 0.
     */
    public int index = 0;

    public Grabacion(){
    }

    public Grabacion(Batallas.Grabacion grabacion) {
        modo_grabacion = 1;
        grabacion_batallas = grabacion;
        id = grabacion.idGrabacion;
        tipo = grabacion.ronda.tipo;
        tiempo = grabacion.ronda.tiempo;
        // addAll puts the references into this object's own list, so later additions or removals
        // on the source list do not affect it.
        estimulos.addAll(grabacion.estimulos);
        estimulos_cada = grabacion.ronda.estimulos_cada;
        solo_audio = grabacion.solo_audio;
        base = grabacion.ronda.base;
    }

    public Grabacion(Torneos.Torneo_Fase_Ronda_Grabacion grabacion_torneo) {
        modo_grabacion = 2;
        this.grabacion_torneo = grabacion_torneo;
        id = grabacion_torneo.id;
        tipo = grabacion_torneo.torneo_fase_ronda.tipo;
        tiempo = grabacion_torneo.torneo_fase_ronda.tiempo;
        estimulos.addAll(grabacion_torneo.estimulos);
        estimulos_cada = grabacion_torneo.torneo_fase_ronda.estimulos_cada;
        solo_audio = grabacion_torneo.solo_audio;
        // Unlike the battle case, the base comes from the recording itself rather than from its
        // round.
        base = grabacion_torneo.base;
    }

    /**
     * An exception at any step is only printed, leaving earlier fields set and later ones at their
     * defaults; a missing "estimulos" array makes size() throw. nombre is set only by this
     * constructor.
     */
    public Grabacion(JSONObject object) {
        try {
            System.out.println("Leer_Grabacion");
            id = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "id");
            base = Bases.Conseguir_Base(TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "idBase"));
            nombre = TratamientoDatos.ConseguirAtributo_JSON(object, "nombre");
            tipo = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "tipo");
            estimulos_cada = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "estimulos_cada");
            tiempo = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "tiempo");
            fecha = TratamientoDatos.ConseguirAtributo_Date_JSON(object, "fecha");
            solo_audio = TratamientoDatos.ConseguirAtributo_Boolean_JSON(object, "solo_audio");
            estimulos = new ArrayList<Recurso>();
            JSONArray estimulosArray = (JSONArray) object.get("estimulos");
            for (int c = 0; c < estimulosArray.size(); c++) {
                estimulos.add(new Recurso((JSONObject) estimulosArray.get(c)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverted encoding: true becomes "0" and false becomes "1".
     */
    public String solo_audio_String() {
        String r;
        if(solo_audio == true) {
            r = "0";
        } else {
            r = "1";
        }
        return r;
    }

    /**
     * Any string containing "1" means false and everything else true, so the "0" and "1" written
     * by solo_audio_String read back correctly.
     */
    public void cargar_solo_audio(String string) {
        boolean sonido = true;
        if(string.contains("1")) {
            sonido = false;
        }
        solo_audio = sonido;
    }

    /**
     * Numbers are written as strings, for example id 7 becomes "7".
     */
    public JSONObject JSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id+"");
            object.put("idBase", base.idBase+"");
            object.put("nombre", nombre);
            object.put("tipo", tipo+"");
            object.put("estimulos_cada", estimulos_cada+"");
            object.put("tiempo", tiempo+"");
            object.put("fecha", TratamientoDatos.DateToString(fecha));
            object.put("solo_audio", TratamientoDatos.BooleanToString(solo_audio));
            JSONArray estimulosArray = new JSONArray();
            for (Recurso estimulo : estimulos) {
                estimulosArray.add(estimulo.JSONObject());
            }
            object.put("estimulos", estimulosArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String ruta(Activity activity) {
        return Rutas.ConseguirRuta_Grabacion(activity, id, solo_audio, modo_grabacion);
    }

    /**
     * If setting the source or preparing fails, the error is printed and the unprepared player is
     * still returned; the caller is responsible for releasing it.
     */
    public MediaPlayer MediaPlayer(Activity activity) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(ruta(activity));
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaPlayer;
    }

    /**
     * Two recordings match on id alone, whatever their mode or other fields.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        try {
            if (o != null && o instanceof Grabacion) {
                if(id == (((Grabacion) o).id)) {
                    equals = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equals;
    }

    public Recurso EmpezarReproduccion() {
        index = -1;
        return SiguienteEstimulo();
    }

    public Recurso SiguienteEstimulo() {
        return SiguienteEstimulo(++index);
    }

    /**
     * Past the end (for example index 3 with three stimuli), or with a negative index whose get
     * throws and is caught, a new empty Recurso is returned instead of null.
     */
    public Recurso SiguienteEstimulo(int siguiente) {
        try {
            if(estimulos.size() > siguiente) {
                return estimulos.get(siguiente);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Recurso();
    }

}
