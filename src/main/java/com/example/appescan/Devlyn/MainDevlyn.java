/*
 * Main menu that shows how many Operacion rows still have pendientes = '0', hides the backup
 * document button for users with no P_bton entry, and sends each button to another screen.
 * onCreate runs PrivilegiosBoton before the count query, and that call needs btnDoc already found.
 * Every navigation handler starts its target activity and then finishes this one; the shown
 * MainConsultaDevlyn and MainEntrega reopen this screen when back is pressed. Back from here opens
 * MainPausa.
 */
package com.example.appescan.Devlyn;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.appescan.BaseDeDatos;
import com.example.appescan.MainBajarInfo;
import com.example.appescan.Pausas.MainPausa;
import com.example.appescan.R;

public class MainDevlyn extends AppCompatActivity {

    TextView pendiente;
    Button btnDoc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_devlyn);
        pendiente = findViewById(R.id.txtTotalPendientes);
        btnDoc = findViewById(R.id.btnDocumentoRespaldo);

        // Must come after btnDoc is assigned, because PrivilegiosBoton may call setVisibility on
        // it.
        PrivilegiosBoton();
        //---------------------TOTAL DE PENDIENTES-------------------------------------
        BaseDeDatos dbz = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Basez = dbz.getWritableDatabase();

        // Only the row count is used, so the columns that SELECT * returns are never read.
        String q="SELECT * FROM Operacion where pendientes = '0'";
        Cursor pendientes = Basez.rawQuery(q,null);
        // moveToFirst is false only when no rows match, so a count of zero clears the label
        // instead of showing "0".
        if(pendientes.moveToFirst()){
            pendiente.setText("TOTAL DE PENDIENTES POR FINALIZAR: "+pendientes.getCount());
        }else{
            pendiente.setText("");
        }
        pendientes.close();
        Basez.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainPausa.class);
        startActivity(intent);
        finish();
    }


    /**
     * Each handler from here on has the public void name(View) shape used for click handlers. Each
     * one opens exactly one screen and finishes this activity, so the menu does not stay on the
     * back stack.
     */
    public void usuario(View view) {
        Intent intent = new Intent(getApplicationContext(),MainUsuarioDevlyn.class);
        startActivity(intent);
        finish();
    }
    public void Traspasos(View view) {
        Intent intent = new Intent(getApplicationContext(),MainTraspasosSeleccion.class);
        startActivity(intent);
        finish();
    }
    public void Consultas(View view) {
        Intent intent = new Intent(getApplicationContext(),MainConsultaDevlyn.class);
        startActivity(intent);
        finish();
    }
    public void Asistencia(View view) {
        Intent intent = new Intent(getApplicationContext(),MainAsistencia.class);
        startActivity(intent);
        finish();
    }
    public void Visitas(View view) {
        Intent intent = new Intent(getApplicationContext(),MainVisitas.class);
        startActivity(intent);
        finish();
    }
    public void Recibir(View view) {
        Intent intent = new Intent(getApplicationContext(),MainRecibir.class);
        startActivity(intent);
        finish();
    }
    public void Entrega(View view){
        Intent intent = new Intent(getApplicationContext(),MainEntrega.class);
        startActivity(intent);
        finish();
    }
    public void Sincronizar(View view){
        Intent intent = new Intent(getApplicationContext(), MainSincronizar.class);
        startActivity(intent);
        finish();
    }
    public void RedireccionarBajar(View view){
        Intent intent = new Intent(getApplicationContext(), MainBajarInfo.class);
        startActivity(intent);
        finish();
    }
    public void Guias(View view){
        Intent intent = new Intent(getApplicationContext(), MainEscaneoGuias.class);
        startActivity(intent);
        finish();
    }

    /**
     * Joins P_bton to every Temporal row on the user name, and GROUP BY collapses repeated
     * matches. Only whether a row exists matters; the btnRespaldo value is never read.
     */
    public void PrivilegiosBoton() {
        //------------------OCULTAR BOTON DE RESPALDO SIN PRIVILEGIO ------------------------------------------------
        BaseDeDatos admin = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = admin.getWritableDatabase();
        Cursor fila = Bases.rawQuery("select a.btnRespaldo from P_bton as a, Temporal as b where b.NombreUsu = a.usuario GROUP BY  a.usuario", null);
        // With at least one row, the branch is empty, and the button keeps the visibility set in
        // the layout.
        if(fila.moveToFirst()){
        }else {
            // GONE also removes the button's space from the layout, not just its drawing.
            btnDoc.setVisibility(View.GONE);
        }
        fila.close();
        Bases.close();
    }
}
