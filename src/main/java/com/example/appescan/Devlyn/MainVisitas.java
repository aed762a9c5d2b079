/*
 * Records branch visits. The user picks a route, one of that route's branches and a status, and
 * the button inserts a v_sucursal row with a location, unless that branch was already saved for
 * the user on the same date. Fixes from LocationManager reach the inner Localizacion listener,
 * which writes "lat,lng" into txubicacion. If no fix has arrived one second after creation, the
 * last ubicacion stored in Operacion is copied into alt5 as a fallback. TextViews act as the
 * shared state: queries and the insert read txid, txruta, txsucursal, txstatus, fecha2 and reloj
 * instead of fields.
 */
package com.example.appescan.Devlyn;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.appescan.BaseDeDatos;
import com.example.appescan.Pausas.MainPausaVisitas;
import com.example.appescan.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainVisitas extends AppCompatActivity {

    public boolean ejecutar = true;

    Button btnBoton;
    Spinner spRutas,spSucuarsal,spStatus;
    TextView txnombre, tx, txruta,avance,txfecha,fecha2,mensajex,
            alt5,reloj,finalR,mayor,txsucursal,txubicacion,txtipo,txid,ID,ubicacion,txstatus,Aclaracion;
    ProgressBar progressBar;
    ArrayList<String> Ruta;
    ArrayAdapter<String> adaptador;
    ArrayAdapter<String> adaptador1;
    ArrayAdapter<String> adaptador3;
    ArrayList<String> Sucursal;
    ArrayList<String> Status;
    LocationManager mlocManager;
    /**
     * Assigned only in Ubicacion, so null means Ubicacion has never run. onDestroy and the
     * storage-permission answer both check this.
     */
    Localizacion Local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_visitas);

        btnBoton = findViewById(R.id.VisitasBoton);
        spRutas = findViewById(R.id.sp_Ruta);
        spSucuarsal =  findViewById(R.id.sp_Sucursal);
        txnombre= findViewById(R.id.txt_NombreUsuario);
        tx= findViewById(R.id.txt);
        progressBar = findViewById(R.id.pb);
        txruta=findViewById(R.id.txRuta);
        txsucursal=findViewById(R.id.txSucursal);
        txubicacion=findViewById(R.id.txUbicacion);
        txtipo=findViewById(R.id.txTipo);
        txid=findViewById(R.id.txUserid);
        avance=findViewById(R.id.TX_AVANCERUTA);
        txfecha= findViewById(R.id.txFecha);
        fecha2= findViewById(R.id.fecha22);
        mensajex=findViewById(R.id.MensajeX);
        alt5= findViewById(R.id.Alt5);
        ID=findViewById(R.id.id);
        ubicacion=findViewById(R.id.tx_Ubicacion);
        finalR=findViewById(R.id.rutas);
        mayor=findViewById(R.id.mayorCero);
        reloj=findViewById(R.id.txt_RelojDigitalVisita);
        txstatus=findViewById(R.id.tx_status);
        Aclaracion=findViewById(R.id.txAclaraciones);
        spStatus=findViewById(R.id.sp_Status);
        Permisos();
        progressBar.setVisibility(View.GONE);

        BaseDeDatos dbsp = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
        // MAX over zero unsynced rows still returns one row holding NULL, so moveToFirst succeeds
        // and mayor receives a null string.
        Cursor filaCondicion =dbsp.getWritableDatabase().rawQuery("SELECT MAX(id_oper)  FROM Operacion WHERE sincronizar = 0",null );
        if (filaCondicion.moveToFirst()){
            mayor.setText(filaCondicion.getString(0));
        }


        // Updates start at once only if fine or coarse location is already held. Otherwise fine
        // location is requested with code 1000, and onRequestPermissionsResult calls Ubicacion if
        // it is granted.
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION )!= PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.ACCESS_FINE_LOCATION},1000);
        }else {
                Ubicacion();}

        final Handler handler = new Handler();

        // si aún no hay coordenadas, usa la última ubicación registrada en Operacion
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mensajex.getText().toString()== "" ||mensajex.getText().toString().isEmpty() ) {

                    BaseDeDatos dbs = new BaseDeDatos(MainVisitas.this,"BaseDeDatosLocal", null, 4);
                    Cursor filaAlt =dbs.getWritableDatabase().rawQuery("SELECT ubicacion FROM Operacion ORDER BY id_oper DESC LIMIT 1",null );
                    // Only alt5 is filled here, not txubicacion, so Visitasx and RegistraVisitas
                    // still see txubicacion as empty and take the location from alt5.
                    if (filaAlt.moveToFirst()){ alt5.setText(filaAlt.getString(0)); mensajex.setText("COORDENADAS OBTENIDAS");}}
            }
        }, 1000);


        // fecha2 gets the yyyy-MM-dd form that SQLite's DATE() returns, so equality with
        // DATE(fecha) in the count and duplicate queries can match. It is also the date part of
        // the stored fecha.
        SimpleDateFormat Fecha = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentTime = new Date();
        String fecha = Fecha.format(currentTime);
        fecha2.setText(fecha);


        Calendar c = Calendar.getInstance();
        // The saved timestamp takes its time part from reloj, not from this value.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());//pone fecha actual

        txfecha.setText(formattedDate);


        // This connection stays open for the id lookup at the end of onCreate.
        BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // txid and txnombre come from the newest Temporal row. ConsultaRuta reads txid, so this
        // must run before it.
        Cursor fila2 =Bases.rawQuery("SELECT id_usuario, NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1",null );
        if (fila2.moveToFirst()){
            txid.setText(fila2.getString(0));
            txnombre.setText(fila2.getString(1));}

        // The five fixed statuses. STATUS copies the selected one into txstatus, which
        // RegistraVisitas stores in the tipo column.
        String [] datos = {"ABIERTO","CERRADO","SIN PERSONAL","FUERA DE HORARIO","NO ALCANZO VISITA"};
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.lv_consulta, datos);
        spStatus.setAdapter(adapter);

        STATUS();


        // ConsultaRuta also puts the first route into txruta, so the ConsultaSucursal call below
        // loads that route's branches before the spinner reports any selection.
        Ruta = ConsultaRuta();
        adaptador = new ArrayAdapter(this, R.layout.lv_consulta, Ruta);
        spRutas.setAdapter(adaptador);
        // Registers the route listener that reloads the branch list whenever the selected route
        // changes.
        espera();
        Sucursal();
        Sucursal=ConsultaSucursal();
        adaptador1= new ArrayAdapter(this, R.layout.lv_consulta, Sucursal);
        spSucuarsal.setAdapter(adaptador1);


        // ID gets the id_Usuario whose User equals the displayed name. Visitasx counts visits by
        // ID, while the duplicate check and the insert use txid.
        Cursor ID1 =Bases.rawQuery(" select User, id_Usuario from usuario where User=? ",new String[]{txnombre.getText().toString()});
        if (ID1.moveToFirst()){
            ID.setText(ID1.getString(1));
        }
    }
    /**
     * The answer to request code 0 starts Ubicacion in onRequestPermissionsResult.
     */
    public void Permisos(){
        // Read and write storage are requested together under code 0, but only write access
        // decides whether to ask.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Opens MainPausaVisitas as a new activity, and finish() removes this screen.
        Intent intent = new Intent(getApplicationContext(), MainPausaVisitas.class);
        startActivity(intent);
        finish();}

    /**
     * Rebuilds the Ruta field from the routes linked to txid and returns it. With no rows the list
     * is empty and txruta keeps its previous text.
     */
    public  ArrayList  ConsultaRuta() {

        Ruta = new ArrayList<String>();
        BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();

        String q="select Ruta.NombreR from RUsuario, Usuario, Ruta WHERE RUsuario.id_Usuario = Usuario.id_Usuario and RUsuario.id_Ruta= Ruta.id_Ruta and Usuario.id_Usuario =?";
        Cursor registros = Bases.rawQuery(q, new String[]{txid.getText().toString()});
        if (registros.moveToFirst()) {
            txruta.setText(registros.getString(0));
            do {
                Ruta.add(registros.getString(0));
            } while (registros.moveToNext());
        }


        return Ruta;
    }


    /**
     * Only registers a listener, which returns at once, so the progress bar is hidden again before
     * any query runs.
     */
    public void espera() {

        progressBar.setVisibility(View.VISIBLE);
        spRutas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                txruta.setText(adapterView.getItemAtPosition(i).toString());
                // ConsultaSucursal reads txruta, so txruta must be set first. Each route pick
                // replaces the branch adapter with a new list.
                Sucursal =ConsultaSucursal();
                adaptador1 = new ArrayAdapter(MainVisitas.this, R.layout.lv_consulta, Sucursal);
                spSucuarsal.setAdapter(adaptador1);

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        progressBar.setVisibility(View.GONE);

    }


    /**
     * Rebuilds the Sucursal field with the branches whose RUTA equals txruta. The first branch
     * goes into txsucursal, so a visit can be saved without touching the branch spinner. With no
     * rows, txsucursal keeps the branch it already held.
     */
    public ArrayList ConsultaSucursal() {
        Sucursal = new ArrayList<String>();
        BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        String q="SELECT suc FROM Sucursales WHERE RUTA = ?";
        Cursor registros = Bases.rawQuery(q, new String[]{txruta.getText().toString()});
        if (registros.moveToFirst()) {
            txsucursal.setText(registros.getString(0));
            do {
                Sucursal.add(registros.getString(0));
            } while (registros.moveToNext());
        }
        return Sucursal;}


    public void Sucursal() {

        // Mirrors the selected branch into txsucursal, the value the duplicate check and the
        // insert use.
        spSucuarsal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                txsucursal.setText(adapterView.getItemAtPosition(i)+"");

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    public void STATUS() {

        // Mirrors the selected status into txstatus. Concatenating with "" turns the item into its
        // String form.
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                txstatus.setText(adapterView.getItemAtPosition(i)+"");

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }



    /**
     * Button handler. It first writes to avance how many visits ID has saved on fecha2's date,
     * then picks a location source. If txubicacion and alt5 are both empty, it only reports that
     * coordinates are pending. Otherwise both paths run the same checks: route and branch must be
     * non-empty, and no row may exist for that date, branch and txid. Only then does
     * RegistraVisitas insert.
     */
    public void Visitasx(View view){
        progressBar.setVisibility(View.VISIBLE);

        BaseDeDatos dbsr = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
        SQLiteDatabase Basesr = dbsr.getWritableDatabase();

        String q="select COUNT(suc) from v_sucursal" +
                " where DATE(fecha) = ? and idUser = ?";
        Cursor registros = Basesr.rawQuery(q, new String[]{fecha2.getText().toString(), ID.getText().toString()});
        // COUNT returns one row holding 0 when nothing matches. For example, two visits saved
        // today make avance show 2.
        if (registros.moveToFirst()) {
            avance.setText(registros.getString(0));}
        else{
            avance.setText("0"); }


         if(txubicacion.getText().toString().isEmpty())  {

             if(alt5.getText().toString().isEmpty()) {
                 Toast.makeText(this, "OBTENIENDO COORDENADAS", Toast.LENGTH_SHORT).show();
                 progressBar.setVisibility(View.GONE);
             }else {

                 // The button is disabled during the save to block a second tap. Each later exit
                 // re-enables it, either here or inside RegistraVisitas.
                 btnBoton.setEnabled(false);

                 if (txruta.getText().toString().isEmpty() || txsucursal.getText().toString().isEmpty()) {

                     Toast.makeText(this, "VERIFICANDO VALORES", Toast.LENGTH_SHORT).show();
                     btnBoton.setEnabled(true);

                     progressBar.setVisibility(View.GONE);
                     return;

                 }

                 BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                 SQLiteDatabase Bases = dbs.getWritableDatabase();

                 // DATE(fecha) drops the time that RegistraVisitas appends, so a branch counts as
                 // visited for the whole day. A stored fecha of fecha2 plus a time matches fecha2
                 // alone.
                 Cursor repetir = Bases.rawQuery("select suc from v_sucursal where DATE(fecha) = ? " +
                         "and suc =? and idUser=? limit 1", new String[]{fecha2.getText().toString(),
                         txsucursal.getText().toString(), txid.getText().toString()});
                 if (repetir.moveToFirst()) {
                     Toast.makeText(this, "SUCURSAL AGREGADA ANTERIORMENTE", Toast.LENGTH_SHORT).show();
                     btnBoton.setEnabled(true);
                     progressBar.setVisibility(View.GONE);

                 } else {
                     RegistraVisitas();

                     Toast.makeText(this, "Registro Exitoso", Toast.LENGTH_SHORT).show();
                 }
             }
         }else { btnBoton.setEnabled(false);

             // Same checks as the alt5 path, here with live coordinates already in txubicacion.
             if (txruta.getText().toString().isEmpty() || txsucursal.getText().toString().isEmpty()){
             Toast.makeText(this, "VERIFICANDO VALORES", Toast.LENGTH_SHORT).show();
             btnBoton.setEnabled(true);
             progressBar.setVisibility(View.GONE);
             return;

         }


             BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
             SQLiteDatabase Bases = dbs.getWritableDatabase();

             // Same-day duplicate check as above, keyed on fecha2, txsucursal and txid.
             Cursor repetir =Bases.rawQuery("select suc from v_sucursal where DATE(fecha) = ? " +
                     "and suc =? and idUser=? limit 1" ,new String[]{fecha2.getText().toString(),
                     txsucursal.getText().toString(), txid.getText().toString()} );
             if (repetir.moveToFirst()){
                 Toast.makeText(this, "SUCURSAL AGREGADA ANTERIORMENTE", Toast.LENGTH_SHORT).show();
                 btnBoton.setEnabled(true);
                 progressBar.setVisibility(View.GONE);

             }else{
                 RegistraVisitas();

                 Toast.makeText(this, "Registro Exitoso", Toast.LENGTH_SHORT).show();
             }

         }

    }



    /**
     * Both branches insert the same row and differ only in ubicacion. When txubicacion is empty
     * they store alt5, the last location from Operacion; otherwise they store the live "lat,lng"
     * text. fecha joins fecha2 and the reloj text with a space. sincronizar starts at '0', the
     * value the Operacion query in onCreate selects on.
     */
    private  void RegistraVisitas(){

        if(txubicacion.getText().toString().isEmpty()) {

            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();

            Bases.execSQL("INSERT INTO v_sucursal ( ruta,suc, tipo, fecha,idUser,ubicacion,aclaracion, sincronizar) VALUES (?,?,?,?,?,?,?,'0')",
                    new Object[]{txruta.getText().toString(), txsucursal.getText().toString(), txstatus.getText().toString(),
                    fecha2.getText().toString()+" "+reloj.getText().toString(),
                    txid.getText().toString(), alt5.getText().toString(), Aclaracion.getText().toString()});



            Toast.makeText(getApplicationContext(), "OperacionExitosa Local",
                    Toast.LENGTH_SHORT).show();
            btnBoton.setEnabled(true);
            progressBar.setVisibility(View.GONE);

        }else {

            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();

            Bases.execSQL("INSERT INTO v_sucursal ( ruta,suc, tipo, fecha,idUser,ubicacion,aclaracion, sincronizar) VALUES (?,?,?,?,?,?,?,'0')",
                    new Object[]{txruta.getText().toString(), txsucursal.getText().toString(), txstatus.getText().toString(),
                    fecha2.getText().toString()+" "+reloj.getText().toString(),
                    txid.getText().toString(), txubicacion.getText().toString(), Aclaracion.getText().toString()});



            Toast.makeText(getApplicationContext(), "OperacionExitosa Local",
                    Toast.LENGTH_SHORT).show();
            btnBoton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Creates and binds the listener before the permission check, so Local is non-null after any
     * call, even when no updates are requested. If GPS is off, the location settings screen opens,
     * but registration still continues.
     */
    private void  Ubicacion(){

        mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Local = new Localizacion();
        Local.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION )
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // Coarse permission is enough for network updates, and fine permission adds GPS updates.
        // Both providers feed the same listener with minimum time and distance 0, so every fix is
        // delivered.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,0, Local);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,0, Local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Local is null only when Ubicacion never ran, and then mlocManager is null too, so this
        // check guards both.
        if (Local != null) mlocManager.removeUpdates(Local);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If location is denied, nothing else runs, and coordinates can come only from the
        // Operacion fallback in onCreate.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Ubicacion();
            } else {
                return;
            }
        }
        // A request made while another is open gets an empty answer at once: the location request
        // made in onCreate behind this storage one. Ubicacion asks again unless it already ran.
        if (requestCode == 0 && Local == null) {
            Ubicacion();
        }
    }


    /**
     * Skips fixes whose latitude or longitude is exactly 0.0 and asks the Geocoder for at most one
     * address. An IOException from the lookup is printed and then ignored.
     */
    public void setLocation(Location loc) {
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0){
            try {
                Geocoder geocoder = new Geocoder(
                        this, Locale.getDefault());

                List<Address> list = geocoder.getFromLocation(
                        loc.getLatitude(), loc.getLongitude(), 1);
                if (!list.isEmpty()) {
                    Address DirCalle = list.get(0);

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Listener for both providers, bound to this activity through setMainActivity. The updates are
     * requested on the main thread, so callbacks arrive there and can set TextViews directly.
     */
    public class Localizacion implements LocationListener {
        MainVisitas mainVisitas;
        public MainVisitas getMainActivity() {
            return mainVisitas;
        }
        public void setMainActivity(MainVisitas mainVisitas) {
            this.mainVisitas = mainVisitas;
        }
        @Override
        public void onLocationChanged(Location loc) {
            // Each fix overwrites txubicacion. A fix at 1.5, -2.25 gives "1.5,-2.25", which
            // Visitasx then prefers over alt5.
            txubicacion.setText(loc.getLatitude()+","+loc.getLongitude());
            mensajex.setText("COORDENADAS OBTENIDAS");
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider status changes are only logged and change no screen state.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.d("debug", "LocationProvider.AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;
            }
        }
    }}
