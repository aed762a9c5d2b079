/*
 * Registers the current user's daily attendance in the local SQLite database. onCreate fills the
 * date fields, loads route suggestions and the last stored user name, and takes a fallback
 * location from the newest Operacion row into alt6. After one second it starts location updates,
 * and the inner Localizacion listener writes live coordinates into tx_mensaje2.
 * RegistrarAsiatencia refuses a second record for the same day and user. Otherwise RegistrarLocal
 * inserts the record, using the live coordinates when present and alt6 when not, and then opens
 * MainPausaAsistencia. Rows older than 30 days are deleted afterwards.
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.appescan.BaseDeDatos;
import com.example.appescan.Pausas.MainPausaAsistencia;
import com.example.appescan.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainAsistencia extends AppCompatActivity
{
    /**
     * Holds the user name read from the Temporal table. The attendance queries use this text as
     * the Usuario.User key.
     */
    EditText Tx_Nombre;

    TextView Alt6;
    TextView tx_Fecha;
    TextView tx_Hora;
    TextView Horitas;
    TextView fecha11;
    TextView fecha71;
    /**
     * tx_mensaje receives a street address from setLocation. tx_mensaje2 receives live "lat,long"
     * text and stays empty until the first location update. Whether tx_mensaje2 is empty decides
     * which location source a registration uses.
     */
    TextView tx_mensaje;
    TextView tx_mensaje2;
    AutoCompleteTextView txt_Ruta;
    AutoCompleteTextView txt_Eco;
    TextView pruebaUbicaion;

    TextView tx_odometro;
    /**
     * alt6 holds the fallback location copied from the last Operacion row. It is cleared as soon
     * as a live fix arrives.
     */
    TextView alt6;
    TextView mensajex;
    TextView reloj;
    ProgressBar progressBar;
    LocationManager mlocManager;
    Localizacion Local;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_asistencia);

        Tx_Nombre=findViewById(R.id.txt_nombreUser);
        alt6=findViewById(R.id.Alt6);
        tx_Fecha=findViewById(R.id.txt_fecha);
        tx_Hora=findViewById(R.id.txt_RelojDigital);
        // fecha11 holds today's date as yyyy-MM-dd. It is both the key for the
        // duplicate-attendance check and the date part of the stored fecha.
        fecha11=findViewById(R.id.txtfecha11);
        fecha71=findViewById(R.id.txtfecha71);
        tx_mensaje=findViewById(R.id.txt_mensaje);
        tx_mensaje2=findViewById(R.id.txt_mensaje2);
        Horitas=findViewById(R.id.txHoraB) ;
        txt_Ruta=findViewById(R.id.txtRuta);
        tx_odometro=findViewById(R.id.txtODOMETRO);
        txt_Eco=findViewById(R.id.txtEco);
        pruebaUbicaion = findViewById(R.id.pruebaUbicaion1);
        mensajex = findViewById(R.id.MensajeX);
        reloj = findViewById(R.id.txt_RelojDigitalAsistencia);
        progressBar = findViewById(R.id.pb3);
        progressBar.setVisibility(View.VISIBLE);

        Calendar c2 = Calendar.getInstance();
        SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
        String fechita = dfe.format(c2.getTime());
        fecha11.setText(fechita);


        Calendar c7 = Calendar.getInstance();
        SimpleDateFormat dfe7 = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.add carries across month and year boundaries, so subtracting 7 days always
        // gives a valid yyyy-MM-dd date.
        c7.add(Calendar.DATE, -7);
        String fechita7 = dfe7.format(c7.getTime());
        fecha71.setText(""+fechita7);


        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        Horitas.setText(formattedDate);

        SimpleDateFormat Fecha = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date date = new Date();
        String fecha = Fecha.format(date);
        tx_Fecha.setText(fecha);

        // The route suggestions come from getAllNames. They are set once at creation and are not
        // refreshed after a new record is inserted.
        ArrayList<String> allNames = getAllNames();
        ArrayAdapter<String> adaAllNames = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_1, allNames);
        txt_Ruta.setAdapter(adaAllNames);

        // Every database access in this activity opens BaseDeDatosLocal with version 4. A
        // different version number would make the helper try to upgrade or downgrade the schema.
        BaseDeDatos dbs= new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases=dbs.getWritableDatabase();
        // The newest Temporal row, by id descending, supplies the user name. If the table is
        // empty, the name stays blank, and the later user lookups match nothing.
        Cursor fila2 = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1", null);
        if (fila2.moveToFirst())
        {
            Tx_Nombre.setText(fila2.getString(0));
        }
        fila2.close();
        Bases.close();

        // After a 1000 ms delay, location starts if either fine or coarse permission is granted.
        // Otherwise fine location is requested with code 1000, and onRequestPermissionsResult
        // resumes from there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityCompat.checkSelfPermission(MainAsistencia.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainAsistencia.this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainAsistencia.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
                } else {
                    locationStart();
                }
            }
        },1000);

        BaseDeDatos dbsq = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Basesq = dbsq.getWritableDatabase();
        // The last Operacion location is used as a fallback. Location updates begin only after the
        // delay above, so no live fix has been written yet at this point. Because of that, the
        // first branch is the one normally taken.
        Cursor filaAlt = Basesq.rawQuery("SELECT ubicacion FROM Operacion ORDER BY id_oper DESC LIMIT 1", null);
        if(filaAlt.moveToFirst())
        {
            if (tx_mensaje2.getText().toString().isEmpty())
            {
                alt6.setText(filaAlt.getString(0));
                mensajex.setText("COORDENADAS OBTENIDAS");
                progressBar.setVisibility(View.GONE);
            }

            else {
                alt6.setText("");
            }
        }
        filaAlt.close();
        Basesq.close();
    }

    /**
     * Returns one rutaAsignada value for each ruta that has at least two Asistencia rows. For
     * example, a ruta with 3 rows yields one suggestion, and a ruta with 1 row yields none.
     * Because rutaAsignada is a bare column in a grouped query, SQLite takes it from one row of
     * the group. With no repeated route, the list is empty.
     */
    public ArrayList<String> getAllNames()
    {
        ArrayList<String> allNames = new ArrayList<String>();
        BaseDeDatos dbs1= new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = dbs1.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT rutaAsignada FROM Asistencia  GROUP BY ruta  HAVING COUNT(*)>1;", null);

        // The cursor is walked only when it has rows, so an empty result returns the empty list
        // unchanged.
        if ( cursor.getCount() > 0) {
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

    @Override
    public void onBackPressed()
    {
        // After the default back handling, MainDevlyn is started explicitly and this activity is
        // finished.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainDevlyn.class);
        startActivity(intent);
        finish();
    }

    /**
     * Both branches run the same check: any Asistencia row for this user name whose date(fecha)
     * equals today blocks a second registration. The first branch is used when there is no live
     * fix yet, and it also needs the alt6 fallback to be non-empty. If alt6 is empty, it only
     * shows a waiting toast.
     */
    public void RegistrarAsiatencia(View view)
    {
        if (tx_mensaje2.getText().toString().isEmpty())
        {
            if (alt6.getText().toString().isEmpty())
            {
                Toast.makeText(this, "OBTENIENDO COORDENADAS", Toast.LENGTH_SHORT).show();
            }

            else
            {
                BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
                SQLiteDatabase Bases = dbs.getWritableDatabase();
                Cursor filaA = Bases.rawQuery("select date(Asistencia.fecha)   " +
                        "from  Usuario, Asistencia " +
                        "where Asistencia.id_usuario = Usuario.id_Usuario and " +
                        "date(Asistencia.fecha)= ? " +
                        "and Usuario.User = ?",
                        new String[]{fecha11.getText().toString(), Tx_Nombre.getText().toString()});
                if (filaA.moveToFirst())
                {
                    Toast.makeText(this, "Tu Asistencia ya a sido Registrada :D", Toast.LENGTH_SHORT).show();
                } else
                {
                    // RegistrarLocal opens its own connection and calls finish(). finish() does
                    // not stop this method, so the deletes below still run on Bases. They compare
                    // fecha as text with SQLite's date('now','-30 day'), which is in yyyy-MM-dd
                    // form.
                    RegistrarLocal();
                    // Purge local records older than 30 days
                    Bases.execSQL("DELETE  from Asistencia WHERE fecha < date('now','-30 day')");
                    Bases.execSQL("delete from v_sucursal WHERE fecha < date('now','-30 day')");
                    Bases.execSQL("delete from Operacion WHERE fecha < date('now','-30 day')");
                }
            }
        }

        else
        {
            // A live fix exists in this branch, so alt6 is not checked before registering.
            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();
            Cursor filaA = Bases.rawQuery("select date(Asistencia.fecha)   " +
                    "from  Usuario, Asistencia " +
                    "where Asistencia.id_usuario = Usuario.id_Usuario and " +
                    "date(Asistencia.fecha)= ? " +
                    "and Usuario.User = ?",
                    new String[]{fecha11.getText().toString(), Tx_Nombre.getText().toString()});
            if (filaA.moveToFirst())
            {
                Toast.makeText(this, "Tu Asistencia ya a sido Registrada :D", Toast.LENGTH_SHORT).show();
            } else
            {
                // The same purge of rows older than 30 days runs here after the insert, as in the
                // fallback branch.
                RegistrarLocal();
                Bases.execSQL("DELETE  from Asistencia WHERE fecha < date('now','-30 day')");
                Bases.execSQL("delete from v_sucursal WHERE fecha < date('now','-30 day')");
                Bases.execSQL("delete from Operacion WHERE fecha < date('now','-30 day')");
            }
        }
    }

    /**
     * A route and an ECO value are required, while the odometer may be blank. The user's id and
     * route name are read through RUsuario with LIMIT 1, so a user linked to several routes gets
     * only one of them. Every insert stores sincronizar as '0'.
     */
    private void RegistrarLocal() {

        if (!txt_Ruta.getText().toString().isEmpty()
                && !txt_Eco.getText().toString().isEmpty())
        {

            BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
            SQLiteDatabase Bases = dbs.getWritableDatabase();
            Cursor filaId = Bases.rawQuery("select RUsuario.id_Usuario, Ruta.NombreR from RUsuario, Ruta, Usuario where Ruta.id_Ruta= RUsuario.id_Ruta and Usuario.id_Usuario =RUsuario.id_Usuario and Usuario.`User` = ? LIMIT 1",
                    new String[]{Tx_Nombre.getText().toString()});


            if (filaId.moveToFirst())
            {
                if (tx_mensaje2.getText().toString().isEmpty())
                {
                    // This insert uses the alt6 fallback as ubicacion. fecha is built as fecha11
                    // plus a space plus the reloj text.
                    Bases.execSQL("INSERT INTO Asistencia ( fecha,ubicacion, id_usuario, ruta,rutaAsignada,ECO, Odometro, sincronizar) VALUES (?,?,?,?,?,?,? ,'0')",
                            new Object[]{fecha11.getText().toString() + " " + reloj.getText().toString(), alt6.getText().toString(),
                            filaId.getString(0), filaId.getString(1), txt_Ruta.getText().toString(), txt_Eco.getText().toString(), tx_odometro.getText().toString()});
                }

                else {

                    // This insert uses the live "lat,long" text from tx_mensaje2 as ubicacion.
                    Bases.execSQL("INSERT INTO Asistencia ( fecha,ubicacion, id_usuario, ruta,rutaAsignada,ECO,Odometro, sincronizar) VALUES (?,?,?,?,?,?,?, '0')",
                            new Object[]{fecha11.getText().toString() + " " + reloj.getText().toString(), tx_mensaje2.getText().toString(),
                            filaId.getString(0), filaId.getString(1), txt_Ruta.getText().toString(), txt_Eco.getText().toString(), tx_odometro.getText().toString()});
                }
            }
            else
            {
                // No Asistencia row is inserted in this case. The navigation below still runs, so
                // the screen changes either way.
                Toast.makeText(this, "Error al agregar", Toast.LENGTH_SHORT).show();
            }

            // MainPausaAsistencia opens after any lookup, whether or not a row was inserted,
            // because this code sits outside the lookup's if/else.
            Intent intent = new Intent(getApplicationContext(), MainPausaAsistencia.class);
            startActivity(intent);
            finish();
        }

        else
        {
            Toast.makeText(this, "Verifica que los todos los campos esten correctos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives location updates for the activity. The stored mainAsistencia reference is only set
     * here, and the callbacks write directly into the outer activity's views.
     */
    public class Localizacion implements LocationListener {
         MainAsistencia mainAsistencia;
        public MainAsistencia getMainActivity() {
            return mainAsistencia;
        }

        public void setMainActivity(MainAsistencia mainActivity) {
            this.mainAsistencia = mainActivity;
        }

        @Override
        public void onLocationChanged(Location loc) {

            // Writes latitude and longitude joined by a comma; for example, 19.4 and -99.1 give
            // "19.4,-99.1". Each update overwrites the last one. Clearing alt6 makes the next
            // registration take the live-fix branch.
            tx_mensaje2.setText(loc.getLatitude()+","+loc.getLongitude());
            mensajex.setText("COORDENADAS OBTENIDAS");
            progressBar.setVisibility(View.GONE);
            alt6.setText("");

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged and do not change any view or state.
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
     * If GPS is off, the settings screen is opened, but execution continues. Network updates are
     * requested once either location permission is granted. GPS updates are added only with fine
     * permission. A minimum time and distance of 0 delivers every update the provider sends.
     */
    private void locationStart() {
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
         Local = new Localizacion();
        Local.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            // Returning here leaves location waiting. onRequestPermissionsResult calls
            // locationStart again if the user grants the request.
            return;
        }
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Local is null when locationStart never ran, for example when permission was denied. In
        // that case there is nothing to unregister.
        if (Local != null) mlocManager.removeUpdates(Local);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1000 is handled. A denial does nothing further, so registration then
        // relies on the alt6 fallback.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationStart();
                return;
            }
        }
    }

    /**
     * Reverse-geocodes a location into a street address for tx_mensaje. A latitude or longitude of
     * exactly 0.0 is skipped, and only the first of at most one result is used. An IOException
     * from the Geocoder is printed, and tx_mensaje keeps its previous text.
     */
    public void setLocation(Location loc) {
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder = new Geocoder(this,
                        Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(
                        loc.getLatitude(), loc.getLongitude(), 1);
                if (!list.isEmpty()) {
                    Address DirCalle = list.get(0);
                    tx_mensaje.setText(DirCalle.getAddressLine(0));

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
