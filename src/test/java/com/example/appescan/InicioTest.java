/*
 * Exercises the home screen, its logout menu item and the catalog download screen, against the
 * server that Entorno starts for each test. Tests seed a session with sesion, build the activity,
 * and check the started intents, the dialogs and the table counts. The download tests also control
 * the server thread, either holding the lock on its data to delay answers or stopping it. They
 * then run the main looper through esperar until Volley's answers have been handled.
 */
package com.example.appescan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.appescan.Devlyn.MainAsistencia;
import com.example.appescan.Devlyn.MainDevlyn;
import com.example.appescan.Otros.MainOtros;
import com.example.appescan.Pausas.MainPausa;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home screen (MainInicio), logout and the catalog download (MainBajarInfo). */
@RunWith(RobolectricTestRunner.class)
public class InicioTest extends Entorno {

    /**
     * Returns the controller before create(), so a test can inspect the screen between create and
     * resume.
     */
    private static ActivityController<MainInicio> inicio() {
        return Robolectric.buildActivity(MainInicio.class);
    }

    /**
     * Counts every row of the named table; the name is pasted into the SQL as it is.
     */
    private static int filas(String tabla) {
        return base().rawQuery("SELECT * FROM " + tabla, null).getCount();
    }

    @Test
    public void elInicioMuestraMapaAvanceIdAsistenciaYSusBotones() throws Exception {
        sesion("ana", "1");
        // A visit stamped now on N01 counts as today's progress for NORTE, which has two branches
        // in Sucursales.
        String ahora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        base().execSQL("INSERT INTO Sucursales (id_Sucursal, id_Ruta, suc, ruta) VALUES (101,1,'N01','NORTE'), (102,1,'N02','NORTE')");
        base().execSQL("INSERT INTO v_sucursal (ruta, suc, fecha, idUser) VALUES ('NORTE','N01',?,1)", new Object[]{ahora});
        ActivityController<MainInicio> controlador = inicio().create();
        MainInicio actividad = controlador.get();
        ImageView mapa = actividad.findViewById(R.id.iv_Imagen);
        // Right after create the ImageView holds a 64 px bundled image; after resume Picasso must
        // replace it with the 48 px map, which only lands while esperar runs the looper.
        assertEquals(64, ((BitmapDrawable) mapa.getDrawable()).getBitmap().getHeight()); // oficial
        controlador.start().resume().visible();
        esperar(() -> ((BitmapDrawable) mapa.getDrawable()).getBitmap().getHeight() == 48); // mapa.png
        ListView lista = actividad.findViewById(R.id.lv_Progreso);
        assertEquals(1, lista.getAdapter().getCount());
        // One line per route: NORTE with 1 of its 2 branches visited.
        assertEquals("NORTE AVANCE  1  DE  2", lista.getAdapter().getItem(0));
        assertEquals("1", ((TextView) actividad.findViewById(R.id.txtId)).getText().toString());
        // Sin asistencia hoy: el aviso, y su confirmación abre MainAsistencia.
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
        // The dialog's button id comes from the SweetAlert library's own R class.
        aviso.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(MainAsistencia.class.getName(), siguiente(actividad));
        pulsar(actividad, "OPERACIONES");
        assertEquals(MainDevlyn.class.getName(), siguiente(actividad));
        actividad.findViewById(R.id.btn_Otross).performClick();
        assertEquals(MainOtros.class.getName(), siguiente(actividad));
        actividad.findViewById(R.id.btnDocumento).performClick();
        assertEquals(MainBajarInfo.class.getName(), siguiente(actividad));
        // Atrás pregunta antes de salir, y la pantalla sigue abierta.
        MainInicio otra = inicio().setup().get();
        otra.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        otra.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TextView pregunta = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("¿ DESEAS SALIR DE LA APP ?", pregunta.getText().toString());
        // The question is only shown, so the screen must not finish before it is answered.
        assertFalse(otra.isFinishing());
    }

    /**
     * Only id_bton '3' shows btn_Otross. The values '2' and '' and having no row at all each hide
     * it; P_bton is emptied before each case, so at most one row exists.
     */
    @Test
    public void otrosSeMuestraSoloConIdBton3() {
        sesion("ana", "1");
        base().execSQL("INSERT INTO P_bton (id_bton, usuario) VALUES ('3', 'ana')");
        assertEquals(View.VISIBLE, inicio().setup().get().findViewById(R.id.btn_Otross).getVisibility());
        for (String idBton : new String[]{"2", "", null}) {
            base().execSQL("DELETE FROM P_bton");
            if (idBton != null) base().execSQL("INSERT INTO P_bton (id_bton, usuario) VALUES (?, 'ana')", new Object[]{idBton});
            assertEquals(View.GONE, inicio().setup().get().findViewById(R.id.btn_Otross).getVisibility());
        }
    }

