/*
 * Login writes state in two places, the Temporal table and the preferenciasLogin key "usuario",
 * and both are set before MainInicio opens. The download button instead opens MainBajarInfo and
 * finishes this screen.
 */
package com.example.appescan;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher and login. A session saved in preferenciasLogin opens MainInicio at once; otherwise the
 * user and password are checked against the local Usuario table, filled by MainBajarInfo.
 */
public class MainActivity extends AppCompatActivity {

    EditText txtUsuario, txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtUsuario = findViewById(R.id.txt_Usuario);
        txtPassword = findViewById(R.id.txt_Password);

        // MainInicio's logout clears these preferences, which brings the form back.
        if (getSharedPreferences("preferenciasLogin", MODE_PRIVATE).contains("usuario")) {
            // Finishing here keeps the login form out of the back stack, so back from MainInicio
            // does not return to it.
            Intent intent = new Intent(getApplicationContext(), MainInicio.class);
            startActivity(intent);
            finish();
        }
    }

    public void Ingresar(View view) {
        String usuario = txtUsuario.getText().toString();
        String password = txtPassword.getText().toString();
        // The same name and version 4 are used wherever BaseDeDatos is opened in these screens.
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // User and password are bound as parameters, so quotes in either are matched literally. A
        // row matches only when both columns are equal.
        Cursor fila = Bases.rawQuery("select User, id_Usuario from Usuario where User = ? and Password = ?",
                new String[]{usuario, password});
        // The query above runs even for blank fields, but this check comes first, so blank input
        // always gets the prompt rather than the mismatch message.
        if (usuario.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Ingresa usuario y contraseña", Toast.LENGTH_SHORT).show();
        } else if (fila.moveToFirst()) {
            // Temporal holds the current user alone; every other screen reads it.
            Bases.execSQL("DELETE FROM Temporal");
            // Column 0 is User and column 1 is id_Usuario, following the select's order.
            Bases.execSQL("INSERT INTO Temporal (NombreUsu, id_usuario) VALUES (?,?)",
                    new Object[]{fila.getString(0), fila.getString(1)});
            // commit writes synchronously, so the key already exists when onCreate checks it on
            // the next launch.
            getSharedPreferences("preferenciasLogin", MODE_PRIVATE).edit().putString("usuario", fila.getString(0)).commit();
            Intent intent = new Intent(getApplicationContext(), MainInicio.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "Usuario o contraseña incorrectos", Toast.LENGTH_SHORT).show();
        }
    }

    public void BajarInfo(View view) {
        Intent intent = new Intent(getApplicationContext(), MainBajarInfo.class);
        startActivity(intent);
        finish();
    }
}
