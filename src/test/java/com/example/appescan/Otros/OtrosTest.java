/*
 * Covers the Otros menu and its reception, delivery, pending-list and sync screens, all built on
 * the OperacionC table. Tests seed rows with operacion and fake scanner results by answering the
 * intent started for a result. filas joins a column expression over every row with spaces, so a
 * whole check fits in one string. A reception counts as pending while seccion is '0' and as closed
 * once it is 'X'. A delivery closes the reception and adds an ENTREGA row, and sync marks rows
 * 'OK' only after the server has stored them.
 */
package com.example.appescan.Otros;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.appescan.Entorno;
import com.example.appescan.Pausas.MainPausa;
import com.example.appescan.Pausas.MainPausaEscaneoC;
import com.example.appescan.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
public class OtrosTest extends Entorno {

    /** An OperacionC row as the scan screens leave it. */
    private static void operacion(String codigo, String toperacion, String seccion) {
        // Every seeded row has the same client, receiver PEDRO, location 19.4,-99.1 and
        // sincronizar '0'; only the code, the type and seccion vary.
        base().execSQL("INSERT INTO OperacionC (id_usuario, cliente, codigo, Toperacion, nombre, ubicacion, fecha, sincronizar, seccion)"
                + " VALUES ('ana', 'FERRETERIA LUNA', ?, ?, 'PEDRO', '19.4,-99.1', '2026-12-18 10:00:00', '0', ?)", new Object[]{codigo, toperacion, seccion});
    }

