/*
 * Drives one receiving session for a client. Operator, responsible person and client come in as
 * intent extras, a ZXing scan fills the pending-code field, and the accept handler checks the
 * local SQLite table OperacionC for repeats before adding the code to an on-screen list and
 * calling RegistraCodigoEscaneados3, which inserts a RECEPCION or DUPLICADO row. Location comes
 * from live LocationManager fixes written into txubicacion13, with the last stored ubicacion in
 * alt9 as the fallback. Whether a live fix has arrived decides which duplicate rule and which
 * location value are used. Pressing back returns to MainPausaEscaneoC.
 */
package com.example.appescan.Otros;

import android.Manifest;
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

public class MainEscaneoRecibir extends AppCompatActivity {

    TextView Clientes3;
    TextView txEncargado3;
    TextView txoperador3;
    ImageButton btnCamara3;
    /**
     * Pending scanned code. It is set by onActivityResult and cleared after every insert or
     * rejected repeat. BotonAceptarOtros treats an empty value as a failed read.
     */
    TextView txresultadoCodigo3;
    TextView txtnumero3;
    ListView lv3;
    /**
     * Holds "latitude,longitude" from the latest live fix. It stays empty until the first fix, and
     * its emptiness selects the branch in BotonAceptarOtros and RegistraCodigoEscaneados3.
     */
    TextView txubicacion13;

    /**
     * Codes accepted on this screen only. The list is not reloaded from the database, so it starts
     * empty each time the activity is created, and its size is shown in txtnumero3.
     */
    List<String> mLista3 = new ArrayList<>();
    ArrayAdapter<String> mAdapter3;
    TextView txfechas3;

