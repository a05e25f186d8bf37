/*
 * Controls recording a session through shared static state. EmpezarGrabacion builds a new
 * Grabacion from the _General settings and starts a MediaRecorder on the shared temporary file.
 * That is audio only, or video through a Camera2 capture session held in Video. PausarGrabacion,
 * VolverGrabacion and DetenerGrabacion act on that same recorder, and stopping hands the file to a
 * prepared MediaPlayer in Reproductor for review. GuardarGrabacion then registers the recording in
 * DataAccess_Grabaciones and moves the temporary file to its own path, while SubirGrabacion posts
 * it to the server. DescargarGrabacion separately fetches a remote recording into the download
 * file.
 */
package com.talrorel.practicatufreestyle.bussinesLogic.controladores;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.practicatufreestyle.bussinesLogic.Batallas;
import com.talrorel.practicatufreestyle.bussinesLogic.Permisos;
import com.talrorel.practicatufreestyle.bussinesLogic.Rutas;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_Grabaciones;
import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;
import com.talrorel.practicatufreestyle.domain.Grabacion;
import com.talrorel.practicatufreestyle.domain.Recurso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;

public class Grabaciones
{
    /**
     * Path of the file being recorded. EmpezarGrabacion sets it, and DetenerGrabacion and
     * GuardarGrabacion read it.
     */
    static String ruta_grabacion_temporal = "";
    /**
     * Replaced with a new object on each start, so stimuli added through AgregarRecurso before a
     * start are discarded.
     */
    public static Grabacion grabacionActual = new Grabacion();//En esta estan todos lo que se graba, lo que lee el reloj, los estimulos, lista etc

    public static void AgregarRecurso(Recurso recurso)
    {
        grabacionActual.estimulos.add(recurso);
    }
    
