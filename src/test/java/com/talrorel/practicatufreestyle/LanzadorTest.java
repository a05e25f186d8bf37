/*
 * Robolectric tests of the app's start. Each one launches through `Pruebas.arrancarApp` with an
 * ACTION_MAIN intent and checks which activity the launch ends on, while `StubVersion` fields
 * shape the stub server's answers. Setup resets the static flags of `DataAccess_ComprobarVersion`
 * and `Premium`, plus the server word list, since these outlive a single test. The last test
 * checks `TratamientoDatos`, whose boolean encoding maps true to "0". That encoding is also how
 * the stub's maintenance and admob values read.
 */
package com.talrorel.practicatufreestyle;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talrorel.practicatufreestyle._propietateak.Datos;
import com.talrorel.practicatufreestyle._propietateak.Premium;
import com.talrorel.practicatufreestyle.dataAccess.DataAccess_RecursosServidor;
import com.talrorel.practicatufreestyle.dataAccess.TratamientoDatos;
import com.talrorel.practicatufreestyle.dataAccess.version.DataAccess_ComprobarVersion;
import com.talrorel.practicatufreestyle.domain.Recurso;
import com.talrorel.practicatufreestyle.gui.MainActivity;
import com.talrorel.practicatufreestyle.gui._cargando.Carga_Mantenimiento_Activity;
import com.talrorel.practicatufreestyle.gui._cargando.ErrorConexionInternet_Activity;
import com.talrorel.practicatufreestyle.gui._cargando.VersionIncorrecta_Activity;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

import stub.StubVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: the launcher's routes against the stub's version file, datos.php and the ads. */
@RunWith(RobolectricTestRunner.class)
public class LanzadorTest {

    @Before
    public void antes() {
        Pruebas.servidor();
        // Static flags are reset to a connected, not-yet-accepted state so no result carries over
        // from another test.
        DataAccess_ComprobarVersion.Conexion_Internet = true;
        DataAccess_ComprobarVersion.Mantenimiento = false;
        DataAccess_ComprobarVersion.Version_Aceptada = false;
        DataAccess_RecursosServidor.palabras = new ArrayList<>();
        Premium.Comprado = false;
        Premium.AdMob_desactivado = false;
    }

    /**
     * Class name of the activity that the launch ends on.
     */
    private static String destino() {
        return Pruebas.arrancarApp(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName();
    }

    @Test
    public void versionAceptadaAbreLaPantallaPrincipalConLosRecursosDelServidor() {
        assertEquals(MainActivity.class.getName(), destino());
        // The stub's resources arrive in the static lists: seven words and four objects. The
        // seventh word is still unaccepted, while the first is accepted.
        assertEquals(7, DataAccess_RecursosServidor.palabras.size());
        assertEquals(4, DataAccess_RecursosServidor.objetos.size());
        Recurso pendiente = DataAccess_RecursosServidor.palabras.get(6);
        assertEquals("pendiente", pendiente.recurso);
        assertFalse(pendiente.aceptado);
        assertTrue(DataAccess_RecursosServidor.palabras.get(0).aceptado);
        assertEquals("https://servidor.example/", Datos.url_server);
    }

    @Test
    public void mantenimientoSoloConUnaVersionNueva() {
        // "0" encodes true, so maintenance is on, yet the start still reaches home. The
        // maintenance screen only appears once versiones is "1,2".
        StubVersion.mantenimiento = "0";
        assertEquals(MainActivity.class.getName(), destino());
        StubVersion.versiones = "1,2";
        assertEquals(Carga_Mantenimiento_Activity.class.getName(), destino());
    }

    @Test
    public void versionNoAceptada() {
        // With versiones "2,3" the start is refused.
        StubVersion.versiones = "2,3";
        assertEquals(VersionIncorrecta_Activity.class.getName(), destino());
    }

    @Test
    public void sinServidorYReintentoConVersionRechazada() {
        // With the server down, the launch ends on the connection error screen and clears
        // `Conexion_Internet`.
        StubVersion.caido = true;
        Intent error = Pruebas.arrancarApp(new Intent(Intent.ACTION_MAIN));
        assertEquals(ErrorConexionInternet_Activity.class.getName(), error.getComponent().getClassName());
        assertFalse(DataAccess_ComprobarVersion.Conexion_Internet);

        StubVersion.caido = false;
        StubVersion.versiones = "2";
        // The retry button's intent goes back through the launcher, and this time it reaches the
        // now-refused version.
        ErrorConexionInternet_Activity pantalla = Pruebas.abrir(error);
        pantalla.findViewById(R.id.button_intentarlo).performClick();
        Intent reintento = Pruebas.siguiente(pantalla);
        assertEquals(VersionIncorrecta_Activity.class.getName(), Pruebas.arrancarApp(reintento).getComponent().getClassName());
    }

    @Test
    public void anunciosApagadosPorElServidorOPorLaCompra() {
        AdView banner = new AdView(RuntimeEnvironment.getApplication());
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        // Before any launch, with ads allowed, the banner stays visible.
        Premium.ControlarBanner(banner, true);
        assertEquals(android.view.View.VISIBLE, banner.getVisibility());

        // admob "0" encodes true, so after the launch ads are off and the banner is hidden.
        StubVersion.admob = "0";
        destino();
        assertTrue(Premium.AdMob_desactivado);
        Premium.ControlarBanner(banner, true);
        assertEquals(android.view.View.GONE, banner.getVisibility());
        // While ads are off, starting a new activity leaves the ad counter unchanged.
        int cantidad = Premium.cantidad;
        Premium.IncrementarNuevaActividad(null, null);
        assertEquals(cantidad, Premium.cantidad);

        Premium.AdMob_desactivado = false;
        // A purchase alone, with the server allowing ads, also hides the banner and freezes the
        // counter.
        Premium.Comprado = true;
        banner.setVisibility(android.view.View.VISIBLE);
        Premium.ControlarBanner(banner, true);
        assertEquals(android.view.View.GONE, banner.getVisibility());
        Premium.IncrementarNuevaActividad(null, null);
        assertEquals(cantidad, Premium.cantidad);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void datosEnLaCodificacionDeLaApp() throws Exception {
        // The app's encoding is inverted: true is "0" and false is "1".
        assertEquals("0", TratamientoDatos.BooleanToString(true));
        assertEquals("1", TratamientoDatos.BooleanToString(false));
        // An empty string reads as false.
        assertFalse(TratamientoDatos.StringToBoolean(""));
        JSONObject o = new JSONObject();
        // A date written by `DateToString` must read back equal from the JSON object.
        Date fecha = new Date(1700000000000L);
        o.put("fecha", TratamientoDatos.DateToString(fecha));
        assertEquals(fecha, TratamientoDatos.ConseguirAtributo_Date_JSON(o, "fecha"));
        // Accents are stripped and capitals kept, while ñ survives unchanged.
        assertEquals("cancion año Unico", TratamientoDatos.limpiarAcentos("canción año Único"));
    }
}
