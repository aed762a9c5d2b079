/*
 * Robolectric tests that open each Devlyn screen on a prepared local database. They check what the
 * screen shows, what it writes, which screen it starts next, and that it releases location
 * updates. Entorno supplies the database, the session and the navigation and location helpers.
 * Each test inserts the Operacion, Asistencia or P_bton rows it needs.
 */
package com.example.appescan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.appescan.Devlyn.*;
import com.example.appescan.Pausas.*;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The route menu and its screens for the user's day: user card, pending list, attendance, visits. */
@RunWith(RobolectricTestRunner.class)
public class DevlynTest extends Entorno {
    /**
     * ISO date of the run, in the same form SQLite's date() returns, so saved rows can be compared
     * with date(fecha).
     */
    private static final String HOY = LocalDate.now().toString();

    @Before
    public void rutas() {
        sesion("ana", "1");
        // Inserts go by column position, so a change to any of these table layouts breaks the
        // fixture. The tests expect both routes, NORTE then CENTRO, to belong to the session user,
        // with branches N01 and N02 under NORTE and C01 under CENTRO.
        base().execSQL("INSERT INTO Ruta VALUES (1,'NORTE'),(3,'CENTRO')");
        base().execSQL("INSERT INTO RUsuario VALUES (1,1,1),(2,1,3)");
        base().execSQL("INSERT INTO Sucursales VALUES (101,1,'N01','','NORTE'),(102,1,'N02','','NORTE'),(301,3,'C01','','CENTRO')");
    }

    private static <T extends Activity> T abrir(Class<T> clase) {
        // setup drives create, start, resume and visible, so work done in onCreate, such as
        // queries and location requests, has already happened.
        return Robolectric.buildActivity(clase).setup().get();
    }

    private static List<Object> lista(Adapter adaptador) {
        List<Object> lista = new ArrayList<>();
        // Items come in adapter order, so assertions also check ordering.
        for (int i = 0; i < adaptador.getCount(); i++) lista.add(adaptador.getItem(i));
        return lista;
    }

    private static List<Object> lista(Activity actividad, int id) {
        return lista(((AdapterView<?>) actividad.findViewById(id)).getAdapter());
    }

    private static List<String> filas(String consulta) {
        Cursor c = base().rawQuery(consulta, null);
        List<String> filas = new ArrayList<>();
        while (c.moveToNext()) for (int i = 0; i < c.getColumnCount(); i++) filas.add(c.getString(i));
        return filas;
    }

    private static void escribir(Activity actividad, int id, String texto) {
        ((TextView) actividad.findViewById(id)).setText(texto);
    }

    /**
     * Adds one Operacion row dated today at 08:00 with code C1 and a fixed location. The
     * attendance and visit tests expect that location on rows saved without a fresh fix.
     */
    private static void operacion(String pendientes) {
        base().execSQL("INSERT INTO Operacion (codigo, ubicacion, fecha, pendientes) VALUES ('C1', '19.1,-99.1', ?, ?)",
                new Object[]{HOY + " 08:00:00", pendientes});
    }

    @Test
    public void elMenuCuentaLosPendientesYAbreCadaPantalla() {
        // The P_bton row added later names carla, so the backup-button check depends on this name.
        base().execSQL("UPDATE Temporal SET NombreUsu = 'carla'");
        // Two rows with '0' and one with '1'; the expected total of 2 shows that only '0' counts
        // as pending.
        operacion("0");
        operacion("0");
        operacion("1");
        MainDevlyn menu = abrir(MainDevlyn.class);
        assertEquals("TOTAL DE PENDIENTES POR FINALIZAR: 2", ((TextView) menu.findViewById(R.id.txtTotalPendientes)).getText());
        assertEquals(View.GONE, menu.findViewById(R.id.btnDocumentoRespaldo).getVisibility());
        List<String> abiertas = new ArrayList<>();
        ViewGroup botones = (ViewGroup) menu.findViewById(R.id.txtTotalPendientes).getParent();
        // Starts at index 1, skipping the first child. Each click's started activity is reduced to
        // its simple name by removing everything up to the last dot.
        for (int i = 1; i < botones.getChildCount(); i++) {
            botones.getChildAt(i).performClick();
            abiertas.add(siguiente(menu).replaceAll(".*\\.", ""));
        }
        assertEquals(Arrays.asList("MainRecibir", "MainEntrega", "MainConsultaDevlyn", "MainVisitas", "MainAsistencia",
                "MainEscaneoGuias", "MainTraspasosSeleccion", "MainUsuarioDevlyn", "MainSincronizar", "MainBajarInfo"), abiertas);
        // Back goes through MainPausa, whose delay ends on MainActivity.
        menu.onBackPressed();
        assertEquals(MainPausa.class.getName(), siguiente(menu));
        assertEquals(MainActivity.class.getName(), trasLaPausa(MainPausa.class));

        // With no Operacion rows the total text is empty rather than a zero count. After a P_bton
        // row for carla is added, the backup button becomes visible.
        base().execSQL("DELETE FROM Operacion");
        base().execSQL("INSERT INTO P_bton (id_bton, usuario) VALUES (3, 'carla')");
        MainDevlyn otro = abrir(MainDevlyn.class);
        assertEquals("", ((TextView) otro.findViewById(R.id.txtTotalPendientes)).getText().toString());
        assertEquals(View.VISIBLE, otro.findViewById(R.id.btnDocumentoRespaldo).getVisibility());
    }

