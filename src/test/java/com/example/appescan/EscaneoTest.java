/*
 * Drives the reception, delivery and shipping-guide screens with Robolectric, after the @Before
 * below has seeded a logged-in user, two routes and three branches. Each test walks a chain of
 * screens: a header screen picks route, branch and receiver and starts a scan screen. The scan
 * screen gets a code by answering its started capture intent, and its save button writes an
 * Operacion or Guias row that filas reads back as one string. A location reading from ubicar must
 * come before a save; without it the save only shows the "OBTENIENDO COORDENADAS" toast. Going
 * back from a scan screen passes through a pause screen, which then opens the MainDevlyn menu.
 */
package com.example.appescan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.example.appescan.Devlyn.MainConsultaDevlyn;
import com.example.appescan.Devlyn.MainDevlyn;
import com.example.appescan.Devlyn.MainEntrega;
import com.example.appescan.Devlyn.MainEscaneo;
import com.example.appescan.Devlyn.MainEscaneoEntrega;
import com.example.appescan.Devlyn.MainEscaneoGuias;
import com.example.appescan.Devlyn.MainRecibir;
import com.example.appescan.Pausas.MainPausaGuias;
import com.example.appescan.Pausas.MainPausaRecibir;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Receiving and delivering items and registering shipping guides, with the scanner and a location fix. */
@RunWith(RobolectricTestRunner.class)
public class EscaneoTest extends Entorno {
    /**
     * The row checks compare this against SQLite's date(fecha), which uses the same yyyy-MM-dd
     * form, so every saved row must carry today's date.
     */
    private final String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void rutasYUbicacion() {
        sesion("ana", "1");
        // These INSERTs give no column list, so their values follow each table's declared column
        // order; changing a table's columns changes what these rows mean.
        base().execSQL("INSERT INTO Ruta VALUES (1,'NORTE'),(2,'SUR')");
        base().execSQL("INSERT INTO RUsuario VALUES (1,1,1),(2,1,2)");
        // Two branches belong to NORTE and one to SUR, so picking SUR must leave the branch
        // spinner with a single entry.
        base().execSQL("INSERT INTO Sucursales VALUES (1,1,'N1','','NORTE'),(2,1,'N2','','NORTE'),(3,2,'S1','','SUR')");
        // Without this permission the scan screens could not ask for location updates, and
        // ubicar's simulated reading would never reach them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A stored reception still pending, as MainEscaneo leaves it. */
    private static void recepcion(String codigo) {
        // Written with pendientes '0' and sincronizar '0'; a delivery is expected to change
        // pendientes to 'X', while sincronizar keeps its value.
        base().execSQL("INSERT INTO Operacion (id_usuario, id_ruta, id_sucursal, id_cliente, codigo, id_Toperacion, nombre, "
                + "ubicacion, fecha, sincronizar, pendientes) VALUES ('ana','NORTE','N1','DEVLYN',?,'RECEPCION','LUIS',"
                + "'19.5,-99.25',datetime('now'),'0','0')", new Object[]{codigo});
    }

    /** The header that an earlier reception on route NORTE left in OperacionMT. */
    private static void cabeceraAnterior() {
        // This older header names NORTE, N2 and PEDRO, so a scan screen that still shows SUR, S1
        // and LUIS proves it reads the header just chosen, not this row.
        base().execSQL("INSERT INTO OperacionMT (id_ruta, id_sucursal, nombre, id_usuario) VALUES ('NORTE','N2','PEDRO','ana')");
    }

    /** Taps the camera button and hands back what the scanner returns (null: cancelled). */
    private static void escanear(Activity actividad, String codigo) {
        // The camera button must start the barcode library's CaptureActivity; its intent is taken
        // from the shadow so the same intent can be answered below.
        actividad.findViewById(R.id.btn_CamaraQR).performClick();
        Intent captura = shadowOf(actividad).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), captura.getComponent().getClassName());
        // A null code is answered as RESULT_CANCELED with no data, and any other code as RESULT_OK
        // carrying the SCAN_RESULT extra the screen reads.
        shadowOf(actividad).receiveResult(captura, codigo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                codigo == null ? null : new Intent().putExtra("SCAN_RESULT", codigo));
    }

    /** The rows as "a|b;c|d;". */
    private static String filas(String sql) {
        // Each row's columns are joined with "|" and the row ends with ";", so two rows of two
        // columns give "a|b;c|d;" and no rows give "". A NULL column comes back from getString as
        // null, which append writes as "null".
        Cursor c = base().rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) s.append(i == 0 ? "" : "|").append(c.getString(i));
            s.append(";");
        }
        return s.toString();
    }

    /**
     * The route spinner lists both routes of user 1; choosing position 1 (SUR) must refill the
     * branch spinner with S1 alone.
     */
    @Test
    public void recibirGuardaLaCabeceraYRegistraElCodigoEscaneado() throws Exception {
        cabeceraAnterior();
        MainRecibir recibir = Robolectric.buildActivity(MainRecibir.class).setup().get();
        Spinner rutas = recibir.findViewById(R.id.sp_Ruta);
        assertEquals(2, rutas.getCount());
        rutas.setSelection(1);
        // The spinner's selection callback is delivered through the main looper, so without this
        // idle the branch spinner would still hold the first route's branches.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((Spinner) recibir.findViewById(R.id.sp_Sucursal)).getCount());
        pulsar(recibir, "ESCANEAR");
        // The first press, with the receiver's name still empty, is refused with this toast and
        // starts nothing.
        assertEquals("Verifica que todos los datos sean correctos", ShadowToast.getTextOfLatestToast());
        ((EditText) recibir.findViewById(R.id.txt_NombreRecibe)).setText("LUIS");
        pulsar(recibir, "ESCANEAR");
        assertEquals(MainEscaneo.class.getName(), siguiente(recibir));

        // Built with no intent, so the header values it shows must come from what the header
        // screen stored, not from intent extras.
        MainEscaneo escaneo = Robolectric.buildActivity(MainEscaneo.class).setup().get();
        assertEquals("SUR S1 LUIS ana", texto(escaneo, R.id.txtRuta1) + " " + texto(escaneo, R.id.txtSucursal1) + " "
                + texto(escaneo, R.id.txtEncargado1) + " " + texto(escaneo, R.id.txt_Operador));
        escanear(escaneo, null);
        // A cancelled scan only shows this toast; the later row check proves nothing was stored.
        assertEquals("Lectura Cancelada", ShadowToast.getTextOfLatestToast());
        escanear(escaneo, "A-100");
        assertEquals("A-100", texto(escaneo, R.id.txtResultadoCodigo));
        escaneo.findViewById(R.id.button1).performClick();
        // With a code but no location reading yet, the save stops at this toast; the single row
        // found below proves it wrote nothing.
        assertEquals("OBTENIENDO COORDENADAS", ShadowToast.getTextOfLatestToast());
        ubicar();
        escaneo.findViewById(R.id.button1).performClick();
        // One row: user, the chosen route and branch names, the scanned code, type RECEPCION,
        // receiver LUIS, the location as "lat,lon", and '0' for both flags.
        assertEquals("ana|SUR|S1|A-100|RECEPCION|LUIS|19.5,-99.25|0|0|" + hoy + ";", filas("SELECT id_usuario, id_ruta, "
                + "id_sucursal, codigo, id_Toperacion, nombre, ubicacion, sincronizar, pendientes, date(fecha) FROM Operacion"));
        assertEquals("1", texto(escaneo, R.id.txtConteo));
        assertEquals(1, ((ListView) escaneo.findViewById(R.id.lv_ListaUsuario1)).getCount());
        // A second save with no new scan is refused, so the stored code is not written twice.
        escaneo.findViewById(R.id.button1).performClick();
        assertEquals("Error al leer codigo", ShadowToast.getTextOfLatestToast());
        escaneo.onBackPressed();
        assertEquals(MainPausaRecibir.class.getName(), siguiente(escaneo));
        // trasLaPausa builds the pause screen and runs the clock for one second, after which it
        // must have started MainDevlyn.
        assertEquals(MainDevlyn.class.getName(), trasLaPausa(MainPausaRecibir.class));
    }

    /**
     * A code already received is still written, but as a DUPLICADO row with NULL pendientes, and
     * the counter stays empty.
     */
    @Test
    public void unCodigoYaRecibidoQuedaComoDuplicadoSinContarse() {
        recepcion("A-100");
        MainEscaneo escaneo = Robolectric.buildActivity(MainEscaneo.class).setup().get();
        ubicar();
        escanear(escaneo, "A-100");
        escaneo.findViewById(R.id.button1).performClick();
        assertEquals("PRODUCTO DUPLICADO", ShadowToast.getTextOfLatestToast());
        // ORDER BY id_oper puts the seeded reception first and the new duplicate second.
        assertEquals("RECEPCION|0;DUPLICADO|null;", filas("SELECT id_Toperacion, pendientes FROM Operacion ORDER BY id_oper"));
        assertEquals("", texto(escaneo, R.id.txtConteo));
    }

    /**
     * With two pending receptions the menu totals 2. Delivering A-100 marks its reception 'X',
     * adds an ENTREGA row with the delivery header and location, and leaves B-200 as the only
     * pending code.
     */
    @Test
    public void entregarMarcaLaRecepcionYBajaLosPendientes() {
        recepcion("A-100");
        recepcion("B-200");
        MainDevlyn menu = Robolectric.buildActivity(MainDevlyn.class).setup().get();
        assertEquals("TOTAL DE PENDIENTES POR FINALIZAR: 2", texto(menu, R.id.txtTotalPendientes));
        pulsar(menu, "ENTREGA");
        assertEquals(MainEntrega.class.getName(), siguiente(menu));
        cabeceraAnterior();
        MainEntrega entrega = Robolectric.buildActivity(MainEntrega.class).setup().get();
        ((Spinner) entrega.findViewById(R.id.sp_Ruta)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        ((EditText) entrega.findViewById(R.id.txt_NombreRecibe)).setText("ROSA");
        pulsar(entrega, "ESCANEAR");
        assertEquals(MainEscaneoEntrega.class.getName(), siguiente(entrega));

        MainEscaneoEntrega escaneo = Robolectric.buildActivity(MainEscaneoEntrega.class).setup().get();
        ubicar();
        escanear(escaneo, "A-100");
        escaneo.findViewById(R.id.button2).performClick();
        assertEquals("CODIGO ENTREGADO", ShadowToast.getTextOfLatestToast());
        // The first query returns only RECEPCION rows and the second only ENTREGA rows, so the two
        // strings are joined to check both in one assertion.
        assertEquals("A-100|RECEPCION|X;B-200|RECEPCION|0;A-100|ENTREGA|X|SUR|S1|ROSA|ana|19.5,-99.25|0|" + hoy + ";",
                filas("SELECT codigo, id_Toperacion, pendientes FROM Operacion WHERE id_Toperacion = 'RECEPCION'")
                + filas("SELECT codigo, id_Toperacion, pendientes, id_ruta, id_sucursal, nombre, id_usuario, ubicacion, "
                + "sincronizar, date(fecha) FROM Operacion WHERE id_Toperacion = 'ENTREGA'"));
        assertEquals("1", texto(escaneo, R.id.txtConteo));
        assertEquals(1, ((ListView) escaneo.findViewById(R.id.lv_ListaUsuario1)).getCount());
        // A new menu is built to read the total again after the delivery.
        menu = Robolectric.buildActivity(MainDevlyn.class).setup().get();
        assertEquals("TOTAL DE PENDIENTES POR FINALIZAR: 1", texto(menu, R.id.txtTotalPendientes));
        ListView pendientes = Robolectric.buildActivity(MainConsultaDevlyn.class).setup().get().findViewById(R.id.lv_ListaCodigos);
        assertEquals(1, pendientes.getCount());
        assertTrue(pendientes.getItemAtPosition(0).toString().startsWith("B-200"));
    }

    /**
     * A code with no reception is refused and no row of any kind is written, not even a duplicate.
     */
    @Test
    public void unCodigoNuncaRecibidoNoSeEntrega() {
        MainEscaneoEntrega escaneo = Robolectric.buildActivity(MainEscaneoEntrega.class).setup().get();
        ubicar();
        escanear(escaneo, "Z-999");
        escaneo.findViewById(R.id.button2).performClick();
        assertEquals("CODIGO NO REGISTRADO EN RECEPCION", ShadowToast.getTextOfLatestToast());
        assertEquals("", filas("SELECT * FROM Operacion"));
    }

    /**
     * Two older guides with status '1' seed the destination suggestions but must not appear in the
     * list of today's guides or among the status '0' rows.
     */
    @Test
    public void unaGuiaSeGuardaYSeListaConLasDeHoy() throws Exception {
        base().execSQL("INSERT INTO Guias (usuario, fecha, codigoGuia, ubicacionEntrega, status) VALUES "
                + "('ana','2001-01-01 10:00:00','G-0','CEDIS','1'),('ana','2001-01-02 10:00:00','G-0','CEDIS','1')");
        MainEscaneoGuias guias = Robolectric.buildActivity(MainEscaneoGuias.class).setup().get();
        ubicar();
        AutoCompleteTextView destino = guias.findViewById(R.id.txt_Destino);
        // The destination suggestions come from ubicacionEntrega of stored guides, so CEDIS is
        // offered first.
        assertEquals("CEDIS", destino.getAdapter().getItem(0));
        guias.findViewById(R.id.btnAceptar1).performClick();
        // Saving with an empty code is refused with this toast.
        assertEquals("Error al leer codigo", ShadowToast.getTextOfLatestToast());
        ((EditText) guias.findViewById(R.id.txt_codigo)).setText("G-1");
        ((RadioButton) guias.findViewById(R.id.rbEntrega)).setChecked(true);
        destino.setText("CEDIS");
        ((EditText) guias.findViewById(R.id.txt_Descripcion)).setText("CAJA");
        guias.findViewById(R.id.btnAceptar1).performClick();
        // The rbEntrega radio button gives tipoStatus ENTREGA, the location comes from ubicar, and
        // the new guide is saved with status '0'.
        assertEquals("ana|G-1|ENTREGA|CEDIS|19.5,-99.25|CAJA|0|" + hoy + ";", filas("SELECT usuario, codigoGuia, tipoStatus, "
                + "ubicacionEntrega, ubicacion, descripcion, status, date(fecha) FROM Guias WHERE status = '0'"));
        ListView lista = guias.findViewById(R.id.lv_ListaCodigos);
        assertEquals(1, lista.getCount());
        // List items start with the code, " | ", then the date, so the older guides are left out
        // and only G-1 remains.
        assertTrue(lista.getItemAtPosition(0).toString().startsWith("G-1 | " + hoy));
        guias.onBackPressed();
        assertEquals(MainPausaGuias.class.getName(), siguiente(guias));
        assertEquals(MainDevlyn.class.getName(), trasLaPausa(MainPausaGuias.class));
    }
}
