/*
 * Menu screen for these operations. On creation it counts the OperacionC rows whose seccion is '0'
 * and shows the total. Its buttons open the receive, delivery, query and sync screens, and back
 * goes to MainPausa. Each navigation finishes this activity.
 */
package com.example.appescan.Otros;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.appescan.BaseDeDatos;
import com.example.appescan.Pausas.MainPausa;
import com.example.appescan.R;

public class MainOtros extends AppCompatActivity {

    ImageButton sincro;
    TextView pendientes2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_otros);

        sincro = findViewById(R.id.btn_Sincrox);
        pendientes2 = findViewById(R.id.tx_Pendientes2);

        // Cuenta las operaciones pendientes por finalizar
        BaseDeDatos dbsr = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases1 = dbsr.getWritableDatabase();
        // SELECT * is used only for its row count. An empty result shows blank text rather than a
        // zero.
        Cursor faltantes2 = Bases1.rawQuery("SELECT * FROM OperacionC where seccion = '0'", null);
        if (faltantes2.moveToFirst()){
            pendientes2.setText("TOTAL DE PENDIENTES POR FINALIZAR: " + faltantes2.getCount());
        }
        else {
            pendientes2.setText("");
        }
        faltantes2.close();
        Bases1.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainPausa.class);
        startActivity(intent);
        finish();
    }

    /**
     * Since this activity finishes, returning here depends on the target screen reopening it, as
     * MainRecibirOtros does on back.
     */
    public void RecibirOtros(View view) {
        Intent intent = new Intent(getApplicationContext(), MainRecibirOtros.class);
        startActivity(intent);
        finish();
    }

    public void EntregaOtros(View view) {
        Intent intent = new Intent(getApplicationContext(), MainEntregaOtros.class);
        startActivity(intent);
        finish();
    }

    public void ConsultaOtros(View view) {
        Intent intent = new Intent(getApplicationContext(), MainConsultaOtros.class);
        startActivity(intent);
        finish();
    }


    public void SincronizarOperacionC(View view) {
        Intent intent = new Intent(getApplicationContext(), MainSincronizarOperacionC.class);
        startActivity(intent);
        finish();
    }
}
