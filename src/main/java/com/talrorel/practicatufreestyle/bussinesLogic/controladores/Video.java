/*
 * Opens a camera, sizes and rotates its preview onto a TextureView, and falls back to an
 * audio-only session when the permission, the camera or any step fails. The flow is
 * startBackgroundThread, then AbrirCamera, whose openCamera callback calls startPreview, whose
 * session callback starts the repeating preview request. The configured, failed and exception
 * paths of that chain all reach EmpezarCuentaAtras, so the session countdown starts either way.
 * All state lives in static fields shared by these methods, and camera callbacks run on the
 * background handler. Cerrar_TemaCamara tears the pieces down again.
 */
package com.talrorel.practicatufreestyle.bussinesLogic.controladores;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera2 helper of the session screen: the preview on the TextureView and the camera the video
 * branch of Grabaciones.EmpezarGrabacion records from. It works on the real camera device; when
 * no camera can be opened, the session runs (and is recorded) as audio only.
 */
public class Video {

    /**
     * Static state is shared by every method here and by other classes. The screen has to set
     * mTextureView before AbrirCamera, because startPreview reads its SurfaceTexture without a
     * null check. An exception there is caught and only starts the countdown.
     */
    public static TextureView mTextureView;
    public static CameraDevice mCameraDevice;
    public static CameraCaptureSession mPreviewSession;
    public static CaptureRequest.Builder mPreviewBuilder;
    public static Size mPreviewSize;
    public static Size mVideoSize;
    /**
     * Defaults to 0 so it has a value before a camera is opened. AbrirCamera overwrites it with
     * the sensor's reported orientation, and uses 0 again when none is reported.
     */
    public static Integer mSensorOrientation = 0;

    /**
     * Camera callbacks and the repeating preview request are delivered on this thread's handler.
     * Both fields stay null until startBackgroundThread runs and again after stopBackgroundThread.
     */
    public static HandlerThread mBackgroundThread;
    public static Handler mBackgroundHandler;

    // Rotación de la pantalla -> grados para setOrientationHint, según la orientación del sensor
    public static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();
    /**
     * Both tables map a Surface rotation constant to degrees, and for each rotation their values
     * differ by 180. For example, ROTATION_90 gives 0 in the first table and 180 in the second.
     */
    public static final SparseIntArray INVERSE_ORIENTATIONS = new SparseIntArray();

