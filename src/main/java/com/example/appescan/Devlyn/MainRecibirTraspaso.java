/*
 * Hands items between users through the local SQLite table Operacion and a remote server. On
 * opening, it reads the current user from the local database, stamps the date and starts location
 * updates. If no location has arrived after one second, it falls back to the last stored location.
 * Sending goes through conect, which pings on a worker thread; if the ping succeeds, EnviarTras
 * turns each unmatched RECEPCION row into an ENTREGA row. RecibirTrasn looks up who is sending to
 * this user, and BajarInfoTranspasos copies that server data into Operacion, then posts EditarT
 * once every item is stored and the dialog is accepted. These steps pass state to each other
 * through the text of the screen's views.
 */
package com.example.appescan.Devlyn;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.appescan.BaseDeDatos;
import com.example.appescan.Complementos.AdaptadorTraspaso;
import com.example.appescan.Complementos.Trasp;
import com.example.appescan.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen keeps its state in its own views. Later steps read back the text of miusuario,
 * UbicacionTraspaso, UbicacionAlternativa, fechaTraspaso and textoReceptor as input, so these
 * views must be filled before the methods that read them run.
 */
public class MainRecibirTraspaso extends AppCompatActivity {
    RecyclerView rvTraspaso;
    TextView mensajeCN, mensajeSN;
    /**
     * Rows shown in rvTraspaso. EnviarTras clears and refills this list on each run, then builds a
     * new adapter over it.
     */
    List<Trasp> TraspasoList = new ArrayList<>();
    AdaptadorTraspaso adapterTraspaso;
    /**
     * UbicacionTraspaso receives "lat,lon" from the location listener. UbicacionAlternativa
     * receives the last stored location when no fix arrives within a second. Either source makes
     * mensajeCoordenadas non-empty. textoReceptor holds the sender name that RecibirTrasn reads
     * from the server.
     */
    TextView textoMensajeEnvio, textoDestino, textoReceptor, miusuario, textoMensajeDestino, mensajeCoordenadas, UbicacionAlternativa, fechaTraspaso,UbicacionTraspaso;
    Button btn, btnRecibir;
    ProgressBar pbEspera;
    /**
     * Set in Ubicacion and used again in onDestroy to remove the listener. Local stays null until
     * Ubicacion runs, and onRequestPermissionsResult checks that to avoid starting location twice.
     */
    LocationManager mlocManager;
    Localizacion Local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: miusuario is filled from the local table before Trasn and
        // RecibirTrasn run, because both put its text into their request URLs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_recibir_traspaso);
        mensajeCN = findViewById(R.id.txt_conNombre);
        textoMensajeEnvio = findViewById(R.id.TextoEnviar);
        mensajeSN = findViewById(R.id.txt_sinNombre);
        textoDestino = findViewById(R.id.TextoDestino);
        textoReceptor = findViewById(R.id.TextoReceptor);
        UbicacionAlternativa = findViewById(R.id.txtUbicacionAlt);
        miusuario = findViewById(R.id.txtMiUsuario);
        btn = findViewById(R.id.btn_Transoaso);
        btnRecibir = findViewById(R.id.btn_RecibirInfo);
        mensajeCoordenadas = findViewById(R.id.txtCoordenadasTraspaso);
        fechaTraspaso = findViewById(R.id.txtFechaTraspaso);
        UbicacionTraspaso = findViewById(R.id.txtUbicacionTraspaso);


        pbEspera = findViewById(R.id.progressBarEspera);
        // Hidden until a send or a download starts. The send path hides it again when its work
        // ends, and the download path hides it when a result dialog is accepted.
        pbEspera.setVisibility(View.GONE);

        rvTraspaso = findViewById(R.id.rvTraspaso);
        // A one-column grid, so the items stack as a single list.
        rvTraspaso.setLayoutManager(new GridLayoutManager(this, 1));

        Permisos();

        //consultar datos del usuario.
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        // Bases stays open after onCreate returns, because the delayed fallback below queries it a
        // second later.
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // The newest Temporal row by id is taken as the current user. With no rows, miusuario is
        // left unchanged.
        Cursor fila2 = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1", null);
        if (fila2.moveToFirst()) {
            miusuario.setText(fila2.getString(0));
        }
        fila2.close();
        //fin

