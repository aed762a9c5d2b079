/*
 * Shows the current operator's name and the list of codes still pending delivery. onCreate reads
 * the newest Temporal row to get the name. llenar_lv then reads every OperacionC code whose
 * seccion is '0', and the list is bound through an ArrayAdapter that uses the lv_consulta row
 * layout. Each query opens and closes its own database handle.
 */
package com.example.appescan.Otros;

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

public class MainConsultaOtros extends AppCompatActivity {

    TextView nombreUsuario5;
    ListView Lista5;
    ArrayList<String> lista5;
    ArrayAdapter adaptador5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_consulta_otros);
        nombreUsuario5 =findViewById(R.id.txt_NombreU5);
        Lista5 =findViewById(R.id.lv_ListaCodigos5);
        BaseDeDatos dbs = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        //Creamos la operación de escritura
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // ORDER BY id DESC LIMIT 1 picks the most recently stored user. If Temporal is empty, the
        // label keeps its layout text.
        Cursor fila = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1", null);
        if (fila.moveToFirst()){
            //Recuperamos la información de la base de datos y la mostramos
            nombreUsuario5.setText(fila.getString(0));
        }
        fila.close();
        Bases.close();
        lista5 = llenar_lv();
        adaptador5 = new ArrayAdapter(this, R.layout.lv_consulta, lista5);
        Lista5.setAdapter(adaptador5);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always starts MainOtros as a new screen and closes this one, instead of relying on
        // the back stack.
        Intent intent = new Intent(getApplicationContext(), MainOtros.class);
        startActivity(intent);
        finish();
    }
    //Ec para obtener los datos de la base de datos local
    public ArrayList llenar_lv(){
        ArrayList<String> lista = new ArrayList<>();
        BaseDeDatos dbs = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        //Creamos la operación de escritura
        SQLiteDatabase Bases = dbs.getWritableDatabase();

        // Rows keep seccion '0' until MainEntregasScan matches their code and sets seccion to 'X',
        // so this lists codes received but not yet delivered.
        String q = "Select codigo from OperacionC where seccion = '0'";
        Cursor registros = Bases.rawQuery(q, null);
        if (registros.moveToFirst()) {
            do{
                lista.add(registros.getString(0));
            }while (registros.moveToNext());
        }else{
            // With no matching rows, one placeholder line is returned, so the list has size one
            // and the screen never shows empty.
            lista.add(".......   SIN PENDIENTES   .......    ");
        }
        registros.close();
        Bases.close();
        return lista;
    }
}
