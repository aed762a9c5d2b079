package com.example.appescan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import servidor.Servidor;

/**
 * What the tests share: the company server's stand-in on port 443, started afresh for each test
 * (so no test sees another's rows), the ping stand-in's setting, Picasso's provider (the manifest's,
 * which Robolectric does not create), the local database and a wait on the main looper for
 * Volley's and Picasso's answers.
 */
public abstract class Entorno {
    protected Servidor servidor;

    @Before
    public void iniciarServidor() throws Exception {
        new File("target/ping-destino").delete();
        servidor = new Servidor(443);
        servidor.iniciar();
        // Robolectric quits a test's background loopers, the Picasso singleton's among them: each
        // test gets a new one.
        java.lang.reflect.Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.example.appescan.com.squareup.picasso");
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    /** The ping stand-in then fails, as a device without a connection does. */
    protected static void sinConexion() throws Exception {
        Files.write(new File("target/ping-destino").toPath(), "255.255.255.255\n".getBytes());
    }

    protected static SQLiteDatabase base() {
        return new BaseDeDatos(RuntimeEnvironment.getApplication(), "BaseDeDatosLocal", null, 4).getWritableDatabase();
    }

    /** A user in Usuario, logged in through Temporal as MainActivity leaves it. */
    protected static void sesion(String user, String id) {
        SQLiteDatabase db = base();
        db.execSQL("INSERT INTO Usuario (id_Usuario, Nombre, User, Password) VALUES (?,?,?,?)",
                new Object[]{id, user.toUpperCase(), user, user + "1"});
        db.execSQL("INSERT INTO Temporal (NombreUsu, id_usuario) VALUES (?,?)", new Object[]{user, id});
    }

    /** A live location fix (19.5,-99.25), as the device's GPS gives it. */
    protected static void ubicar() {
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(19.5);
        fijo.setLongitude(-99.25);
        fijo.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fijo);
        shadowOf(getMainLooper()).idle();
    }

    /** The class name of the screen that the activity started last, or null. */
    protected static String siguiente(Activity actividad) {
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The screen that a pause screen opens after its delay. */
    protected static String trasLaPausa(Class<? extends Activity> pausa) {
        Activity actividad = Robolectric.buildActivity(pausa).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return siguiente(actividad);
    }

    protected static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /** Clicks the first clickable view that shows the text. */
    protected static void pulsar(Activity actividad, String texto) {
        ArrayList<View> vistas = new ArrayList<>();
        actividad.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
        vistas.removeIf(vista -> !vista.isClickable());
        vistas.get(0).performClick();
    }

    /** Runs the main looper, its clock included, until the condition holds (15 s at the most). */
    protected static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long fin = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < fin) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("no llegó a tiempo", condicion.getAsBoolean());
    }
}