    public static final String extension_audio = "mp3", extension_video = "mp4";
    public static MediaRecorder recorder;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void EmpezarGrabacion(final Activity activity, boolean solo_audio) {
        try
        {
            // The new id is the last saved recording's id plus one, for example last id 5 gives 6;
            // an empty list gives 1. This relies on the list ending with the highest id.
            grabacionActual = new Grabacion();
            if (DataAccess_Grabaciones.grabaciones.size() > 0)
                grabacionActual.id = DataAccess_Grabaciones.grabaciones.get(DataAccess_Grabaciones.grabaciones.size() - 1).id + 1;
            else
                grabacionActual.id = 1;

            grabacionActual.tipo = _General.tipo_de_sesion;
            grabacionActual.base = _General.base_de_fondo;
            grabacionActual.tiempo = _General.tiempo_establecido;
            grabacionActual.estimulos_cada = _General.estimulos_cada;
            // The stored flag comes from _General.camara_disponible. The solo_audio argument
            // decides the file extension and which recorder branch runs below.
            grabacionActual.solo_audio = !_General.camara_disponible;

            // Without recording permission, nothing is recorded, but grabacionActual has still
            // been reset and filled.
            if (Permisos.permissionToRecordAccepted)
            {
                ruta_grabacion_temporal = Rutas.ConseguirRuta_GrabacionTemporal(activity, solo_audio);
                if (solo_audio)
                {
                    // The audio branch creates a fresh recorder for each take.
                    recorder = new MediaRecorder();
                    //now we can set the source of the media and the output formats
                    recorder.reset();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    // From GINGERBREAD_MR1 on, it records AAC in an MPEG-4 container at 44.1 kHz
                    // and 96 kbps. Older versions get AMR narrowband in 3GPP at 8 kHz and 12.2
                    // kbps.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
                    {
                        recorder.setAudioSamplingRate(44100);
                        recorder.setAudioEncodingBitRate(96000);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    } else
                    {
                        recorder.setAudioSamplingRate(8000);
                        recorder.setAudioEncodingBitRate(12200);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    }

                    // MediaRecorder needs its source, then format, then encoder and output file,
                    // before prepare, and prepare before start. A failure here is only logged, so
                    // no recording runs.
                    recorder.setOutputFile(ruta_grabacion_temporal);
                    try {
                        recorder.prepare();

                        recorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                {
                    try
                    {
                        // The preview session is closed so the camera can be reconfigured with a
                        // record request aimed at both the preview and the recorder surfaces.
                        Video.closePreviewSession();
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        recorder.setOutputFile(ruta_grabacion_temporal);
                        recorder.setVideoEncodingBitRate(1000000);
                        recorder.setVideoFrameRate(24);
                        recorder.setVideoSize(Video.mVideoSize.getWidth(), Video.mVideoSize.getHeight());
                        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                        // The orientation hint comes from the Video lookup tables for the current
                        // display rotation. Sensor orientations other than 90 and 270 set no hint.
                        switch (Video.mSensorOrientation)
                        {
                            case 90:
                                recorder.setOrientationHint(Video.DEFAULT_ORIENTATIONS.get(rotation));
                                break;
                            case 270:
                                recorder.setOrientationHint(Video.INVERSE_ORIENTATIONS.get(rotation));
                                break;
                        }
                        // prepare must run before getSurface, because the recorder's input surface
                        // exists only after preparing.
                        recorder.prepare();

                        SurfaceTexture texture = Video.mTextureView.getSurfaceTexture();
                        // The preview texture is sized to Video.mPreviewSize before it is wrapped
                        // in a Surface.
                        texture.setDefaultBufferSize(Video.mPreviewSize.getWidth(), Video.mPreviewSize.getHeight());
                        Video.mPreviewBuilder = Video.mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                        List<Surface> surfaces = new ArrayList<Surface>();

                        // Set up Surface for the camera preview
                        Surface previewSurface = new Surface(texture);
                        surfaces.add(previewSurface);
                        Video.mPreviewBuilder.addTarget(previewSurface);

                        // Set up Surface for the MediaRecorder
                        Surface recorderSurface = recorder.getSurface();
                        surfaces.add(recorderSurface);
                        Video.mPreviewBuilder.addTarget(recorderSurface);

                        // Start a capture session
                        // Once the session starts, we can update the UI and start recording
                        Video.mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback()
                        {
                            @Override
                            public void onConfigured(CameraCaptureSession cameraCaptureSession){
                                // The session is stored so Video.updatePreview and
                                // Video.closePreviewSession can act on it.
                                Video.mPreviewSession = cameraCaptureSession;
                                Video.updatePreview();//ACTUALIZA EL view
                                // recorder.start is posted to the UI thread rather than run on the
                                // camera handler thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run(){
                                        try {
                                            // Start recording
                                            System.out.println("COMIENZA A GRABAR!");
                                            recorder.start();
                                        }catch (Exception e){e.printStackTrace(); }
                                    }
                                });
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                                // If configuration fails, a short toast is shown and the recorder
                                // stays prepared but never starts.
                                if (activity != null)
                                    Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
                            }
                        }, Video.mBackgroundHandler);
                    } catch (CameraAccessException | IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void PausarGrabacion()
    {
        // Does nothing without recording permission; a recorder in the wrong state throws, and
        // that exception is only logged.
        if (Permisos.permissionToRecordAccepted)
            try{recorder.pause();}catch (Exception e){e.printStackTrace();}
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void VolverGrabacion()
    {
        if (Permisos.permissionToRecordAccepted)
            try{recorder.resume();}catch (Exception e){e.printStackTrace();}
    }

    /**
     * Stops and releases the recorder. It then loads the temporary file into a new MediaPlayer and
     * prepares it, so Reproductor.ReproducirGrabacion_PostGrabacion can start playback
     * immediately.
     */
    public static void DetenerGrabacion()
    {
        if (Permisos.permissionToRecordAccepted)
        {
            try
            {
                // stop throws for a take with no data; the recorder is released all the same
                try{recorder.stop();}catch (Exception e){e.printStackTrace();}
                // Release runs even when stop threw, so the recorder is always freed after a stop
                // attempt.
                recorder.release();
                Reproductor.player_PostGrabacion = new MediaPlayer();
                try
                {
                    Reproductor.player_PostGrabacion.setDataSource(ruta_grabacion_temporal);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    Reproductor.player_PostGrabacion.prepare();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static boolean GuardarGrabacion(Grabacion grabacion, final Activity activity)
    {
        try
        {
            System.out.println("GuardarGrabacion: "+ grabacion.id);
            // The entry is added and the list written only when it isn't already there, so saving
            // the same Grabacion twice creates no duplicate. The file move below happens either
            // way.
            if(!DataAccess_Grabaciones.grabaciones.contains(grabacion))
            {
                DataAccess_Grabaciones.grabaciones.add(grabacion);
                DataAccess_Grabaciones.EscribirGrabaciones(activity);
            }

            File directory = new File(activity.getExternalCacheDir().getAbsolutePath() + "/practica_freestyle");
            try
            {
                // mkdir returns false both when the folder already exists and when it can't be
                // made. Either way the code goes on to the move.
                boolean success = directory.mkdir();
                if (success)
                    System.out.println("Directory created");
                else
                    System.out.println("Directory alreadt exist");
            } catch (Exception e) { e.printStackTrace();}

            // The result is that of the move. After a successful move the temporary file is gone,
            // so a second save of the same take returns false.
            return copiarArchivo(ruta_grabacion_temporal, grabacion.ruta(activity));
        }catch (Exception e){e.printStackTrace();}
        return false;
    }

    //Mueve el fichero de origen a destino
    private static boolean copiarArchivo(String origen, String destino)
    {
        try
        {
            File archivo_origen = new File(origen);
            File archivo_destino = new File(destino);
            return archivo_origen.renameTo(archivo_destino);
        }catch (Exception e){e.printStackTrace();}
        return false;
    }

    /**
     * The result of the file delete is ignored; the list entry is removed and the list persisted
     * even if no file was deleted.
     */
    public static void EliminarGrabacion(Grabacion grabacion,Activity activity)
    {
        try
        {
            File file = new File(grabacion.ruta(activity));
            file.delete();
            DataAccess_Grabaciones.grabaciones.remove(grabacion);
            DataAccess_Grabaciones.EscribirGrabaciones(activity);
        }catch (Exception e){e.printStackTrace();}
    }

    //Metodo completo con todo el rollo de java para descargar el fichero.
    public static void DescargarGrabacion(final Batallas.Grabacion rec, final Activity activity, final TextView textView)//ACTUALIZAR EL TEXTVIEW CON EL PORCENTAJE DE DESCARGA
    {
        System.out.println("DescargarGrabacion");
        InputStream input;
        OutputStream output;
        try
        {
            // rec.ruta() is used directly as the download URL.
            String ruta = rec.ruta();
            System.out.println(ruta);
            URL url = new URL(ruta);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = conexion.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream(),
                    8192);
            // Writes into the single shared download file, replacing whatever was downloaded
            // before.
            output = new FileOutputStream(Rutas.ConseguirRuta_GrabacionDescargada(activity, rec.solo_audio));

            byte data[] = new byte[1024];

            long total = 0;
            int count;
            while ((count = input.read(data)) != -1)
            {
                // total is a long, so total*100 can't overflow for files above about 21 MB.
                // Example: 512000 of 1024000 bytes shows "50%".
                total += count;
                // publishing the progress....
                final String mensaje_mostrar = (int)((total*100)/lenghtOfFile)+"%";
                // Each read of up to 1024 bytes posts one text update to the UI thread.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        textView.setText(mensaje_mostrar);
                    }
                });
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {Log.e("Error: ", String.valueOf(e.getMessage()));}
    }

    //Sube la grabacion temporal por POST a la llamada dada, con los estimulos que salieron. true si el servidor contesta "0".
    public static boolean SubirGrabacion(String llamada, Activity activity, boolean soloAudio)
    {
        try
        {
            // Collects the stimuli of grabacionActual, each as JSON, URL-encoded into the query.
            // They must have been added since the last EmpezarGrabacion.
            JSONArray estimulos = new JSONArray();
            for (Recurso estimulo : grabacionActual.estimulos)
                estimulos.add(estimulo.JSONObject());
            // Parameters are appended with '&', so llamada must already contain a query part.
            URL url = new URL(llamada + "&solo_audio=" + TratamientoDatos.BooleanToString(soloAudio) + "&estimulos=" + URLEncoder.encode(estimulos.toJSONString(), "UTF-8"));
            // Reads the temporary recording file, so this works only before GuardarGrabacion moves
            // that file away.
            InputStream fichero = new FileInputStream(Rutas.ConseguirRuta_GrabacionTemporal(activity, soloAudio));
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", soloAudio ? "audio/mpeg" : "video/mp4");
            OutputStream salida = urlConnection.getOutputStream();
            byte[] datos = new byte[8192];
            int leidos;
            // The file is streamed as the POST body in 8 KB chunks.
            while ((leidos = fichero.read(datos)) != -1)
                salida.write(datos, 0, leidos);
            fichero.close();
            salida.close();
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String respuesta = br.readLine();
            urlConnection.disconnect();
            // Stricter than the checks in Social: the trimmed reply must be exactly "0", and a
            // missing line gives false.
            return respuesta != null && respuesta.trim().equals("0");
        }
        catch (Exception e) {e.printStackTrace();}
        return false;
    }
}
