/*
 * Records scanned shipping-guide codes into the local SQLite table Guias. Each row is tagged with
 * the user, date and time, a status type from a radio group, a destination, a description and a
 * coordinate string. onCreate loads the user from Temporal and starts location updates through the
 * inner listener. After a short delay it falls back to the last coordinate saved in Operacion if
 * no live fix has arrived. The listener writes live coordinates into txtUbicacion; BotonGuias
 * validates the form, RegistraCodigoEscaneados inserts the row with the live coordinate when
 * present and the fallback otherwise, and llenar_lv rebuilds today's list.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.appescan.BaseDeDatos;
import com.example.appescan.Pausas.MainPausaGuias;
import com.example.appescan.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainEscaneoGuias extends AppCompatActivity {
    /**
     * txtUbicacion holds the live "lat,long" fix written by Localizacion, txubicacionalt the
     * fallback taken from Operacion, and mensajeCordenadas shows whether any coordinate is
     * available; BotonGuias and RegistraCodigoEscaneados choose between the first two by checking
     * whether txtUbicacion is empty.
     */
    TextView txtUbicacion, txtfecha1, Usuario, RutaEstablecidad, mensajeCordenadas, TipoSeleccion, txubicacionalt;
    EditText Codigos1, descripcion;
    ListView  Lista;
    Button btnAceptar1;
    ProgressBar progressBar;
    TableLayout grid;
    /**
     * lista and adaptador are replaced with a fresh query result after each saved code rather than
     * appended to.
     */
    ArrayList<String> lista;
    ArrayAdapter adaptador;
    TextClock relojDigital;
    RadioGroup radioGroup;
    RadioButton radioButton;
    AutoCompleteTextView txt_Destino;
    /**
     * Both are assigned in Ubicacion, and onDestroy uses them together to stop the updates.
     */
    LocationManager mlocManager;
    Localizacion Local;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_escaneo_guias);
        progressBar = findViewById(R.id.progressBarz);
        txtfecha1 = findViewById(R.id.txt_fecha1);
        txtUbicacion = findViewById(R.id.txt_ubicacion1);
        relojDigital = findViewById(R.id.txt_RelojDigital1);
        Usuario = findViewById(R.id.txt_Usuario1);
        descripcion = findViewById(R.id.txt_Descripcion);
        RutaEstablecidad = findViewById(R.id.txt_RutaEstablecida);
        txubicacionalt = findViewById(R.id.txt_ubicacionalt);
        mensajeCordenadas = findViewById(R.id. txt_mensajeCordenadas);
        Codigos1 = findViewById(R.id.txt_codigo);
        btnAceptar1 = findViewById(R.id.btnAceptar1);
        radioGroup = findViewById(R.id.radiogrup);
        txt_Destino=findViewById(R.id.txt_Destino);
        TipoSeleccion= findViewById(R.id.txt_TipoSeleccion);
        // Hidden at start; RegistraCodigoEscaneados hides it again after each insert.
        progressBar.setVisibility(View.GONE);


        Lista = findViewById(R.id.lv_ListaCodigos);
        // The list is loaded 100 ms later, after onCreate has returned, so txtfecha1 already holds
        // today's date set below, which llenar_lv uses as its filter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lista=llenar_lv();
                adaptador = new ArrayAdapter(MainEscaneoGuias.this, R.layout.lv_consulta_guias,lista);
                Lista.setAdapter(adaptador);
            }
        }, 100);
/////////////FECHA////////////
        Calendar c7 = Calendar.getInstance();
        // The yyyy-MM-dd form is what SQLite's date() produces, so llenar_lv can compare the date
        // part of the stored fecha with this label as plain text.
        SimpleDateFormat dfe7 = new SimpleDateFormat("yyyy-MM-dd");
        String fechita7 = dfe7.format(c7.getTime());
        txtfecha1.setText("" + fechita7);
/////////////USUARIO////////////////
        //BASE DE DATOS TEMPORAL USUARIO//////////////
        final BaseDeDatos dbsx = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        final SQLiteDatabase Bdx = dbsx.getWritableDatabase();
        // Only the first Temporal row is read; if the table is empty the user label keeps its
        // layout text and later inserts store that text.
        final Cursor filaRecuperacion = Bdx.rawQuery("select NombreUsu, id_usuario from Temporal ", null);

        if (filaRecuperacion.moveToFirst()) {
            Usuario.setText(filaRecuperacion.getString(0));
        }
        filaRecuperacion.close();
        Bdx.close();
