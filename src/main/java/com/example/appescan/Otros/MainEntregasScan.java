/*
 * Records deliveries by scanning codes and matching them against codes received earlier. onCreate
 * shows the operator, receiver and client sent by MainEntregaOtros, loads the last stored location
 * as a fallback, and starts location updates. Camara launches a ZXing scan, whose text lands in
 * txresultadoCodigo4 through onActivityResult. BotonAceptarOtros then looks for a pending
 * OperacionC row with that code. On a match it lists the code, inserts an ENTREGA row through
 * RegistraCodigoEscaneados4 and sets the pending row's seccion to 'X'. The inner Localizacion
 * listener refreshes txubicacion4 with each fix.
 */
package com.example.appescan.Otros;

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
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.appescan.BaseDeDatos;
import com.example.appescan.Pausas.MainPausaEscaneoC;
import com.example.appescan.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainEntregasScan extends AppCompatActivity {

    TextView Clientes4, txEncargado4, txoperador4,txresultadoCodigo4;
    ImageButton btnCamara4;

    TextView txtnumero4,txubicacion4,txFecha24,alt10,mensajew,txfechas4, reloj;
    ListView lv4;
    ArrayAdapter<String> mAdapter4;
    /**
     * Codes accepted during this screen's life. Its size is the counter shown in txtnumero4, and
     * it starts empty each time the activity is created.
     */
    List<String> mLista4 = new ArrayList<String>();
    Button boton5;
    LocationManager mlocManager;
    /**
     * Listener created in Ubicacion. It stays null if location permission is never granted, which
     * onDestroy relies on.
     */
    Localizacion Local;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_entregas_scan);
        Clientes4 = findViewById(R.id.TxT_Cliente44);
        txEncargado4 = findViewById(R.id.EncargadoOtros44);
        txoperador4 = findViewById(R.id.txt_OperadorOtos44);
        btnCamara4 = findViewById(R.id.btn_CamaraQR44);
        txresultadoCodigo4 = findViewById(R.id.txtResultadoCodigo44);
        txtnumero4 = findViewById(R.id.txtConteo44);
        lv4 = findViewById(R.id.lv_ListaUsuario44);
        txubicacion4 = findViewById(R.id.txtUbicacion44);
        txfechas4= findViewById(R.id.txt_Fecha44);
        txFecha24 = findViewById(R.id.tx_fecha244);
        boton5 = findViewById(R.id.button54);
        mensajew =findViewById(R.id.Mensajew4);
        alt10 =findViewById(R.id.Alt104);
        reloj= findViewById(R.id.txt_RelojDigitalOtrosS4);

        BaseDeDatos dbse = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbse.getWritableDatabase();
        // The ubicacion of the OperacionC row with the highest id_oper fills alt10. It is the
        // fallback location used while no live fix has arrived.
        Cursor filaAlt = Bases.rawQuery("SELECT ubicacion FROM OperacionC ORDER BY id_oper DESC LIMIT 1", null);
        if(filaAlt.moveToFirst()){
            alt10.setText(filaAlt.getString(0));
            mensajew.setText("COORDENADAS OBTENIDAS");
        }else{
            // With no stored rows, alt10 stays empty, so BotonAceptarOtros refuses to save until a
            // live fix fills txubicacion4.
            Toast.makeText(this, "Sin coordenadas", Toast.LENGTH_SHORT).show();
        }
        filaAlt.close();
        Bases.close();
        Intent intent= getIntent();
        Clientes4.setText(intent.getStringExtra("Cliente"));
        txEncargado4.setText(intent.getStringExtra("Encargado"));
        txoperador4.setText(intent.getStringExtra("Operador"));
        Calendar c2 = Calendar.getInstance();
        // Date only, in yyyy-MM-dd form. When a row is inserted, the reloj text is appended after
        // a space to form fecha.
        SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
        String fechita = dfe.format(c2.getTime());
        txFecha24.setText(fechita);
        // Live location updates start here when either permission is held; otherwise
        // onRequestPermissionsResult starts them once the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        } else {
            Ubicacion();
        }
    }
    public void Camara (View view) {

        // The ZXing IntentIntegrator starts the scanner activity for any barcode type, with the
        // beep off and orientation locked. The result returns through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("PROCURA CENTRAR EL CODIGO  PARA GARANTIZAR UMA MEJOR LECTURA");
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(true);
        integrator.initiateScan();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for requests the integrator did not start, and those go
        // to super. A non-null result with null contents means the user left the scanner without
        // reading a code.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result != null) {
            if(result.getContents() == null) {
                Toast.makeText(this, "Lectura Cancelada", Toast.LENGTH_SHORT).show();
            } else {
                // Only displays the code. Nothing is saved until BotonAceptarOtros is pressed.
                txresultadoCodigo4.setText(result.getContents());

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs a location and a scanned code. If txubicacion4 has no live fix, the stored one in
     * alt10 must exist; otherwise the user is told coordinates are still being obtained. Both
     * outer branches then run the same lookup and update, and differ only in which location
     * RegistraCodigoEscaneados4 later saves.
     */
    public void BotonAceptarOtros(View view) {
        if (txubicacion4.getText().toString().isEmpty()) {
            if (alt10.getText().toString().isEmpty()){
                Toast.makeText(this, "OBTENIENDO COORDENADAS", Toast.LENGTH_SHORT).show();

            } else if (txresultadoCodigo4.getText().toString().isEmpty()) {
                Toast.makeText(this, "Error al leer codigo", Toast.LENGTH_SHORT).show();
            } else {
                // Disabled to block a second press while saving. It is enabled again by
                // RegistraCodigoEscaneados4 on a match, or directly below on a miss.
                boton5.setEnabled(false);
                BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
                //Creamos la operación de escritura
                SQLiteDatabase Bases = dbs.getWritableDatabase();

                // A code qualifies only if a row with seccion 0 holds it, meaning it was received
                // and not yet delivered. Column 0 of that row is read below as id_oper.
                Cursor fila5 = Bases.rawQuery("select * from OperacionC where seccion = 0 and codigo = ?", new String[]{txresultadoCodigo4.getText().toString()});
                if (fila5.moveToFirst()) {
                    if (txresultadoCodigo4.getText().toString().isEmpty()) {
                        Toast.makeText(this, "CODIGO NO DETECTADO", Toast.LENGTH_SHORT).show();
                    } else {
                        String texto = txresultadoCodigo4.getText().toString().trim();
                        mLista4.add(texto);
                        mAdapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mLista4);
                        lv4.setAdapter(mAdapter4);
                        txtnumero4.setText("" + mLista4.size());
                        // The insert runs before the update, and the update targets only the id
                        // taken from fila5, so the new ENTREGA row is not what gets changed.
                        RegistraCodigoEscaneados4();
                        // Only the first matching row is marked, so that code drops out of
                        // MainConsultaOtros's pending list. Scanning the same code again finds no
                        // seccion 0 row and shows "CODIGO NO ESCANEADO EN RECEPCION", unless the
                        // code was pending in a second row, which the next scan then matches.
                        Bases.execSQL("Update OperacionC set seccion = 'X' where id_oper ='" + fila5.getString(0) + "'");
                    }
                }else {
                    Toast.makeText(this, "CODIGO NO ESCANEADO EN RECEPCION", Toast.LENGTH_SHORT).show();
                    // Clears the code so the next scan starts fresh, and re-enables the button
                    // because no save happened.
                    txresultadoCodigo4.setText("");
                    boton5.setEnabled(true);
                }
                fila5.close();
                Bases.close();
            }
        } else if (txresultadoCodigo4.getText().toString().isEmpty()) {
                 Toast.makeText(this, "Error al leer codigo", Toast.LENGTH_SHORT).show();
        } else {
            // Branch for when a live fix exists. The steps match the fallback branch above.
            boton5.setEnabled(false);

            BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal", null, 4);
            //Creamos la operación de escritura
            SQLiteDatabase Bases = dbs.getWritableDatabase();
            Cursor fila5 = Bases.rawQuery("select * from OperacionC where seccion = 0 and codigo = ?", new String[]{txresultadoCodigo4.getText().toString()});
            if (fila5.moveToFirst()) {
                if (txresultadoCodigo4.getText().toString().isEmpty()){
                    Toast.makeText(this, "CODIGO NO DETECTADO", Toast.LENGTH_SHORT).show();
                }else {
                    String texto = txresultadoCodigo4.getText().toString().trim();
                    mLista4.add(texto);
                    mAdapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mLista4);
                    lv4.setAdapter(mAdapter4);
                    txtnumero4.setText("" + mLista4.size());
                    RegistraCodigoEscaneados4();
                    Bases.execSQL("Update OperacionC set seccion = 'X' where id_oper ='"+fila5.getString(0)+"'");
                }
            }else {
                Toast.makeText(this, "CODIGO NO ESCANEADO EN RECEPCION", Toast.LENGTH_SHORT).show();
                txresultadoCodigo4.setText("");
                boton5.setEnabled(true);
            }
            fila5.close();
            Bases.close();
        }
    }
    /**
     * Inserts the ENTREGA row. The operator goes into id_usuario and the receiver into nombre,
     * with sincronizar '0' and seccion 'X'. fecha is the date, a space, then the reloj text.
     * Afterwards the code field is cleared and the button is enabled again.
     */
    private void RegistraCodigoEscaneados4(){
        BaseDeDatos dbs = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
            // Picks the location: the live fix when present, else alt10. For example, an empty
            // txubicacion4 with alt10 holding "12.5,-3.25" stores "12.5,-3.25".
            if (txubicacion4.getText().toString().isEmpty()) {
                Bases.execSQL("INSERT INTO OperacionC(id_usuario, cliente, codigo,Toperacion,nombre,ubicacion,fecha,sincronizar,seccion) VALUES (?,?,?,'ENTREGA',?,?,?,'0','X')", new Object[]{txoperador4.getText().toString(), Clientes4.getText().toString(), txresultadoCodigo4.getText().toString(), txEncargado4.getText().toString(), alt10.getText().toString(), txFecha24.getText().toString() + " " + reloj.getText().toString()});
                boton5.setEnabled(true);
            } else {
                Bases.execSQL("INSERT INTO OperacionC(id_usuario, cliente, codigo,Toperacion,nombre,ubicacion,fecha,sincronizar, seccion) VALUES (?,?,?,'ENTREGA',?,?,?,'0', 'X')", new Object[]{txoperador4.getText().toString(), Clientes4.getText().toString(), txresultadoCodigo4.getText().toString(), txEncargado4.getText().toString(), txubicacion4.getText().toString(), txFecha24.getText().toString() + " " + reloj.getText().toString()});
                boton5.setEnabled(true);
            }
            Toast.makeText(getApplicationContext(), "OperacionExitosa Local", Toast.LENGTH_SHORT).show();
            txresultadoCodigo4.setText("");
            boton5.setEnabled(true);
            Bases.close();
    }

    //Obtencion de ubicacion
    private void Ubicacion() {

        // Opens location settings if GPS is off, asks for permission if needed, then listens to
        // the network, and to GPS when fine location is granted, with 0 ms and 0 m limits so every
        // fix is delivered. onDestroy removes the listener.
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Local is assigned even when the method returns early for permission. setMainActivity
        // links it back to this activity so each fix can reach setLocation.
        Local = new Localizacion();

        Local.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The settings screen opens without waiting. The code below still registers listeners,
            // so the network provider can deliver fixes while GPS is off.
            startActivity(settingsIntent);

        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            // onRequestPermissionsResult calls this method again once permission is granted, and
            // the listeners are registered then.
            return;
        }
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        // Coarse permission is enough for the network provider, but GPS needs fine location, hence
        // this second check.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Local is set only once Ubicacion has run. If permission was never granted, both Local
        // and mlocManager stay null, and this check skips the call.
        if (Local != null) mlocManager.removeUpdates(Local);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000:
                // 1000 is the code used by both permission requests, and only fine location is
                // requested, so only the first result is read. On denial no updates start, and
                // saving depends on alt10.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Ubicacion();
                }
                return;
        }
    }

    /* Aqui empieza la Clase Localizacion */
    public class Localizacion implements LocationListener {
        /**
         * Back-reference set by setMainActivity. onLocationChanged calls through it, so it must be
         * set before updates begin, as Ubicacion does.
         */
        MainEntregasScan mainEntregasScan;

        public MainEntregasScan getMainActivity() {
            return mainEntregasScan;
        }

        public void setMainActivity(MainEntregasScan mainEntregasScan) {
            this.mainEntregasScan = mainEntregasScan;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Este metodo se ejecuta cada vez que el GPS recibe nuevas coordenadas
            // debido a la deteccion de un cambio de ubicacion

            mainEntregasScan.setLocation(loc);
            // Stored as "latitude,longitude"; for example, 12.5 and -3.25 give "12.5,-3.25".
            // BotonAceptarOtros checks this text and RegistraCodigoEscaneados4 saves it.
            txubicacion4.setText(loc.getLatitude() + "," + loc.getLongitude() );
            mensajew.setText("COORDENADAS OBTENIDAS");

        }


        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only logs the status. Provider changes do not alter the screen.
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

    // obtener direccion de ubuicacion
    public void setLocation(Location loc) {
        //Obtener la direccion de la calle a partir de la latitud y la longitud
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder =
                        new Geocoder(this, Locale.getDefault());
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

    public void Permisos() {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    },0);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leads to MainPausaEscaneoC rather than to MainEntregaOtros, which finished itself
        // when it started this screen.
        Intent intent = new Intent(getApplicationContext(), MainPausaEscaneoC.class);
        startActivity(intent);
        finish();
    }

}
