/*
 * Tests the transfer screens under Robolectric: one user hands the containers he holds to another
 * through the server, and the other takes them in. Helpers seed rows in the local Operacion table,
 * count them by a WHERE clause, read the server's Traspaso table as "codigo>Destinatario:Traspaso"
 * strings, and read the latest dialog's message. Each test logs in through sesion, builds a
 * screen, waits with esperar for what the background requests change, and then checks both the
 * local rows and the server's store. Reads of that store lock on the same object the server's
 * request handler locks, since the handler runs on another thread.
 */
package com.example.appescan;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.example.appescan.Devlyn.MainRecibirTraspaso;
import com.example.appescan.Devlyn.MainTranspasos;
import com.example.appescan.Devlyn.MainTraspasoRuta;
import com.example.appescan.Devlyn.MainTraspasosSeleccion;
import com.example.appescan.Pausas.MainEspera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TraspasosTest extends Entorno {

    private static void operacion(String codigo, String ruta, String tipo) {
        // The row always belongs to 'ana' whatever user is logged in, and starts with sincronizar
        // and pendientes at '0', the value the tests count as not yet handed over.
        base().execSQL("INSERT INTO Operacion (id_usuario, id_ruta, id_sucursal, id_cliente, codigo, id_Toperacion, nombre, ubicacion, fecha, sincronizar, pendientes)"
                + " VALUES ('ana',?,'101','DEVLYN',?,?,'N','U','F','0','0')", new Object[]{ruta, codigo, tipo});
    }

    private static long filas(String donde) {
        // The clause is placed into the SQL as text, so callers pass quoted literals.
        return DatabaseUtils.queryNumEntries(base(), "Operacion", donde);
    }

    /** The server's transfer rows as codigo>Destinatario:Traspaso. */
    private List<String> traspasos() {
        List<String> filas = new ArrayList<>();
        // The server thread changes this store while it handles requests, under a lock on the same
        // object, so the loop reads a consistent snapshot.
        synchronized (servidor.datos()) {
            JSONArray tabla = servidor.datos().optJSONArray("Traspaso");
            for (int i = 0; i < tabla.length(); i++) {
                JSONObject fila = tabla.optJSONObject(i);
                // For example, C1 sent to beto and not yet taken reads "C1>beto:0"; once beto
                // confirms it reads "C1>beto:1".
                filas.add(fila.optString("codigo") + ">" + fila.optString("Destinatario") + ":" + fila.optString("Traspaso"));
            }
        }
        return filas;
    }

    private static String mensaje() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // An empty string before any dialog exists lets callers poll with contains() without a
        // null check.
        return dialogo == null ? "" : ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    /** Beto logged in, and C1 waiting for him on the server as ana's transfer. */
    private void enviadoABeto() throws Exception {
        sesion("beto", "2");
        synchronized (servidor.datos()) {
            // org.json's lenient parser accepts the unquoted keys and values; Traspaso '0' marks
            // the row as not yet taken.
            servidor.datos().getJSONArray("Traspaso").put(new JSONObject("{Destinatario:beto, id_ruta:1, id_sucursal:101,"
                    + " id_cliente:DEVLYN, codigo:C1, id_Toperacion:RECEPCION, nombre:N, ubicacion:U, fecha:F, Traspaso:'0'}"));
        }
    }

    @Test
    public void laSeleccionAbreElContenedorLaRutaYElRecibo() {
        MainTraspasosSeleccion seleccion = Robolectric.buildActivity(MainTraspasosSeleccion.class).setup().get();
        pulsar(seleccion, "TRASPASO DE CONTENEDOR");
        Intent espera = shadowOf(seleccion).getNextStartedActivity();
        assertEquals(MainEspera.class.getName(), espera.getComponent().getClassName());
        MainEspera pausa = Robolectric.buildActivity(MainEspera.class, espera).setup().get();
        // The main looper is run one second ahead so that MainEspera, which moves on only after a
        // delay, has started MainTranspasos.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(MainTranspasos.class.getName(), shadowOf(pausa).getNextStartedActivity().getComponent().getClassName());
        // Each pass builds a fresh selection screen so that getNextStartedActivity reads only what
        // this pass started; the dialog's confirm button leads to MainTraspasoRuta and its cancel
        // button to MainRecibirTraspaso.
        for (Class<?> destino : new Class<?>[]{MainTraspasoRuta.class, MainRecibirTraspaso.class}) {
            seleccion = Robolectric.buildActivity(MainTraspasosSeleccion.class).setup().get();
            pulsar(seleccion, "TRASPASO DE RUTA");
            ShadowDialog.getLatestDialog().findViewById(destino == MainTraspasoRuta.class ? R.id.confirm_button : R.id.cancel_button).performClick();
            assertEquals(destino.getName(), shadowOf(seleccion).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void elContenedorEntregaLoRecibidoSoloConConexionYBetoLoRecibe() throws Exception {
        sesion("ana", "1");
        // ana holds C1, and C2 already carries an ENTREGA row, so only C1 is left to hand over.
        operacion("C1", "1", "RECEPCION");
        operacion("C2", "1", "RECEPCION");
        operacion("C2", "1", "ENTREGA");
        MainTranspasos actividad = Robolectric.buildActivity(MainTranspasos.class).setup().get();
        View enviar = actividad.findViewById(R.id.btn_Transoaso);
        // The send button appears only after the screen has loaded the receiver, beto, in the
        // background.
        esperar(() -> enviar.getVisibility() == View.VISIBLE);
        assertEquals("ENVIAR TRASPASO A:", texto(actividad, R.id.TextoEnviar));
        assertEquals("beto", texto(actividad, R.id.txt_conNombre));

        sinConexion();
        enviar.performClick();
        // The ping answers apart from the screen: until then the spinner shows and the button waits.
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.progressBarEspera).getVisibility());
        assertFalse(enviar.isEnabled());
        // Offline, nothing changes: all three rows stay at pendientes '0' and the only ENTREGA row
        // is still C2's.
        esperar(() -> mensaje().contains("SIN CONEXION"));
        assertEquals(3, filas("pendientes = '0'"));
        assertEquals(1, filas("id_Toperacion = 'ENTREGA'"));

        // This second attempt runs with target/ping-destino removed and the server stopped: C1
        // gets a delivery row named after beto, while the server's error comes back as a toast.
        new File("target/ping-destino").delete();
        servidor.detener();
        enviar.performClick();
        esperar(() -> filas("codigo = 'C1' AND id_Toperacion = 'ENTREGA' AND nombre = 'TRASPASO-beto'") == 1);
        // Two ENTREGA rows means C2's original plus C1's new one; all three rows, C2's included,
        // move to pendientes 'X'.
        assertEquals(2, filas("id_Toperacion = 'ENTREGA'"));
        assertEquals(3, filas("pendientes = 'X'"));
        // The server's error is shown, and the row is sent when it is bound again; bound once
        // more, it is not sent again, and no new queue is started.
        esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(" Error:"));
        servidor.iniciar();
        RecyclerView lista = actividad.findViewById(R.id.rvTraspaso);
        // Volley starts NetworkDispatcher threads for each RequestQueue it starts, so comparing
        // their count before and after the rebinds shows whether the adapter created another
        // queue.
        long colas = Thread.getAllStackTraces().keySet().stream().filter(hilo -> hilo instanceof NetworkDispatcher).count();
        lista.getAdapter().notifyDataSetChanged();
        esperar(() -> traspasos().equals(List.of("C1>beto:0")));
        lista.getAdapter().notifyDataSetChanged();
        shadowOf(getMainLooper()).idle();
        // Gives any duplicate request time to reach the server before the store is checked, since
        // idling the looper does not wait for Volley's threads.
        Thread.sleep(1000);
        assertEquals(List.of("C1>beto:0"), traspasos());
        assertEquals(colas, Thread.getAllStackTraces().keySet().stream().filter(hilo -> hilo instanceof NetworkDispatcher).count());

        // Beto, to whom ana sends, takes it with the container screen's receive button.
        sesion("beto", "2");
        // A new screen under beto's session; C1 reached the server's Traspaso table above, so
        // beto's receive button has it to take.
        MainTranspasos recibo = Robolectric.buildActivity(MainTranspasos.class).setup().get();
        View recibir = recibo.findViewById(R.id.btn_RecibirInfo);
        esperar(() -> recibir.getVisibility() == View.VISIBLE);
        recibir.performClick();
        esperar(() -> mensaje().contains("TRASPASO CONCLUIDO"));
        // Taken in by beto, C1 becomes a RECEPCION row under his user name.
        assertEquals(1, filas("codigo = 'C1' AND id_usuario = 'beto' AND id_Toperacion = 'RECEPCION'"));
    }

    @Test
    public void laRutaEnviaSoloLaRutaElegidaYDejaDeOfrecerla() throws Exception {
        sesion("ana", "1");
        operacion("C1", "1", "RECEPCION");
        // C3 lies on route 3, so the route spinner lists two routes, 1 and 3.
        operacion("C3", "3", "RECEPCION");
        MainTraspasoRuta actividad = Robolectric.buildActivity(MainTraspasoRuta.class).setup().get();
        esperar(() -> texto(actividad, R.id.txt_conNombrex).equals("beto"));
        Spinner rutas = actividad.findViewById(R.id.sp_Ruta);
        assertEquals(2, rutas.getCount());
        // Position 1 is route 3, since after the transfer the one route left is "1"; idling lets
        // the selection reach the screen before the button is pressed.
        rutas.setSelection(1);
        shadowOf(getMainLooper()).idle();

        pulsar(actividad, "GENERAR TRASPASO");
        // The progress bar shows at once, while the transfer runs in the background.
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.progressBarEsperax).getVisibility());
        esperar(() -> filas("codigo = 'C3' AND id_Toperacion = 'ENTREGA' AND nombre = 'TRASPASO-beto'") == 1);
        // Only route 3's row was handed over: C1 on route 1 is still pending, and route 3 no
        // longer appears in the spinner.
        assertEquals(1, filas("pendientes = '0'"));
        assertEquals(1, rutas.getCount());
        assertEquals("1", rutas.getItemAtPosition(0));
        esperar(() -> traspasos().equals(List.of("C3>beto:0")));

        // The send button hands over what remains, route 1's C1, and the server gets its row after
        // C3's.
        pulsar(actividad, "ENVIAR TRASPASO DE RUTA");
        esperar(() -> filas("codigo = 'C1' AND id_Toperacion = 'ENTREGA' AND nombre = 'TRASPASO-beto'") == 1);
        assertEquals(0, filas("pendientes = '0'"));
        esperar(() -> traspasos().equals(List.of("C3>beto:0", "C1>beto:0")));
    }

    @Test
    public void sinDestinoLaRutaNoSeEnvia() throws Exception {
        sesion("beto", "2");
        // Logged in as beto, whose screen names only ana, as the one who sends to him, sending
        // gives the toast asking for a receiver and leaves the row pending.
        operacion("C1", "2", "RECEPCION");
        MainTraspasoRuta actividad = Robolectric.buildActivity(MainTraspasoRuta.class).setup().get();
        esperar(() -> texto(actividad, R.id.TextoReceptorx).equals("ana"));
        pulsar(actividad, "ENVIAR TRASPASO DE RUTA");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("a quien se le realizara el traspaso"));
        assertEquals(1, filas("pendientes = '0'"));
    }

    @Test
    public void laRutaRecibeLoEnviadoComoPendiente() throws Exception {
        // Beto takes ana's C1 through the route screen this time.
        enviadoABeto();
        MainTraspasoRuta actividad = Robolectric.buildActivity(MainTraspasoRuta.class).setup().get();
        esperar(() -> texto(actividad, R.id.TextoReceptorx).equals("ana"));
        pulsar(actividad, "RECIBIR TRASPASO");
        esperar(() -> mensaje().contains("TRASPASO CONCLUIDO"));
        // On this screen too the received row is stored with pendientes '0'.
        assertEquals(1, filas("codigo = 'C1' AND id_usuario = 'beto' AND pendientes = '0'"));
    }

    @Test
    public void quienSeRecibeASiMismoConservaElIdYUnIdOcupadoNoConcluye() throws Exception {
        sesion("ana", "1");
        synchronized (servidor.datos()) {
            // put(0, ...) replaces the first ProcesoTraspaso entry so that ana both sends to and
            // receives from herself; the offered row carries Solo '7'.
            servidor.datos().getJSONArray("ProcesoTraspaso").put(0, new JSONObject("{id_Usuario:ana, Destino:ana}"));
            servidor.datos().getJSONArray("Traspaso").put(new JSONObject("{Destinatario:ana, id_ruta:1, id_sucursal:101,"
                    + " id_cliente:DEVLYN, codigo:C1, id_Toperacion:RECEPCION, nombre:N, ubicacion:U, fecha:F, Traspaso:'0', Solo:'7'}"));
        }
        // The same steps run on each of the three screens that show a RECIBIR TRASPASO button.
        for (Class<? extends Activity> pantalla : List.of(MainRecibirTraspaso.class, MainTranspasos.class, MainTraspasoRuta.class)) {
            operacion("C7", "1", "RECEPCION");
            // The table holds only this row here, since each pass ends by deleting all rows, so id
            // 7 is taken locally before the receive.
            base().execSQL("UPDATE Operacion SET id_oper = 7");
            Activity actividad = Robolectric.buildActivity(pantalla).setup().get();
            int receptor = pantalla == MainTraspasoRuta.class ? R.id.TextoReceptorx : R.id.TextoReceptor;
            esperar(() -> texto(actividad, receptor).equals("ana"));
            pulsar(actividad, "RECIBIR TRASPASO");
            // With id 7 already in use, the receive ends in the PROBLEMA dialog instead of storing
            // the row.
            esperar(() -> mensaje().contains("PROBLEMA"));

            base().execSQL("DELETE FROM Operacion");
            // reset clears the latest dialog so mensaje() cannot match the earlier message.
            ShadowDialog.reset();
            pulsar(actividad, "RECIBIR TRASPASO");
            esperar(() -> mensaje().contains("TRASPASO CONCLUIDO"));
            // With the table empty, the row is stored under id 7, and the screen's name labels the
            // assertion if it fails.
            assertEquals(pantalla.getSimpleName(), 1, filas("id_oper = 7 AND codigo = 'C1' AND id_usuario = 'ana'"));
            // The dialog's positive button is never pressed in this loop, so ana's server row is
            // expected to stay offered for the next screen.
            base().execSQL("DELETE FROM Operacion");
            ShadowDialog.reset();
        }
    }

    @Test
    public void recibirGuardaLoEnviadoUnaVezYUnErrorNoGuardaNada() throws Exception {
        enviadoABeto();
        MainRecibirTraspaso actividad = Robolectric.buildActivity(MainRecibirTraspaso.class).setup().get();
        View recibir = actividad.findViewById(R.id.btn_RecibirInfo);
        esperar(() -> recibir.getVisibility() == View.VISIBLE);
        assertEquals("RECIBIR TRASPASO DE:", texto(actividad, R.id.TextoDestino));
        assertEquals("ana", texto(actividad, R.id.TextoReceptor));

        // With the server stopped, receiving must fail without storing anything; the server is
        // started again before the next click.
        servidor.detener();
        recibir.performClick();
        esperar(() -> mensaje().contains("ERROR DE CONEXION"));
        assertEquals(0, filas("codigo = 'C1'"));
        servidor.iniciar();

        recibir.performClick();
        esperar(() -> mensaje().contains("TRASPASO CONCLUIDO"));
        assertEquals(1, filas("codigo = 'C1' AND id_usuario = 'beto' AND pendientes = '0'"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> traspasos().equals(List.of("C1>beto:1")));

        ShadowDialog.reset();
        // A third receive still reports success, but the local rows for C1 stay at one.
        recibir.performClick();
        esperar(() -> mensaje().contains("TRASPASO CONCLUIDO"));
        assertEquals(1, filas("codigo = 'C1'"));
    }
}
