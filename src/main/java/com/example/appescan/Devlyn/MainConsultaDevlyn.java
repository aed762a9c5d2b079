/*
 * Shows the most recent user name from the Temporal table, and a list of the Operacion rows whose
 * pendientes column is '0'. onCreate reads the name first, then calls llenar_lv to build the row
 * strings and binds them to the ListView through an ArrayAdapter with the lv_consulta row layout.
 * Pressing back opens MainDevlyn and finishes this screen.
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

public class MainConsultaDevlyn extends AppCompatActivity {

    TextView nombreUsuario;
    ArrayList<String> lista;
    ListView Lista;
    TextView x;
    ArrayAdapter adaptador;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_consulta_devlyn);
        nombreUsuario = findViewById(R.id.txt_NombreU);
        Lista = findViewById(R.id.lv_ListaCodigos);

        //------------------RECUPERAR NOMBRE DE USUARIO ------------------------------------------------
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases =dbs.getWritableDatabase();
        // ORDER BY id DESC LIMIT 1 returns only the row with the highest id; if Temporal is empty,
        // the name view keeps its layout text.
        Cursor fila2 = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1", null);
        if(fila2.moveToFirst()){
            nombreUsuario.setText(fila2.getString(0));
        }
        //-----------LISTVIEW ----------------------
        lista= llenar_lv();
        adaptador=new ArrayAdapter(this, R.layout.lv_consulta, lista);
        Lista.setAdapter(adaptador);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainDevlyn.class);
        startActivity(intent);
        finish();
    }
    /**
     * Walks the cursor from the first row to the last, adding one string per row; when no row
     * matches, it returns a single placeholder entry instead of an empty list.
     */
    public ArrayList llenar_lv() {
        ArrayList<String> lista = new ArrayList<>();
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases=dbs.getWritableDatabase();


        // SQLite date() keeps only the date part of fecha, so a codigo of ABC becomes "ABC ...  "
        // followed by that date; pendientes is compared as the text '0'.
        String q="SELECT codigo || ' ...  ' || date(fecha) FROM Operacion where pendientes = '0'";
        Cursor registros = Bases.rawQuery(q,null);
        if (registros.moveToFirst())
        {
            do
            {
                lista.add(registros.getString(0));
            } while (registros.moveToNext());
        }
        else{
            lista.add(".......... SIN PENDIENTES ...........");
        }
        return lista;
    }
}
