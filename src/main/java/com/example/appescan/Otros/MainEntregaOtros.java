/*
 * Collects the delivery details before scanning: operator, receiver and client. onCreate loads the
 * receiver suggestions, then the latest operator name from Temporal, and only after that the
 * client list, because ConsultaCliente filters by the operator name already placed in
 * txtNombrotros. The spinner selection is copied into txCliente. BotonEscaner2 passes the three
 * values as extras to MainEntregasScan, which reads them under the same keys.
 */
package com.example.appescan.Otros;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.appescan.BaseDeDatos;
import com.example.appescan.R;

import java.util.ArrayList;

public class MainEntregaOtros extends AppCompatActivity {
    TextView txtNombrotros, txCliente;
    AutoCompleteTextView txEncargado;
    String[]complete;
    Spinner spCliente;
    ArrayList<String>Cliente;
    ArrayAdapter<String> adaptadorX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_entrega_otros);
        txtNombrotros = findViewById(R.id.txt_NombreOperadorOtros4);
        txEncargado = findViewById(R.id.txt_NombreRecibeOtros4);
        txCliente =findViewById(R.id.Tx_seleccion4);
        spCliente =findViewById(R.id.SPClientes4);
        // Suggestions for the receiver field. The autocomplete does not restrict what may be
        // typed.
        ArrayList<String> allNames=getAllNames();
        ArrayAdapter<String> adaAllNames = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, allNames);
        txEncargado.setAdapter(adaAllNames);
        BaseDeDatos dbs = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        //Creamos la operación de escritura
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        Cursor fila = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1", null);
        if (fila.moveToFirst()) {
            //Recuperamos la información de la base de datos
            txtNombrotros.setText(fila.getString(0));
        }
        fila.close();
        Bases.close();
        //Llenado de lista desplegable.
        Cliente=ConsultaCliente();
        adaptadorX = new ArrayAdapter(this, R.layout.lv_consulta, Cliente);
        spCliente.setAdapter(adaptadorX);
        SelectCliente();
    }
    //DEC autocomlpete texto (Auto completado)
    public ArrayList<String> getAllNames() {
        ArrayList<String> allNames = new ArrayList<String>();
        // Only names found in more than one OperacionC row are offered, each once because of GROUP
        // BY. A name stored in a single row (COUNT 1) is not suggested.
        String nombresRepetidos = "SELECT nombre FROM OperacionC  GROUP BY nombre  HAVING COUNT(*)>1;";
        BaseDeDatos dbs1 = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
        //Creamos la operación de escritura
        SQLiteDatabase Bases1 = dbs1.getWritableDatabase();

        Cursor cursor = Bases1.rawQuery(nombresRepetidos, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                allNames.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        Bases1.close();
        return allNames;
    }

    public void SelectCliente (){
        spCliente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Writes the chosen client into txCliente, replacing the default set by
                // ConsultaCliente. Position i indexes the Cliente list.
                txCliente.setText(""+parent.getItemAtPosition(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainOtros.class);
        startActivity(intent);
        finish();
    }
    /**
     * Finds the clients linked to the operator: CUsuario joins Usuario on id_Usuario and Cliente
     * on id_cliente, and Usuario.User must equal the displayed operator name. It also replaces the
     * Cliente field with the new list.
     */
    public ArrayList ConsultaCliente(){
        Cliente = new ArrayList<>();
        BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
        //Creamos la operación de escritura
        SQLiteDatabase Bases = dbs.getWritableDatabase();

        String q = "select Cliente.Nombre from CUsuario, Cliente, Usuario where CUsuario.id_Usuario = Usuario.id_Usuario and CUsuario.id_Cliente= Cliente.id_cliente and Usuario.`User` = ?";
        Cursor registros = Bases.rawQuery(q, new String[]{txtNombrotros.getText().toString()});
        if(registros.moveToFirst()){
            // The first client becomes the default before any spinner selection. With no rows,
            // txCliente keeps its earlier text and the spinner is empty.
            txCliente.setText(registros.getString(0));
            do{
                Cliente.add(registros.getString(0));
            }while (registros.moveToNext());
        }
        registros.close();
        Bases.close();
        return Cliente;
    }
    //paso de datos a segunda actividad
    public void BotonEscaner2(View view) {
        // Only the receiver is checked. Operator and client pass on as whatever text their labels
        // hold, even if empty.
        if(txEncargado.getText().toString().isEmpty()){
            Toast.makeText(this, "Verifica que todos los datos sean correctos", Toast.LENGTH_SHORT).show();
        }else{
            Intent Recibe = new Intent(getApplicationContext(), MainEntregasScan.class);
            Recibe.putExtra("Operador", txtNombrotros.getText().toString());
            Recibe.putExtra("Encargado", txEncargado.getText().toString());
            Recibe.putExtra("Cliente",txCliente.getText().toString());
            startActivity(Recibe);
            // finish removes this screen, so back from the scanner does not return here.
            finish();
        }
    }
}
