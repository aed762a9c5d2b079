/*
 * Checks the login form: a user and password matching Usuario must start MainInicio, finish the
 * form and write the session to Temporal. A wrong password or an empty field must leave the form
 * open, show a toast and write no session. sesion stores each password as the user name plus "1",
 * which is why "ana1" is the right pair.
 */
package com.example.appescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.example.appescan.Devlyn.MainEscaneoGuias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Entorno {

    /**
     * Builds a fresh form, fills both fields and clicks enter; the form is returned so the caller
     * can check what it started.
     */
    private MainActivity ingresar(String user, String password) {
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) actividad.findViewById(R.id.txt_Usuario)).setText(user);
        ((EditText) actividad.findViewById(R.id.txt_Password)).setText(password);
        actividad.findViewById(R.id.btn_Ingresar).performClick();
        return actividad;
    }

    @Test
    public void unParCorrectoAbreElInicioYGuardaLaSesion() {
        sesion("beto", "2");
        sesion("ana", "1");
        // Removes ana's session row so the login itself must write it; beto's row stays, yet the
        // first Temporal row read afterwards must be ana's.
        base().execSQL("DELETE FROM Temporal WHERE id_usuario = '1'");
        MainActivity actividad = ingresar("ana", "ana1");
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MainInicio.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(actividad.isFinishing());
        Cursor temporal = base().rawQuery("SELECT NombreUsu, id_usuario FROM Temporal", null);
        assertTrue(temporal.moveToFirst());
        assertEquals("ana", temporal.getString(0));
        assertEquals("1", temporal.getString(1));
        // The guide screen must show the user name taken from the session the login saved.
        assertEquals("ana", texto(Robolectric.buildActivity(MainEscaneoGuias.class).setup().get(), R.id.txt_Usuario1));
        // Con la sesión guardada, el lanzador abre el inicio de inmediato.
        MainActivity otra = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainInicio.class.getName(), shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unaContrasenaErroneaOUnCampoVacioSeQuedanEnElFormulario() {
        sesion("ana", "1");
        base().execSQL("DELETE FROM Temporal");
        // Checks a wrong password, an empty password and an empty user in turn; the toast is reset
        // each time so an earlier one cannot satisfy the check.
        for (String[] par : new String[][]{{"ana", "otra"}, {"ana", ""}, {"", "ana1"}}) {
            ShadowToast.reset();
            MainActivity actividad = ingresar(par[0], par[1]);
            assertNull(shadowOf(actividad).getNextStartedActivity());
            assertFalse(actividad.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast() != null);
        }
        assertFalse(base().rawQuery("SELECT * FROM Temporal", null).moveToFirst());
    }
}
