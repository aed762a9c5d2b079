/*
 * The app's start here, in place of a device: starts the company server's stand-in (stubs/servidor)
 * and runs the launcher activity under Robolectric, its host. It prints the texts on the screen and
 * writes a picture of it to target/pantalla.png. Run it with the README's start command.
 */
package arranque;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.appescan.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import servidor.Servidor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {
    @Test
    public void iniciar() throws Exception {
        Servidor servidor = new Servidor(443);
        servidor.iniciar();
        try {
            MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(getMainLooper()).idle();
            View pantalla = actividad.getWindow().getDecorView();
            System.out.println("Pantalla de " + actividad.getClass().getSimpleName() + ":");
            imprimir(pantalla);
            Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
            pantalla.draw(new Canvas(imagen));
            File archivo = new File("target/pantalla.png");
            try (FileOutputStream salida = new FileOutputStream(archivo)) {
                imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
            }
            System.out.println("Imagen de la pantalla: " + archivo.getAbsolutePath());
        } finally {
            servidor.detener();
        }
    }

    private static void imprimir(View vista) {
        if (vista.getVisibility() != View.VISIBLE) return;
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            String mostrado = texto.getText().length() > 0 ? texto.getText().toString() : "[" + texto.getHint() + "]";
            if (!"[null]".equals(mostrado)) System.out.println("  " + mostrado);
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) imprimir(((ViewGroup) vista).getChildAt(i));
        }
    }
}
