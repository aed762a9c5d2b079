/*
 * Gathers the details for a delivery: the logged user, a route, a branch and the recipient's name.
 * It stores them as the only row of OperacionMT and then opens MainEscaneoEntrega. The route
 * spinner lists routes linked to the user through RUsuario. Picking a route writes it to txruta
 * and reloads the branch spinner from Sucursales; picking a branch writes it to txsucursal. The
 * queries and the insert read those text views rather than the spinners, so onCreate must fill
 * txnombre before ConsultaRuta and txruta before ConsultaSucursal.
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

public class MainEntrega extends AppCompatActivity {
    /**
     * Reassigned with a new list by ConsultaRuta; Sucursal below is likewise replaced by
     * ConsultaSucursal.
     */
    ArrayList<String>Ruta;
    ArrayList<String>Sucursal;

    ArrayAdapter<String>adaptador;
    ArrayAdapter<String>adaptador1;

    Spinner spRutas;
    Spinner spSucuarsal;

    TextView txnombre;
    TextView txruta;
    TextView txsucursal;
    TextView ubicacion2;
    AutoCompleteTextView txnombreRecibe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_entrega);
        spRutas = findViewById(R.id.sp_Ruta);
        spSucuarsal = findViewById(R.id.sp_Sucursal);
        txnombre = findViewById(R.id.txt_NombreUsuario);
        txruta = findViewById(R.id.txtRuta);
        txsucursal = findViewById(R.id.txtSucursal);
        ubicacion2 = findViewById(R.id.ubicacion2);
        txnombreRecibe = findViewById(R.id.txt_NombreRecibe);

        // Suggestions are loaded once here and do not change while the screen is open.
        ArrayList<String> allNames = getAllNames();
        ArrayAdapter<String> adaAllNames=new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,allNames);
        txnombreRecibe.setAdapter(adaAllNames);

        //------------------RECUPERAR NOMBRE DE USUARIO ------------------------------------------------
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases =dbs.getWritableDatabase();
        // Same query as the other screens: the name from the Temporal row with the highest id,
        // which ConsultaRuta then uses as Usuario.User.
        Cursor fila2 = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1", null);
        if(fila2.moveToFirst()){
            txnombre.setText(fila2.getString(0));
        }
        fila2.close();
        Bases.close();

        //------------SPINNER RUTA----------------------------------------------------

        Ruta = ConsultaRuta();
        adaptador=new ArrayAdapter(this, R.layout.lv_consulta, Ruta);
        spRutas.setAdapter(adaptador);
        // Only installs the route listener; the branch list is reloaded whenever the spinner
        // reports a selected route.
        ObtenerSucursal();

        //------------SPINNER SUCURSALES----------------------------------------------------
        Sucursal();
        // Uses the txruta value that ConsultaRuta set. If the user has no routes, txruta keeps its
        // prior text, and the list holds only branches matching that text, which may be none.
        Sucursal = ConsultaSucursal();
        adaptador1=new ArrayAdapter(this, R.layout.lv_consulta, Sucursal);
        spSucuarsal.setAdapter(adaptador1);
    }

    /**
     * HAVING COUNT(*)>1 keeps only names that appear in at least two Operacion rows. For example,
     * if X appears twice and Y once, only X is suggested.
     */
    public ArrayList<String> getAllNames() {
        ArrayList<String> allNames = new ArrayList<String>();
        BaseDeDatos dbs1 = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase database = dbs1.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT nombre FROM Operacion  GROUP BY nombre  HAVING COUNT(*)>1;", null);
        // With no rows this block is skipped, and the empty list gives the field no suggestions.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                allNames.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        database.close();
        return allNames;
    }

    public void ObtenerSucursal(){
        spRutas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Writing the route into txruta before ConsultaSucursal is required, since that
                // query reads txruta, not the spinner.
                txruta.setText(parent.getItemAtPosition(i).toString());
                Sucursal = ConsultaSucursal();
                // A new adapter is created because ConsultaSucursal returns a new list object, not
                // the one the old adapter holds.
                adaptador1=new ArrayAdapter(MainEntrega.this, R.layout.lv_consulta, Sucursal);
                spSucuarsal.setAdapter(adaptador1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    //------------OBTENER RUTAS-----------------------------------------------
    public ArrayList ConsultaRuta(){
        Ruta = new ArrayList<>();

        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases=dbs.getWritableDatabase();

        // Implicit three-table join from the user name to route names. A route linked to the user
        // more than once is listed once per link.
        String q = "select Ruta.NombreR from RUsuario, Usuario, Ruta WHERE RUsuario.id_Usuario = Usuario.id_Usuario" +
                " and RUsuario.id_Ruta= Ruta.id_Ruta and Usuario.User = ?";
        // The user name is passed as a bound parameter, so its text is never spliced into the SQL.
        Cursor registros = Bases.rawQuery(q, new String[]{txnombre.getText().toString()});
        if (registros.moveToFirst())
        {
            // Only the first route is written to txruta, so the branch query has a route even
            // before the spinner fires.
            txruta.setText(registros.getString(0));
            do
            {
                Ruta.add(registros.getString(0));
            } while (registros.moveToNext());
        }
        registros.close();
        Bases.close();
        return Ruta;
    }

    //------------OBTENER SUCURSALES-----------------------------------------------
    public ArrayList ConsultaSucursal(){

        Sucursal = new ArrayList<>();

        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases=dbs.getWritableDatabase();

        // RUTA is matched against the route name text held in txruta.
        String q = "SELECT suc FROM Sucursales WHERE RUTA = ?";

        Cursor registros = Bases.rawQuery(q, new String[]{txruta.getText().toString()});
        if (registros.moveToFirst())
        {
            do
            {
                Sucursal.add(registros.getString(0));
            } while (registros.moveToNext());
        }
        registros.close();
        Bases.close();
        return Sucursal;
    }

    public void Sucursal(){
        spSucuarsal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Concatenating with "" turns the selected item into its string form.
                txsucursal.setText(""+parent.getItemAtPosition(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    public void BotonEscaner(View view){
        // Only the recipient field is checked; route and branch text are stored as they are, even
        // when empty.
        if(txnombreRecibe.getText().toString().isEmpty())
        {
            Toast.makeText(this, "Verifica que todos los datos sean correctos", Toast.LENGTH_SHORT).show();
        }
        else{
            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases =dbs.getWritableDatabase();
            // Clearing the table first leaves OperacionMT with only this delivery's row once the
            // insert runs.
            Bases.execSQL("DELETE FROM OperacionMT");
            // Stores the displayed texts: the route name, branch, recipient and the user name,
            // bound in that order to id_ruta, id_sucursal, nombre and id_usuario.
            Bases.execSQL("Insert Into OperacionMT (id_ruta, id_sucursal, nombre, id_usuario)" +
                    " values (?, ?, ?, ?)",
                    new Object[]{txruta.getText().toString(),
                            txsucursal.getText().toString(),
                            txnombreRecibe.getText().toString(),
                            txnombre.getText().toString()});
            Intent intent = new Intent(getApplicationContext(),MainEscaneoEntrega.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the MainDevlyn menu and finishes this screen, so the entered data is
        // discarded.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainDevlyn.class);
        startActivity(intent);
        finish();
    }
}
