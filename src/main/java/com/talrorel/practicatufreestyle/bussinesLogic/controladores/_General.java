package com.talrorel.practicatufreestyle.bussinesLogic.controladores;

import android.media.MediaPlayer;

import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.bussinesLogic.Torneos;
import com.talrorel.practicatufreestyle.domain.Base;

/**
 * The state of the session being run: the launcher (practice dialog, personalised training,
 * battle or tournament) fills it before starting SesionPractica_Activity. The flags the worker
 * threads poll are volatile.
 */
public class _General {

    //estado de la sesión (leído por los hilos de cuenta atrás y estímulos)
    public static volatile boolean pausa = false;
    public static volatile boolean salir = false;
    public static volatile boolean cuenta_atras_previa = false;
    public static volatile boolean terminado = false;
    public static volatile boolean terminado_previa = false;

    //ajustes de la sesión
    public static boolean tiempo_infinito = false;
    public static int tiempo_establecido = 60;
    public static int estimulos_cada = 20;
    public static int tipo_de_sesion = 0;
    public static MediaPlayer base;
    public static Base base_de_fondo = new Base();
    public static boolean grabando = false;
    public static boolean camara_disponible = false;

    // 0 práctica, 1 ronda de batalla, 2 entrenamiento personalizado, 3 ronda de torneo
    public static int modo_entrenamiento_batalla = 0;

    //origen de los estímulos (ManejoRecursos.*_Disponibles)
    public static boolean priorizar_recursos_jgr14 = true;
    public static boolean priorizar_recursos_propios = false;

    //ronda que se graba en una batalla o en un torneo
    public static Batallas.Ronda ronda_grabando;
    public static Torneos.Torneo_Fase_Ronda ronda_torneo;
}
