/*
 * Plain data holder for a base with id, name, path and length in seconds; both constructors leave
 * uri null until it is assigned elsewhere.
 */
package com.talrorel.practicatufreestyle.domain;

import android.net.Uri;

public class Base {

    public int idBase = 0;
    public String nombre = "";
    public String ruta = "";
    public int duracion_segundos = 0;

    public Uri uri;

    public Base() {

    }

    public Base(int idBase, String nombre, String ruta, int duracion_segundos) {
        this.idBase = idBase;
        this.nombre = nombre;
        this.ruta = ruta;
        this.duracion_segundos = duracion_segundos;
    }

}
