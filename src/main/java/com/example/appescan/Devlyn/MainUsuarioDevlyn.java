/*
 * Shows the user from the newest row of the Temporal table, that user's full name from Usuario,
 * and the names of the routes linked to that user through RUsuario. onCreate writes the user name
 * into a TextView first, and both later queries read it back from that TextView as their
 * parameter, so that read must come first. Pressing back opens MainDevlyn.
 */
package com.example.appescan.Devlyn;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.appescan.BaseDeDatos;
import com.example.appescan.R;

import java.util.ArrayList;

public class MainUsuarioDevlyn extends AppCompatActivity {
TextView nombreUsuario;
ListView Lista;
ArrayList<String> lista;
ArrayAdapter adaptador;
TextView nombreCompleto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_usuario_devlyn);
        nombreUsuario = findViewById(R.id.txt_Nombre);
        nombreCompleto = findViewById(R.id.Tx_NombreCompleto);
        Lista = findViewById(R.id.lv_ListaUsuario1);

        BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // ORDER BY id DESC LIMIT 1 picks the row with the highest id. If Temporal is empty, the
        // TextView keeps its current text and the later queries search with that text.
        Cursor fila2 = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1",null );
        if (fila2.moveToFirst()){
            nombreUsuario.setText(fila2.getString(0));}
        fila2.close();

        // The key is the displayed user name, not a stored value, so this must run after the
        // Temporal read above. If no user matches, nombreCompleto is left unchanged.
        Cursor Nombre =Bases.rawQuery("select Nombre from Usuario where User =?",new String[]{nombreUsuario.getText().toString()});
        if (Nombre.moveToFirst()){
            nombreCompleto.setText(Nombre.getString(0));}
        Nombre.close();
        Bases.close();

       // llenar_lv opens its own connection, because Bases was closed just above.
       lista = llenar_lv();
        adaptador = new ArrayAdapter(this,R.layout.lv_consulta,lista);
        Lista.setAdapter(adaptador);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Starts MainDevlyn as a new activity instead of relying on the back stack, and finish()
        // keeps this screen from staying behind it.
        Intent intent = new Intent(getApplicationContext(), MainDevlyn.class);
        startActivity(intent);
        finish();}

    /**
     * Returns an empty list when the user has no routes. Each joined row adds one name, so a route
     * linked to the user twice in RUsuario appears twice.
     */
    public ArrayList llenar_lv(){

        ArrayList<String> lista = new ArrayList<String>();
        BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();


          String q="select Ruta.NombreR from RUsuario, Ruta, Usuario where Ruta.id_Ruta= RUsuario.id_Ruta " +
                    "and Usuario.id_Usuario =RUsuario.id_Usuario and Usuario.`User` = ?";
            Cursor registros = Bases.rawQuery(q, new String[]{nombreUsuario.getText().toString()});
            if (registros.moveToFirst()) {
                do {
                    lista.add(registros.getString(0));
                } while (registros.moveToNext());
            }
            registros.close();
            Bases.close();


        return lista;
    }
}