    @Test
    public void laTarjetaMuestraElUsuarioSuNombreYSusRutas() {
        MainUsuarioDevlyn tarjeta = abrir(MainUsuarioDevlyn.class);
        assertEquals("ana", ((TextView) tarjeta.findViewById(R.id.txt_Nombre)).getText());
        assertEquals("ANA", ((TextView) tarjeta.findViewById(R.id.Tx_NombreCompleto)).getText());
        assertEquals(Arrays.asList("NORTE", "CENTRO"), lista(tarjeta, R.id.lv_ListaUsuario1));
    }

    @Test
    public void laListaMuestraLosPendientesOLaLineaSinPendientes() {
        assertEquals(Arrays.asList(".......... SIN PENDIENTES ..........."),
                lista(abrir(MainConsultaDevlyn.class), R.id.lv_ListaCodigos));
        operacion("0");
        operacion("1");
        assertEquals(Arrays.asList("C1 ...  " + HOY), lista(abrir(MainConsultaDevlyn.class), R.id.lv_ListaCodigos));
    }

    @Test
    public void laAsistenciaSeGuardaConLaUltimaUbicacionYQuitaElAvisoDelInicio() {
        // Two rows from yesterday with R7 and an older row with R1. The suggestions contain R7
        // once, so repeated values collapse and the older R1 row is not offered.
        String ayer = LocalDate.now().minusDays(1) + " 08:00:00";
        base().execSQL("INSERT INTO Asistencia (fecha, ruta, rutaAsignada) VALUES (?,'NORTE','R7'),(?,'NORTE','R7'),"
                + "('2020-01-01 08:00:00','NORTE','R1')", new Object[]{ayer, ayer});
        operacion("1");
        MainAsistencia asistencia = abrir(MainAsistencia.class);
        assertEquals(Arrays.asList("R7"), lista(((AutoCompleteTextView) asistencia.findViewById(R.id.txtRuta)).getAdapter()));
        // Only the route is filled, so the save is refused with a toast and no screen starts.
        escribir(asistencia, R.id.txtRuta, "R9");
        asistencia.RegistrarAsiatencia(null);
        assertEquals("Verifica que los todos los campos esten correctos", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente(asistencia));
        escribir(asistencia, R.id.txtEco, "E12");
        escribir(asistencia, R.id.txtODOMETRO, "1500");
        asistencia.RegistrarAsiatencia(null);
        assertEquals(MainPausaAsistencia.class.getName(), siguiente(asistencia));
        assertEquals(MainDevlyn.class.getName(), trasLaPausa(MainPausaAsistencia.class));
        // The saved row takes today's date, the Operacion location, user id 1, route NORTE, the
        // typed values and sincronizar '0'.
        assertEquals(Arrays.asList(HOY, "19.1,-99.1", "1", "NORTE", "R9", "E12", "1500", "0"), filas("SELECT date(fecha),"
                + " ubicacion, id_usuario, ruta, rutaAsignada, ECO, Odometro, sincronizar FROM Asistencia WHERE ECO IS NOT NULL"));
        // Three rows inserted plus one saved still leaves three, so saving also removes one
        // earlier row.
        assertEquals(3, filas("SELECT fecha FROM Asistencia").size());

        ShadowDialog.reset();
        abrir(MainInicio.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laAsistenciaSeMarcaUnaVezAlDia() {
        // Location permission is granted so the screen can take the position delivered by ubicar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (int vez = 0; vez < 2; vez++) {
            MainAsistencia asistencia = abrir(MainAsistencia.class);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            ubicar();
            escribir(asistencia, R.id.txtRuta, "R9");
            escribir(asistencia, R.id.txtEco, "E12");
            // The odometer is left empty and the first save still succeeds. The second save, on a
            // new screen the same day, is refused.
            asistencia.RegistrarAsiatencia(null);
        }
        assertEquals("Tu Asistencia ya a sido Registrada :D", ShadowToast.getTextOfLatestToast());
        // A single row, holding the location from ubicar, shows the second attempt wrote nothing.
        assertEquals(Arrays.asList("19.5,-99.25"), filas("SELECT ubicacion FROM Asistencia"));
    }

    @Test
    public void alSalirDeCadaPantallaSuUbicacionSeDetiene() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (Class<? extends Activity> clase : Arrays.asList(MainAsistencia.class, MainVisitas.class, MainEscaneo.class,
                MainEscaneoEntrega.class, MainEscaneoGuias.class, MainTranspasos.class, MainRecibirTraspaso.class, MainTraspasoRuta.class)) {
            ActivityController<? extends Activity> pantalla = Robolectric.buildActivity(clase).setup();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each screen must hold exactly one listener while open and none after destroy, so a
            // second registration or a listener left behind fails the test.
            assertEquals(clase.getSimpleName(), 1, shadowOf(gps).getLocationUpdateListeners().size());
            pantalla.destroy();
            assertEquals(clase.getSimpleName(), 0, shadowOf(gps).getLocationUpdateListeners().size());
        }
    }

