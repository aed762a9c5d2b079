/*
 * Records scanned barcodes as rows in the local SQLite table Operacion, stamping each with the
 * route, branch, name and user read from operacionmt, a location string and a date-time. Location
 * comes from LocationManager updates delivered to the inner Localizacion listener, which writes
 * "lat,lon" into txubicacion1. If no fix has arrived after one second, the last ubicacion stored
 * in Operacion is copied into AltUbicacion as a fallback. A ZXing scan places its text in
 * txresultadoCodigo, BotonAceptar1 checks that a location and a code are present, and
 * RegistraCodigoEscaneados inserts a RECEPCION or DUPLICADO row. The views act as the shared state
 * between these steps.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.appescan.BaseDeDatos;
import com.example.appescan.Pausas.MainPausaRecibir;
import com.example.appescan.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainEscaneo extends AppCompatActivity {

    /**
     * Header views filled from operacionmt in onCreate; their text is read back as the user,
     * route, branch and name columns of every inserted row.
     */
    TextView txRuta,txSuc,txEncargado,txoperador,Atras1,AltUbicacion;
    /**
     * txubicacion1 takes live coordinates, mensajev being non-empty marks that some location is
     * known, and reloj's text supplies the time part of each row's fecha.
     */
    TextView txtnumero,txubicacion1,txfechas,mensajev,txFecha2,reloj;

    ImageButton btnCamara;
    TextView txresultadoCodigo;

    ListView lv;
    Button boton1 ;
    ProgressBar progressBar;
    ArrayAdapter<String>mAdapter;
    /**
     * Holds only the codes accepted as RECEPCION while this activity instance lives; txtnumero
     * shows its size, so the count starts at zero each time the activity is created.
     */
    List<String>mLista = new ArrayList<>() ;
    /**
     * Both are assigned at the start of Ubicacion and stay null if it never runs, which onDestroy
     * relies on.
     */
    LocationManager mlocManager;
    Localizacion Local;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_escaneo);

        txRuta =  findViewById(R.id.txtRuta1);
        txSuc = findViewById(R.id.txtSucursal1);
        txEncargado = findViewById(R.id.txtEncargado1);
        txoperador = findViewById(R.id.txt_Operador);
        btnCamara = findViewById(R.id.btn_CamaraQR);
        txresultadoCodigo = findViewById(R.id.txtResultadoCodigo);
        txtnumero = findViewById(R.id.txtConteo);
        lv = findViewById(R.id.lv_ListaUsuario1);
        txubicacion1 = findViewById(R.id.txtUbicacion);
        txfechas = findViewById(R.id.txt_Fecha);
        mensajev = findViewById(R.id.Mensajev);
        txFecha2 = findViewById(R.id.txfecha2);
        progressBar = findViewById(R.id.PB4);
        Atras1 = findViewById(R.id.atras1);
        AltUbicacion= findViewById(R.id.ubcAlternativa);
        progressBar.setVisibility(View.GONE);
        boton1 = findViewById(R.id.button1);
        reloj = findViewById(R.id.txt_RelojDigital);

        // Every open in this class uses the same database name and version 4.
        BaseDeDatos dbsx= new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
        SQLiteDatabase Basex= dbsx.getWritableDatabase();
        // Takes the row with the smallest id_ruta; with an empty table the header views stay blank
        // and empty strings go into later inserts.
        Cursor filaRecuperacion = Basex.rawQuery("select id_ruta, id_sucursal, nombre, id_usuario from operacionmt order by id_ruta limit 1 ",null);

        if (filaRecuperacion.moveToFirst()){
            txRuta.setText(filaRecuperacion.getString(0));
            txSuc.setText(filaRecuperacion.getString(1));
            txEncargado.setText(filaRecuperacion.getString(2));
            txoperador.setText(filaRecuperacion.getString(3));
        }

        //---------------CALENDARIO DE FATOS------------------------
        Calendar c7 = Calendar.getInstance();
        SimpleDateFormat dfe7 = new SimpleDateFormat("yyyy-MM-dd");
        // Yesterday's date: Calendar.add rolls over months and years, so a run on the 1st of a
        // month shows the last day of the previous month.
        c7.add(Calendar.DATE,-1);
        String fechita7 = dfe7.format(c7.getTime());

        Atras1.setText(fechita7+"");

       //--------------------FECHA----------------------------------------------------------------------------//

        Calendar c = Calendar.getInstance();
        // txfechas gets the full timestamp at creation, while txFecha2 gets only the date, which
        // inserts join with reloj's text.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        txfechas.setText(formattedDate);

        Calendar c2 = Calendar.getInstance();
        SimpleDateFormat dfe= new SimpleDateFormat("yyyy-MM-dd");
        String fechita = dfe.format(c2.getTime());
        txFecha2.setText(fechita);
        //--------------------FECHA----------------------------------------------------------------------------//
       //-------------------------PERMISOS UBICACION------------------

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            // Reached only when neither fine nor coarse location is granted; only fine is
            // requested, and request code 1000 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        } else {
            Ubicacion();
        }


        // Si aun no hay coordenadas, usa la ultima ubicacion registrada
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                if (mensajev.getText().toString()==""||mensajev.getText().toString().isEmpty()){
                    BaseDeDatos dbs= new BaseDeDatos(MainEscaneo.this,"BaseDeDatosLocal",null,4);
                    SQLiteDatabase Base= dbs.getWritableDatabase();

                    Cursor fila = Base.rawQuery("SELECT ubicacion FROM Operacion ORDER BY id_oper DESC LIMIT 1",null);

                    if (fila.moveToFirst()){
                        AltUbicacion.setText(fila.getString(0));
                        mensajev.setText("COORDENADAS OBTENIDAS");
                    }
                }
            }
        },1000);




        //----------------------PASAR A LA ACTIVIDAD DE CAMARA-----------------
        btnCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Scans any barcode format without a beep and asks for the barcode image; the
                // result comes back through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(MainEscaneo.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setPrompt("PROCURA CENTRAR EL CODIGO DEL PRODUCTO PARA MEJORAR LA LECTURA");
                integrator.setBeepEnabled(false);
                integrator.setBarcodeImageEnabled(true);
                integrator.initiateScan();
                integrator.setOrientationLocked(true);



            }
        });



    }//-------------------------------------OnCreate--------------------------------------//
    //----------------CONFIGURACION DEL LECTOR DE CODIGO DE BARRAS-------------------------------//
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // parseActivityResult returns null for results that did not come from the integrator, so
        // those go to super; null contents means the user left the scanner without reading a code.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result != null) {
            if(result.getContents() == null) {
                Toast.makeText(this, "Lectura Cancelada", Toast.LENGTH_SHORT).show();
            } else {
                BaseDeDatos dbs= new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
                dbs.getWritableDatabase();

                // The code stays in this view until a registration clears it, so a new scan
                // replaces one that was never registered.
                txresultadoCodigo.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


        // Leaving this screen with back opens MainPausaRecibir and finishes this activity.
        Intent intent = new Intent(getApplicationContext(), MainPausaRecibir.class);
        startActivity(intent);
        finish();


    }

    /**
     * Takes the live location when present, otherwise needs the fallback in AltUbicacion, and in
     * both cases needs a scanned code. Example: no live fix, AltUbicacion "19.4,-99.1" and code
     * "ABC" disable the button, show the progress bar and call RegistraCodigoEscaneados.
     */
    public void BotonAceptar1(View view){

        if (txubicacion1.getText().toString().isEmpty())
        {
            if (AltUbicacion.getText().toString().isEmpty())
            {

                Toast.makeText(this,"OBTENIENDO COORDENADAS",Toast.LENGTH_SHORT).show();

            }
            else if (txresultadoCodigo.getText().toString().isEmpty())
            {
                Toast.makeText(this,"Error al leer codigo",Toast.LENGTH_SHORT).show();

            }

            else{

                // The button stays disabled during the insert; both branches of
                // RegistraCodigoEscaneados enable it again and hide the progress bar.
                boton1.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                BaseDeDatos dbs= new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
                dbs.getWritableDatabase();



                if (txresultadoCodigo.getText().toString().isEmpty())
                {
                    Toast.makeText(this,"CODIGO MAL ESCANEADO",Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    boton1.setEnabled(true);
                }
                else
                {
                    RegistraCodigoEscaneados();
                }


            }

        }
        else{

            // With a live location present, only the scanned code has to be checked.
            if (txresultadoCodigo.getText().toString().isEmpty())
            {
                Toast.makeText(this,"Error al leer codigo",Toast.LENGTH_SHORT).show();

            }

            else{
                boton1.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                BaseDeDatos dbs= new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
                dbs.getWritableDatabase();

                if (txresultadoCodigo.getText().toString().isEmpty())
                {
                    Toast.makeText(this,"CODIGO MAL ESCANEADO",Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    boton1.setEnabled(true);
                }
                else
                {
                    RegistraCodigoEscaneados();
                }

            }

        }

    }//-------------------------------------------------------//

    //----------------OPERACION EXITOSA------------------------//

    private void RegistraCodigoEscaneados(){

        // Chooses the location column the same way BotonAceptar1 does: AltUbicacion when there is
        // no live fix, txubicacion1 otherwise.
        if (txubicacion1.getText().toString().isEmpty()){
            BaseDeDatos dbs= new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
            SQLiteDatabase Bases= dbs.getWritableDatabase();

            // A code counts as a duplicate when any RECEPCION row with pendientes '0' already
            // holds it; the code is bound as a parameter.
            Cursor Repetir = Bases.rawQuery("select * from Operacion  where  codigo = ? and "+"id_Toperacion = 'RECEPCION' and pendientes = '0'",new String[]{txresultadoCodigo.getText().toString()});

            if (Repetir.moveToFirst()) {

                // Duplicate rows are stored as DUPLICADO without a pendientes value and are not
                // added to mLista. Since the check matches only RECEPCION rows, scanning "ABC"
                // three times gives one RECEPCION row and two DUPLICADO rows.
                Bases.execSQL("INSERT INTO Operacion(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar) VALUES (?,?,?,'DEVLYN',?,'DUPLICADO',?,?,?,'0')",
                        new Object[]{txoperador.getText().toString(),txRuta.getText().toString(),txSuc.getText().toString(),
                        txresultadoCodigo.getText().toString(),txEncargado.getText().toString(),AltUbicacion.getText().toString(),txFecha2.getText().toString()+" "+reloj.getText().toString()});
                Toast.makeText(getApplicationContext(),"PRODUCTO DUPLICADO", Toast.LENGTH_SHORT).show();
                txresultadoCodigo.setText("");
                progressBar.setVisibility(View.GONE);
                boton1.setEnabled(true);

            }else
            {
                // New receptions get sincronizar '0' and pendientes '0'; fecha is txFecha2's date,
                // a space, then reloj's text.
                Bases.execSQL("INSERT INTO Operacion(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar,pendientes) VALUES (?,?,?,'DEVLYN',?,'RECEPCION',?,?,?,'0','0')",
                        new Object[]{txoperador.getText().toString(),txRuta.getText().toString(),txSuc.getText().toString(),
                        txresultadoCodigo.getText().toString(),txEncargado.getText().toString(),AltUbicacion.getText().toString(),txFecha2.getText().toString()+" "+reloj.getText().toString()});
                Toast.makeText(getApplicationContext(),"OperacionExitosa Local", Toast.LENGTH_SHORT).show();
                // The list shows the trimmed code, while the row stored the untrimmed text.
                String texto = txresultadoCodigo.getText().toString().trim();
                mLista.add(texto);
                // A fresh adapter over mLista is set each time, so the list shows every accepted
                // code in scan order.
                mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLista);
                lv.setAdapter(mAdapter);
                txtnumero.setText(""+mLista.size());
                txresultadoCodigo.setText("");
                progressBar.setVisibility(View.GONE);
                boton1.setEnabled(true);
            }
            // The cursor and database are closed after either branch.
            Repetir.close();
            Bases.close();
        }else
        {
            BaseDeDatos dbs= new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
            SQLiteDatabase Bases= dbs.getWritableDatabase();

            // Same duplicate rule as above, but the rows carry the live coordinates from
            // txubicacion1.
            Cursor Repetir = Bases.rawQuery("select * from Operacion  where  codigo = ? and "+"id_Toperacion = 'RECEPCION' and pendientes = '0'",new String[]{txresultadoCodigo.getText().toString()});

            if (Repetir.moveToFirst()) {

                Bases.execSQL("INSERT INTO Operacion(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar) VALUES (?,?,?,'DEVLYN',?,'DUPLICADO',?,?,?,'0')",
                        new Object[]{txoperador.getText().toString(),txRuta.getText().toString(),txSuc.getText().toString(),
                        txresultadoCodigo.getText().toString(),txEncargado.getText().toString(),txubicacion1.getText().toString(),txFecha2.getText().toString()+" "+reloj.getText().toString()});
                Toast.makeText(getApplicationContext(),"PRODUCTO DUPLICADO", Toast.LENGTH_SHORT).show();
                txresultadoCodigo.setText("");
                progressBar.setVisibility(View.GONE);
                boton1.setEnabled(true);
            }else
            {
                Bases.execSQL("INSERT INTO Operacion(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar,pendientes) VALUES (?,?,?,'DEVLYN',?,'RECEPCION',?,?,?,'0','0')",
                        new Object[]{txoperador.getText().toString(),txRuta.getText().toString(),txSuc.getText().toString(),
                        txresultadoCodigo.getText().toString(),txEncargado.getText().toString(),txubicacion1.getText().toString(),txFecha2.getText().toString()+" "+reloj.getText().toString()});
                Toast.makeText(getApplicationContext(),"OperacionExitosa Local", Toast.LENGTH_SHORT).show();
                String texto = txresultadoCodigo.getText().toString().trim();
                mLista.add(texto);
                mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLista);
                lv.setAdapter(mAdapter);
                txtnumero.setText(""+mLista.size());
                progressBar.setVisibility(View.GONE);
                boton1.setEnabled(true);
                txresultadoCodigo.setText("");

            }
            Repetir.close();
            Bases.close();


        }


    }//------------------------------------------------///---------------------FIN DE REGISTRAR DATOS--------------------------------------

    //------------------------------------------------///---------------------LOCALIZACION DE PERMISOS Y PREFERENCIAS------------------------------//

    private void Ubicacion() {
        // Registers Local for location updates; it needs fine or coarse permission, otherwise it
        // requests fine permission and returns without registering.
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Local = new Localizacion();
        Local.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With GPS off, the settings screen opens, but execution continues and the providers are
        // still registered below.
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // Network, and GPS when fine location is granted, report with a 0 ms and 0 m minimum, so
        // every fix from either one reaches onLocationChanged and the latest overwrites txubicacion1.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        // GPS updates need fine location, so with coarse permission alone only the network
        // provider reports.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Local and mlocManager are assigned together in Ubicacion, so a non-null Local means
        // there is a manager to unregister it from.
        if (Local != null) mlocManager.removeUpdates(Local);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1000 is handled; a grant of the first permission runs Ubicacion again,
        // while a denial leaves no listener and only the one-second fallback can supply a
        // location.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Ubicacion();
            } else {
                return;
            }
        }

    }

    /**
     * Skips a fix where either coordinate is exactly 0.0, asks Geocoder for at most one address
     * for the rest, and prints any IOException from the lookup.
     */
    public void setLocation(Location loc) {
//Obtener la direccion de la calle a partir de la latitud y la longitud
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address DireccionCalle = list.get(0);

                }
            } catch (IOException e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Listener registered by Ubicacion; as an inner class it writes straight into the outer
     * activity's views, and mainEscaneo is only a reference kept through the setter.
     */
    public class Localizacion implements LocationListener {
        MainEscaneo mainEscaneo;

        public MainEscaneo getMainActivity() {
            return mainEscaneo;
        }

        public void setMainActivity(MainEscaneo mainEscaneo) {
            this.mainEscaneo = mainEscaneo;
        }

        @Override
        public void onLocationChanged(Location loc) {
//Este metodo se ejecuta cada vez que el GPS recibe nuevas coordenadas
//debido a la deteccion de un cambio de ubicacion

            String Text1 = "" +
                    loc.getLatitude();
            String Text2 = "" +
                    loc.getLongitude();

            // Coordinates are joined with a comma, e.g. 19.4326 and -99.1332 give
            // "19.4326,-99.1332"; each later fix overwrites the text. Setting mensajev here makes
            // the one-second fallback skip its lookup when a fix arrives first.
            txubicacion1.setText(Text1+","+Text2);
            mensajev.setText("COORDENADAS OBTENIDAS");



        }

        @Override
        public void onProviderDisabled(String provider) {


        }

        @Override
        public void onProviderEnabled(String provider) {


        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only logs the three known status values; any other status is ignored.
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

    }//----------------------------------------------------------------------------------------------------------------
}
