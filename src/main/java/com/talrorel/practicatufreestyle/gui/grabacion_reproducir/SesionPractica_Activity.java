package com.talrorel.practicatufreestyle.gui.grabacion_reproducir;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Tiempo_Estimulos;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Video;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._GeneralFunciones;

/**
 * The session screen: the beat, the count-in and countdown, the stimuli and the camera preview,
 * all run by _GeneralFunciones from the state in _General.
 */
public class SesionPractica_Activity extends AppCompatActivity {

    /**
     * The screen of the session being run. In a training the next round's screen opens before
     * this one closes, so only the current one stops the (static) beat, recorder and camera.
     */
    static SesionPractica_Activity actual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sesion_practica);
        // Como la pantalla principal: un giro recrearía la pantalla y cortaría la sesión
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        actual = this;

        // Cada sesión vuelve a sacar los estímulos de todo su origen
        Tiempo_Estimulos.palabras_recientes.clear();
        Tiempo_Estimulos.conceptos_recientes.clear();
        Tiempo_Estimulos.terminacions_recientes.clear();
        Tiempo_Estimulos.objetos_recientes.clear();

        // Sin una cámara que se pueda abrir, la sesión se hace (y se graba) solo con audio
        if (_General.camara_disponible && !CamaraUtilizable()) {
            _General.camara_disponible = false;
        }

        _GeneralFunciones.Inicio_Variables();
        _GeneralFunciones.Inicio_Interfaz(PausaPermitida(), this, getSupportFragmentManager());
    }

    // Las rondas de batallas y torneos no se pueden pausar
    private static boolean PausaPermitida() {
        return _General.modo_entrenamiento_batalla != 1 && _General.modo_entrenamiento_batalla != 3;
    }

    private boolean CamaraUtilizable() {
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            return manager.getCameraIdList().length > 0
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Atrás abre el menú de pausa
        if (PausaPermitida()) {
            _GeneralFunciones.Pausar();
        }
    }

    @Override
    protected void onDestroy() {
        if (actual == this) {
            actual = null;
            // Si se sale a mitad de sesión, se paran los hilos, la base, la grabación y la cámara
            _General.salir = true;
            // el hilo de estímulos espera el fin de la cuenta atrás previa sin mirar salir
            _General.cuenta_atras_previa = false;
            try {
                _General.base.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // también libera la grabadora, aunque siga grabando
            Video.Cerrar_TemaCamara();
        }
        super.onDestroy();
    }
}
