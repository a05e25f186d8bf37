/*
 * Holds a user's id, nick, and image and premium flags. JSON round-trips the id, nick and image
 * flag, while premium is neither read nor written.
 */
package com.talrorel.practicatufreestyle.domain;

import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;

import org.json.simple.JSONObject;

public class Usuario {

    public int idUsuario = 0;
    public String nick = "";
    public boolean imagen = false;
    public boolean premium = false;

    public Usuario(){
    }

    public Usuario(int id){
        idUsuario = id;
    }

    public Usuario(JSONObject object){
        try {
            idUsuario = TratamientoDatos.ConseguirAtributo_Integer_JSON(object, "idUsuario");
            nick = TratamientoDatos.ConseguirAtributo_JSON(object, "nick");
            imagen = TratamientoDatos.ConseguirAtributo_Boolean_JSON(object, "imagen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject JSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("idUsuario", idUsuario+"");
            object.put("nick", nick+"");
            object.put("imagen", TratamientoDatos.BooleanToString(imagen));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String foto() {
        // Datos.url_server is filled from the remote file by ComprobarVersion and joined without a
        // separator, so for id 5 the result is that value followed directly by
        // "media/jgr/usuarios/5.png".
        return Datos.url_server + "media/jgr/usuarios/" + idUsuario + ".png";
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        try {
            // Uses an exact class match, unlike Recurso's instanceof, so a subclass instance never
            // equals a plain Usuario; only idUsuario is compared.
            if (o != null && o.getClass() == this.getClass()) {
                Usuario s = (Usuario) o;
                if(idUsuario == s.idUsuario) {
                    equals = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equals;
    }

}
