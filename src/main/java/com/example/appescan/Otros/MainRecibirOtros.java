/*
 * Collects the operator, responsible person and client before a receiving scan. The operator name
 * is taken from the newest Temporal row. The client spinner is filled by joining CUsuario, Cliente
 * and Usuario on that name. The responsible-person field autocompletes from names that appear more
 * than once in OperacionC. BotonEscaner passes the three values as extras to MainEscaneoRecibir
 * and finishes.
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
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.appescan.BaseDeDatos;
import com.example.appescan.R;

import java.util.ArrayList;

public class MainRecibirOtros extends AppCompatActivity {



    TextView txtNombrotros;
    AutoCompleteTextView txEncargado;
    TextView txCliente;
    Spinner spCliente;
    ArrayList<String> Cliente;
    ArrayAdapter<String> adaptadorX;
    Button boton;
    String [] complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_recibir_otros);

        txtNombrotros = findViewById(R.id.txt_NombreUsuario3);
        txEncargado =  findViewById(R.id.txt_NombreRecibe3);
        txCliente = findViewById(R.id.Tx_NomCliente);
        spCliente = findViewById(R.id.SP_Cliente3);
       boton = findViewById(R.id.buttonCodigos);

        ArrayList<String> allNames = getAllNames();

        //autocomplete
        ArrayAdapter<String> adaAllNames = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,allNames);

        txEncargado.setAdapter(adaAllNames);

        //Spinner Cliente
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // On an empty Temporal table the operator field keeps its layout text, and the client
        // query then matches against that text.
        String q ="SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1";
        Cursor fila = Bases.rawQuery(q,null);
        if (fila.moveToFirst()){
            txtNombrotros.setText(fila.getString(0));
        }
        fila.close();
        Bases.close();
        // ConsultaCliente reads txtNombrotros, so it must run after the field is filled above. It
        // also reassigns the Cliente field before returning it.
        Cliente= ConsultaCliente();
        adaptadorX = new ArrayAdapter<>(this, R.layout.lv_consulta,Cliente);
        spCliente.setAdapter(adaptadorX);

        // A spinner selection copies the chosen client into txCliente, replacing the first-row
        // value preset by ConsultaCliente.
        SelectCliente();
    }

    //FUNCION PARA AUTOCOMPLETAR
    public ArrayList<String> getAllNames(){
        ArrayList<String> allNames = new ArrayList<>();
        // Only names used in more than one OperacionC row are suggested. A name stored twice is
        // offered; a name stored once is not.
        String nombresRepetidos = "SELECT nombre FROM OperacionC " +
                " GROUP BY nombre" +
                " HAVING COUNT(*)>1;";
        BaseDeDatos dbs1 = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases1 = dbs1.getWritableDatabase();

        Cursor cursor = Bases1.rawQuery(nombresRepetidos,null);
        // The count guard keeps the loop from reading an empty cursor.
        if ( cursor.getCount()>0 ){
            cursor.moveToFirst();
            while ( !cursor.isAfterLast() ){
                allNames.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        Bases1.close();
        return allNames;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainOtros.class);
        startActivity(intent);
        finish();
    }

    public void SelectCliente(){
        spCliente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                txCliente.setText("" + parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public ArrayList   ConsultaCliente(){

        Cliente  = new ArrayList<String>() ;

        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();

        // The operator name shown on screen is matched against Usuario.User, and each linked
        // client name becomes one spinner entry.
        String q = "select Cliente.Nombre from CUsuario, Cliente, Usuario where CUsuario.id_Usuario = Usuario.id_Usuario and CUsuario.id_Cliente= Cliente.id_cliente and Usuario.`User` = ?";

        Cursor registros = Bases.rawQuery(q, new String[]{txtNombrotros.getText().toString()});
        if (registros.moveToFirst()){
            // The first client is preset so txCliente has a value before any selection event. With
            // no matching rows, txCliente is left unchanged and the spinner is empty.
            txCliente.setText(registros.getString(0));

            do{
                Cliente.add(registros.getString(0));

            }while (registros.moveToNext());
        }
        registros.close();
        Bases.close();
        return Cliente;
    }


    public void BotonEscaner(View view) {


        // Only the responsible-person field is checked, so the client value can be empty when the
        // operator has no linked clients.
        if (txEncargado.getText().toString().isEmpty()){
            Toast.makeText(this, "Verifica que todos los datos sean correctos", Toast.LENGTH_SHORT).show();
        }
        else {
            // The button is disabled before starting the scan screen, so a second tap cannot
            // launch it twice before this activity finishes.
            boton.setEnabled(false);
            Intent Recibe = new Intent(getApplicationContext(), MainEscaneoRecibir.class);
            Recibe.putExtra("Operador", txtNombrotros.getText().toString());
            Recibe.putExtra("Encargado", txEncargado.getText().toString());
            Recibe.putExtra("Cliente", txCliente.getText().toString());
            startActivity(Recibe);
            finish();
        }
    }


}
