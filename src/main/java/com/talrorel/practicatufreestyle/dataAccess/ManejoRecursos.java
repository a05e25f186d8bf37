/*
 * Builds the resource lists of each kind (words, concepts, objects, endings) from two static
 * sources: the server lists in DataAccess_RecursosServidor and the user's lists in
 * DataAccess_RecursosUsuario. Each public method passes its kind's pair of lists to one of four
 * private helpers, which all build a new ArrayList. JGR14 and Disponibles shuffle their result, so
 * two calls can return the same items in different orders. Disponibles also reads the two source
 * flags in _General at call time, so the launcher has to set them before a session asks for its
 * stimuli.
 */
package com.talrorel.practicatufreestyle.dataAccess;

import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.domain.Recurso;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The resource lists as the rest of the app needs them, built from the public lists of the server
 * (DataAccess_RecursosServidor) and the user's own ones (DataAccess_RecursosUsuario). Every method
 * returns a fresh list, so callers never change the stored ones.
 */
public class ManejoRecursos {

    //todas: servidor (aceptadas o no) y propias
    private static ArrayList<Recurso> Todas(ArrayList<Recurso> servidor, ArrayList<Recurso> propios) {
        // Server items come first, then the user's own; nothing is deduplicated, so a text present
        // in both lists appears twice.
        ArrayList<Recurso> lista = new ArrayList<Recurso>();
        lista.addAll(servidor);
        lista.addAll(propios);
        return lista;
    }

    //públicas: solo las aceptadas del servidor, en orden aleatorio
    private static ArrayList<Recurso> JGR14(ArrayList<Recurso> servidor) {
        // Keeps only server items whose aceptado flag is true, in random order.
        ArrayList<Recurso> lista = new ArrayList<Recurso>();
        for (Recurso r : servidor)
            if (r.aceptado)
                lista.add(r);
        Collections.shuffle(lista);
        return lista;
    }

    //las de la sesión, según el origen elegido (públicas, propias o ambas)
    private static ArrayList<Recurso> Disponibles(ArrayList<Recurso> servidor, ArrayList<Recurso> propios) {
        ArrayList<Recurso> lista = new ArrayList<Recurso>();
        // Both flags can be on at once. Example: 3 accepted server words and 2 own words with both
        // flags true give 5 items; with both flags false the result is empty.
        if (_General.priorizar_recursos_jgr14)
            lista.addAll(JGR14(servidor));
        if (_General.priorizar_recursos_propios)
            lista.addAll(propios);
        // JGR14 has already shuffled the server part; this second shuffle mixes the own items in,
        // so they do not all sit after the public ones.
        Collections.shuffle(lista);
        return lista;
    }

    //pendientes de moderación en el servidor
    private static ArrayList<Recurso> SoloModeracion(ArrayList<Recurso> servidor) {
        ArrayList<Recurso> lista = new ArrayList<Recurso>();
        // The exact complement of the filter in JGR14, but not shuffled, so the server order is
        // kept.
        for (Recurso r : servidor)
            if (!r.aceptado)
                lista.add(r);
        return lista;
    }

    // PALABRAS
    public static ArrayList<Recurso> Palabras_Todas() {
        // Every kind below repeats this pattern, changing only the pair of static lists it passes.
        return Todas(DataAccess_RecursosServidor.palabras, DataAccess_RecursosUsuario.palabras);
    }

    public static ArrayList<Recurso> Palabras_JGR14() {
        return JGR14(DataAccess_RecursosServidor.palabras);
    }

    public static ArrayList<Recurso> Palabras_Disponibles() {
        return Disponibles(DataAccess_RecursosServidor.palabras, DataAccess_RecursosUsuario.palabras);
    }

    public static ArrayList<Recurso> Palabras_SoloModeracion() {
        return SoloModeracion(DataAccess_RecursosServidor.palabras);
    }

    // CONCEPTOS
    public static ArrayList<Recurso> Conceptos_Todas() {
        return Todas(DataAccess_RecursosServidor.conceptos, DataAccess_RecursosUsuario.conceptos);
    }

    public static ArrayList<Recurso> Conceptos_JGR14() {
        return JGR14(DataAccess_RecursosServidor.conceptos);
    }

    public static ArrayList<Recurso> Conceptos_Disponibles() {
        return Disponibles(DataAccess_RecursosServidor.conceptos, DataAccess_RecursosUsuario.conceptos);
    }

    public static ArrayList<Recurso> Conceptos_SoloModeracion() {
        return SoloModeracion(DataAccess_RecursosServidor.conceptos);
    }

    // OBJETOS
    public static ArrayList<Recurso> Objetos_Todas() {
        return Todas(DataAccess_RecursosServidor.objetos, DataAccess_RecursosUsuario.objetos);
    }

    public static ArrayList<Recurso> Objetos_JGR14() {
        return JGR14(DataAccess_RecursosServidor.objetos);
    }

    public static ArrayList<Recurso> Objetos_Disponibles() {
        return Disponibles(DataAccess_RecursosServidor.objetos, DataAccess_RecursosUsuario.objetos);
    }

    public static ArrayList<Recurso> Objetos_SoloModeracion() {
        return SoloModeracion(DataAccess_RecursosServidor.objetos);
    }

    // TERMINACIONES
    public static ArrayList<Recurso> Terminaciones_Todas() {
        return Todas(DataAccess_RecursosServidor.terminaciones, DataAccess_RecursosUsuario.terminaciones);
    }

    public static ArrayList<Recurso> Terminaciones_JGR14() {
        return JGR14(DataAccess_RecursosServidor.terminaciones);
    }

    public static ArrayList<Recurso> Terminaciones_Disponibles() {
        return Disponibles(DataAccess_RecursosServidor.terminaciones, DataAccess_RecursosUsuario.terminaciones);
    }

    public static ArrayList<Recurso> Terminaciones_SoloModeracion() {
        return SoloModeracion(DataAccess_RecursosServidor.terminaciones);
    }
}