        //Setear Fecha
        Calendar c = Calendar.getInstance();
        // Captured once when the screen opens, in year-month-day hours:minutes:seconds on a
        // 24-hour clock, using the device's time zone and default locale. Every ENTREGA row that
        // EnviarTras inserts later carries this same timestamp.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        fechaTraspaso.setText(formattedDate);
        //fin

        //Inicio Solicitar permisos
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Location counts as allowed if either fine or coarse access is granted. Only fine
            // access is asked for, under code 1000, and the answer returns through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        } else {
            //acceso Garantizado
            Ubicacion();
        }
        //fin solicitar permisos
        //Timpo para esperar a que se lean las coordenadas.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // After one second, if no fix has set mensajeCoordenadas, the last stored
                // Operacion location becomes the fallback. EnviarTras uses that fallback when
                // UbicacionTraspaso is empty. With an empty Operacion table, nothing changes here.
                if (mensajeCoordenadas.getText().toString().isEmpty() || mensajeCoordenadas.getText().toString() == "") {
                    Cursor UbicacionAlt = Bases.rawQuery("SELECT ubicacion FROM Operacion ORDER BY id_oper DESC LIMIT 1", null);
                    if (UbicacionAlt.moveToFirst()) {
                        UbicacionAlternativa.setText(UbicacionAlt.getString(0));
                        // A real fix that arrives later writes this same message again and fills
                        // UbicacionTraspaso, which EnviarTras prefers.
                        mensajeCoordenadas.setText("COORDENADAS OBTENIDAS");
                    }
                    UbicacionAlt.close();
                }
            }
        }, 1000);
        //fin Time Delay
        Trasn();
        // Both server lookups are sent right away without waiting for a location. Their replies
        // arrive later through the Volley listeners, which Volley calls on the main thread.
        RecibirTrasn();

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Going back always opens MainDevlyn anew and finishes this screen, so this screen does
        // not stay on the back stack.
        Intent intent = new Intent(getApplicationContext(), MainDevlyn.class);
        startActivity(intent);
        finish();
    }

    /**
     * Requests storage access with code 0. Its answer in onRequestPermissionsResult starts Ubicacion.
     */
    public void Permisos()
    {
        //permisos
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only write access is checked. When it is missing, read and write are requested
            // together under code 0.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    public void GenerarTraspaso(View view) {
        // Button handler. Sending happens only after conect has checked connectivity, never
        // directly from here.
        conect(getApplicationContext());
    }

    /**
     * A RECEPCION row is pending when no ENTREGA row shares its codigo. Each pending row is listed
     * and gets a matching ENTREGA row, so a second run finds nothing. Example: RECEPCION codes A1
     * and B2, with an ENTREGA already stored for B2, give one list entry, A1, and one new ENTREGA
     * row for A1.
     */
    private void EnviarTras(){
        TraspasoList.clear();
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // The left join keeps each RECEPCION row with any matches. The filter on
        // consul2.id_Toperacion IS NULL then leaves only rows with no ENTREGA. Two RECEPCION rows
        // with the same codigo both come back, and each gets its own ENTREGA row.
        String z = "select consulta1.id_oper,consulta1.id_usuario, consulta1.id_ruta, consulta1.id_sucursal, consulta1.id_cliente, consulta1.codigo, consulta1.id_Toperacion, consulta1.nombre, consulta1.ubicacion, consulta1.fecha FROM (select * from Operacion where id_Toperacion  = 'RECEPCION') consulta1 LEFT JOIN (select * from Operacion WHERE id_Toperacion = 'ENTREGA') consul2  on consulta1.codigo = consul2.codigo WHERE consul2.id_Toperacion IS NULL ORDER BY consulta1.codigo";

        Cursor BuscarPendientes = Bases.rawQuery(z, null);
        // With no pending rows, the loop is skipped and the list stays empty, so an empty adapter
        // is still attached below.
        if (BuscarPendientes != null && BuscarPendientes.getCount() != 0) {
            // Nos posicionamos en el primer registro y recorremos el cursor
            BuscarPendientes.moveToFirst();
            do {

                // The select's column order fixes the positions read here. id_oper, at position 0,
                // goes last into Trasp. Columns 1 to 9 follow the mensajeCN text, and a literal
                // "0" fills the eleventh argument.
                TraspasoList.add(new Trasp(mensajeCN.getText().toString(), BuscarPendientes.getString(1), BuscarPendientes.getString(2), BuscarPendientes.getString(3), BuscarPendientes.getString(4), BuscarPendientes.getString(5), BuscarPendientes.getString(6), BuscarPendientes.getString(7), BuscarPendientes.getString(8), BuscarPendientes.getString(9), "0",BuscarPendientes.getString(0)));
                // A live fix in UbicacionTraspaso is preferred. Otherwise the fallback from
                // onCreate is stored, and that may itself be empty if neither source filled it.
                if (!UbicacionTraspaso.getText().toString().isEmpty())
                {
                    // The new ENTREGA row keeps the original id_ruta and codigo and uses the
                    // current user, sucursal 900 and client DEVLYN. Its nombre is TRASPASO-
                    // followed by the mensajeCN text, and it is marked sincronizar 0.
                    Bases.execSQL("INSERT INTO Operacion(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar) VALUES (?,?,'900','DEVLYN',?,'ENTREGA',?,?,?,'0')", new Object[]{miusuario.getText().toString(), BuscarPendientes.getString(2), BuscarPendientes.getString(5), "TRASPASO-" + mensajeCN.getText().toString(), UbicacionTraspaso.getText().toString(), fechaTraspaso.getText().toString()});
                    Toast.makeText(getApplicationContext(), "PRODUCTO Agregado como entrega", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Bases.execSQL("INSERT INTO Operacion(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar) VALUES (?,?,'900','DEVLYN',?,'ENTREGA',?,?,?,'0')", new Object[]{miusuario.getText().toString(), BuscarPendientes.getString(2), BuscarPendientes.getString(5), "TRASPASO-" + mensajeCN.getText().toString(), UbicacionAlternativa.getText().toString(), fechaTraspaso.getText().toString()});
                    Toast.makeText(getApplicationContext(), "PRODUCTO Agregado como entrega Alternativa", Toast.LENGTH_SHORT).show();
                }
            } while (BuscarPendientes.moveToNext());

        }
        BuscarPendientes.close();
        // The database is closed here, so each call opens its own through a new helper.
        Bases.close();
        // A fresh adapter replaces the previous one on every call, instead of the old adapter
        // being notified of a change.
        adapterTraspaso = new AdaptadorTraspaso(this, TraspasoList);
        rvTraspaso.setAdapter(adapterTraspaso);
    }

    /**
     * Shows the progress bar and disables the send button while checking. The ping runs on a
     * worker thread, and each outcome restores both on the UI thread. Network types other than
     * Wi-Fi and mobile take the Wi-Fi case.
     */
    public void conect(Context context) {
        pbEspera.setVisibility(View.VISIBLE);
        btn.setEnabled(false);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            // Wi-Fi and every network type without its own case share the first branch. The mobile
            // branch does the same work and differs only in the text of its dialogs.
            switch (activeNetwork.getType()) {

                case ConnectivityManager.TYPE_WIFI:
                default:
                    new Thread(() -> {
                        try {
                            // Sends a single ping. waitFor blocks this worker thread, not the UI thread,
                            // until ping exits, and exit code 0 is the only case taken as reachable.
                            Process ipProcess = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8");
                            int exitValue = ipProcess.waitFor();
                            ipProcess.destroy();

                            // Results go back to the UI thread, because only that thread may touch
                            // views and dialogs.
                            runOnUiThread(() -> {
                                if (exitValue == 0) {

                                    // EnviarTras runs on the UI thread after a successful ping, so
                                    // its database work and toasts happen there.
                                    EnviarTras();
                                    pbEspera.setVisibility(View.GONE);
                                    btn.setEnabled(true);
                                    AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainRecibirTraspaso.this);
                                    dialogo3.setTitle("   :)      ");
                                    dialogo3.setMessage(" ¡ SINCRONIZACION EXITOSA A TRAVEZ DE WI-FI ! ");
                                    dialogo3.setCancelable(false);

                                    dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogo3.show();

                                    btn.setEnabled(true);
                                    pbEspera.setVisibility(View.GONE);
                                } else {

                                    // Any nonzero exit code from ping stores nothing and only
                                    // reports that there is no connection.
                                    AlertDialog.Builder dialogo4 = new AlertDialog.Builder(MainRecibirTraspaso.this);
                                    dialogo4.setTitle("   :(      ");
                                    dialogo4.setMessage(" ¡ SIN CONEXION ! ");
                                    dialogo4.setCancelable(false);
                                    dialogo4.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogo4.show();
                                    btn.setEnabled(true);
                                    pbEspera.setVisibility(View.GONE);
                                }
                            });
                        } catch (IOException | InterruptedException e) {
                            // IOException means ping could not be started, and
                            // InterruptedException means the wait was cut short. Either way, the
                            // button and spinner are restored and nothing is stored.
                            runOnUiThread(() -> {
                                e.printStackTrace();
                                Toast.makeText(this, " Error:" + e, Toast.LENGTH_SHORT).show();
                                btn.setEnabled(true);
                                pbEspera.setVisibility(View.GONE);

                            });
                        }
                    }).start();
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Same ping check and hand-over as the Wi-Fi branch, with mobile-data wording
                    // in its dialogs.
                    new Thread(() -> {
                        try {
                            Process ipProcess = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8");
                            int exitValue = ipProcess.waitFor();
                            ipProcess.destroy();

                            runOnUiThread(() -> {
                                if (exitValue == 0) {
                                    EnviarTras();
                                    pbEspera.setVisibility(View.GONE);
                                    btn.setEnabled(true);
                                    AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainRecibirTraspaso.this);
                                    dialogo3.setTitle("   :)      ");
                                    dialogo3.setMessage(" ¡ SINCRONIZACION EXITOSA A TRAVEZ DE DATOS MOVILES ! ");
                                    dialogo3.setCancelable(false);

                                    dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogo3.show();

                                    btn.setEnabled(true);
                                    pbEspera.setVisibility(View.GONE);
                                } else {

                                    pbEspera.setVisibility(View.GONE);
                                    btn.setEnabled(true);
                                    AlertDialog.Builder dialogo4 = new AlertDialog.Builder(MainRecibirTraspaso.this);
                                    dialogo4.setTitle("   :(      ");
                                    dialogo4.setMessage(" ¡ SIN CONEXION DE NADA ! ");
                                    dialogo4.setCancelable(false);
                                    dialogo4.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogo4.show();
                                    btn.setEnabled(true);
                                    pbEspera.setVisibility(View.GONE);
                                }
                            });
                        } catch (IOException | InterruptedException e) {
                            runOnUiThread(() -> {
                                e.printStackTrace();
                                Toast.makeText(this, " Error:" + e, Toast.LENGTH_SHORT).show();
                                btn.setEnabled(true);
                                pbEspera.setVisibility(View.GONE);

                            });
                        }
                    }).start();
                    break;
            }

        } else {
            // en caso de que no halla internet, accion para la acrividad
            pbEspera.setVisibility(View.GONE);
            btn.setEnabled(true);

            AlertDialog.Builder dialogo2 = new AlertDialog.Builder(MainRecibirTraspaso.this);
            dialogo2.setTitle("   :(      ");
            dialogo2.setMessage(" ¡ SIN CONEXION ! ");
            dialogo2.setCancelable(false);

            dialogo2.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogo2.show();

        }
    }

    public void Trasn ()

    {
        // Runs once from onCreate, after miusuario is set, with the user name placed in the query
        // string.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://servidor.example/datos/Escaneo/ObtenerProcesoTraspaso.php?id_Usuario=" + miusuario.getText().toString(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {

                            try {

                                response.getJSONObject(i);

                            } catch (JSONException e) {

                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // A new RequestQueue is built on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }
    public void RecibirTrasn()
    {
        // Looks up transfers addressed to this user. Each item found sets the header, shows
        // btnRecibir and hides mensajeSN. With several items, the last id_Usuario ends up in
        // textoReceptor. With none, the screen stays as it was. An item without id_Usuario is
        // skipped silently.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://servidor.example/datos/Escaneo/ObtenerProcesoT.php?id_Usuario=" + miusuario.getText().toString(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int i = 0; i < response.length(); i++) {

                            try {

                                JSONObject jsonObject = response.getJSONObject(i);

                                textoDestino.setText("RECIBIR TRASPASO DE:");
                                // BajarInfoTranspasos later compares this text with miusuario to
                                // choose how it inserts rows.
                                textoReceptor.setText(jsonObject.getString("id_Usuario"));
                                btnRecibir.setVisibility(View.VISIBLE);
                                mensajeSN.setVisibility(View.GONE);
                            } catch (JSONException e) {

                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);

    }

    public void EditarT()
    {
        // Posts the current user as Destinatario after a download completes. Only a success shows
        // a toast; errors pass silently.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/datos/Escaneo/EditarTablaTraspaso.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(MainRecibirTraspaso.this,"Se edito correctamente",Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String>getParams() throws AuthFailureError
            {
                // Volley sends these values form-encoded in the POST body when it builds the
                // request.
                Map<String, String> parametrosOperacion = new HashMap<>();
                parametrosOperacion.put("Destinatario", miusuario.getText().toString());
                return parametrosOperacion;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    //metodos Usar coordenadas
    private void Ubicacion() {
        // Creates and registers the listener that fills UbicacionTraspaso. Local is assigned
        // before the permission check, so once this has run, onRequestPermissionsResult will not
        // call it again through code 0.
        mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Local = new Localizacion();
        Local.setMainActivity(this);

        boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The location settings screen opens without waiting for the user, and registration below
        // continues either way.
        if (!gpsEnabled) {
            // Abrir ajustes de ubicacion
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }

        // Checked again because this method is also reached from onRequestPermissionsResult. With
        // neither permission, it asks under code 1000 and returns without registering.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // Zero minimum time and zero distance ask for every update the provider gives. The network
        // provider is used with coarse or fine access, GPS only with fine access, so with coarse
        // access alone only network fixes arrive.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Local is non-null only once Ubicacion has run, so the listener is removed only in that
        // case.
        if (Local != null) mlocManager.removeUpdates(Local);
    }
    /* Aqui empieza la Clase Localizacion */
    public class Localizacion implements LocationListener {
        //Inicio
        MainRecibirTraspaso mainRecibirTraspaso;

        /**
         * The activity reference is set by Ubicacion right after the listener is constructed.
         */
        public MainRecibirTraspaso getMainActivity() {
            return mainRecibirTraspaso;
        }

        public void setMainActivity(MainRecibirTraspaso mainRecibirTraspaso) {
            this.mainRecibirTraspaso = mainRecibirTraspaso;
        }

        //fin

        @Override
        public void onLocationChanged(Location loc) {
            // Each fix overwrites the previous one; for example, latitude 19.5 and longitude
            // -99.25 give "19.5,-99.25". If the fix arrives within the first second, setting
            // mensajeCoordenadas here also makes the fallback in onCreate skip its query.
            UbicacionTraspaso.setText(loc.getLatitude() + "," + loc.getLongitude());
            mensajeCoordenadas.setText("COORDENADAS OBTENIDAS");


        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged under the debug tag; nothing else reacts to them.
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

    /* Aqui termina la Clase Localizacion */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only codes 1000 and 0 are handled. Any other code reaches the superclass and is
        // otherwise ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Index 0 of code 1000 is fine location, because that is the only permission requested
        // with this code.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //permiso concedido
                Ubicacion();
            }
            return;
        }
        // A request made while another is open gets an empty answer at once: the location request
        // made in onCreate behind this storage one. Ubicacion asks again unless it already ran.
        if (requestCode == 0 && Local == null) {
            Ubicacion();
        }
    }
    /**
     * Reverse-geocodes a location into at most one address. If either component is exactly 0.0, as
     * in (0.0, -99.1), the lookup is skipped. The lookup runs on the calling thread, and an
     * IOException is only printed.
     */
    public void setLocation(Location loc) {
        //Obtener la direccion de la calle a partir de la latitud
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

    /**
     * Downloads the items sent to this user and stores each as an Operacion row. The spinner shown
     * here is hidden only when the user accepts one of the result dialogs. Success is declared
     * only if no item failed, and only then is EditarT posted, after the user accepts.
     */
    public void BajarInfoTranspasos(View view) {
        pbEspera.setVisibility(View.VISIBLE);
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // The current user name goes in as Destinatario, so this must run after onCreate has
        // filled miusuario. The open database stays in use for the response listener below.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://servidor.example/datos/Escaneo/ObtenerTraspasoCero.php?Destinatario=" + miusuario.getText().toString(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        boolean fallo = false;
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                // The branch is chosen from the screen, not from the item. When
                                // textoReceptor differs from miusuario, the row is stored without
                                // id_oper. When they match, for example both U1, the server's Solo
                                // value is kept.
                                if (!miusuario.getText().toString().equals(textoReceptor.getText().toString())) {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    ContentValues Oper1 = new ContentValues();
                                    // id_usuario takes the item's Destinatario field, so the
                                    // stored user is the item's recipient.
                                    Oper1.put("id_usuario", jsonObject.getString("Destinatario"));
                                    Oper1.put("id_ruta", jsonObject.getString("id_ruta"));
                                    Oper1.put("id_sucursal", jsonObject.getString("id_sucursal"));
                                    Oper1.put("id_cliente", jsonObject.getString("id_cliente"));
                                    Oper1.put("codigo", jsonObject.getString("codigo"));
                                    Oper1.put("id_Toperacion", jsonObject.getString("id_Toperacion"));
                                    Oper1.put("nombre", jsonObject.getString("nombre"));
                                    Oper1.put("ubicacion", jsonObject.getString("ubicacion"));
                                    Oper1.put("fecha", jsonObject.getString("fecha"));
                                    // Both flags start at 0 for every downloaded row.
                                    Oper1.put("sincronizar", "0");
                                    Oper1.put("pendientes", "0");
                                    // insertOrThrow raises SQLException on a rejected row, and the
                                    // catch below records it as a failure. Rows stored from
                                    // earlier items of the same reply stay in the table.
                                    Bases.insertOrThrow("Operacion", null, Oper1);
                                } else {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    ContentValues Oper = new ContentValues();
                                    // This branch copies the server's Solo value into id_oper.
                                    // A row that a constraint rejects throws, as a malformed item
                                    // does.
                                    Oper.put("id_oper", jsonObject.getString("Solo"));
                                    Oper.put("id_usuario", jsonObject.getString("Destinatario"));
                                    Oper.put("id_ruta", jsonObject.getString("id_ruta"));
                                    Oper.put("id_sucursal", jsonObject.getString("id_sucursal"));
                                    Oper.put("id_cliente", jsonObject.getString("id_cliente"));
                                    Oper.put("codigo", jsonObject.getString("codigo"));
                                    Oper.put("id_Toperacion", jsonObject.getString("id_Toperacion"));
                                    Oper.put("nombre", jsonObject.getString("nombre"));
                                    Oper.put("ubicacion", jsonObject.getString("ubicacion"));
                                    Oper.put("fecha", jsonObject.getString("fecha"));
                                    Oper.put("sincronizar", "0");
                                    Oper.put("pendientes", "0");
                                    Bases.insertOrThrow("Operacion", null, Oper);
                                }
                            } catch (JSONException | SQLException e) {

                                // A malformed or rejected item shows its own dialog, and the loop
                                // goes on with the next item. The transfer is then not concluded.
                                fallo = true;
                                AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainRecibirTraspaso.this);
                                dialogo3.setTitle("   :(      ");
                                dialogo3.setMessage(" ¡ Ups PARECE QUE HUBO UN PROBLEMA ! ");
                                dialogo3.setCancelable(false);

                                dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Each failure dialog hides the spinner when accepted.
                                        // Several failures open several dialogs.
                                        pbEspera.setVisibility(View.GONE);
                                    }
                                });
                                dialogo3.show();

                            }

                        }
                        // Any failure stops here, so EditarT is not posted for a partial download.
                        if (fallo) {
                            return;
                        }
                        // This dialog is shown when every item was stored, or the array is empty.
                        AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainRecibirTraspaso.this);
                        dialogo3.setTitle("   :)      ");
                        dialogo3.setMessage(" ¡ TRASPASO CONCLUIDO ! ");
                        dialogo3.setCancelable(false);

                        dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                pbEspera.setVisibility(View.GONE);
                                // EditarT runs only after the user accepts, and only for a reply
                                // in which every item was stored.
                                EditarT();
                            }
                        });
                        dialogo3.show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request stores nothing and leaves EditarT unposted. Accepting the
                // dialog hides the spinner.
                AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainRecibirTraspaso.this);
                dialogo3.setTitle("   :(      ");
                dialogo3.setMessage(" ¡ ERROR DE CONEXION INTENTE MAS TARDE ! ");
                dialogo3.setCancelable(false);

                dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pbEspera.setVisibility(View.GONE);

                    }
                });
                dialogo3.show();
            }
        });
        // A new RequestQueue per call, as in the other requests.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

}
