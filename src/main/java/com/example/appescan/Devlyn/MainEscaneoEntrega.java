/*
 * Runs the delivery-scanning screen. It shows the operator's route header, collects a location,
 * scans codes with ZXing, and lets the user confirm each code as delivered. On create it loads the
 * header from operacionmt and stamps the dates. It then starts location updates, which fill
 * txubicacion1. One second later it fills alt4 from the newest stored Operacion row if no fix has
 * arrived yet. Confirming a scanned code requires a pending Operacion row with that code; that row
 * is marked 'X' and a new ENTREGA row is inserted. The TextViews serve as the screen's shared
 * state between these steps.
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
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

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

public class MainEscaneoEntrega extends AppCompatActivity{
    /**
     * These views also hold working state: route, branch, manager and operator are read back from
     * them for every inserted row. txubicacion1 holds the live "lat,lng" text and alt4 holds the
     * fallback location.
     */
    TextView txRuta, txSuc, txEncargado, txoperador, txresultadoCodigo, txfechas, txFecha2, codigo, mensajeu, alt4;
    TextView txubicacion1,txtnumero;
    ImageButton btnCamara;
    ProgressBar progressBar2;
    TextClock reloj;
    Button boton2;
    ListView lv;
    ArrayAdapter<String> mAdapter;
    /**
     * Holds the codes delivered during this activity instance, and its size is what txtnumero
     * shows. A new instance starts with an empty list.
     */
    List<String> mLista = new ArrayList<String>();
    LocationManager mlocManager;
    /**
     * Set only by Ubicacion, so it stays null when permission was never granted, and onDestroy
     * relies on that null check.
     */
    Localizacion Local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_escaneo_entrega);

        txRuta = findViewById(R.id.txtRuta1);
        txSuc = findViewById(R.id.txtSucursal1);
        txEncargado = findViewById(R.id.txtEncargado1);
        txoperador = findViewById(R.id.txt_Operador);
        btnCamara = findViewById(R.id.btn_CamaraQR);
        txresultadoCodigo = findViewById(R.id.txtResultadoCodigos);
        txtnumero = findViewById(R.id.txtConteo);
        lv = findViewById(R.id.lv_ListaUsuario1);
        txubicacion1 = findViewById(R.id.txtUbicacion);
        txfechas = findViewById(R.id.txt_Fecha);
        txFecha2 = findViewById(R.id.txfecha2);
        codigo = findViewById(R.id.cod);
        progressBar2 = findViewById(R.id.PB3);
        boton2 = findViewById(R.id.button2);
        alt4 = findViewById(R.id.Altubicacion4);
        mensajeu = findViewById(R.id.Mensajeu);
        reloj = findViewById(R.id.txt_RelojDigital);




        //ProgressBar
        progressBar2.setVisibility(View.GONE);

        // Each helper opened in this class uses the same database name and version 4.
        final BaseDeDatos dbsx = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbsx.getWritableDatabase();
        // Only the first row by id_ruta is read. If the table is empty, the header views keep
        // their layout text, and that text is what later inserts write.
        Cursor filaRecuperacion = Bases.rawQuery("select id_ruta, id_sucursal, nombre, id_usuario from operacionmt order by id_ruta limit 1 ", null);

        if (filaRecuperacion.moveToFirst()) {
            txRuta.setText(filaRecuperacion.getString(0));
            txSuc.setText(filaRecuperacion.getString(1));
            txEncargado.setText(filaRecuperacion.getString(2));
            txoperador.setText(filaRecuperacion.getString(3));
        }
        filaRecuperacion.close();
        Bases.close();

        //FECHA ACTUAL
        final Calendar c = Calendar.getInstance();

        // Shows the full opening time. The fecha column written later uses txFecha2 plus the clock
        // text instead.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        txfechas.setText(formattedDate);


        // Holds the day only; RegistraCodigoEscaneados appends a space and the TextClock's current
        // text to it.
        Calendar c2 = Calendar.getInstance();
        SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
        String fechita = dfe.format(c2.getTime());
        txFecha2.setText(fechita);


        //Permisos de la ubicaciòn
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        }else {
            Ubicacion();
        }

        // The one-second delay gives a first fix a chance to set mensajeu. If none has arrived,
        // the location of the highest id_oper row in Operacion becomes the fallback. A fix that
        // arrives later still fills txubicacion1, which takes precedence.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                         //si mensajeu esta vacio quiere decir q no hay ubi, entonces que la recupere de la tabla
                        if (mensajeu.getText().toString().isEmpty()|| mensajeu.getText().toString() == "") {
                            BaseDeDatos dbs = new BaseDeDatos(MainEscaneoEntrega.this, "BaseDeDatosLocal", null, 4);
                            SQLiteDatabase Bases = dbs.getWritableDatabase();
                            Cursor filaAlt = Bases.rawQuery("SELECT ubicacion FROM Operacion ORDER BY id_oper DESC LIMIT 1", null);
                            if (filaAlt.moveToFirst()){

                                // The only place alt4 is filled; with no Operacion rows it stays
                                // empty and BotonAceptar refuses to proceed while txubicacion1 is
                                // also empty.
                                alt4.setText(filaAlt.getString(0));
                                mensajeu.setText("COORDENADAS OBTENIDAS");

                            }
                            filaAlt.close();
                            Bases.close();
                        }
            }
        }, 1000);





        //LECTOR CAMARA
        btnCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //INICIALIZAR UN ESCANEO
                IntentIntegrator integrator = new IntentIntegrator(MainEscaneoEntrega.this);
                // Accepts every barcode format. The scan result comes back through
                // onActivityResult.
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setPrompt("PROCURA CENTRAR EL CODIGO  PARA GARANTIZAR UMA MEJOR LECTURA");
                integrator.setBeepEnabled(false);
                integrator.setBarcodeImageEnabled(true);
                integrator.initiateScan();
                integrator.setOrientationLocked(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null for results that did not come from the scanner, and in that case nothing
        // here runs.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the user left the scanner without reading a code.
            if (result.getContents() == null) {
                Toast.makeText(this, "LECTURA CANCELADA", Toast.LENGTH_SHORT).show();
            } else {

                BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                dbs.getWritableDatabase();

                //RESULTADO EN TEXTVIEW
                txresultadoCodigo.setText(result.getContents()); //muestra en el textviews un codigo unico

                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }



    //ENTREGA
 public void BotonAceptar(View view) {

      if (txubicacion1.getText().toString().isEmpty()){
          if (alt4.getText().toString().isEmpty()){
              Toast.makeText(this, "OBTENIENDO COORDENADAS", Toast.LENGTH_SHORT).show();

          }else {
              if (txresultadoCodigo.getText().toString().isEmpty()){
                  Toast.makeText(this, "ERROR AL LEER EL CODIGO", Toast.LENGTH_SHORT).show();
                  boton2.setEnabled(true);
              }
              else{
                  // Disabled to block repeat taps; RegistraCodigoEscaneados or the not-found
                  // branch enables it again.
                  boton2.setEnabled(false);

                  final BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                  SQLiteDatabase Bases = dbs.getWritableDatabase();
                  // Only a received code still pending (pendientes = 0) can be delivered. For
                  // example, scanning ABC the first time finds its row, marks it 'X' and shows a
                  // count of 1. Scanning ABC again finds no pending row and shows "not
                  // registered", and the count stays at 1.
                  Cursor fila3 = Bases.rawQuery("select * from Operacion where codigo = ? and pendientes = 0", new String[]{txresultadoCodigo.getText().toString()});

                  if (fila3.moveToFirst()){
                      if(txresultadoCodigo.getText().toString().isEmpty()){
                          Toast.makeText(this, "Error al leer codigo", Toast.LENGTH_SHORT).show();
                      }else {
                          // Column 0 of select * is taken as id_oper, so this depends on the
                          // Operacion column order. Only the matched row, the first returned, is
                          // marked.
                          Bases.execSQL("Update operacion set pendientes = 'X' where id_oper = ?", new Object[]{fila3.getString(0)});
                          String texto = txresultadoCodigo.getText().toString().trim();
                          mLista.add(texto);
                          // The adapter is rebuilt over the same list on every delivery rather
                          // than notified of the change.
                          mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,mLista);
                          lv.setAdapter(mAdapter);
                          txtnumero.setText(""+mLista.size());

                          // Runs after the update. The inserted row also carries pendientes 'X',
                          // so the lookup above never matches a delivery row.
                          RegistraCodigoEscaneados();
                          Toast.makeText(this, "CODIGO ENTREGADO", Toast.LENGTH_SHORT).show();
                      }


                  }else{
                      Toast.makeText(this, "CODIGO NO REGISTRADO EN RECEPCION", Toast.LENGTH_SHORT).show();
                      txresultadoCodigo.setText("");
                      boton2.setEnabled(true);
                  }
                  fila3.close();
                  Bases.close();

              }

          }
      }else {
          // A live fix exists, so txubicacion1 will be stored as the location; boton2 is left
          // enabled during this branch.
          if(txresultadoCodigo.getText().toString().isEmpty()){
              Toast.makeText(this, "Error al leer codigo", Toast.LENGTH_SHORT).show();
          }else {
              final BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
              SQLiteDatabase Bases = dbs.getWritableDatabase();
              Cursor fila3 = Bases.rawQuery("select * from Operacion where codigo = ? and pendientes = 0", new String[]{txresultadoCodigo.getText().toString()});

              if (fila3.moveToFirst()){
                  if(txresultadoCodigo.getText().toString().isEmpty()){
                      Toast.makeText(this, "Error al leer codigo", Toast.LENGTH_SHORT).show();
                  }else {
                      Bases.execSQL("Update operacion set pendientes = 'X' where id_oper = ?", new Object[]{fila3.getString(0)});
                      String texto = txresultadoCodigo.getText().toString().trim();
                      mLista.add(texto);
                      mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,mLista);
                      lv.setAdapter(mAdapter);
                      txtnumero.setText(""+mLista.size());

                      RegistraCodigoEscaneados();
                      Toast.makeText(this, "CODIGO ENTREGADO", Toast.LENGTH_SHORT).show();
                  }


              }else{
                  Toast.makeText(this, "CODIGO NO REGISTRADO EN RECEPCION", Toast.LENGTH_SHORT).show();
                  txresultadoCodigo.setText("");
                  boton2.setEnabled(true);
              }
              fila3.close();
              Bases.close();

          }
      }
    }
    /**
     * Inserts one ENTREGA row for the current code, with id_cliente fixed to 'DEVLYN' and
     * sincronizar '0'. It prefers txubicacion1 for ubicacion and falls back to alt4 when the live
     * fix is empty. Afterwards it clears the code, hides the progress bar and enables boton2
     * again, so the next scan starts fresh.
     */
    private void RegistraCodigoEscaneados() {
        if (txubicacion1.getText().toString().isEmpty()) {

            final BaseDeDatos dbs = new BaseDeDatos(MainEscaneoEntrega.this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();

            // id_usuario comes from the operator view and nombre from the manager view. fecha is
            // the day text plus " " plus the clock's displayed time.
            Bases.execSQL("INSERT INTO Operacion(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar, pendientes) VALUES (?,?,?,'DEVLYN',?,'ENTREGA',?,?,?,'0', 'X')",
                    new Object[]{txoperador.getText().toString(), txRuta.getText().toString(), txSuc.getText().toString(),
                    txresultadoCodigo.getText().toString(), txEncargado.getText().toString(), alt4.getText().toString(),
                    txFecha2.getText().toString() + " " + reloj.getText().toString()});
            Bases.close();

            Toast.makeText(getApplicationContext(), "OPERACION EXITOSA", Toast.LENGTH_SHORT).show();
            txresultadoCodigo.setText("");
            progressBar2.setVisibility(View.GONE);
            boton2.setEnabled(true);
        }else{

            final BaseDeDatos dbs = new BaseDeDatos(MainEscaneoEntrega.this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();

            Bases.execSQL("INSERT INTO Operacion(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar,pendientes) VALUES (?,?,?,'DEVLYN',?,'ENTREGA',?,?,?,'0','X')",
                    new Object[]{txoperador.getText().toString(), txRuta.getText().toString(), txSuc.getText().toString(),
                    txresultadoCodigo.getText().toString(), txEncargado.getText().toString(), txubicacion1.getText().toString(),
                    txFecha2.getText().toString() + " " + reloj.getText().toString()});
            Bases.close();

            Toast.makeText(getApplicationContext(), "OPERACION EXITOSA", Toast.LENGTH_SHORT).show();
            txresultadoCodigo.setText("");
            progressBar2.setVisibility(View.GONE);
            boton2.setEnabled(true);
        }



    }

    /**
     * If GPS is off, this opens location settings but still goes on. It registers network updates,
     * and GPS ones when fine location is granted.
     */
    private void Ubicacion() {
        // Local is created before the permission check, so onDestroy may call removeUpdates for a
        // listener that was never registered.
        mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Local = new Localizacion();
        Local.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // minTime and minDistance of 0 ask for every update the provider delivers. Each update
        // overwrites txubicacion1, so the newest fix wins.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Local and mlocManager are both set in Ubicacion, so a non-null Local implies a usable
        // manager here.
        if (Local != null) mlocManager.removeUpdates(Local);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Only the first result is checked because ACCESS_FINE_LOCATION is the only permission
        // requested with code 1000.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Ubicacion();
            }
        }
    }

    /**
     * As an inner class it writes straight to the activity's views. The stored activity reference
     * is not read by onLocationChanged.
     */
    public class Localizacion implements LocationListener {
        MainEscaneoEntrega mainEscaneoEntregas;

        public MainEscaneoEntrega getMainActivity() {
            return mainEscaneoEntregas;
        }

        public void setMainActivity(MainEscaneoEntrega mainEscaneoEntregas) {
            this.mainEscaneoEntregas = mainEscaneoEntregas;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Uses Double's string form, so latitude 10.5 and longitude -20.25 become
            // "10.5,-20.25". Setting mensajeu also stops the delayed fallback if the fix arrives
            // within the first second.
            txubicacion1.setText(loc.getLatitude() + "," +  loc.getLongitude());
            mensajeu.setText("COORDENADAS OBTENIDAS");

        }


        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged, and other status values are ignored.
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
    }

    /**
     * The lookup is skipped when either coordinate is exactly 0.0. getFromLocation is asked for at
     * most one address, and an I/O failure is only printed.
     */
    public void setLocation(Location loc) {
        //Obtener la direccion de la calle a partir de la latitud y la longitud
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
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

    //Para el botón e regreso.
    @Override
    public void onBackPressed() {
        // super finishes this screen, and MainPausaRecibir is then opened explicitly, so back
        // always leads there.
        super.onBackPressed();

        final Intent intent = new Intent(getApplicationContext(), MainPausaRecibir.class); //Para devolver>>
        startActivity(intent);
        finish();

    }
}
