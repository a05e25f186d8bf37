/*
 * Holds a static catalogue of bundled backing tracks and turns a chosen Base into a prepared
 * MediaPlayer. Inicializar must run first; until then every lookup sees an empty list. In that
 * state bases() returns nothing, while BaseAleatoria and Conseguir_Base fall back to new Base().
 * Lists handed out are shuffled copies, so callers can reorder them without touching the
 * catalogue. BaseSeleccionada loads from the app's assets unless idBase is -1, in which case it
 * uses the Base's uri.
 */
package com.talrorel.practicatufreestyle.bussinesLogic;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.talrorel.practicatufreestyle.domain.Base;

import java.util.ArrayList;
import java.util.Collections;

public class Bases {

    /**
     * Shared by every method below; it stays empty until Inicializar is called.
     */
    private static ArrayList<Base> bases = new ArrayList<>();

    public static void Inicializar(){

        // Clearing first means calling Inicializar again leaves exactly seventeen entries rather
        // than doubling them.
        bases.clear();

        bases.add(new Base(1,"Boom Bap 1","bases/Base de Rap - Boom Bap 1.ogg",90));
        bases.add(new Base(2,"Boom Bap 2","bases/Base de Rap - Boom Bap 2.ogg",170));
        bases.add(new Base(3,"Boom Bap 3","bases/Base de Rap - Boom Bap 3.ogg",80));
        bases.add(new Base(4,"Boom Bap 4","bases/Base de Rap - Boom Bap 4.ogg",160));
        bases.add(new Base(5,"HipHop 1","bases/Base de Rap - HipHop 1.ogg",170));
        bases.add(new Base(6,"HipHop 2","bases/Base de Rap - HipHop 2.ogg",170));
        bases.add(new Base(7,"Old School 1","bases/Base de Rap - Old School 1.ogg",130));
        bases.add(new Base(8,"Base de Rap - Triste","bases/Base de Rap - Triste.ogg",200));
        bases.add(new Base(9,"Base de Trap - 1","bases/Base de Trap - 1.ogg",160));
        bases.add(new Base(10,"Base de Trap - 2","bases/Base de Trap - 2.ogg",150));
        bases.add(new Base(11,"Base de Trap - 3","bases/Base de Trap - 3.ogg",70));
        bases.add(new Base(12,"Base de Trap - 4","bases/Base de Trap - 4.ogg",110));
        bases.add(new Base(13,"HipHop 3","bases/Base de Rap - HipHop 3.ogg",55));
        bases.add(new Base(14,"Base de Doble Tempo - Trap 1","bases/Base de Doble Tempo - Trap.ogg",80));
        bases.add(new Base(15,"Base de Trap - 5","bases/Base de Trap - 5.ogg",110));
        bases.add(new Base(16,"Bases Lentas - Chilling 1","bases/Bases Lentas - Chilling 1.ogg",165));
        bases.add(new Base(17,"Bases Lentas - Chilling 2","bases/Bases Lentas - Chilling 2.ogg",95));
    }

    public static ArrayList<Base> bases(){
        ArrayList<Base> basestemp = new ArrayList<>();
        try{
            // Copies before shuffling, so the catalogue's own order, which IDbases relies on,
            // never changes.
            basestemp.addAll(Bases.bases);
            Collections.shuffle(basestemp);
        }catch (Exception e){
            e.printStackTrace();
        }
        return basestemp;
    }

    /**
     * Keeps tracks lasting at least minimo_seg seconds: with a limit of 100, a 120-second base
     * stays and a 90-second one is dropped.
     */
    public static ArrayList<Base> bases(int minimo_seg){
        ArrayList<Base> basestemp = new ArrayList<>();
        try{
            for(Base base: bases()){
                if(base.duracion_segundos >= minimo_seg){
                    basestemp.add(base);
                }
            }
            Collections.shuffle(basestemp);
        }catch (Exception e){
            e.printStackTrace();
        }
        return basestemp;
    }

    public static Base BaseAleatoria(){
        ArrayList<Base> basestemp = new ArrayList<>();
        try{
            basestemp.addAll(Bases.bases);
            Collections.shuffle(basestemp);
            // On an empty catalogue get(0) throws, and the catch returns a default Base instead.
            return basestemp.get(0);
        }catch (Exception e){
            e.printStackTrace();
            return new Base();
        }
    }

    /**
     * Joins every id with underscores in catalogue order, giving "1_2_…_17" after Inicializar and
     * an empty string before it.
     */
    public static String IDbases(){
        String id_bases = "";
        for(int i = 0; i < bases.size(); i++){
            id_bases += bases.get(i).idBase;
            // The separator goes only between entries, so there is no trailing underscore.
            if((i+1) < bases.size()){
                id_bases += "_";
            }
        }
        return id_bases;
    }

    public static Base Conseguir_Base(int id){
        System.out.println("BaseSeleccionada " + id);

        // Linear search by id; an unknown id falls through to a default Base.
        for(Base b : bases){
            if(b.idBase == id){
                return b;
            }
        }

        return new Base();
    }

    public static MediaPlayer ConseguirBase_Random(Activity activity){
        Base base = new Base();
        ArrayList<Base> listabases = bases();
        // With an empty catalogue the default Base is passed on unchanged.
        if(!listabases.isEmpty()){
            base = listabases.get(0);
        }
        return BaseSeleccionada(activity,base);
    }

    public static MediaPlayer BaseSeleccionada(Activity activity,Base base) {

        System.out.println("BaseSeleccionada " + base.idBase);

        MediaPlayer mediaPlayer = new MediaPlayer();

        // -1 marks a Base that plays from its uri rather than from a bundled asset.
        if (base.idBase != -1) {
            try {
                AssetFileDescriptor afd = activity.getAssets().openFd(base.ruta);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor can be closed once setDataSource has taken it; prepare() then
                // runs synchronously on the calling thread.
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.setLooping(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mediaPlayer.setDataSource(activity, base.uri);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Errors are only printed, so the caller always gets a player, but it may be unprepared if
        // loading failed.
        return mediaPlayer;
    }
}