    @Test
    public void laVisitaSeGuardaYCuentaEnElAvanceDelInicio() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainVisitas visitas = abrir(MainVisitas.class);
        Spinner rutas = visitas.findViewById(R.id.sp_Ruta);
        Spinner status = visitas.findViewById(R.id.sp_Status);
        // The spinners start on the first route, NORTE, so only its two branches are listed; five
        // status options are expected.
        assertEquals(Arrays.asList("NORTE", "CENTRO"), lista(rutas.getAdapter()));
        assertEquals(Arrays.asList("N01", "N02"), lista(visitas, R.id.sp_Sucursal));
        assertEquals(5, status.getAdapter().getCount());
        // Picks CENTRO and the third status. The idle call runs the selection callbacks that
        // refill the branch spinner with C01.
        rutas.setSelection(1);
        status.setSelection(2);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("C01"), lista(visitas, R.id.sp_Sucursal));
        ubicar();
        escribir(visitas, R.id.txAclaraciones, "EN OBRA");
        visitas.findViewById(R.id.VisitasBoton).performClick();
        // Status index 2 is stored as SIN PERSONAL, the visit date is today, and the location is
        // the one from ubicar.
        assertEquals(Arrays.asList("CENTRO", "C01", "SIN PERSONAL", HOY, "1", "19.5,-99.25", "EN OBRA", "0"), filas("SELECT ruta,"
                + " suc, tipo, date(fecha), idUser, ubicacion, aclaracion, sincronizar FROM v_sucursal"));
        // Drops the activities recorded so far, so the next check sees only the one started by
        // back.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        visitas.onBackPressed();
        assertEquals(MainPausaVisitas.class.getName(), siguiente(visitas));
        assertEquals(MainDevlyn.class.getName(), trasLaPausa(MainPausaVisitas.class));

        // CENTRO has one branch and one visit, giving progress 1 of 1.
        assertEquals(Arrays.asList("CENTRO AVANCE  1  DE  1"), lista(abrir(MainInicio.class), R.id.lv_Progreso));
    }

    @Test
    public void alPrimerUsoLaVisitaUbicaTrasDarLosPermisos() {
        MainVisitas visitas = abrir(MainVisitas.class);
        // Android shows one request at a time: storage first, then location.
        for (String pedido : Arrays.asList("almacenamiento", "ubicación")) {
            Intent dialogo = shadowOf(visitas).getNextStartedActivity();
            assertNotNull("no pidió " + pedido, dialogo);
            String[] permisos = dialogo.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permisos);
            shadowOf(visitas).receiveResult(dialogo, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permisos)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[permisos.length])); // 0: PERMISSION_GRANTED
        }
        ubicar();
        assertEquals("19.5,-99.25", texto(visitas, R.id.txUbicacion));
    }

    @Test
    public void unaSucursalSeVisitaUnaVezAlDiaYSinUbicacionNoSeGuarda() {
        // No permission and no Operacion row: the click only reports that coordinates are being
        // obtained, and nothing is stored.
        MainVisitas sinUbicacion = abrir(MainVisitas.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        sinUbicacion.findViewById(R.id.VisitasBoton).performClick();
        assertEquals("OBTENIENDO COORDENADAS", ShadowToast.getTextOfLatestToast());

        // With an Operacion row the screen has a location without permission. The first click
        // saves N01; the second, for the same branch and day, is refused.
        operacion("1");
        MainVisitas visitas = abrir(MainVisitas.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        visitas.findViewById(R.id.VisitasBoton).performClick();
        visitas.findViewById(R.id.VisitasBoton).performClick();
        assertEquals("SUCURSAL AGREGADA ANTERIORMENTE", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) visitas.findViewById(R.id.TX_AVANCERUTA)).getText());
        assertEquals(Arrays.asList("N01", "19.1,-99.1"), filas("SELECT suc, ubicacion FROM v_sucursal"));
    }

    @Test
    public void sinRutaNiSucursalLaVisitaNoSeGuarda() {
        // Without route assignments there is no route or branch to pick. Each click reports that
        // values are being checked, both before and after a location fix, and v_sucursal stays
        // empty.
        base().execSQL("DELETE FROM RUsuario");
        operacion("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainVisitas visitas = abrir(MainVisitas.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int vez = 0; vez < 2; vez++) {
            ShadowToast.reset();
            visitas.findViewById(R.id.VisitasBoton).performClick();
            assertEquals("VERIFICANDO VALORES", ShadowToast.getTextOfLatestToast());
            ubicar();
        }
        assertEquals(Arrays.asList(), filas("SELECT suc FROM v_sucursal"));
    }
}
