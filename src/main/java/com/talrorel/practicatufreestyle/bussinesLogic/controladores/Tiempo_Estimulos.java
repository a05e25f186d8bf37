/*
 * Drives a session's timing from a background thread: a short preliminary countdown, the main
 * countdown, and a loop that swaps the on-screen stimulus every few seconds. Android
 * CountDownTimer objects are created and started on the UI thread. Their ticks write only the
 * shared static fields millisUntilFinished and segundos, and their finish raises the _General
 * flags. The blocking methods poll those fields every 100 ms, handle pause by cancelling and later
 * rebuilding the timer, and post text, size and image updates back through runOnUiThread. Stimuli
 * come either from unused resources in the ManejoRecursos lists, each pick recorded in the current
 * recording, or in order from a saved Grabacion being replayed.
 */
package com.talrorel.practicatufreestyle.bussinesLogic.controladores;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle.dataAccess.ManejoRecursos;
import com.talrorel.practicatufreestyle.domain.Grabacion;
import com.talrorel.practicatufreestyle.domain.Recurso;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Tiempo_Estimulos
{
    /**
     * Ten text sizes in sp, indexed by the 100 ms step of the polling loops, so the countdown
     * number grows from 46 to 55 over one cycle of ten steps.
     */
    public static float[] tamaño_texto = {46, 47, 48, 49, 50, 51, 52, 53, 54, 55};

    /**
     * Set by a polling thread when it cancels a timer during pause; the next pass sees it, clears
     * it and restarts the timer from millisUntilFinished.
     */
    private static boolean cuentaAtras_cerrado = false, cuentaAtras_previa_cerrado = false;
    /**
     * Written by whichever timer is ticking on the UI thread and read by the polling threads.
     * segundos is the remaining time in whole seconds, truncated, so 29999 ms shows as 29.
     */
    private static volatile long millisUntilFinished = 0, segundos=0;

    /**
     * Resources already handed out, one list per session type. The *Siguiente methods skip
     * anything in these, and nothing in this class clears them.
     */
    public static ArrayList<Recurso> palabras_recientes = new ArrayList<>();
    public static ArrayList<Recurso> objetos_recientes = new ArrayList<>();
    public static ArrayList<Recurso> terminacions_recientes = new ArrayList<>();
    public static ArrayList<Recurso> conceptos_recientes = new ArrayList<>();

    /**
     * Resource whose photo is loaded into foto on each refresh. Only the object session type and
     * replay assign it, so other types keep loading whatever it last held.
     */
    public static Recurso recurso_imagen = new Recurso();
    /**
     * Written on the worker thread and read by the posted UI runnables when they execute, not when
     * they are posted.
     */
    public static String estimulo_actual = "";
    /**
     * The stimulus loops load each resource photo into this view; nothing in this class assigns
     * it.
     */
    public static ImageView foto;
    public static CountDownTimer cuentaAtras, cuentaAtras_previa;

    /**
     * Runs the preliminary countdown of tiempo milliseconds and blocks the calling thread until
     * its timer finishes or _General.salir is raised. The timer is built on the UI thread and its
     * ticks arrive there, so this has to run on another thread; otherwise terminado_previa could
     * not be set while it spins. Unlike CuentaRegresiva, the ten-step size cycle here is not
     * restarted when the second changes.
     */
    public static void CuentaRegresivaPrevia(final float tiempo, final TextView tv, final Activity activity)
    {
        _General.terminado_previa = false;
        cuentaAtras_previa_cerrado = false;

        // Both timers are cancelled first so that a leftover main or earlier preliminary timer
        // cannot keep writing segundos or set a finish flag.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try {
                    if (cuentaAtras != null)
                        cuentaAtras.cancel();
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    if (cuentaAtras_previa != null)
                        cuentaAtras_previa.cancel();
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }

                cuentaAtras_previa = cuentaAtras_previa(tiempo);
                cuentaAtras_previa.start();
            }
        });

        // Each outer pass runs ten 100 ms steps. The step index picks the text size, so the number
        // grows over about one second and then starts small again.
        while (!_General.terminado_previa)
            for (int i = 0; i < 10; i++)
                if (_General.salir || _General.terminado_previa)
                    return;
                else
                {
                    // While paused, the timer is cancelled every 100 ms and marked as closed.
                    // There is no resume on CountDownTimer, so a new one is built afterwards from
                    // the last remaining milliseconds. A session left from its pause menu ends
                    // here, with its timer cancelled.
                    while (_General.pausa)
                    {
                        if (_General.salir)
                            return;
                        try {
                            cuentaAtras_previa.cancel();
                            cuentaAtras_previa_cerrado = true;
                            Thread.sleep(100);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (cuentaAtras_previa_cerrado)
                    {
                        cuentaAtras_previa_cerrado = false;

                        // Resume the countdown from where it was paused
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                cuentaAtras_previa = cuentaAtras_previa(millisUntilFinished);
                                cuentaAtras_previa.start();
                            }
                        });
                    }

                    // paso copies i because the anonymous Runnable needs a final value; segundos
                    // is read when the runnable runs on the UI thread.
                    try {
                        Thread.sleep(100);
                        final int paso = i;

                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                tv.setText("" + segundos);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamaño_texto[paso]);
                            }
                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
    }

    /**
     * Runs the main countdown for segundos_cuenta seconds (30 becomes a 30000 ms timer) and blocks
     * the calling thread until onFinish sets _General.terminado or _General.salir is raised. Pause
     * handling matches CuentaRegresivaPrevia but uses cuentaAtras_cerrado.
     */
    public static void CuentaRegresiva(int segundos_cuenta, final TextView tv, final Activity activity)
    {
        final int tiempo = segundos_cuenta*1000;
        _General.terminado = false;
        cuentaAtras_cerrado = false;

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try {
                    if (cuentaAtras != null)
                        cuentaAtras.cancel();
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    if (cuentaAtras_previa != null)
                        cuentaAtras_previa.cancel();
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }

                cuentaAtras = cuentaAtras(tiempo);
                cuentaAtras.start();
            }
        });

        while (!_General.terminado)
        {
            // Remembering the second lets the inner loop stop as soon as a tick changes segundos.
            // The size animation then restarts at 46 with each new second instead of drifting
            // against it.
            long segundo_anterior = segundos;

            for (int i = 0; i < 10 && segundo_anterior == segundos; i++)
                if (_General.salir || _General.terminado)
                    return;
                else
                {
                    while (_General.pausa)
                    {
                        if (_General.salir)
                            return;
                        try {
                            cuentaAtras.cancel();
                            cuentaAtras_cerrado = true;
                            Thread.sleep(100);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The rebuilt timer uses the last remaining milliseconds. For example, paused
                    // with 12400 ms left, the new timer runs 12400 ms and its first tick stores 12
                    // in segundos.
                    if (cuentaAtras_cerrado)
                    {
                        cuentaAtras_cerrado = false;

                        // Resume the countdown from where it was paused
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                cuentaAtras = cuentaAtras(millisUntilFinished);
                                cuentaAtras.start();
                            }
                        });
                    }

                    try {
                        Thread.sleep(100);
                        final int paso = i;

                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                tv.setText("" + segundos);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamaño_texto[paso]);
                            }
                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * The 200 ms tick interval keeps segundos within a fifth of a second of the real time. The
     * float is cast to int milliseconds, dropping any fraction, and the callbacks run on the UI
     * thread where the timer is created.
     */
    private static CountDownTimer cuentaAtras_previa(float tiempo)
    {
        return new CountDownTimer((int)tiempo, 200)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                Tiempo_Estimulos.millisUntilFinished = millisUntilFinished;

                try
                {
                    segundos = (millisUntilFinished / 1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish()
            {
                _General.terminado_previa = true;
            }
        };
    }

    /**
     * Same as cuentaAtras_previa, except that onFinish raises _General.terminado, which ends
     * CuentaRegresiva and both stimulus loops.
     */
    private static CountDownTimer cuentaAtras(float tiempo)
    {
        return new CountDownTimer((int)tiempo, 200)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                Tiempo_Estimulos.millisUntilFinished = millisUntilFinished;

                try
                {
                    segundos = (millisUntilFinished / 1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish()
            {
                _General.terminado = true;
            }
        };
    }

    /**
     * Returns the first available word not yet in palabras_recientes, falling back to the JGR14
     * word list, and records it both as recent and in the current recording's stimuli. When both
     * lists are exhausted or a lookup throws, an empty Recurso is recorded through
     * Grabaciones.AgregarRecurso and a separate new Recurso is returned. Whether a word counts as
     * used depends on Recurso's equals through contains.
     */
    public static Recurso PalabraSiguiente()
    {
        try
        {
            for (Recurso r: ManejoRecursos.Palabras_Disponibles())
            {
                if (!palabras_recientes.contains(r))
                {
                    palabras_recientes.add(r);
                    Grabaciones.grabacionActual.estimulos.add(r);
                    return r;
                }
            }

            for (Recurso r: ManejoRecursos.Palabras_JGR14())
            {
                if (!palabras_recientes.contains(r))
                {
                    palabras_recientes.add(r);
                    Grabaciones.grabacionActual.estimulos.add(r);
                    return r;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Grabaciones.AgregarRecurso(new Recurso());
        return new Recurso();
    }

    /**
     * Same selection as PalabraSiguiente, over the object lists and objetos_recientes.
     */
    public static Recurso ObjetoSiguiente()
    {
        try
        {
            for (Recurso r: ManejoRecursos.Objetos_Disponibles())
            {
                if (!objetos_recientes.contains(r))
                {
                    objetos_recientes.add(r);
                    Grabaciones.grabacionActual.estimulos.add(r);
                    return r;
                }
            }

            for (Recurso r: ManejoRecursos.Objetos_JGR14())
            {
                if (!objetos_recientes.contains(r))
                {
                    objetos_recientes.add(r);
                    Grabaciones.grabacionActual.estimulos.add(r);
                    return r;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Grabaciones.AgregarRecurso(new Recurso());
        return new Recurso();
    }

    /**
     * Same selection as PalabraSiguiente, over the ending lists and terminacions_recientes.
     */
    public static Recurso TerminacionSiguiente()
    {
        try
        {
            for (Recurso r: ManejoRecursos.Terminaciones_Disponibles())
            {
                if (!terminacions_recientes.contains(r))
                {
                    terminacions_recientes.add(r);
                    Grabaciones.grabacionActual.estimulos.add(r);
                    return r;
                }
            }

            for (Recurso r: ManejoRecursos.Terminaciones_JGR14())
            {
                if (!terminacions_recientes.contains(r))
                {
                    terminacions_recientes.add(r);
                    Grabaciones.grabacionActual.estimulos.add(r);
                    return r;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Grabaciones.AgregarRecurso(new Recurso());
        return new Recurso();
    }

    /**
     * Same selection as PalabraSiguiente, over the concept lists and conceptos_recientes.
     */
    public static Recurso ConceptoSiguiente()
    {
        try
        {
            for (Recurso r: ManejoRecursos.Conceptos_Disponibles())
            {
                if (!conceptos_recientes.contains(r))
                {
                    conceptos_recientes.add(r);
                    Grabaciones.grabacionActual.estimulos.add(r);
                    return r;
                }
            }

            for (Recurso r: ManejoRecursos.Conceptos_JGR14())
            {
                if (!conceptos_recientes.contains(r))
                {
                    conceptos_recientes.add(r);
                    Grabaciones.grabacionActual.estimulos.add(r);
                    return r;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Grabaciones.AgregarRecurso(new Recurso());
        return new Recurso();
    }

    /**
     * Maps _General.tipo_de_sesion to a category: 1 words, 2 concepts, 3 endings, 4 objects, and
     * objects also become recurso_imagen for the photo. Any other value leaves a fresh Recurso.
     * The result is upper-cased, and an exception during selection or upper-casing yields an empty
     * string.
     */
    public static String EstimuloSiguiente()
    {
        try
        {
            Recurso r = new Recurso();
            if (_General.tipo_de_sesion == 1)
                r = PalabraSiguiente();
            if (_General.tipo_de_sesion == 2)
                r = ConceptoSiguiente();
            if (_General.tipo_de_sesion == 3)
                r = TerminacionSiguiente();
            if (_General.tipo_de_sesion == 4)
            {
                r = ObjetoSiguiente();
                recurso_imagen = r;
            }

            return r.recurso.toUpperCase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Shows stimuli from the session's category and replaces the stimulus every
     * _General.estimulos_cada second changes, until the main countdown ends or the session is
     * left. It blocks the calling thread throughout. The first stimulus is picked at once, while
     * the view shows "..." until the first second change after cuenta_atras_previa clears.
     */
    public static void CuentaRegresiva_Estimulos(final TextView tv, final Activity activity, final int color)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                tv.setTextColor(color);
                tv.setTypeface(Fuentes.numeros);
                tv.setText("...");
            }
        });

        estimulo_actual = EstimuloSiguiente();

        while (_General.cuenta_atras_previa)
        {
            try
            {
                Thread.sleep(100);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // segundo_anterior starts at 0, so the first nonzero second read counts as a change. With
        // estimulos_cada 5, the fifth change picks a new stimulus and the counter drops back to 0.
        // With 1, every change, the first included, picks a new one.
        int segundo_anterior = 0;
        int contador_estimulos = 0;

        while (!_General.terminado)
        {
            try
            {
                Thread.sleep(100);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (_General.salir || _General.terminado)
                break;

            // A single read of the volatile value, so the comparison and the assignment below use
            // the same second.
            long segundo_actual = segundos;

            if (segundo_anterior != (int) segundo_actual)
            {
                contador_estimulos++;
                segundo_anterior = (int) segundo_actual;

                if (contador_estimulos >= _General.estimulos_cada)
                {
                    estimulo_actual = EstimuloSiguiente();
                    contador_estimulos -= _General.estimulos_cada;
                }

                // Text and photo are refreshed on every second change, not only when the stimulus
                // changes; a failed image load shows the usuario_sinfoto drawable.
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        tv.setText(estimulo_actual);

                        try
                        {
                            Picasso.with(activity).load(recurso_imagen.foto())
                                    .error(R.drawable.usuario_sinfoto).into(foto);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Replay counterpart of CuentaRegresiva_Estimulos, with the same timing loop. Stimuli come in
     * order from g, starting with EmpezarReproduccion and advancing with SiguienteEstimulo. Every
     * stimulus becomes recurso_imagen regardless of session type, and nothing is added to the
     * recent lists or to the current recording here.
     */
    public static void CuentaRegresiva_Estimulos_Grabacion(final TextView tv, final Activity activity,
                                                           final int color, final Grabacion g)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                tv.setTextColor(color);
                tv.setTypeface(Fuentes.numeros);
                tv.setText("...");
            }
        });

        // The first replayed stimulus is taken before waiting out the preliminary countdown, as in
        // the live version.
        recurso_imagen = g.EmpezarReproduccion();
        estimulo_actual = recurso_imagen.recurso.toUpperCase();

        while (_General.cuenta_atras_previa)
        {
            try
            {
                Thread.sleep(100);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        int segundo_anterior = 0;
        int contador_estimulos = 0;

        while (!_General.terminado)
        {
            try
            {
                Thread.sleep(100);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (_General.salir || _General.terminado)
                break;

            long segundo_actual = segundos;

            if (segundo_anterior != (int) segundo_actual)
            {
                contador_estimulos++;
                segundo_anterior = (int) segundo_actual;

                if (contador_estimulos >= _General.estimulos_cada)
                {
                    // Advances through the recording at the same pace it is shown: one step every
                    // estimulos_cada second changes.
                    recurso_imagen = g.SiguienteEstimulo();
                    estimulo_actual = recurso_imagen.recurso.toUpperCase();
                    contador_estimulos -= _General.estimulos_cada;
                }

                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        tv.setText(estimulo_actual);

                        try
                        {
                            Picasso.with(activity).load(recurso_imagen.foto())
                                    .error(R.drawable.usuario_sinfoto).into(foto);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
