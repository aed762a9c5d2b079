/*
 * Home screen shown after login. onCreate loads a map image from the server and fills a ListView
 * with today's per-route progress from the local SQLite database. It then runs Asistencia, which
 * opens MainActivity when the newest Temporal row has a blank user name. Otherwise Asistencia asks
 * for attendance if none is recorded today, shows the user id, and lets VisiblesBtn hide the Otros
 * button according to the user's P_bton rows. The three database helpers each take the current
 * user from the newest Temporal row and open their own BaseDeDatos handle, closing it before
 * returning. Back asks before leaving to the home screen, and the menu logs out.
 */
package com.example.appescan;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.appescan.Devlyn.MainAsistencia;
import com.example.appescan.Devlyn.MainDevlyn;
import com.example.appescan.Otros.MainOtros;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainInicio extends AppCompatActivity {
    ImageButton btnOtros, btnMT;   Button btnDoc, btnPendi;
    ArrayList<String> lista;   ListView lvproceso;      ArrayAdapter adaptador;
    TextView nombreUsur, ID, mensaje,   fechas, Url, Total, ubicacionAlternativa1;
    ProgressBar progressBar;    ImageView imagen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   setContentView(R.layout.activity_main_inicio);

        //------- Boton --------------//
        btnOtros = findViewById(R.id.btn_Otross);  lvproceso = findViewById(R.id.lv_Progreso);
        btnDoc = findViewById(R.id.btnDocumento);  ID = findViewById(R.id.txtId);
        CmbioImagen();
        lista = llenarLV();   adaptador = new ArrayAdapter(this, R.layout.lv_color, lista);
        // Asistencia must follow the findViewById calls above, because it writes into ID and,
        // through VisiblesBtn, may hide btnOtros.
        lvproceso.setAdapter(adaptador);    Asistencia();
    }
    public void CmbioImagen() {
        imagen = findViewById(R.id.iv_Imagen);
            // NO_CACHE skips the disk cache, so the image is downloaded on every call. The oficial
            // drawable shows while loading, and the stock error icon replaces it if the download
            // fails.
            Picasso.get()
                .load("https://servidor.example/datos/imagen/mapa.png")
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.oficial)
                .error(android.R.drawable.stat_notify_error)
                .into(imagen);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted. Returning true stops the default handling, so the
        // activity is not finished, and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿ DESEAS SALIR DE LA APP ?")
                    .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A MAIN intent with the HOME category brings up the launcher, leaving
                            // this activity in its task rather than closing it.
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);startActivity(startMain);
  }
                    })
                    .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss(); }
                    });
            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Builds the ListView lines. It takes the newest Temporal user name, resolves it to id_Usuario
     * in Usuario, and runs the progress query. If either lookup finds no row, the list is returned
     * empty.
     */
    public ArrayList llenarLV() {
        ArrayList<String> lista = new ArrayList<>();
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal",null,4);
        final SQLiteDatabase Bases = dbs.getWritableDatabase();
        // The yyyy-MM-dd pattern matches what SQLite DATE() returns, so the string can be compared
        // directly with DATE(fecha).
        SimpleDateFormat Fecha = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(); String fechalocal = Fecha.format(date);
        Cursor fila2 = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1",
                null);
        if (fila2.moveToFirst()){
            Cursor ID1 = Bases.rawQuery(" select User, id_Usuario from Usuario where User=? ",
                    new String[]{String.valueOf(fila2.getString(0))});
            if (ID1.moveToFirst()){
                // Avance del día por ruta: sucursales registradas frente al total de la ruta
                Cursor registros = Bases.rawQuery("select tb0.NOMBRE, tb1.AVANCE, tb2.Total from " +
                        " (select ruta as NOMBRE, fecha FROM v_sucursal WHERE DATE(fecha) = ?"
                        +" and v_sucursal.idUser= ? GROUP BY NOMBRE) "+
                        " tb0 LEFT JOIN (SELECT ruta as NOMBRE, COUNT(suc) as AVANCE, fecha from v_sucursal " +
                        " WHERE DATE(fecha) = ? GROUP BY NOMBRE) tb1   on tb0.NOMBRE = tb1.NOMBRE " +
                        " LEFT JOIN (SELECT ruta as NOMBRE, COUNT(suc) as Total from Sucursales GROUP BY NOMBRE) "+
                        " tb2 on tb0.NOMBRE = tb2.NOMBRE ORDER BY tb0.NOMBRE desc",
                        new String[]{fechalocal, String.valueOf(ID1.getString(1)), fechalocal});
                // tb0 holds the routes this user registered today, tb1 counts today's v_sucursal
                // rows per route for all users, and tb2 counts each route's rows in Sucursales.
                // The LEFT JOINs keep every tb0 route even without a count, in which case
                // getString yields null. The bind order must stay date, user id, date.
                if (registros.moveToFirst()){
                    // For a route named R1 with 3 entries today out of 12, the line reads "R1
                    // AVANCE  3  DE  12".
                    do {lista.add(registros.getString(0)+ " AVANCE  "+registros.getString(1)+"  DE  "+registros.getString(2));
                    }while (registros.moveToNext());
                }
                registros.close();
            } ID1.close(); } fila2.close(); Bases.close(); return  lista;
    }
    //----------------------------Validaciones-----------------------//
    public void Asistencia(){
        SimpleDateFormat Fecha = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(); String fechalocal = Fecha.format(date);
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal",null,4);
        final SQLiteDatabase Bases = dbs.getWritableDatabase();
        Cursor fila2 = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1",
                null);
        // A blank user name starts MainActivity, but execution continues, so the id label and
        // VisiblesBtn still run for this screen.
        if (fila2.moveToFirst()){     if("".equals(fila2.getString(0))){
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);   } else {
                // Matches on the user name, not the id, and accepts any Asistencia row whose date
                // part equals today.
                Cursor filaMensaje = Bases.rawQuery( "select date(Asistencia.fecha)  "
                                +"  from  Usuario, Asistencia where Asistencia.id_usuario = Usuario.id_Usuario and date(Asistencia.fecha)= ?"
                                +" and Usuario.User = ?",
                        new String[]{fechalocal, String.valueOf(fila2.getString(0))});
                // With no attendance today, the warning offers to open MainAsistencia. Cancelling
                // only dismisses the dialog and leaves the user here.
                if (filaMensaje.moveToFirst()==true){ } else { new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("ASISTENCIA").setContentText("FAVOR DE MARCAR ASISTENCIA!")
                        .setConfirmText("ACEPTAR!").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                Intent intent = new Intent(getApplicationContext(),
                                        MainAsistencia.class);
                                startActivity(intent);  }  })
                        .setCancelButton("CANCELAR", new SweetAlertDialog.OnSweetClickListener() {
                            @Override     public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();  }  })
                        .show();
                }
                filaMensaje.close();
            }
            // ID shows Temporal's own id_usuario, not the Usuario id that llenarLV looks up by
            // name.
            Cursor ID1 = Bases.rawQuery(" select id_usuario from Temporal Order by id Desc Limit 1 ",
                    null);
            // VisiblesBtn opens a second handle while Bases is still open here, and it runs only
            // when Temporal has a row.
            if (ID1.moveToFirst()){ID.setText(ID1.getString(0)); }   ID1.close();   VisiblesBtn();} fila2.close(); Bases.close(); }
    /**
     * The Otros button is hidden when the user has no P_bton row, or has one whose id_bton is
     * empty or '2'. Otherwise its visibility from the layout is left unchanged.
     */
    public void  VisiblesBtn() {
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal",null,4);
        final SQLiteDatabase Bases = dbs.getWritableDatabase();
        Cursor filaUsuario = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1",
                null);
        // Without a Temporal row, no button rule is applied and the else branch only shows a
        // toast.
        if (filaUsuario.moveToFirst()){
            String[] usuario = new String[]{String.valueOf(filaUsuario.getString(0))};
            Cursor fila2 = Bases.rawQuery("select * from P_bton " +
                    "where usuario = ?", usuario);
            if (fila2.moveToFirst()==true) {} else { btnOtros.setVisibility(View.GONE) ;}
            fila2.close();
            Cursor fila1 = Bases.rawQuery("select * from P_bton " +
                            "where usuario = ? and id_bton =''",
                    usuario); if (fila1.moveToFirst() == true) { btnOtros.setVisibility(View.GONE) ;}
            fila1.close();
            Cursor fila4 = Bases.rawQuery("select id_bton from P_bton " +
                            "where usuario = ? and id_bton ='2'",
                    usuario);
            if (fila4.moveToFirst() == true) { btnOtros.setVisibility(View.GONE) ;} Cursor fila5 = Bases.rawQuery("select id_bton from P_bton " +
                            "where usuario = ? and id_bton ='3'",
                    usuario);
            fila4.close();
            if (fila5.moveToFirst() == true) {} fila5.close(); } else { Toast.makeText(this, "Error al cargar Botones",
                Toast.LENGTH_SHORT).show(); } filaUsuario.close(); Bases.close(); }

    /**
     * Each navigation handler starts its screen and then finishes this one, so going back from
     * there does not return to this instance.
     */
    public void DeblynBoton(View view) {
        Intent intent = new Intent(getApplicationContext(), MainDevlyn.class);
        startActivity(intent);     finish();
    }
    public void BotonOtros(View view) {
        Intent intent = new Intent(getApplicationContext(), MainOtros.class);
        startActivity(intent);     finish();
    }
    public void RedireccionarBajarDatos(View  view ) {
        Intent ven = new Intent(this,MainBajarInfo.class);
        startActivity(ven); finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {     getMenuInflater().inflate(R.menu.menu_sesion, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout clears every key in preferenciasLogin, using commit so the write completes before
        // MainActivity starts, and then finishes this screen. The local Temporal table is not
        // touched here.
        int id = item.getItemId();  if(id == R.id.Itm_CerrarSesion){
            SharedPreferences preferences = getSharedPreferences("preferenciasLogin", MODE_PRIVATE);
            preferences.edit().clear().commit();
            Intent intent = new Intent(getApplicationContext(),MainActivity.class);
            startActivity(intent); finish();   }
        return super.onOptionsItemSelected(item);
    }
}
