/*
 * Lets the user pick a route, a branch and a recipient name before scanning, then stores those
 * choices as the single row of OperacionMT and opens MainEscaneo. The user name comes from the
 * newest Temporal row, routes are looked up for that user, and branches for the route shown in
 * txruta. ConsultaRuta must run before ConsultaSucursal because it puts the first route into
 * txruta. Selecting another route reloads the branch list through the listener set in espera.
 */
package com.example.appescan.Devlyn;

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

public class MainRecibir  extends AppCompatActivity {
    Spinner spRutas, spSucuarsal;
    TextView txruta, txnombre, txsucursal, ubicacion1,Alt3;
    AutoCompleteTextView txnombreRecibe;

    ArrayList<String> Ruta, Sucursal;
    ArrayAdapter<String> adaptador;
    ArrayAdapter<String> adaptador1;
    String [] complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_recibir);
        spRutas = findViewById(R.id.sp_Ruta);
        spSucuarsal = findViewById(R.id.sp_Sucursal);
        txnombre = findViewById(R.id.txt_NombreUsuario);
        txruta = findViewById(R.id.txtRuta);
        txsucursal = findViewById(R.id.txtSucursal);
        ubicacion1 = findViewById(R.id.Ubicacion1);
        txnombreRecibe = findViewById(R.id.txt_NombreRecibe);
        Alt3=findViewById(R.id.alt3);

        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = dbs.getWritableDatabase();
        // The newest Temporal row by id supplies the user name that ConsultaRuta matches against
        // Usuario.User.
        Cursor fila2 = db.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1", null);
        if (fila2.moveToFirst()) {

            txnombre.setText(fila2.getString(0));
        }
        fila2.close();
        db.close();

        Ruta = ConsultaRuta();
        adaptador = new ArrayAdapter(this, R.layout.lv_consulta, Ruta);
        spRutas.setAdapter(adaptador);
        // These listeners keep txruta and txsucursal in step with the spinners, including each
        // spinner's initial selection.
        espera();
        Sucursal();
        Sucursal = ConsultaSucursal();
        adaptador1 = new ArrayAdapter(this, R.layout.lv_consulta, Sucursal);
        spSucuarsal.setAdapter(adaptador1);

        ArrayList<String> allNames = getAllNames();
        ArrayAdapter adaAllNames = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allNames);
        txnombreRecibe.setAdapter(adaAllNames);

    }
    public ArrayList<String> getAllNames() {
        ArrayList<String> allNames = new ArrayList<String>();
        BaseDeDatos dbs= new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
        SQLiteDatabase db = dbs.getWritableDatabase();
        // Recipient suggestions are names recorded more than once in Operacion.
        Cursor cursor = db.rawQuery("SELECT nombre FROM Operacion  GROUP BY nombre  HAVING COUNT(*)>1;", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                allNames.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return allNames;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainDevlyn.class);
        startActivity(intent);
        finish();
    }

    public void espera() {
        spRutas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The route label is updated first because ConsultaSucursal reads it to filter
                // branches.
                txruta.setText(adapterView.getItemAtPosition(i).toString());
                Sucursal = ConsultaSucursal();
                adaptador1 = new ArrayAdapter(MainRecibir.this, R.layout.lv_consulta, Sucursal);
                spSucuarsal.setAdapter(adaptador1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Joins RUsuario with Usuario and Ruta to list the route names linked to the user whose User
     * equals txnombre. The first route also goes into txruta; with no match the list is empty and
     * txruta keeps its text.
     */
    public ArrayList ConsultaRuta() {
        Ruta = new ArrayList<String>();
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        String q = "select Ruta.NombreR from RUsuario, Usuario, Ruta WHERE RUsuario.id_Usuario = Usuario.id_Usuario and RUsuario.id_Ruta= Ruta.id_Ruta and Usuario.User = ?";
        Cursor registros = Bases.rawQuery(q, new String[]{txnombre.getText().toString()});

        if (registros.moveToFirst() == true) {
            txruta.setText(registros.getString(0));
            do {
                Ruta.add(registros.getString(0));
            } while (registros.moveToNext());
        }
        registros.close();
        Bases.close();
        return Ruta;
    }

    public ArrayList ConsultaSucursal() {
        Sucursal = new ArrayList<String>();
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // Branches are matched by the route name text stored in the RUTA column.
        String q = "SELECT suc FROM Sucursales WHERE RUTA = ?";
        Cursor registros = Bases.rawQuery(q, new String[]{txruta.getText().toString()});
        if (registros.moveToFirst() == true) {
            do {
                Sucursal.add(registros.getString(0));
            } while (registros.moveToNext());
        }
        registros.close();
        Bases.close();
        return Sucursal;
    }

    public void Sucursal() {
        spSucuarsal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                txsucursal.setText("" + adapterView.getItemAtPosition(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /**
     * Only the recipient name is checked; the route and branch labels are stored as they stand.
     */
    public void BotonEscaner2(View view) {
        if (txnombreRecibe.getText().toString().isEmpty()) {
            Toast.makeText(this, "Verifica que todos los datos sean correctos", Toast.LENGTH_SHORT).show();

        } else {
            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();
            // Clearing first keeps OperacionMT to a single row holding the current selection.
            Bases.execSQL("DELETE FROM OperacionMT");
            // id_ruta, id_sucursal and id_usuario receive the route name, branch name and user
            // name as label text.
            Bases.execSQL("Insert Into OperacionMT (id_ruta, id_sucursal, nombre, id_usuario) values (?, ?, ?, ?)",
                    new Object[]{txruta.getText().toString(), txsucursal.getText().toString(),
                    txnombreRecibe.getText().toString(), txnombre.getText().toString()});
            Intent intent = new Intent(getApplicationContext(), MainEscaneo.class);
            startActivity(intent);
            finish();


        }
    }

}