    /**
     * Logout must empty the login preferences and start MainActivity, and the form opened by that
     * exact intent must start nothing and stay open. In LoginTest, a launch with a stored session
     * moves straight on to the home screen instead.
     */
    @Test
    public void cerrarSesionVuelveAlFormulario() {
        sesion("ana", "1");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preferenciasLogin", Context.MODE_PRIVATE).edit().putString("usuario", "ana").commit();
        MainInicio actividad = inicio().setup().get();
        Toolbar barra = actividad.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        // Runs posted work so the toolbar's menu has been filled in before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("CERRAR SESION", barra.getMenu().findItem(R.id.Itm_CerrarSesion).getTitle().toString());
        barra.getMenu().performIdentifierAction(R.id.Itm_CerrarSesion, 0);
        assertTrue(app.getSharedPreferences("preferenciasLogin", Context.MODE_PRIVATE).getAll().isEmpty());
        Intent login = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        MainActivity formulario = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        assertNull(shadowOf(formulario).getNextStartedActivity());
        assertFalse(formulario.isFinishing());
    }

    /**
     * Reaches MainBajarInfo through MainDevlyn's DESCARGAR button so it gets the intent that menu
     * sends. The 'viejo' user and client are added after setup, leaving 2 Usuario rows and 1
     * Cliente row that the download must replace.
     */
    private static MainBajarInfo descargar() {
        sesion("ana", "1");
        base().execSQL("INSERT INTO P_bton (id_bton, usuario) VALUES ('3', 'ana')");
        MainDevlyn devlyn = Robolectric.buildActivity(MainDevlyn.class).setup().get();
        pulsar(devlyn, "DESCARGAR");
        Intent bajar = shadowOf(devlyn).getNextStartedActivity();
        MainBajarInfo actividad = Robolectric.buildActivity(MainBajarInfo.class, bajar).setup().get();
        base().execSQL("INSERT INTO Usuario (id_Usuario, User) VALUES (9, 'viejo')");
        base().execSQL("INSERT INTO Cliente (id_cliente, Nombre) VALUES (9, 'VIEJO')");
        pulsar(actividad, "DESCARGAR");
        return actividad;
    }

    /**
     * While the test holds the lock on the server's data, running the looper must not bring up a
     * success dialog.
     */
    @Test
    public void descargarReemplazaLosCatalogosYRegresaPorLaPausa() throws Exception {
        MainBajarInfo actividad = descargar();
        synchronized (servidor.datos()) {
            // The server holds its answers: the ping's answer alone shows no success yet.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(1000);
            shadowOf(getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());
        }
        // Each catalog table must hold the server's rows, and 'viejo' must be gone, so the
        // download replaces the tables instead of adding to them.
        esperar(() -> filas("Usuario") == 3 && filas("Sucursales") == 6 && filas("Ruta") == 3 && filas("RUsuario") == 4
                && filas("P_bton") == 2 && filas("CUsuario") == 3 && filas("Cliente") == 2);
        assertFalse(base().rawQuery("SELECT * FROM Usuario WHERE User = 'viejo'", null).moveToFirst());
        TextView mensaje = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(mensaje.getText().toString().contains("SINCRONIZACION EXITOSA"));
        pulsar(actividad, "REGRESAR");
        Intent pausa = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MainPausa.class.getName(), pausa.getComponent().getClassName());
        MainPausa espera = Robolectric.buildActivity(MainPausa.class, pausa).setup().get();
        // The pause screen finishes on its own and must start MainActivity.
        esperar(espera::isFinishing);
        assertEquals(MainActivity.class.getName(), siguiente(espera));
        // Back on a fresh download screen must also go through MainPausa.
        MainBajarInfo otra = Robolectric.buildActivity(MainBajarInfo.class).setup().get();
        otra.onBackPressed();
        assertEquals(MainPausa.class.getName(), siguiente(otra));
    }

    /**
     * With the server stopped, exactly one dialog must be shown, with ERROR DE CONEXION, and
     * Usuario must keep its 2 rows (ana and viejo).
     */
    @Test
    public void conElServidorDetenidoLaDescargaAvisaElErrorYNoElExito() throws Exception {
        servidor.detener();
        descargar();
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        TextView mensaje = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(mensaje.getText().toString().contains("ERROR DE CONEXION"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(2, filas("Usuario"));
    }

    /**
     * A failing ping must show SIN CONEXION and leave Usuario, Cliente and P_bton with the counts
     * that descargar set up.
     */
    @Test
    public void sinPingMuestraSinConexionYNoCambiaNada() throws Exception {
        sinConexion();
        MainBajarInfo actividad = descargar();
        // The posted check starts the ping apart: the spinner stays, and no answer shows yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        // After 250 ms the spinner is still showing and there is no dialog, so the ping result
        // arrives only through esperar.
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.progressBar2).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        TextView mensaje = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(mensaje.getText().toString().contains("SIN CONEXION"));
        assertEquals(2, filas("Usuario"));
        assertEquals(1, filas("Cliente"));
        assertEquals(1, filas("P_bton"));
    }
}