// valida excension de coordenadas votecion de permiso//
        if ((ActivityCompat.checkSelfPermission(MainEscaneoGuias.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(MainEscaneoGuias.this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {
            // Only fine location is requested, with code 1000; onRequestPermissionsResult calls
            // Ubicacion when that grant returns, otherwise Ubicacion runs right away.
            ActivityCompat.requestPermissions(MainEscaneoGuias.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);

        } else {
            Ubicacion();
        }
        // One second later, if the listener has not reported a fix yet (the message label is still
        // empty), the newest saved operation's coordinate is used instead so codes can still be
        // saved.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mensajeCordenadas.getText().toString().isEmpty() || mensajeCordenadas.getText().toString() == "") {
                    BaseDeDatos dbs = new BaseDeDatos(MainEscaneoGuias.this, "BaseDeDatosLocal", null, 4);
                    SQLiteDatabase db = dbs.getWritableDatabase();
                    // Ordering by id_oper descending with LIMIT 1 picks the most recently inserted
                    // operation; if Operacion is empty nothing is set and BotonGuias keeps showing
                    // the waiting message.
                    Cursor fila = db.rawQuery("SELECT ubicacion FROM Operacion ORDER BY id_oper DESC LIMIT 1", null);
                    if (fila.moveToFirst()) {

                        txubicacionalt.setText(fila.getString(0));
                        mensajeCordenadas.setText("COORDENADAS OBTENIDAS");
                    }
                    fila.close();
                    db.close();
                }
            }
        }, 1000);

        ArrayList<String> allNames = getAllNames();
        ArrayAdapter adaAllNames = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allNames);
        txt_Destino.setAdapter(adaAllNames);
    }

    public ArrayList<String> getAllNames() {
        ArrayList<String> allNames = new ArrayList<String>();
        BaseDeDatos dbs= new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
        SQLiteDatabase db = dbs.getWritableDatabase();
        // HAVING COUNT(*)>1 keeps only destinations already used at least twice, so a destination
        // entered once is not suggested; an empty table gives an empty suggestion list.
        Cursor cursor = db.rawQuery("select ubicacionEntrega from Guias GROUP BY ubicacionEntrega  HAVING COUNT(*)>1;", null);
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

    /**
     * Builds one text line per Guias row whose date part equals txtfecha1, newest first, joining
     * the columns at positions 3, 2, 4 and 5 of the row with " | ".
     */
    public ArrayList llenar_lv() {
        ArrayList<String> lista = new ArrayList<String>();
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        String q = "select * from Guias where date(fecha) = '" + txtfecha1.getText().toString() + "' order by fecha desc ";
        Cursor registros = Bases.rawQuery(q, null);
        if (registros.moveToFirst() == true) {
            do {
                lista.add(registros.getString(3) +" | "+ registros.getString(2) +" | "+ registros.getString(4) +" | "+ registros.getString(5));
            } while (registros.moveToNext());
        }
        registros.close();
        Bases.close();
        return lista;
    }
    /**
     * Without a live fix it needs the fallback coordinate plus code and description; with a live
     * fix it needs code and destination instead. In both cases the selected radio label is copied
     * to TipoSeleccion before RegistraCodigoEscaneados reads it.
     */
    public void BotonGuias(View view) {
        if (txtUbicacion.getText().toString().isEmpty()) {
            if (txubicacionalt.getText().toString().isEmpty()) {
                // No coordinate of either kind yet: nothing is saved and the user is asked to
                // wait.
                Toast.makeText(this, "OBTENIENDO COORDENADAS", Toast.LENGTH_SHORT).show();

            } else {
                if (Codigos1.getText().toString().isEmpty() || descripcion.getText().toString().isEmpty()) {

                    Toast.makeText(this, "VERIFICA  DATOS", Toast.LENGTH_SHORT).show();
                    btnAceptar1.setEnabled(true);

                } else {
                    // Disabled while saving; RegistraCodigoEscaneados enables it again after the
                    // insert.
                    btnAceptar1.setEnabled(false);
                    BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                    SQLiteDatabase Bases = dbs.getWritableDatabase();

                    if (Codigos1.getText().toString().isEmpty()) {
                        Toast.makeText(this, "Error al leer codigo", Toast.LENGTH_SHORT).show();
                    } else {
                        // The checked radio button's label becomes the tipoStatus of the new row.
                        int radioId = radioGroup.getCheckedRadioButtonId();
                        radioButton = findViewById(radioId);
                        TipoSeleccion.setText(radioButton.getText().toString());
                        RegistraCodigoEscaneados();
                        // Reloaded from the table so the list includes the row just inserted.
                        lista = llenar_lv();
                        adaptador = new ArrayAdapter(this, R.layout.lv_consulta, lista);
                        Lista.setAdapter(adaptador);
                        Toast.makeText(this, "CODIGO ENTREGADO", Toast.LENGTH_SHORT).show();
                    }
                    Bases.close();
                }
            }
        } else {
            if (Codigos1.getText().toString().isEmpty()) {
                Toast.makeText(this, "Error al leer codigo", Toast.LENGTH_SHORT).show();
            } else {
                BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                SQLiteDatabase Bases = dbs.getWritableDatabase();

                // In the live-fix branch the destination is required, while the description is not
                // checked.
                if (Codigos1.getText().toString().isEmpty() || txt_Destino.getText().toString().isEmpty()) {
                    Toast.makeText(this, "Error al leer codigo", Toast.LENGTH_SHORT).show();
                } else {

                    int radioId = radioGroup.getCheckedRadioButtonId();
                    radioButton = findViewById(radioId);
                    TipoSeleccion.setText(radioButton.getText().toString());
                    RegistraCodigoEscaneados();
                    lista = llenar_lv();
                    adaptador = new ArrayAdapter(this, R.layout.lv_consulta, lista);
                    Lista.setAdapter(adaptador);
                }
                Bases.close();
            }
        }
    }

    /**
     * Inserts one Guias row with status '0'. Both branches bind the same values except ubicacion,
     * which is txubicacionalt when no live fix exists and txtUbicacion otherwise. Then it clears
     * code, description and destination and re-enables the button for the next scan.
     */
    private void RegistraCodigoEscaneados() {
        if (txtUbicacion.getText().toString().isEmpty()) {
            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();
            // fecha joins the yyyy-MM-dd date label and the clock text with a space; llenar_lv
            // filters rows by the date part of this value.
            String fechaCompuesta1 = txtfecha1.getText().toString() + " " + relojDigital.getText().toString();

            // Values are bound as ? parameters in column order, while status is the fixed literal
            // '0'.
            Bases.execSQL("INSERT INTO Guias ( usuario, fecha,codigoGuia,tipoStatus,ubicacionEntrega,ubicacion,procedencia,descripcion ,status) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, '0')",
                    new Object[]{Usuario.getText().toString(), fechaCompuesta1, Codigos1.getText().toString(), TipoSeleccion.getText().toString(),
                    txt_Destino.getText().toString(), txubicacionalt.getText().toString(), RutaEstablecidad.getText().toString(), descripcion.getText().toString()});
            Bases.close();

            Toast.makeText(getApplicationContext(), "REGISTRO EXITOSO", Toast.LENGTH_SHORT).show();
            Codigos1.setText("");
            descripcion.setText("");
            txt_Destino.setText("");
            progressBar.setVisibility(View.GONE);
            btnAceptar1.setEnabled(true);
        } else {
            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();
            String fechaCompuesta = txtfecha1.getText().toString() + " " + relojDigital.getText().toString();
            Bases.execSQL("INSERT INTO Guias ( usuario, fecha,codigoGuia,tipoStatus,ubicacionEntrega,ubicacion,procedencia,descripcion,status) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, '0')",
                    new Object[]{Usuario.getText().toString(), fechaCompuesta, Codigos1.getText().toString(), TipoSeleccion.getText().toString(),
                    txt_Destino.getText().toString(), txtUbicacion.getText().toString(), RutaEstablecidad.getText().toString(),
                    descripcion.getText().toString()});
            Bases.close();

            Toast.makeText(getApplicationContext(), "REGISTRO EXITOSA", Toast.LENGTH_SHORT).show();
            Codigos1.setText("");
            descripcion.setText("");
            txt_Destino.setText("");
            progressBar.setVisibility(View.GONE);
            btnAceptar1.setEnabled(true);
        }
    }

    /**
     * If the GPS provider is off it opens the system location settings but carries on. Network
     * updates are registered with either permission, and GPS updates are added only when fine
     * location is granted.
     */
    private void Ubicacion() {
        mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Local is created before the permission check, so whenever Local is set mlocManager is
        // set too, which onDestroy relies on.
        Local = new Localizacion();
        Local.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            // Without either permission nothing is registered; the result of the request comes
            // back to onRequestPermissionsResult.
            return;
        }
        // Zero minimum time and zero minimum distance ask for every update the provider delivers.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Local is null only if Ubicacion never ran.
        if (Local != null) mlocManager.removeUpdates(Local);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 is the request code used by both permission requests; only one permission is asked
        // for, so grantResults[0] is its outcome.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Ubicacion();
            }
        }
    }

    public void setLocation(Location loc) {
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (!list.isEmpty()) {
                    final Address DirCalle = list.get(0);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Location listener registered in Ubicacion; as an inner class it writes straight into the
     * activity's views.
     */
    public class Localizacion implements LocationListener {
        MainEscaneoGuias mainEscaneoGuias;

        public MainEscaneoGuias getMainActivity() {
            return mainEscaneoGuias;
        }
        public void setMainActivity(MainEscaneoGuias mainEscaneoGuias) {
            this.mainEscaneoGuias = mainEscaneoGuias;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // For example latitude 19.43 and longitude -99.13 give "19.43,-99.13"; once this label
            // is non-empty, BotonGuias takes its live-fix branch and this text is stored as
            // ubicacion.
            txtUbicacion.setText(loc.getLatitude() + "," + loc.getLongitude());
            mensajeCordenadas.setText("COORDENADAS OBTENIDAS");
        }
        @Override
        public void onProviderDisabled(String provider) {

        }
        @Override
        public void onProviderEnabled(String provider) {

        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider status changes are only logged.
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
    @Override
    public void onBackPressed() {
        // Back opens MainPausaGuias and closes this screen.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainPausaGuias.class);
        startActivity(intent);
        finish();
    }


}
