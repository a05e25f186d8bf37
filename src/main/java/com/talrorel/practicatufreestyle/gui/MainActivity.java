/*
 * Hosts the app's main screen: a drawer and bottom navigation (both delegated to MenuIzquierdo), a
 * one-page pager whose fragment offers the training modes and login or logout buttons, and a
 * dialog that sets up and starts a practice session. The activity stores itself, its fragment
 * manager and a shared MediaPlayer in static fields, which the nested fragments read. A mode
 * button calls Abrir_Dialog with a session type from 0 to 4. The dialog writes the chosen base,
 * time, stimulus interval and resource and recording choices into _General and _Ajustes before it
 * launches SesionPractica_Activity.
 */
package com.talrorel.practicatufreestyle.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle._propietateak.Colores;
import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Fuentes;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle._propietateak.Usuario_General;
import com.talrorel.practicatufreestyle._propietateak._Ajustes;
import com.talrorel.practicatufreestyle.adapter.SpinnerBases;
import com.talrorel.practicatufreestyle.bussinesLogic.Bases;
import com.talrorel.practicatufreestyle.bussinesLogic.Permisos;
import com.talrorel.practicatufreestyle.bussinesLogic._Auxiliar;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores.Entrenamiento_Personalizado;
import com.talrorel.practicatufreestyle.bussinesLogic.controladores._General;
import com.talrorel.practicatufreestyle.domain.Base;
import com.talrorel.practicatufreestyle.gui._cargando.RevisarPoliticasPrivacidad_Activity;
import com.talrorel.practicatufreestyle.gui.grabacion_reproducir.SesionPractica_Activity;
import com.talrorel.practicatufreestyle.gui.usuario.Usuario_Activity;
import com.talrorel.practicatufreestyle.notificaciones.Notificaciones;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Set in onCreate and read by the static nested fragments, which have no other reference to
     * the activity. It points at the most recently created MainActivity.
     */
    public static Activity activity;
    public static FragmentManager fragmentManager;
    static BottomNavigationView navigation;

    public static Toolbar toolbar;

    /**
     * One player shared by the base preview buttons and by onDismiss. The play button replaces it
     * with a new player, so code that holds the old reference may be holding a released player.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // These statics must be assigned before the pager fragment builds its buttons, because
        // those click handlers pass activity and fragmentManager to Abrir_Dialog.
        activity = this;
        fragmentManager = getSupportFragmentManager();

        //region CONTROLAR LAS POLITICAS LA PRIMERA VEZ QUE ABRO LA APP
        try{
            System.out.println("Usuario.politicas_aceptadas: "+Usuario_General.politicas_aceptadas);
            // A logged-in user who has not accepted the policies is sent to the review screen.
            // finish() does not end onCreate, so the rest of the setup below still runs for this
            // instance.
            if(Usuario_General.logeado && !Usuario_General.politicas_aceptadas) {
                activity.startActivity(new Intent(activity, RevisarPoliticasPrivacidad_Activity.class));
                activity.finish();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        //endregion

        //region PREMIUM
        Premium.cantidad += 30;
        Premium.IncrementarNuevaActividad(activity, getSupportFragmentManager());
        //endregion


        //region NOTIFICACIONES
        Notificaciones.ComprobarNotificaciones(activity);
        //endregion

        //region MENU IZQUIERDO
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu button to the drawer, and syncState draws the icon
        // for the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Drawer menu entries are added here and added again in onResume, so the menu reflects
        // state that can change while the activity is paused.
        MenuIzquierdo.addMenuItemInNavMenuDrawer(activity);
        //endregion

        //region PERMISOS DE GRABAR AUDIO
        ActivityCompat.requestPermissions(this, Permisos.permissions, 200);
        //endregion

        //region PAGINAS DE LA APP
        try {
            // The background thread only posts the pager setup to the UI thread, so the adapter
            // and tabs are attached after onCreate has returned, not during it. The views are
            // touched only inside runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Create the adapter that will return a fragment for each section of the activity.
                            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

                            // Set up the ViewPager with the sections adapter.
                            mViewPager = (ViewPager) findViewById(R.id.container);
                            mViewPager.setAdapter(mSectionsPagerAdapter);
                            // The adapter reports a single page, so item 0 is the only position.
                            // The tab strip is linked to the pager and then hidden, since one tab
                            // has nothing to switch between.
                            mViewPager.setCurrentItem(0);


                            //region TABS
                            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                            tabLayout.setupWithViewPager(mViewPager);
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            tabLayout.setVisibility(View.GONE);
                            //endregion
                        }
                    });
                }
            }).start();
        }catch (Exception e){e.printStackTrace();}
        //endregion

        try {
            navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        }catch(Exception e) {e.printStackTrace();}

        try {
            // The banner view is passed with true. Its effect depends on Premium and is isolated
            // in its own try so that a failure does not undo the navigation set up above.
            Premium.ControlarBanner((AdView) findViewById(R.id.adView_banner), true);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Bottom bar selections are forwarded by item id to MenuIzquierdo, whose boolean result tells
     * the view whether to show the item as selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            return MenuIzquierdo.BottomNavigationView(activity, item.getItemId());
        }
    };



    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if(_Ajustes.preguntar_antes_de_cerrar_app) {
                new AlertDialog.Builder(activity).setTitle("Cerrando "+Datos.nombre_app)
                        .setMessage("¿Estas seguro de que deseas cerrar la aplicación?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("No", null).show();
            }else
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MenuIzquierdo.addMenuItemInNavMenuDrawer(activity);
        MenuIzquierdo.setSelectedItemId(activity, navigation);

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return MenuIzquierdo.onNavigationItemSelected(item, this);
    }



    //region VENTANA UTIL ABRIR
    //region ENTRENAMIENTO PERSONALIZADO
    public static void AbrirModoEntrenamientoPersonalizado(Activity activity, FragmentManager fragmentManager) {
        Entrenamiento_Personalizado.MenuDialogFragment_2 = Entrenamiento_Personalizado.MenuDialogFragment.newInstance("", activity);
        Entrenamiento_Personalizado.MenuDialogFragment_2.show(fragmentManager, "");
    }
    //endregion

    //region SELECCIONAR ENTRENAMIENTO
    public static SeleccionarEntrenamiento_DialogFragment SeleccionarEntrenamiento_DialogFragment_2;



    /**
     * Session types 0 to 4 come from the five mode buttons in PlaceholderFragment. Any exception
     * while creating or showing the dialog is printed and nothing is shown.
     */
    public static void Abrir_Dialog(int tipo, Activity activity, FragmentManager fragmentManager) {

        try {
            SeleccionarEntrenamiento_DialogFragment_2 = SeleccionarEntrenamiento_DialogFragment.newInstance(tipo, activity);
            SeleccionarEntrenamiento_DialogFragment_2.show(fragmentManager, "");
        }catch(Exception e){e.printStackTrace();}

    }

    /**
     * Setup dialog for a practice session. The widgets and the session type are static, so the
     * listeners and the start button read the values from the latest instance. Every choice is
     * written into _General or _Ajustes, and the start button validates the inputs and launches
     * the session.
     */
    public static class SeleccionarEntrenamiento_DialogFragment extends DialogFragment {


        static EditText tiempo;
        static CheckBox checkbox_tiempo_bucle;
        static EditText estimulos_tiempo;
        public static Activity activity;
        public static int tipo;
        public Spinner bases_spinner;
        public ImageView base_descartar;

        /**
         * tipo and activity go into static fields, not into the empty arguments Bundle. A
         * recreated instance therefore sees whatever values the last newInstance call left behind.
         */
        public static SeleccionarEntrenamiento_DialogFragment newInstance(int tipo, Activity activity) {
            SeleccionarEntrenamiento_DialogFragment frag = new SeleccionarEntrenamiento_DialogFragment();
            frag.setArguments(new Bundle());
            SeleccionarEntrenamiento_DialogFragment.activity = activity;
            SeleccionarEntrenamiento_DialogFragment.tipo = tipo;
            return frag;
        }

        public SeleccionarEntrenamiento_DialogFragment() {
            // Empty constructor is required for DialogFragment
            // Make sure not to add arguments to the constructor
            // Use `newInstance` instead
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.entrenamiento_seleccionar, container);

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();

            try {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    int width = ViewGroup.LayoutParams.MATCH_PARENT;
                    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setLayout(width, height);
                }
            }catch(Exception e){e.printStackTrace();}
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Set title
            try {
                TextView tvTitle = (TextView) view.findViewById(R.id.menu_titulo);
                tvTitle.setTypeface(Fuentes.hardcore_poster);
                tvTitle.setText(_Auxiliar.Nombre_TipoDeSesion(tipo, activity));
            }catch (Exception e){e.printStackTrace();}


            //region TEMPORIZADOR
            try {
                final TextView tiempo_textview = (TextView) view.findViewById(R.id.tiempo_textview);
                tiempo_textview.setTypeface(Fuentes.coffee);
                tiempo = (EditText) view.findViewById(R.id.tiempo);
                tiempo.setTypeface(Fuentes.numeros);
                // Default session length in seconds. The start button rejects values below 10 or
                // above the base's duracion_segundos.
                tiempo.setText("60");

                checkbox_tiempo_bucle = (CheckBox) view.findViewById(R.id.checkbox_tiempo_bucle);
                checkbox_tiempo_bucle.setTypeface(Fuentes.coffee);
                // When looping time is checked, the seconds field is disabled and dimmed because
                // the start button ignores it. Unchecking restores the field.
                checkbox_tiempo_bucle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        try {
                            if(checkbox_tiempo_bucle.isChecked()) {
                                tiempo_textview.setTextColor(Colores.letras_oscuras3);
                                tiempo.setTextColor(Colores.letras_oscuras3);
                                tiempo.setEnabled(false);
                            }else {
                                tiempo_textview.setTextColor(Colores.letras_oscuras2);
                                tiempo.setTextColor(Colores.letras_oscuras1);
                                tiempo.setEnabled(true);
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
                // The listener is attached before this call so that a saved true value also
                // disables the field. A saved false leaves the box unchecked, no change event
                // fires, and the field keeps its layout colours.
                checkbox_tiempo_bucle.setChecked(_Ajustes.tiempo_infinito);
            }catch (Exception e){e.printStackTrace();}
            //endregion

            //region ESTIMULOS
            try {
                LinearLayout estimulos_layout = (LinearLayout) view.findViewById(R.id.estimulos_layout);
                // Type 0 has no stimuli, so both stimulus sections are hidden and the start button
                // skips their validation.
                if (tipo == 0) {
                    estimulos_layout.setVisibility(View.GONE);
                }
                TextView estimulos1 = (TextView) view.findViewById(R.id.estimulos1);
                estimulos1.setTypeface(Fuentes.coffee);
                TextView estimulos2 = (TextView) view.findViewById(R.id.estimulos2);
                estimulos2.setTypeface(Fuentes.coffee);
                estimulos_tiempo = (EditText) view.findViewById(R.id.estimulos_tiempo);
                estimulos_tiempo.setTypeface(Fuentes.numeros);
                // Default seconds between stimuli. The start button accepts any value of 1 or
                // more.
                estimulos_tiempo.setText("20");
            }catch (Exception e){e.printStackTrace();}
            //endregion

            //region ESTIMULOS TIPO
            try {
                LinearLayout estimulos_tipo = (LinearLayout) view.findViewById(R.id.estimulos_tipo);
                if (tipo == 0) {
                    estimulos_tipo.setVisibility(View.GONE);
                }
                TextView priorizar_escrito = (TextView) view.findViewById(R.id.priorizar_escrito);
                priorizar_escrito.setTypeface(Fuentes.coffee);

                RadioGroup seleccion_recursos = (RadioGroup) view.findViewById(R.id.seleccion_recursos);

                RadioButton r_publicos = (RadioButton) view.findViewById(R.id.publicos);
                r_publicos.setTypeface(Fuentes.nba_font);
                RadioButton r_propios = (RadioButton) view.findViewById(R.id.propios);
                r_propios.setTypeface(Fuentes.nba_font);
                RadioButton r_mezclados = (RadioButton) view.findViewById(R.id.mezclados);
                r_mezclados.setTypeface(Fuentes.nba_font);

                // Maps the two saved booleans to one of three radio buttons: both true gives
                // mixed, only own gives own, and only public gives public. If both are false, they
                // are reset to public only (true, false) so that the flags match the checked
                // button.
                if (_Ajustes.priorizar_recursos_jgr14 && _Ajustes.priorizar_recursos_propios) {
                    r_mezclados.setChecked(true);
                }else if (!_Ajustes.priorizar_recursos_jgr14 && _Ajustes.priorizar_recursos_propios) {
                    r_propios.setChecked(true);
                }else if (_Ajustes.priorizar_recursos_jgr14 && !_Ajustes.priorizar_recursos_propios) {
                    r_publicos.setChecked(true);
                }else {
                    _Ajustes.priorizar_recursos_jgr14 = true;
                    _Ajustes.priorizar_recursos_propios = false;
                    r_publicos.setChecked(true);
                }

                // Each choice rewrites both flags and saves settings right away. An id outside the
                // three cases leaves the flags as they were but still saves.
                seleccion_recursos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i)
                    {
                        try {
                            switch (i) {
                                case R.id.mezclados:
                                    _Ajustes.priorizar_recursos_jgr14 = true;
                                    _Ajustes.priorizar_recursos_propios = true;
                                    break;
                                case R.id.propios:
                                    _Ajustes.priorizar_recursos_jgr14 = false;
                                    _Ajustes.priorizar_recursos_propios = true;
                                    break;
                                case R.id.publicos:
                                    _Ajustes.priorizar_recursos_jgr14 = true;
                                    _Ajustes.priorizar_recursos_propios = false;
                                    break;
                            }
                            _Ajustes.GuardarAjustes(activity);
                        }catch(Exception e){e.printStackTrace();}
                    }
                });
            }catch (Exception e){e.printStackTrace();}
            //endregion

            //region SELECCIONADOR DE BASES
            try {
                ImageView base_play = (ImageView) view.findViewById(R.id.base_play);
                ImageView base_stop = (ImageView) view.findViewById(R.id.base_stop);
                TextView bases_escrito = (TextView) view.findViewById(R.id.bases_escrito);
                bases_escrito.setTypeface(Fuentes.nba_font);

                ArrayList<Base> bases = new ArrayList<Base>();
                // The list is copied into a local ArrayList that both the spinner adapter and the
                // selection listener index. Spinner position i therefore maps to bases.get(i).
                bases.addAll(Bases.bases());

                SpinnerBases adapter = new SpinnerBases(activity, bases);
                bases_spinner = (Spinner) view.findViewById(R.id.bases_spinner);
                bases_spinner.setAdapter(adapter);

                bases_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                    {
                        try {
                            _General.base_de_fondo = bases.get(i);
                        }catch (Exception e) {e.printStackTrace();}
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView)
                    {
                    }

                });
                // Sets a default base before the user touches the spinner. If Bases.bases() is
                // empty, get(0) throws, the outer catch ends this section, and the play, stop,
                // discard and file picker listeners below are not attached.
                _General.base_de_fondo = bases.get(0);

                base_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Stops and releases the previous preview before its reference is
                            // replaced. On a player that was never started stop can throw; it is
                            // caught so the new base still plays.
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }catch (Exception e) {e.printStackTrace();}

                        try {
                            mediaPlayer = Bases.BaseSeleccionada(activity, _General.base_de_fondo);
                            mediaPlayer.start();

                        }catch (Exception e) {e.printStackTrace();}
                    }
                });

                // Stop only pauses playback without releasing the player. The next press of play
                // releases it before a new one is created, and stop on a never-started player
                // throws and is caught.
                base_stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            mediaPlayer.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                Button seleccionar_desde_dispositivo = (Button) view.findViewById(R.id.seleccionar_desde_dispositivo);
                seleccionar_desde_dispositivo.setTypeface(Fuentes.coffee);

                base_descartar = (ImageView) view.findViewById(R.id.base_descartar);
                // Hidden until a file is picked from the device. onActivityResult swaps it with
                // the spinner, and this button swaps them back.
                base_descartar.setVisibility(View.INVISIBLE);


                // Undoes a device file choice: stops the preview, falls back to the first listed
                // base, sets grabando back to true, and shows the spinner again. The spinner's
                // previous position is not re-applied, so the list's first base is used.
                base_descartar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //region QUITAR LA BASE DE SONIDO ACTUAL
                        try {
                            mediaPlayer.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //endregion

                        try {
                            _General.base_de_fondo = bases.get(0);
                            _General.grabando = true;



                            bases_spinner.setVisibility(View.VISIBLE);
                            base_descartar.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });

                seleccionar_desde_dispositivo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent i = new Intent();
                            i.setType("audio/*");
                            i.setAction(Intent.ACTION_GET_CONTENT);

                            // Request code 1 is the value onActivityResult matches. Because the
                            // fragment starts the picker itself, the result is delivered to this
                            // fragment's onActivityResult.
                            startActivityForResult(i, 1);
                        }catch (Exception e) {e.printStackTrace();}
                    }
                });


            }catch(Exception e) {e.printStackTrace();}
            //endregion

            //region CAMARA O AUDIO
            try {
                TextView camara_textview = (TextView) view.findViewById(R.id.camara_o_sin_escrito);
                camara_textview.setTypeface(Fuentes.coffee);

                RadioGroup seleccion_tipo_grabacion = (RadioGroup) view.findViewById(R.id.seleccion_tipo_grabacion);

                RadioButton grabacion_audio = (RadioButton) view.findViewById(R.id.grabacion_audio);
                grabacion_audio.setTypeface(Fuentes.nba_font);
                RadioButton grabacion_video = (RadioButton) view.findViewById(R.id.grabacion_video);
                grabacion_video.setTypeface(Fuentes.nba_font);

                // Exactly one of the two buttons starts checked, based on the saved camera
                // preference.
                grabacion_audio.setChecked(!_Ajustes.priorizar_camara);
                grabacion_video.setChecked(_Ajustes.priorizar_camara);

                seleccion_tipo_grabacion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i)
                    {

                        // The audio option clears priorizar_camara and the video option sets it.
                        // The settings are saved on each change.
                        switch(i) {
                            case R.id.grabacion_audio:
                                _Ajustes.priorizar_camara = false;
                                break;
                            case R.id.grabacion_video:
                                _Ajustes.priorizar_camara = true;
                                break;

                        }
                        _Ajustes.GuardarAjustes(activity);
                    }
                });
            }catch(Exception e) {e.printStackTrace();}
            //endregion

            //region BOTON EMPEZAR
            try {
                Button btn_empezar = (Button) view.findViewById(R.id.btn_empezar);
                btn_empezar.setTypeface(Fuentes.numeros);
                btn_empezar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            _General.priorizar_recursos_jgr14 = _Ajustes.priorizar_recursos_jgr14;
                            _General.priorizar_recursos_propios = _Ajustes.priorizar_recursos_propios;

                            //TIEMPO

                            if (checkbox_tiempo_bucle.isChecked()) {
                                _General.tiempo_infinito = true;
                                // With looping time the entered seconds are ignored, and a large
                                // fixed length is stored in their place.
                                _General.tiempo_establecido = 1000000;
                            }else {
                                _General.tiempo_infinito = false;

                                //region TIEMPO ESTABLECIDO
                                int mi_tiempo = 0;
                                try {
                                    // Non-numeric or empty text fails to parse and leaves
                                    // mi_tiempo at 0, which the next check rejects. For example,
                                    // "" gives 0 and triggers the below-10 toast.
                                    mi_tiempo = Integer.parseInt(tiempo.getText().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Accepted range is 10 to the base's duracion_segundos inclusive.
                                // With a 90-second base, 60 is stored, 5 is rejected as too short
                                // and 120 as too long. A device file has a duration of 1000000, so
                                // in practice only the lower bound applies.
                                if (mi_tiempo < 10) {
                                    Toast.makeText(activity, activity.getString(R.string.no_puede_ser_inferior_a_10_segundos), Toast.LENGTH_SHORT).show();
                                    return;
                                }else if(mi_tiempo > _General.base_de_fondo.duracion_segundos) {
                                    Toast.makeText(activity, activity.getString(R.string.no_puede_ser_superior_a_la_duracion_de_la_base), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                else {
                                    _General.tiempo_establecido =  mi_tiempo;
                                }
                                //endregion
                            }

                            //ESTIMULOS
                            if (tipo != 0) {

                                //region ESTIMULOS TIEMPO
                                int mi_estimulos_tiempo = 0;
                                try {
                                    mi_estimulos_tiempo = Integer.parseInt(estimulos_tiempo.getText().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Unparsable text also lands here as 0. For example, "0" or ""
                                // both show the below-1-second toast, and "20" sets estimulos_cada
                                // to 20.
                                if (mi_estimulos_tiempo < 1) {
                                    Toast.makeText(activity, activity.getString(R.string.no_puede_ser_inferior_a_1_segundo), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                else {
                                    _General.estimulos_cada = mi_estimulos_tiempo;
                                }
                                //endregion
                            }

                            //region CREAR Y ABRIR ACTIVITY
                            // Dismissed only once the input is valid: onDismiss stops the base
                            // preview before the session is set up.
                            MainActivity.SeleccionarEntrenamiento_DialogFragment_2.dismiss();
                            // The recording mode follows the saved camera preference, not a
                            // separate per-session choice.
                            _General.camara_disponible = _Ajustes.priorizar_camara;

                            // grabando is set from the looping flag here, whatever the base
                            // selection set earlier: a looping session gets false and a timed one
                            // gets true.
                            if(_General.tiempo_infinito) {
                                _General.grabando = false;
                            }else {
                                _General.grabando = true;
                            }
                            _General.modo_entrenamiento_batalla = 0;
                            _General.tipo_de_sesion = tipo;
                            // Builds the session's base with the same call the play button uses
                            // for its preview, so the session gets its own instance rather than
                            // the preview player.
                            _General.base = Bases.BaseSeleccionada(activity, _General.base_de_fondo);
                            activity.startActivity(new Intent(activity, SesionPractica_Activity.class));
                            //endregion
                        }catch(Exception e){e.printStackTrace();}
                    }
                });
            } catch (Exception e) {e.printStackTrace ();}
            //endregion
        }


        @Override
        public void onDismiss(DialogInterface dialog) {

            //region PARAR EL REPRODUCTOR DE MUSICA
            try {
                mediaPlayer.stop();
                MainActivity.SeleccionarEntrenamiento_DialogFragment_2.dismiss();
            }catch (Exception e) {e.printStackTrace();}
            //endregion

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Handles the audio picker started with request code 1. A cancelled pick fails the
            // result check and leaves the current base in place.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                Uri selectedFile = data.getData(); //The uri with the location of the file

                bases_spinner.setVisibility(View.INVISIBLE);
                base_descartar.setVisibility(View.VISIBLE);

                // A picked file becomes a new Base with id -1, its uri set and a 1000000-second
                // duration. The time check in the start button then only enforces its lower bound
                // of 10.
                _General.base_de_fondo = new Base();

                _General.base_de_fondo.uri = selectedFile;
                _General.base_de_fondo.idBase = -1;
                _General.base_de_fondo.duracion_segundos = 1000000;


                _General.grabando = false;


                System.out.println("RUTA_DE_LA_BASE");
                System.out.println(_General.base_de_fondo.ruta);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    //region MODO DE LA APP
    public static SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public static ViewPager mViewPager;


    /**
     * Only the first entry of grantResults decides permissionToRecordAccepted. An empty array, as
     * when the request is interrupted, throws, is caught, and leaves the flag unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 200){
            try {
                Permisos.permissionToRecordAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pager adapter with one page. Every position gets a PlaceholderFragment, and titles are empty
     * because the tab strip is hidden.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // One page, matching the single entrenamiento_principal layout the fragment inflates.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";


        public PlaceholderFragment() {
        }

        /**
         * The section number is stored in the arguments. onCreateView inflates the same layout
         * whatever the number is.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Builds the training screen. It wires the five mode buttons to Abrir_Dialog with
            // types 0 to 4, and the custom mode button to AbrirModoEntrenamientoPersonalizado. It
            // then shows either the logged-in or the logged-out block based on
            // Usuario_General.logeado.
            View rootView;
            //region ENTRENAMIENTO
            rootView = inflater.inflate(R.layout.entrenamiento_principal, container, false);

            try {
                //region BUTTON MODO LIBRE
                Button button_modo_libre = (Button) rootView.findViewById(R.id.button_modo_libre);
                button_modo_libre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Uses the activity's static fragment manager rather than this
                            // fragment's child manager, so the dialog belongs to the activity.
                            MainActivity.Abrir_Dialog(0, activity, fragmentManager);
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
                //endregion
                //region BUTTON SOLO PALABRAS
                Button button_palabras = (Button) rootView.findViewById(R.id.button_palabras);
                button_palabras.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            MainActivity.Abrir_Dialog(1, activity, fragmentManager);
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
                //endregion
                //region BUTTON SOLO CONCEPTOS
                Button button_conceptos = (Button) rootView.findViewById(R.id.button_conceptos);
                button_conceptos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            MainActivity.Abrir_Dialog(2, activity, fragmentManager);
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
                //endregion
                //region BUTTON SOLO TERMINACIONES
                Button button_terminaciones = (Button) rootView.findViewById(R.id.button_terminaciones);
                button_terminaciones.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            MainActivity.Abrir_Dialog(3, activity, fragmentManager);
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
                //endregion
                //region BUTTON SOLO OBJETOS
                Button button_objetos = (Button) rootView.findViewById(R.id.button_objetos);
                button_objetos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            MainActivity.Abrir_Dialog(4, activity, fragmentManager);
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
                //endregion
                //region BUTTON ENTRENAMIENTO_PERSONALIZADO
                Button button_entrenamiento_personalizada = (Button) rootView.findViewById(R.id.button_entrenamiento_personalizada);
                button_entrenamiento_personalizada.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the other mode buttons, this one passes the child fragment
                        // manager, so this dialog is attached to the pager fragment.
                        AbrirModoEntrenamientoPersonalizado(activity, getChildFragmentManager());
                    }
                });
                //endregion

                button_modo_libre.setTypeface(Fuentes.numeros);
                button_palabras.setTypeface(Fuentes.numeros);
                button_conceptos.setTypeface(Fuentes.numeros);
                button_terminaciones.setTypeface(Fuentes.numeros);
                button_objetos.setTypeface(Fuentes.numeros);
                button_entrenamiento_personalizada.setTypeface(Fuentes.numeros);
            }catch(Exception e) {
                e.printStackTrace();
            }

            try {
                // Each branch hides the other state's layout and wires only its own buttons, so
                // the views of the hidden block get no listeners.
                if (Usuario_General.logeado) {
                    rootView.findViewById(R.id.layout_sin_log).setVisibility(View.GONE);

                    //region BUTTON LOG OUT
                    Button button_cerrar_session = (Button) rootView.findViewById(R.id.cerrar_sesion);
                    button_cerrar_session.setTypeface(Fuentes.coffee);
                    button_cerrar_session.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(activity, "Cerrando sesión...", Toast.LENGTH_SHORT).show();
                            // After logout the activity restarts itself. The new instance inflates
                            // this fragment again with logeado changed, which shows the login and
                            // sign-up block.
                            Usuario_General.LogOut(activity);
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                        }
                    });
                    //endregion

                    //region BUTTON MAS APPS
                    Button button_mas_apps = (Button) rootView.findViewById(R.id.mas_apps);
                    button_mas_apps.setTypeface(Fuentes.coffee);
                    button_mas_apps.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/dev?id=0000000000000000000")));
                        }
                    });
                    //endregion


                } else {
                    rootView.findViewById(R.id.layout_logeado).setVisibility(View.GONE);

                    //region BUTTON LOG IN
                    Button button_log_in = (Button) rootView.findViewById(R.id.log_in);
                    button_log_in.setTypeface(Fuentes.coffee);
                    button_log_in.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(activity, "Logear usuario", Toast.LENGTH_SHORT).show();
                            // Usuario_Activity.modo is a static field, so it is set before the
                            // launch: 1 for login here and 2 for sign-up below.
                            Usuario_Activity.modo = 1;
                            activity.startActivity(new Intent(activity.getApplicationContext(), Usuario_Activity.class));
                        }
                    });
                    //endregion

                    //region BUTTON SING UP
                    Button button_sing_up = (Button) rootView.findViewById(R.id.sing_up);
                    button_sing_up.setTypeface(Fuentes.coffee);
                    button_sing_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(activity, "Registrar usuario", Toast.LENGTH_SHORT).show();
                            Usuario_Activity.modo = 2;
                            activity.startActivity(new Intent(activity.getApplicationContext(), Usuario_Activity.class));
                        }
                    });
                    //endregion

                }
            }catch(Exception e) {
                e.printStackTrace();
            }


            //endregion
            return rootView;
        }
    }
    //endregion
}
