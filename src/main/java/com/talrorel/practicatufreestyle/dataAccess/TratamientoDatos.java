package com.talrorel.practicatufreestyle.dataAccess;

import org.json.simple.JSONObject;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions shared by the files and the server calls. Booleans travel as "0" for true and "1"
 * for false.
 */
public class TratamientoDatos {

    private static final String formato_fecha = "dd/MM/yyyy HH:mm:ss";

    public static String BooleanToString(boolean b) {
        return b ? "0" : "1";
    }

    /** "0" reads true; anything else, "" included, reads false. */
    public static boolean StringToBoolean(String s) {
        return "0".equals(s);
    }

    /** A value read as text; a missing key throws, so the caller stops at that field. */
    public static String ConseguirAtributo_JSON(JSONObject object, String clave) {
        return object.get(clave).toString();
    }

    public static int ConseguirAtributo_Integer_JSON(JSONObject object, String clave) {
        return Integer.parseInt(ConseguirAtributo_JSON(object, clave).trim());
    }

    public static boolean ConseguirAtributo_Boolean_JSON(JSONObject object, String clave) {
        return StringToBoolean(ConseguirAtributo_JSON(object, clave));
    }

    public static Date ConseguirAtributo_Date_JSON(JSONObject object, String clave) throws Exception {
        return new SimpleDateFormat(formato_fecha, Locale.US).parse(ConseguirAtributo_JSON(object, clave));
    }

    public static String DateToString(Date fecha) {
        return new SimpleDateFormat(formato_fecha, Locale.US).format(fecha);
    }

    /** The text without accents (á → a, Ü → U); ñ stays. */
    public static String limpiarAcentos(String texto) {
        StringBuilder sb = new StringBuilder();
        for (char c : texto.toCharArray()) {
            if (c == 'ñ' || c == 'Ñ') {
                sb.append(c);
            } else {
                sb.append(Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", ""));
            }
        }
        return sb.toString();
    }
}
