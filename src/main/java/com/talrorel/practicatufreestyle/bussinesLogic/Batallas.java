package com.talrorel.practicatufreestyle.bussinesLogic;

import android.app.Activity;

import com.talrorel.practicatufreestyle.domain.Base;
import com.talrorel.practicatufreestyle.domain.Recurso;
import com.talrorel.practicatufreestyle.domain.Usuario;

import java.util.ArrayList;

/** Battles between two users (skeleton; filled by issue 8). */
public class Batallas {

    public static ArrayList<Batalla> BatallasPropuesta_Usuario = new ArrayList<Batalla>();
    public static boolean se_te_han_adelantado = false;
    public static boolean habilitar_batalla_con_video = false;

    public static ArrayList<Batalla> BatallasUsuario() {
        return new ArrayList<Batalla>();
    }

    public static ArrayList<Batalla> BatallasPropuesta_Usuario() {
        return BatallasPropuesta_Usuario;
    }

    public static ArrayList<Batalla> BatallasPropuestasPublicas_Usuario() {
        return BatallasPropuesta_Usuario;
    }

    public static boolean SolicitarBatalla(Batalla batalla) {
        return false;
    }

    public static boolean ResponderSolicitudBatalla(Batalla batalla, boolean aceptar, Usuario primero, Usuario segundo) {
        se_te_han_adelantado = false;
        return false;
    }

    public static boolean EliminarBatalla(Batalla batalla) {
        return false;
    }

    public static boolean ResponderRonda(Ronda ronda, Activity activity, boolean soloAudio) {
        return false;
    }

    public static class Batalla {
        public int idBatalla = 0;
        public int rondas_validas = 1;
        public Usuario usuario1 = new Usuario();
        public Usuario usuario2 = new Usuario();
        public boolean respondido = false;
        public boolean aceptado = false;
        public ArrayList<Ronda> rondas = new ArrayList<Ronda>();

        public Batalla() {
        }

        public Batalla(int n) {
            for (int i = 0; i < n; i++) {
                Ronda ronda = new Ronda();
                ronda.batalla = this;
                rondas.add(ronda);
            }
            rondas_validas = n;
        }

        public Ronda ronda(int n) {
            return rondas.get(n - 1);
        }

        public Usuario rival() {
            return usuario2;
        }

        public String situacion(Activity activity) {
            return "";
        }

        public CharSequence rondasDisputadas(Activity activity) {
            return "";
        }
    }

    public static class Ronda {
        public int idRonda = 0;
        public int tipo = 0;
        public int tiempo = 60;
        public int estimulos_cada = 10;
        public Usuario usuario1 = new Usuario();
        public Usuario usuario2 = new Usuario();
        public Batalla batalla;
        public Base base = new Base();

        public Ronda() {
        }

        public CharSequence nombreModo(Activity activity) {
            return "";
        }

        public int situacionRonda(Usuario usuario) {
            return 1;
        }

        public Grabacion grabacion(Usuario usuario) {
            return new Grabacion();
        }
    }

    public static class Grabacion {
        public int idGrabacion = 0;
        public boolean solo_audio = true;
        public Ronda ronda = new Ronda();
        public ArrayList<Recurso> estimulos = new ArrayList<Recurso>();

        public Grabacion() {
        }

        public String ruta() {
            return "";
        }
    }
}