    /**
     * Always answers RESULT_OK with the code in SCAN_RESULT, and does not check which activity the
     * camera button started.
     */
    private static void escanear(Activity actividad, int camara, String codigo) {
        actividad.findViewById(camara).performClick();
        shadowOf(actividad).receiveResult(shadowOf(actividad).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codigo));
    }

    private static String filas(String columnas) {
        // group_concat joins the expression's value for each row with a space; for example, the
        // expression codigo||','||seccion over one row A1 with seccion '0' gives "A1,0".
        return DatabaseUtils.stringForQuery(base(), "SELECT group_concat(" + columnas + ", ' ') FROM OperacionC", null);
    }

    @Test
    public void elMenuCuentaLosPendientesYAbreSusPantallas() {
        // A1 and A2 are pending with seccion '0' while A3 is closed, so the menu must count 2.
        operacion("A1", "RECEPCION", "0");
        operacion("A2", "RECEPCION", "0");
        operacion("A3", "RECEPCION", "X");
        MainOtros menu = Robolectric.buildActivity(MainOtros.class).setup().get();
        assertEquals("TOTAL DE PENDIENTES POR FINALIZAR: 2", texto(menu, R.id.tx_Pendientes2));
        pulsar(menu, "RECIBIR");
        assertEquals(MainRecibirOtros.class.getName(), siguiente(menu));
        pulsar(menu, "ENTREGA");
        assertEquals(MainEntregaOtros.class.getName(), siguiente(menu));
        pulsar(menu, "CONSULTAR PENDIENTES");
        assertEquals(MainConsultaOtros.class.getName(), siguiente(menu));
        menu.findViewById(R.id.btn_Sincrox).performClick();
        assertEquals(MainSincronizarOperacionC.class.getName(), siguiente(menu));
        menu.onBackPressed();
        assertEquals(MainPausa.class.getName(), siguiente(menu));
    }

    @Test
    public void recibirGuardaElCodigoComoPendiente() throws Exception {
        sesion("ana", "1");
        base().execSQL("INSERT INTO Cliente VALUES (1, 'PAPELERIA CENTRAL'), (2, 'FERRETERIA LUNA')");
        base().execSQL("INSERT INTO CUsuario VALUES (1, 1, 1), (2, 1, 2), (3, 3, 2)");
        MainRecibirOtros datos = Robolectric.buildActivity(MainRecibirOtros.class).setup().get();
        Spinner clientes = datos.findViewById(R.id.SP_Cliente3);
        // The client spinner must list two clients from the Cliente and CUsuario rows above.
        assertEquals(2, clientes.getAdapter().getCount());
        datos.findViewById(R.id.buttonCodigos).performClick();
        // Pressing the button with the receiver's name still empty is refused with this toast.
        assertEquals("Verifica que todos los datos sean correctos", ShadowToast.getTextOfLatestToast());
        ((EditText) datos.findViewById(R.id.txt_NombreRecibe3)).setText("PEDRO");
        datos.findViewById(R.id.buttonCodigos).performClick();
        // Granted only before the scan screen is built, so the screen can ask for updates when it
        // is created and receive ubicar's reading.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainEscaneoRecibir escaneo = Robolectric.buildActivity(MainEscaneoRecibir.class, shadowOf(datos).getNextStartedActivity()).setup().get();
        ubicar();
        escanear(escaneo, R.id.btn_CamaraQR3, "A1");
        escaneo.findViewById(R.id.button3).performClick();
        assertEquals("Producto Agregado", ShadowToast.getTextOfLatestToast());
        assertEquals("1", texto(escaneo, R.id.txtConteo3));
        // The row stores the first client in the spinner, the typed receiver, the simulated
        // location, and seccion '0', which marks it as pending.
        assertEquals("ana,PAPELERIA CENTRAL,A1,RECEPCION,PEDRO,19.5,-99.25,0",
                filas("id_usuario||','||cliente||','||codigo||','||Toperacion||','||nombre||','||ubicacion||','||seccion"));

        escaneo.onBackPressed();
        // The pause screen is built from the intent the scan screen started; it finishes on its
        // own and must then open MainOtros.
        MainPausaEscaneoC pausa = Robolectric.buildActivity(MainPausaEscaneoC.class, shadowOf(escaneo).getNextStartedActivity()).setup().get();
        esperar(pausa::isFinishing);
        assertEquals(MainOtros.class.getName(), siguiente(pausa));
    }

    @Test
    public void unCodigoYaRecibidoNoSeGuardaOtraVez() {
        operacion("A1", "RECEPCION", "0");
        MainEscaneoRecibir escaneo = Robolectric.buildActivity(MainEscaneoRecibir.class).setup().get();
        escanear(escaneo, R.id.btn_CamaraQR3, "A1");
        // A code already received is caught as soon as it is scanned, and the save afterwards is
        // refused, leaving a single row.
        assertEquals("Codigo escaneado anteriormente", ShadowToast.getTextOfLatestToast());
        escaneo.findViewById(R.id.button3).performClick();
        assertEquals("Error al leer codigo", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseUtils.queryNumEntries(base(), "OperacionC"));
    }

    @Test
    public void alCerrarElEscaneoSeDejaDeEscucharLaUbicacion() {
        // The scan screen must register exactly one location listener when set up and remove it
        // when it is closed and destroyed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager ubicacion = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<MainEscaneoRecibir> escaneo = Robolectric.buildActivity(MainEscaneoRecibir.class).setup();
        assertEquals(1, shadowOf(ubicacion).getLocationUpdateListeners().size());
        escaneo.get().onBackPressed();
        escaneo.destroy();
        assertEquals(0, shadowOf(ubicacion).getLocationUpdateListeners().size());
    }

    @Test
    public void entregarCierraLaRecepcionYGuardaLaEntrega() {
        sesion("ana", "1");
        operacion("A1", "RECEPCION", "0");
        MainEntregaOtros datos = Robolectric.buildActivity(MainEntregaOtros.class).setup().get();
        ((EditText) datos.findViewById(R.id.txt_NombreRecibeOtros4)).setText("LUIS");
        pulsar(datos, "ESCANEAR");
        MainEntregasScan escaneo = Robolectric.buildActivity(MainEntregasScan.class, shadowOf(datos).getNextStartedActivity()).setup().get();
        // The receiver typed on the header screen reaches the scan screen through the started
        // intent.
        assertEquals("LUIS", texto(escaneo, R.id.EncargadoOtros44));
        escanear(escaneo, R.id.btn_CamaraQR44, "A1");
        escaneo.findViewById(R.id.button54).performClick();
        assertEquals("OperacionExitosa Local", ShadowToast.getTextOfLatestToast());
        assertEquals("1", texto(escaneo, R.id.txtConteo44));
        // Delivery sets the reception's seccion to 'X' and adds an ENTREGA row for the new
        // receiver, also with 'X'.
        assertEquals("A1,RECEPCION,PEDRO,X A1,ENTREGA,LUIS,X", filas("codigo||','||Toperacion||','||nombre||','||seccion"));
    }

    @Test
    public void laEntregaGuardaLaUbicacionEnVivo() {
        operacion("A1", "RECEPCION", "0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainEntregasScan escaneo = Robolectric.buildActivity(MainEntregasScan.class).setup().get();
        ubicar();
        escanear(escaneo, R.id.btn_CamaraQR44, "A1");
        escaneo.findViewById(R.id.button54).performClick();
        // The delivery row takes the live reading from ubicar, while the seeded reception keeps
        // its own location.
        assertEquals("RECEPCION,19.4,-99.1 ENTREGA,19.5,-99.25", filas("Toperacion||','||ubicacion"));
    }

    @Test
    public void unCodigoNoRecibidoNoSeEntrega() {
        operacion("A1", "RECEPCION", "0");
        MainEntregasScan escaneo = Robolectric.buildActivity(MainEntregasScan.class).setup().get();
        escanear(escaneo, R.id.btn_CamaraQR44, "ZZ");
        escaneo.findViewById(R.id.button54).performClick();
        // An unknown code is refused and the pending reception A1 stays at '0'.
        assertEquals("CODIGO NO ESCANEADO EN RECEPCION", ShadowToast.getTextOfLatestToast());
        assertEquals("A1,0", filas("codigo||','||seccion"));
    }

    @Test
    public void laConsultaListaLosPendientesOSinPendientes() {
        ListView lista = Robolectric.buildActivity(MainConsultaOtros.class).setup().get().findViewById(R.id.lv_ListaCodigos5);
        // With no rows the list holds a single placeholder item instead of being empty.
        assertEquals(".......   SIN PENDIENTES   .......    ", lista.getAdapter().getItem(0));
        operacion("A1", "RECEPCION", "X");
        operacion("A2", "RECEPCION", "0");
        lista = Robolectric.buildActivity(MainConsultaOtros.class).setup().get().findViewById(R.id.lv_ListaCodigos5);
        assertEquals(1, lista.getAdapter().getCount());
        // Only A2, with seccion '0', is listed; A1 is closed and left out.
        assertEquals("A2", lista.getAdapter().getItem(0));
    }

    /**
     * Two unsynced rows fill the local list. The remote list gets its adapter once the server's
     * first answer arrives. A sync with the server stopped must fail and leave both rows at '0'. A
     * sync after a restart must move both rows to the server and mark them 'OK'.
     */
    @Test
    public void sincronizarSubeLosPendientesSoloSiElServidorLosGuarda() throws Exception {
        sesion("ana", "1");
        operacion("A1", "RECEPCION", "X");
        operacion("A1", "ENTREGA", "X");
        MainSincronizarOperacionC sincro = Robolectric.buildActivity(MainSincronizarOperacionC.class).setup().get();
        RecyclerView local = sincro.findViewById(R.id.rvLocalC), remoto = sincro.findViewById(R.id.rvServidorC);
        assertEquals(2, local.getAdapter().getItemCount());
        esperar(() -> remoto.getAdapter() != null);

        servidor.detener();
        sincro.findViewById(R.id.btn_SincronizarC).performClick();
        esperar(() -> "ERROR AL SINCRONIZAR".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, DatabaseUtils.queryNumEntries(base(), "OperacionC", "sincronizar = '0'"));

        // The field is replaced so Entorno's @After stops this new server rather than the one
        // already stopped.
        servidor = new Servidor(443);
        servidor.iniciar();
        sincro.findViewById(R.id.btn_SincronizarC).performClick();
        esperar(() -> remoto.getAdapter().getItemCount() == 2);
        // Lets the RecyclerView lay out its rows so findViewByPosition finds the first one.
        shadowOf(Looper.getMainLooper()).idle();
        View fila = remoto.getLayoutManager().findViewByPosition(0);
        assertEquals("A1 2026-12-18 10:00:00", ((TextView) fila.findViewById(R.id.txcodigox)).getText() + " " + ((TextView) fila.findViewById(R.id.txfechax)).getText());
        assertEquals(0, local.getAdapter().getItemCount());
        assertEquals(2, DatabaseUtils.queryNumEntries(base(), "OperacionC", "sincronizar = 'OK'"));
        // The server's own data must hold both OperacionC rows, which proves they were stored
        // there and not only marked locally.
        assertEquals(2, servidor.datos().getJSONArray("OperacionC").length());
        sincro.onBackPressed();
        assertEquals(MainOtros.class.getName(), siguiente(sincro));
    }
}