    TextView txFecha23;
    TextView mensajet;
    Button boton3;
    /**
     * Fallback location: the ubicacion of the newest OperacionC row, loaded once in onCreate.
     */
    TextView alt9;
    /**
     * Read here but never written. It supplies the time part of the fecha column in
     * RegistraCodigoEscaneados3.
     */
    TextView reloj;
    LocationManager mlocManager;
    Localizacion Local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_escaneo_recibir);

        Clientes3 = findViewById(R.id.TxT_Cliente3);
        txEncargado3 = findViewById(R.id.EncargadoOtros3);
        txoperador3 = findViewById(R.id.txt_OperadorOtos3);
        btnCamara3 = findViewById(R.id.btn_CamaraQR3);
        txresultadoCodigo3 = findViewById(R.id.txtResultadoCodigo3);
        txtnumero3 = findViewById(R.id.txtConteo3);
        lv3 = findViewById(R.id.lv_ListaUsuario13);
        txubicacion13 = findViewById(R.id.txtUbicacion3);
        txfechas3 = findViewById(R.id.txt_Fecha3);
        txFecha23 = findViewById(R.id.txfecha3);
        mensajet = findViewById(R.id.MensajeT);
        boton3 = findViewById(R.id.button3);
        alt9 = findViewById(R.id.Alt9);
        reloj = findViewById(R.id.txt_RelojDigitalOtros);

        // The newest row by id_oper is taken regardless of client or operation type. On an empty
        // table alt9 keeps its layout text and the message is not changed.
        BaseDeDatos dbse = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Basese = dbse.getWritableDatabase();
        Cursor filaAlt = Basese.rawQuery("SELECT ubicacion FROM OperacionC ORDER BY id_oper DESC LIMIT 1", null);
        if (filaAlt.moveToFirst()) {
            alt9.setText(filaAlt.getString(0));
            mensajet.setText("COORDENADAS OBTENIDAS");
        }
        filaAlt.close();
        Basese.close();

        final Intent intent = getIntent();
        Clientes3.setText(intent.getStringExtra("Cliente"));
        txEncargado3.setText(intent.getStringExtra("Encargado"));
        txoperador3.setText(intent.getStringExtra("Operador"));

        // The full timestamp is only displayed. Inserts build fecha from txFecha23 plus the reloj
        // text instead.
        final Calendar c = Calendar.getInstance();
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String formattedDate = df.format(c.getTime());
        txfechas3.setText(formattedDate);

        //para fecha sincronizar
        final Calendar c2 = Calendar.getInstance();
        // The date is captured once here and serves both as the date(fecha) filter and as the date
        // part of every inserted fecha for the whole session.
        final SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
        String fechita = dfe.format(c2.getTime());
        txFecha23.setText(fechita);

        // Only fine location is requested when neither permission is held. The answer arrives in
        // onRequestPermissionsResult under code 1000, which then calls Ubicacion.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);

        } else {
            Ubicacion();
        }

        btnCamara3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan runs for every barcode format with the beep off and orientation locked.
                // Its result comes back through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(MainEscaneoRecibir.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setPrompt("PROCURA CENTRAR EL CODIGO  PARA GARANTIZAR UMA MEJOR LECTURA");
                integrator.setBeepEnabled(false);
                integrator.setBarcodeImageEnabled(true);
                integrator.setOrientationLocked(true);
                integrator.initiateScan();
            }
        });
    }

    /**
     * parseActivityResult returns null for results that are not from the scanner, which are passed
     * to super. Null contents mean the user cancelled. Otherwise the code is rejected early if any
     * OperacionC row with seccion '0' already has it. This check applies no client or date filter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Recuperamos el resultado del escaneo
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "Lectura Cancelada", Toast.LENGTH_SHORT).show();

            } else {
                BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                SQLiteDatabase Bases = dbs.getWritableDatabase();

                Cursor fila5 = Bases.rawQuery("Select codigo from OperacionC where seccion = '0' and codigo = ?", new String[]{result.getContents()});

                if (fila5.moveToFirst()) {
                    Toast.makeText(this, "Codigo escaneado anteriormente", Toast.LENGTH_SHORT).show();
                    txresultadoCodigo3.setText("");
                } else {
                    txresultadoCodigo3.setText(result.getContents());
                }
                fila5.close();
                Bases.close();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Without a live fix, accepting requires alt9 to hold a stored location and blocks any code
     * already in a seccion '0' row. With a fix, only a RECEPCION row for the same client on the
     * same date blocks the code. A code received yesterday for this client therefore passes the
     * live-fix branch.
     */
    public void BotonAceptarOtros(View view) {

        if (txubicacion13.getText().toString().isEmpty()) {
            if (alt9.getText().toString().isEmpty()) {
                Toast.makeText(this, "OBTENIENDO COORDENADAS", Toast.LENGTH_SHORT).show();

            } else {
                if (txresultadoCodigo3.getText().toString().isEmpty()) {
                    Toast.makeText(this, "Error al leer codigo", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled while the database work runs and re-enabled on both
                    // outcomes, so a double tap cannot insert the same code twice.
                    boton3.setEnabled(false);
                    BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                    SQLiteDatabase Bases = dbs.getWritableDatabase();

                    Cursor fila5 = Bases.rawQuery("Select codigo from OperacionC where seccion = '0' and codigo = ?", new String[]{txresultadoCodigo3.getText().toString()});

                    if (fila5.moveToFirst()) {
                        Toast.makeText(this, "Codigo escaneado anteriormente", Toast.LENGTH_SHORT).show();
                        txresultadoCodigo3.setText("");
                        boton3.setEnabled(true);
                    } else {

                        String texto = txresultadoCodigo3.getText().toString().trim();
                        // The code joins the list before RegistraCodigoEscaneados3 runs, so the
                        // count also includes codes that end up stored as DUPLICADO.
                        mLista3.add(texto);
                        // A new adapter over the same list is set on each accept, which redraws
                        // the whole list.
                        mAdapter3 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLista3);
                        lv3.setAdapter(mAdapter3);
                        txtnumero3.setText("" + mLista3.size());
                        // RegistraCodigoEscaneados3 reads txresultadoCodigo3, so it must run
                        // before the field is cleared; it clears the field itself.
                        RegistraCodigoEscaneados3();
                        boton3.setEnabled(true);
                        Toast.makeText(this, "Producto Agregado", Toast.LENGTH_SHORT).show();


                    }
                    fila5.close();
                    Bases.close();


                }
            }
        } else {
            if (txresultadoCodigo3.getText().toString().isEmpty()) {
                Toast.makeText(this, "Error al leer codigo", Toast.LENGTH_SHORT).show();
            } else {
                boton3.setEnabled(false);
                BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                SQLiteDatabase Bases = dbs.getWritableDatabase();

                // The date filter compares date(fecha) with the yyyy-MM-dd session date, so the
                // time part stored in fecha does not affect the match.
                Cursor fila5 = Bases.rawQuery("SELECT codigo FROM OperacionC where  Toperacion = 'RECEPCION' and date(fecha) = ? and cliente = ? and codigo = ?", new String[]{txFecha23.getText().toString(), Clientes3.getText().toString(), txresultadoCodigo3.getText().toString()});
                if (fila5.moveToFirst()) {
                    Toast.makeText(this, "Codigo escaneado anteriormente", Toast.LENGTH_SHORT).show();
                    txresultadoCodigo3.setText("");
                    boton3.setEnabled(true);
                } else {

                    String texto = txresultadoCodigo3.getText().toString().trim();
                    mLista3.add(texto);
                    mAdapter3 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLista3);
                    lv3.setAdapter(mAdapter3);
                    txtnumero3.setText("" + mLista3.size());
                    RegistraCodigoEscaneados3();
                    boton3.setEnabled(true);
                    Toast.makeText(this, "Producto Agregado", Toast.LENGTH_SHORT).show();


                }
                fila5.close();
                Bases.close();

            }

        }
    }

    /**
     * Any RECEPCION row with this code on the session date, for any client, turns the insert into
     * a DUPLICADO row. Otherwise a RECEPCION row is written. Example: code X1 was received today
     * for client A and is now accepted for client B. The live-fix check in BotonAceptarOtros
     * passes because the client differs, then this query finds A's row and stores a DUPLICADO.
     */
    private void RegistraCodigoEscaneados3() {

        if (txubicacion13.getText().toString().isEmpty()) {
            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();

            // date(?) normalises the parameter the same way as date(fecha), so both sides compare
            // as plain dates.
            String Repetir = "select * from OperacionC AS a  where  a.codigo = ? and a.Toperacion = 'RECEPCION' and date(fecha) = date (?)";
            Cursor Repetir1 = Bases.rawQuery(Repetir, new String[]{txresultadoCodigo3.getText().toString(), txFecha23.getText().toString()});


            if (Repetir1.moveToFirst()) {
                // Both inserts store sincronizar '0' and seccion '0' and differ only in
                // Toperacion. In this branch the location is the fallback alt9, because no live
                // fix exists.
                Bases.execSQL("INSERT INTO OperacionC(id_usuario, cliente, codigo,Toperacion,nombre,ubicacion,fecha,sincronizar, seccion) VALUES (?,?,?,'DUPLICADO',?,?,?,'0', '0')",
                        new Object[]{txoperador3.getText().toString(), Clientes3.getText().toString(), txresultadoCodigo3.getText().toString(), txEncargado3.getText().toString(), alt9.getText().toString(), txFecha23.getText().toString() + " " + reloj.getText().toString()});

                Toast.makeText(getApplicationContext(), "PRODUCTO DUPLICADO", Toast.LENGTH_SHORT).show();
                txresultadoCodigo3.setText("");
                boton3.setEnabled(true);
            } else {

                Bases.execSQL("INSERT INTO OperacionC(id_usuario, cliente, codigo,Toperacion,nombre,ubicacion,fecha,sincronizar,seccion) VALUES (?,?,?,'RECEPCION',?,?,?,'0', '0')",
                        new Object[]{txoperador3.getText().toString(), Clientes3.getText().toString(), txresultadoCodigo3.getText().toString(), txEncargado3.getText().toString(), alt9.getText().toString(), txFecha23.getText().toString() + " " + reloj.getText().toString()});
                Toast.makeText(getApplicationContext(), "OperacionExitosa Local", Toast.LENGTH_SHORT).show();
                txresultadoCodigo3.setText("");
                boton3.setEnabled(true);

            }
            Repetir1.close();
            Bases.close();


        } else {

            // Same logic as the branch above, but the stored location is the live fix from
            // txubicacion13.
            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();

            String Repetir = "select * from OperacionC AS a  where  a.codigo = ? and a.Toperacion = 'RECEPCION' and date(fecha) = date (?)";
            Cursor Repetir1 = Bases.rawQuery(Repetir, new String[]{txresultadoCodigo3.getText().toString(), txFecha23.getText().toString()});


            if (Repetir1.moveToFirst()) {
                Bases.execSQL("INSERT INTO OperacionC(id_usuario, cliente, codigo,Toperacion,nombre,ubicacion,fecha,sincronizar, seccion) VALUES (?,?,?,'DUPLICADO',?,?,?,'0', '0')",
                        new Object[]{txoperador3.getText().toString(), Clientes3.getText().toString(), txresultadoCodigo3.getText().toString(), txEncargado3.getText().toString(), txubicacion13.getText().toString(), txFecha23.getText().toString() + " " + reloj.getText().toString()});

                Toast.makeText(getApplicationContext(), "PRODUCTO DUPLICADO", Toast.LENGTH_SHORT).show();
                txresultadoCodigo3.setText("");
                boton3.setEnabled(true);
            } else {


                Bases.execSQL("INSERT INTO OperacionC(id_usuario, cliente, codigo,Toperacion,nombre,ubicacion,fecha,sincronizar,seccion) VALUES (?,?,?,'RECEPCION',?,?,?,'0','0')",
                        new Object[]{txoperador3.getText().toString(), Clientes3.getText().toString(), txresultadoCodigo3.getText().toString(), txEncargado3.getText().toString(), txubicacion13.getText().toString(), txFecha23.getText().toString() + " " + reloj.getText().toString()});
                Toast.makeText(getApplicationContext(), "OperacionExitosa Local", Toast.LENGTH_SHORT).show();
                txresultadoCodigo3.setText("");
                boton3.setEnabled(true);

            }
            Repetir1.close();
            Bases.close();


        }
    }

    /**
     * Starts location updates from the network provider, and from GPS when fine location is
     * granted, with no minimum time or distance, so every fix updates the screen. When GPS is off
     * the settings screen is opened, but the providers are still registered. onDestroy removes
     * the listener.
     */
    private void Ubicacion() {
        mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Local = new Localizacion();
        Local.setMainActivity(this);
        // Opening location settings does not stop this method. Listeners are still registered, and
        // GPS fixes arrive once the user enables it.
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        // requestLocationUpdates throws SecurityException without a location permission, so
        // registration is skipped here. If only coarse access is held, updates come from the
        // network provider alone.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Local and mlocManager are assigned together in Ubicacion, so a non-null Local means the
        // manager is set too.
        if (Local != null) mlocManager.removeUpdates(Local);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        // Only the first result is checked, which is the fine-location request made in this class.
        if (requestCode == 1000) {
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                Ubicacion();
            }
        }
    }

    /**
     * Being an inner class, it writes the activity's views directly. The reference set through
     * setMainActivity is used only to call setLocation.
     */
    public class Localizacion implements LocationListener {
        MainEscaneoRecibir mainEscaneoRecibir;

        public MainEscaneoRecibir getMainActivity() {
            return mainEscaneoRecibir;
        }

        public void setMainActivity(MainEscaneoRecibir mainActivity) {
            this.mainEscaneoRecibir = mainActivity;
        }

        @Override
        public void onLocationChanged(Location loc) {
            mainEscaneoRecibir.setLocation(loc);
            txubicacion13.setText(loc.getLatitude() + "," + loc.getLongitude());
            mensajet.setText("COORDENADAS OBTENIDAS");

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {


        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged and do not affect the stored coordinates.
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
     * Skips fixes where either coordinate is exactly 0.0. Otherwise it asks the Geocoder for at
     * most one address, and an IOException is printed and ignored.
     */
    public void setLocation(Location loc) {
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {

            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (!list.isEmpty()) {
                    Address address = list.get(0);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Leaving returns to MainPausaEscaneoC and finishes this activity, which discards the
     * in-memory list of accepted codes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainPausaEscaneoC.class);
        startActivity(intent);
        finish();
    }
}