    static {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0);
    }

    // La cuenta atrás de cada pantalla de sesión se inicia una sola vez (al abrir la cámara o al
    // no poder), aunque la superficie de la vista se vuelva a crear
    private static Activity cuenta_atras_iniciada = null;

    public static void startBackgroundThread() {
        try {
            // Quitting any earlier thread first keeps a second call from leaving the old looper
            // running with no reference to it.
            stopBackgroundThread();
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void stopBackgroundThread() {
        try {
            if (mBackgroundThread != null) {
                // quitSafely lets messages that are already due be handled before the looper
                // stops. The fields below are cleared even if quitting throws.
                mBackgroundThread.quitSafely();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    /**
     * Opens the front camera (or the first one), creates the MediaRecorder the video recording
     * uses, starts the preview and then the session's countdown.
     */
    public static void AbrirCamera(final Activity activity, FragmentManager fragmentManager, int width, int height) {
        try {
            // Without the camera permission the screen goes straight to audio only, instead of
            // letting openCamera throw.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                SinCamara(activity);
                return;
            }
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            String[] camaras = manager.getCameraIdList();
            if (camaras.length == 0) {
                SinCamara(activity);
                return;
            }
            // The first listed camera is the fallback, and the loop replaces it with the first
            // front-facing camera found.
            String cameraId = camaras[0];
            for (String id : camaras) {
                Integer lente = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lente != null && lente == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                    break;
                }
            }

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Integer orientacion = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mSensorOrientation = orientacion != null ? orientacion : 0;
            // The video size is chosen from the sizes MediaRecorder can record. A missing stream
            // map, or a null or empty size list, ends in 640x480.
            mVideoSize = map != null ? chooseVideoSize(map.getOutputSizes(MediaRecorder.class)) : null;
            if (mVideoSize == null) {
                mVideoSize = new Size(640, 480);
            }
            mPreviewSize = map != null ? chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, mVideoSize) : null;
            if (mPreviewSize == null) {
                // When no preview size can be chosen, the preview uses the video size, so the
                // buffer and the transform still have a size.
                mPreviewSize = mVideoSize;
            }
            // The transform is set before the camera opens, using the view size passed in.
            configureTransform(width, height, activity);

            // A fresh recorder is stored in the shared Grabaciones field before openCamera. In
            // this class it is only released again, in Cerrar_TemaCamara.
            Grabaciones.recorder = new MediaRecorder();

            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice cameraDevice) {
                    mCameraDevice = cameraDevice;
                    startPreview(activity);
                }

                @Override
                public void onDisconnected(CameraDevice cameraDevice) {
                    cameraDevice.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice cameraDevice, int error) {
                    cameraDevice.close();
                    mCameraDevice = null;
                    // si la sesión no había empezado, empieza sin cámara
                    if (cuenta_atras_iniciada != activity) {
                        SinCamara(activity);
                    }
                }
            }, mBackgroundHandler);
        } catch (Exception e) {
            // Any failure while querying or opening the camera, including a CameraAccessException,
            // ends in the audio-only path.
            e.printStackTrace();
            SinCamara(activity);
        }
    }

    //Sin cámara, la sesión sigue (y se graba) solo con audio
    private static void SinCamara(final Activity activity) {
        // The flag is cleared before the view is hidden, so code that reads it sees audio only
        // from this call on.
        _General.camara_disponible = false;
        // The view change is posted to the UI thread because this method is also reached from a
        // camera callback on the background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mTextureView != null) {
                        mTextureView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        EmpezarCuentaAtras(activity);
    }

    private static void EmpezarCuentaAtras(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check and the assignment both run on the UI thread. Calls from onConfigured,
                // onConfigureFailed, onError and the exception paths are therefore handled one at
                // a time, and only the first one for a screen starts the countdown. None starts it
                // while _General.salir is true.
                if (cuenta_atras_iniciada != activity && !_General.salir) {
                    cuenta_atras_iniciada = activity;
                    _GeneralFunciones.Activar_CuentaAtras();
                }
            }
        });
    }

    private static void startPreview(final Activity activity) {
        try {
            // Any earlier session is closed first, so a camera device is given only one capture
            // session at a time from here.
            closePreviewSession();
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            // The buffer takes the chosen preview size so that the stream matches a size the
            // camera offers. configureTransform then fits that buffer to the view.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface previewSurface = new Surface(texture);
            mPreviewBuilder.addTarget(previewSurface);
            List<Surface> surfaces = new ArrayList<Surface>();
            surfaces.add(previewSurface);
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mPreviewSession = session;
                    updatePreview();
                    // The countdown starts after the repeating request has been submitted.
                    EmpezarCuentaAtras(activity);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // A failed configuration still starts the countdown, but leaves
                    // _General.camara_disponible and the view as they were.
                    EmpezarCuentaAtras(activity);
                }
            }, mBackgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
            EmpezarCuentaAtras(activity);
        }
    }

    public static void updatePreview() {
        // Returns quietly when the camera is closed or no session is configured yet, as after
        // Cerrar_TemaCamara.
        if (mCameraDevice == null || mPreviewSession == null) {
            return;
        }
        try {
            mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            // A repeating request keeps sending frames to the preview surface until the session is
            // closed, and no capture listener is used.
            mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closePreviewSession() {
        try {
            if (mPreviewSession != null) {
                mPreviewSession.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is cleared even when close throws, so a later call does not reuse the old
        // session.
        mPreviewSession = null;
    }

    /**
     * Scales and rotates the preview so that it fills the TextureView in any screen rotation.
     */
    public static void configureTransform(int viewWidth, int viewHeight, Activity activity) {
        try {
            if (mTextureView == null || mPreviewSize == null || activity == null) {
                return;
            }
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            // The buffer rectangle swaps the preview's width and height so its axes line up with
            // the view when the display is turned sideways.
            RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            // Only ROTATION_90 and ROTATION_270 change the matrix. In ROTATION_0 and ROTATION_180
            // an identity matrix is set, which also clears any earlier transform.
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                // Example: a 1920x1080 view with a 1280x960 preview gives max(1080/960, 1920/1280)
                // = max(1.125, 1.5) = 1.5. The preview then covers the view and the excess is
                // cropped.
                float scale = Math.max((float) viewHeight / mPreviewSize.getHeight(), (float) viewWidth / mPreviewSize.getWidth());
                matrix.postScale(scale, scale, centerX, centerY);
                // Surface.ROTATION_90 is 1 and ROTATION_270 is 3, so the angle is -90 or 90
                // degrees, turning the image back against the display rotation.
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }
            mTextureView.setTransform(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the business of the camera: preview session, camera, recorder and background thread.
     */
    public static void Cerrar_TemaCamara() {
        // Each step catches its own exception, so a failure in one still lets the later ones run.
        // The background thread is stopped last.
        closePreviewSession();
        try {
            if (mCameraDevice != null) {
                mCameraDevice.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCameraDevice = null;
        try {
            if (Grabaciones.recorder != null) {
                Grabaciones.recorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopBackgroundThread();
    }

    // 4:3 y como mucho 1080 de ancho, como admite MediaRecorder
    private static Size chooseVideoSize(Size[] choices) {
        if (choices == null) {
            return null;
        }
        for (Size size : choices) {
            // The 4:3 test uses integer division. For 1440x1080, 1080*4/3 = 1440, so it matches
            // 4:3 but is rejected for a width over 1080. For 640x480, 480*4/3 = 640, so it is
            // accepted.
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 1080) {
                return size;
            }
        }
        // With no 4:3 size of at most 1080 wide, the last offered size is used. An empty array
        // gives null, and the caller then uses 640x480.
        return choices.length > 0 ? choices[choices.length - 1] : null;
    }

    // La menor que cubra la vista con la proporción del vídeo
    private static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        if (choices == null) {
            return null;
        }
        List<Size> bigEnough = new ArrayList<Size>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            // The aspect test cross-multiplies. With a 640x480 video, 1280x960 passes because
            // 1280*480/640 = 960, and it must also be at least as wide and as tall as the view.
            if (option.getHeight() == option.getWidth() * h / w && option.getWidth() >= width && option.getHeight() >= height) {
                bigEnough.add(option);
            }
        }
        if (bigEnough.size() > 0) {
            // Of the sizes that qualify, the one with the smallest area wins. Areas are computed
            // as long so the product cannot overflow an int, and Long.signum turns the difference
            // into a comparator result.
            return Collections.min(bigEnough, new Comparator<Size>() {
                @Override
                public int compare(Size a, Size b) {
                    return Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight());
                }
            });
        }
        // When no size qualifies, the first offered size is used as is, whatever its proportions.
        return choices.length > 0 ? choices[0] : null;
    }
}
