/*
 * Drives the sync flow under Robolectric against the local database and the server object that
 * Entorno provides. filasPendientes puts one unsent row in each of four tables. sincronizar
 * follows the started intents from a screen through MainSincronizar's button to MainPausaSincro,
 * and termino reports when that pause screen has started MainSincronizar again. pendientes reads
 * the four unsent counts, so each test can compare them before and after a sync. The intents must
 * be taken in order: sincronizar consumes each one it reads, while termino only peeks.
 */
package com.example.appescan.Pausas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.appescan.Devlyn.MainDevlyn;
import com.example.appescan.Devlyn.MainSincronizar;
import com.example.appescan.Entorno;
import com.example.appescan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SincronizarTest extends Entorno {

    /**
     * SQLite's || joins the four counts into one string, so one unsent row per table reads "1111"
     * and none reads "0000"; the comparisons here assume every count stays below 10.
     */
    private static final String PENDIENTES = "SELECT (SELECT count(*) FROM Operacion WHERE sincronizar = '0')"
            + " || (SELECT count(*) FROM Guias WHERE status = '0') || (SELECT count(*) FROM v_sucursal WHERE sincronizar = '0')"
            + " || (SELECT count(*) FROM Asistencia WHERE sincronizar = '0')";

    private static String pendientes() {
        Cursor c = base().rawQuery(PENDIENTES, null);
        // A SELECT of scalar subqueries with no FROM yields exactly one row, so the result of
        // moveToFirst is not checked.
        c.moveToFirst();
        return c.getString(0);
    }

    /** ana (id 1) with one row to send in each table, as the scanning, guide, visit and attendance screens save them. */
    private static void filasPendientes() {
        sesion("ana", "1");
        // Each insert sets sincronizar or status to '0', the value PENDIENTES counts, so
        // afterwards pendientes() returns "1111"; Operacion's id 7, code C-77 and date are read
        // back from the server in the first test.
        base().execSQL("INSERT INTO Operacion(id_oper, id_usuario, id_ruta, id_sucursal, id_cliente, codigo, id_Toperacion, nombre, ubicacion, fecha, sincronizar, pendientes)"
                + " VALUES (7,'1','1','101','DEVLYN','C-77','RECEPCION','JUAN','19.4,-99.1','2026-12-18 10:00:00','0','0')");
        base().execSQL("INSERT INTO Guias(usuario, fecha, codigoGuia, tipoStatus, ubicacionEntrega, ubicacion, procedencia, descripcion, status)"
                + " VALUES ('ana','2026-12-18 10:05:00','G-9','ENTREGADA','ALMACEN','19.4,-99.1','NORTE','CAJA AZUL','0')");
        base().execSQL("INSERT INTO v_sucursal(ruta, suc, tipo, fecha, idUser, ubicacion, aclaracion, sincronizar)"
                + " VALUES ('NORTE','N01','VISITA','2026-12-18 10:10:00','1','19.4,-99.1','SIN NOVEDAD','0')");
        base().execSQL("INSERT INTO Asistencia(fecha, ubicacion, id_usuario, ruta, rutaAsignada, ECO, Odometro, sincronizar)"
                + " VALUES ('2026-12-18 08:00:00','19.4,-99.1','1','NORTE','NORTE','ECO-5','1200','0')");
    }

    /** From the menu's SINCRONIZAR through MainSincronizar's button to the started MainPausaSincro. */
    private static MainPausaSincro sincronizar(Activity menu) {
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after it.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainSincronizar.class.getName(), intent.getComponent().getClassName());
        // Built from the received intent, so the screen starts with the intent the caller sent.
        MainSincronizar pantalla = Robolectric.buildActivity(MainSincronizar.class, intent).setup().get();
        pantalla.findViewById(R.id.btn_Sincronizar).performClick();
        intent = shadowOf(pantalla).getNextStartedActivity();
        return Robolectric.buildActivity(MainPausaSincro.class, intent).setup().get();
    }

    private static boolean termino(Activity pausa) {
        // peek leaves the intent queued, so it can be polled repeatedly inside esperar and
        // sincronizar can still read it afterwards to go on from the pause screen.
        Intent siguiente = shadowOf(pausa).peekNextStartedActivity();
        return siguiente != null && siguiente.getComponent().getClassName().equals(MainSincronizar.class.getName());
    }

    @Test
    public void laSincronizacionEnviaLasFilasPendientesYLasMuestraDelServidor() throws Exception {
        filasPendientes();
        MainDevlyn menu = Robolectric.buildActivity(MainDevlyn.class).setup().get();
        ViewGroup botones = (ViewGroup) menu.findViewById(R.id.btnDocumentoRespaldo).getParent();
        // Every sibling of btnDocumentoRespaldo is cast to TextView, so the menu's button row must
        // hold only TextView subclasses such as Button; the loop clicks whichever one reads
        // SINCRONIZAR.
        for (int i = 0; i < botones.getChildCount(); i++) {
            if (((TextView) botones.getChildAt(i)).getText().toString().equals("SINCRONIZAR")) {
                botones.getChildAt(i).performClick();
            }
        }
        MainPausaSincro pausa = sincronizar(menu);
        // Checked right after setup: the local list holds one entry although four rows are
        // pending.
        assertEquals(1, ((RecyclerView) pausa.findViewById(R.id.rvLocal)).getAdapter().getItemCount());
        // Both conditions are needed: the screen having returned, and all four counts back to
        // zero, which shows each table's row was marked as sent.
        esperar(() -> termino(pausa) && pendientes().equals("0000"));
        assertEquals("SINCRONIZACION FINALIZADA", ShadowToast.getTextOfLatestToast());

        // A second sync has nothing pending: it posts empty lists and shows the server's rows for ana.
        MainPausaSincro otra = sincronizar(pausa);
        // Exactly one row per list shows that the first sync's rows were stored once each and are
        // returned for ana.
        esperar(() -> otra.listaServidor.size() == 1 && otra.listaServidorG.size() == 1
                && otra.listaServidorVisitas.size() == 1 && otra.listaServidorAsistencia.size() == 1);
        assertEquals("7 C-77 RECEPCION 2026-12-18 10:00:00", otra.listaServidor.get(0).getId_oper() + " "
                + otra.listaServidor.get(0).getCodigo() + " " + otra.listaServidor.get(0).getId_Toperacion() + " " + otra.listaServidor.get(0).getFecha());
        assertEquals("ana G-9 CAJA AZUL NORTE", otra.listaServidorG.get(0).getUsuario() + " " + otra.listaServidorG.get(0).getCodigoGuia()
                + " " + otra.listaServidorG.get(0).getDescripcion() + " " + otra.listaServidorG.get(0).getProcedencia());
        assertEquals("N01 1 SIN NOVEDAD", otra.listaServidorVisitas.get(0).getSuc() + " " + otra.listaServidorVisitas.get(0).getIdUser()
                + " " + otra.listaServidorVisitas.get(0).getAclaracion());
        assertEquals("1 ECO-5 1200", otra.listaServidorAsistencia.get(0).getIdusurario() + " " + otra.listaServidorAsistencia.get(0).getECO()
                + " " + otra.listaServidorAsistencia.get(0).getOdometro());
        esperar(() -> termino(otra));
        // Two syncs still leave one Operacion row in the server's store.
        assertEquals(1, servidor.datos().getJSONArray("Operacion").length());
        assertEquals("0000", pendientes());
    }

    @Test
    public void sinServidorLasFilasQuedanPendientes() throws Exception {
        filasPendientes();
        // Stopping the server before MainSincronizar is built makes the sync's requests fail.
        servidor.detener();
        // Built without an intent, unlike the first test, which enters from the menu.
        MainSincronizar pantalla = Robolectric.buildActivity(MainSincronizar.class).setup().get();
        pantalla.findViewById(R.id.btn_Sincronizar).performClick();
        MainPausaSincro pausa = Robolectric.buildActivity(MainPausaSincro.class, shadowOf(pantalla).getNextStartedActivity()).setup().get();
        esperar(() -> termino(pausa));
        // Failed requests must leave every row marked unsent: "1111" is the value filasPendientes
        // produced.
        assertEquals("1111", pendientes());
    }
}
