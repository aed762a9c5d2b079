/*
 * Handles handing pending reception records over to another user and taking in records handed over
 * by one. On creation it reads the current user from the local Temporal table, records a
 * timestamp, starts location updates, and queues two server lookups whose answers fill text views
 * with the outgoing destination or the incoming sender. Sending runs through GenerarTraspaso,
 * conect and EnviarTras: it needs a successful ping, then writes a local ENTREGA row for every
 * RECEPCION that lacks one. The location comes from the GPS fix or from a fallback read from the
 * last Operacion row. Receiving runs through BajarInfoTranspasos, which stores downloaded rows in
 * Operacion and then calls EditarT once the success dialog is accepted. The text views act as
 * shared state between these steps, so their contents at the moment of each call decide the
 * result.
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

public class MainTranspasos extends AppCompatActivity {

    /**
     * Several of these views also serve as state. miusuario holds the current user and is used in
     * every request URL and insert. mensajeCN holds the destination set by Trasn. textoReceptor
     * holds the sender set by RecibirTrasn.
     */
    TextView mensajeCN, textoMensajeEnvio, mensajeSN, textoDestino,
            textoReceptor, UbicacionAlternativa, miusuario;
    Button btn, btnRecibir;
    /**
     * UbicacionTraspaso receives "lat,lon" from the location listener. fechaTraspaso keeps the
     * timestamp from onCreate. mensajeCoordenadas is set to the same text whether a real fix or
     * the fallback arrived.
     */
    TextView mensajeCoordenadas,fechaTraspaso,UbicacionTraspaso;

    ProgressBar pbEspera;
    /**
     * Cleared and refilled on each EnviarTras call, then handed to a new adapter.
     */
    List<Trasp> TraspasoList=new ArrayList<>();
    RecyclerView rvTraspaso;
    AdaptadorTraspaso adapterTraspaso;
    LocationManager mlocManager;
    /**
     * Assigned in Ubicacion before its permission check, so a non-null value shows Ubicacion has
     * run at least that far; onDestroy and the request-code-0 case both test it.
     */
    Localizacion Local;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_transpasos);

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
        pbEspera.setVisibility(View.GONE);

        rvTraspaso = findViewById(R.id.rvTraspaso);
        rvTraspaso.setLayoutManager(new GridLayoutManager(this, 1));

        Permisos();

        // The Bases handle opened here is captured by the delayed runnable below, so it must stay
        // open until that runnable fires.
        BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
        SQLiteDatabase Bases =dbs.getWritableDatabase();

        // Takes the most recent Temporal row by id as the current user. If the table is empty,
        // miusuario keeps its layout text, and the request URLs built below use that text.
        Cursor fila2 = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1",null);
        if (fila2.moveToFirst())
        {
            miusuario.setText(fila2.getString(0));
        }

        Calendar c = Calendar.getInstance();
        // Captured once here, so every ENTREGA row written later by EnviarTras carries the time
        // the screen was opened, not the time of sending.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        fechaTraspaso.setText(formattedDate);

        // Request code 1000 is answered in onRequestPermissionsResult, which calls Ubicacion on a
        // grant. Ubicacion runs directly only when one of the two location permissions is already
        // held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        }
        else
        {
            Ubicacion();
        }

        // Si no llegan coordenadas del GPS, se usa la ultima ubicacion guardada
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // After one second without a fix, the ubicacion of the newest Operacion row goes
                // into UbicacionAlternativa. UbicacionTraspaso stays empty in that case, and that
                // is what makes EnviarTras use the alternative value.
                if(mensajeCoordenadas.getText().toString().isEmpty() || mensajeCoordenadas.getText().toString() == "")
                {
                    Cursor UbicacionAlt = Bases.rawQuery("SELECT ubicacion FROM Operacion ORDER BY id_oper DESC LIMIT 1",null);
                    if (UbicacionAlt.moveToFirst())
                    {
                        UbicacionAlternativa.setText(UbicacionAlt.getString(0));
                        mensajeCoordenadas.setText("COORDENADAS OBTENIDAS");
                    }
                }
            }
        }, 1000);

        // Both lookups are asynchronous Volley requests that use miusuario, so they must come
        // after the Temporal read above.
        Trasn();
        RecibirTrasn();

        // This check runs right after the lookups are queued, before any Volley response can be
        // delivered on this thread. It therefore sees the views' contents at creation time. When
        // both views hold text, only btnRecibir is disabled.
        if(!mensajeCN.getText().toString().isEmpty())
        {
            btnRecibir.setEnabled(false);

        }
        else if(!textoReceptor.getText().toString().isEmpty())
        {
            btn.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Opens MainDevlyn as a new activity and finishes this one, instead of relying only on the
        // normal back navigation.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(),MainDevlyn.class);
        startActivity(intent);
        finish();
    }

    public void Permisos()
    {
        // Only the write permission is checked, but both read and write are requested. The answer
        // to request code 0 starts Ubicacion in onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(MainTranspasos.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(MainTranspasos.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * The View parameter lets this serve as a click handler. The application context is used only
     * to get the connectivity service.
     */
    public void GenerarTraspaso(View view){conect(getApplicationContext());}

    /**
     * Builds the visible list and writes one ENTREGA row for each pending RECEPCION. Each row
     * reuses the reception's codigo, so the left join in the query no longer returns that code on
     * the next call. For example, a reception with codigo A1 gets an ENTREGA A1 row here and is
     * not sent a second time.
     */
    private void EnviarTras()
    {
        TraspasoList.clear();
        BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
        SQLiteDatabase Bases =dbs.getWritableDatabase();

        // Recepciones que aun no tienen su entrega registrada
        String z = "select consulta1.id_oper,consulta1.id_usuario, consulta1.id_ruta, consulta1.id_sucursal, consulta1.id_cliente, consulta1.codigo, consulta1.id_Toperacion, consulta1.nombre, consulta1.ubicacion, consulta1.fecha FROM (select * from Operacion where id_Toperacion  = 'RECEPCION') consulta1 LEFT JOIN (select * from Operacion WHERE id_Toperacion = 'ENTREGA') consul2  on consulta1.codigo = consul2.codigo WHERE consul2.id_Toperacion IS NULL ORDER BY consulta1.codigo";
        Cursor BuscarPendientes=Bases.rawQuery(z, null);
        // An empty or null result leaves the list cleared, and an adapter over the empty list is
        // still installed below.
        if (BuscarPendientes == null || BuscarPendientes.getCount()==0);
        else
        {
            BuscarPendientes.moveToFirst();
            do
            {
                // Constructor arguments are the destination user, query columns 1 to 9, the
                // literal "0", and id_oper from column 0, which goes last.
                Trasp trasp = new Trasp(mensajeCN.getText().toString(),
                        BuscarPendientes.getString(1),BuscarPendientes.getString(2),BuscarPendientes.getString(3),BuscarPendientes.getString(4),
                        BuscarPendientes.getString(5),BuscarPendientes.getString(6),BuscarPendientes.getString(7),BuscarPendientes.getString(8),
                        BuscarPendientes.getString(9),"0",BuscarPendientes.getString(0));
                TraspasoList.add(trasp);
                // A real fix in UbicacionTraspaso takes priority. Otherwise the fallback from the
                // delayed runnable is used, and that fallback may still be empty if Operacion had
                // no rows.
                if (!UbicacionTraspaso.getText().toString().isEmpty())
                {
                    String QueryInsert = "INSERT INTO Operacion(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar) VALUES " +
                            "(?,?,'900','DEVLYN',?,'ENTREGA',?,?,?,'0')";
                    // Bind order is current user, id_ruta (column 2), codigo (column 5),
                    // "TRASPASO-" plus the destination as nombre, location, and the onCreate
                    // timestamp. Branch and client are fixed literals, and sincronizar starts at
                    // '0'.
                    Bases.execSQL(QueryInsert, new Object[]{miusuario.getText().toString(), BuscarPendientes.getString(2), BuscarPendientes.getString(5), "TRASPASO-"+mensajeCN.getText().toString(), UbicacionTraspaso.getText().toString(), fechaTraspaso.getText().toString()});

                    // Marks every row whose pendientes is '0', not only the current one, so
                    // repeating it for later rows in the loop changes nothing new.
                    String QueryInsert2 = "update Operacion set pendientes = 'X' where  pendientes = '0'";
                    Bases.execSQL(QueryInsert2);

                    Toast.makeText(getApplicationContext(),"PRODUCTO Agregado como entrega",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Same insert as above, except the location comes from UbicacionAlternativa.
                    String QueryInsert = "INSERT INTO Operacion(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar) VALUES " +
                            "(?,?,'900','DEVLYN',?,'ENTREGA',?,?,?,'0')";

                    Bases.execSQL(QueryInsert, new Object[]{miusuario.getText().toString(), BuscarPendientes.getString(2), BuscarPendientes.getString(5), "TRASPASO-"+mensajeCN.getText().toString(), UbicacionAlternativa.getText().toString(), fechaTraspaso.getText().toString()});

                    String QueryInsert2 = "update Operacion set pendientes = 'X' where  pendientes = '0'";
                    Bases.execSQL(QueryInsert2);

                    Toast.makeText(getApplicationContext(),"PRODUCTO Agregado como entrega Alternativa",Toast.LENGTH_SHORT).show();
                }

            }while(BuscarPendientes.moveToNext());
        }
        // A new adapter is created on every call rather than notifying the old one.
        adapterTraspaso = new AdaptadorTraspaso(this, TraspasoList);
        rvTraspaso.setAdapter(adapterTraspaso);
    }

    /**
     * Shows the spinner and disables the button, then writes the pending deliveries only if a ping
     * succeeds. The ping runs on a worker thread and its outcome is shown on the UI thread. Any
     * network type other than mobile takes the Wi-Fi case.
     */
    public void conect(Context context) {
        pbEspera.setVisibility(View.VISIBLE);
        btn.setEnabled(false);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network skips the ping and goes straight to the no-connection dialog at
        // the end.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {

            // Both branches run the same ping-and-send sequence and differ only in their dialog
            // texts.
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_MOBILE:

                    new Thread(() -> {
                        try {
                            // Comprueba la salida a internet con un ping
                            Process ipProcess = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8");
                            // waitFor blocks this worker thread, not the UI thread, until ping exits.
                            int exitValue = ipProcess.waitFor();
                            // Released after waitFor has already returned the exit code.
                            ipProcess.destroy();


                            // EnviarTras touches views and the database, so the result is handled
                            // on the UI thread. Exit value 0 means ping received a reply.
                            runOnUiThread(() -> {
                                if (exitValue == 0) {
                                    EnviarTras();
                                    pbEspera.setVisibility(View.GONE);
                                    btn.setEnabled(true);
                                    AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainTranspasos.this);
                                    dialogo3.setTitle("   :)      ");
                                    dialogo3.setMessage(" ¡ SINCRONIZACION EXITOSA A TRAVEZ DE DATOS MOVILES ! ");
                                    dialogo3.setCancelable(false);
                                    dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogo3, int id) {
                                            dialogo3.dismiss();
                                        }
                                    });
                                    dialogo3.show();
                                    btn.setEnabled(true);
                                    pbEspera.setVisibility(View.GONE);
                                } else {
                                    pbEspera.setVisibility(View.GONE);
                                    btn.setEnabled(true);
                                    AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainTranspasos.this);
                                    dialogo3.setTitle("   :(      ");
                                    dialogo3.setMessage(" ¡ SIN CONEXION DE NADA ! ");
                                    dialogo3.setCancelable(false);
                                    dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogo3, int id) {
                                            dialogo3.dismiss();
                                        }
                                    });
                                    dialogo3.show();
                                    btn.setEnabled(true);
                                    pbEspera.setVisibility(View.GONE);
                                }
                            });
                        } catch (IOException | InterruptedException e) {
                            // Here this refers to the activity, because lambdas do not create
                            // their own this.
                            runOnUiThread(() -> {
                                e.printStackTrace();
                                Toast.makeText(this, " Error:" + e, Toast.LENGTH_SHORT).show();
                                btn.setEnabled(true);
                                pbEspera.setVisibility(View.GONE);
                            });
                        }
                    }).start();
                    break;

                // Wi-Fi and every other connection type share this branch.
                case ConnectivityManager.TYPE_WIFI:
                default:

                    new Thread(() -> {
                        try {
                            Process ipProcess = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8");
                            int exitValue = ipProcess.waitFor();
                            ipProcess.destroy();


                            runOnUiThread(() -> {
                                // Same outcome handling as the mobile case, with Wi-Fi wording in
                                // the success dialog.
                                if (exitValue == 0) {
                                    EnviarTras();
                                    pbEspera.setVisibility(View.GONE);
                                    btn.setEnabled(true);
                                    AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainTranspasos.this);
                                    dialogo3.setTitle("   :)      ");
                                    dialogo3.setMessage(" ¡ SINCRONIZACION EXITOSA A TRAVEZ DE WI-FI ! ");
                                    dialogo3.setCancelable(false);
                                    dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogo3, int id) {
                                            dialogo3.dismiss();
                                        }
                                    });
                                    dialogo3.show();
                                    btn.setEnabled(true);
                                    pbEspera.setVisibility(View.GONE);
                                } else {
                                    AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainTranspasos.this);
                                    dialogo3.setTitle("   :(      ");
                                    dialogo3.setMessage(" ¡ SIN CONEXION ! ");
                                    dialogo3.setCancelable(false);
                                    dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogo3, int id) {
                                            dialogo3.dismiss();
                                        }
                                    });
                                    dialogo3.show();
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
            // No active network: the spinner and button are restored at once, without starting a
            // worker thread.
            pbEspera.setVisibility(View.GONE);
            btn.setEnabled(true);
            AlertDialog.Builder dialogo2 = new AlertDialog.Builder(MainTranspasos.this);
            dialogo2.setTitle("   :(      ");
            dialogo2.setMessage(" ¡ SIN CONEXION ! ");
            dialogo2.setCancelable(false);
            dialogo2.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo2, int id) {
                    dialogo2.dismiss();
                }
            });
            dialogo2.show();
        }
    }

    /**
     * Fetches the outgoing handover for the current user. Each array element overwrites mensajeCN,
     * so the last element's Destino wins. An empty array or a failed request leaves the views
     * unchanged.
     */
    public void Trasn()
    {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://sistemas.empresa.example/datos/Escaneo/ObtenerProcesoTraspaso.php?id_Usuario="+miusuario.getText().toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++)
                {
                    try
                    {
                        JSONObject jsonObject = response.getJSONObject(i);
                        textoMensajeEnvio.setText("ENVIAR TRASPASO A:");
                        // EnviarTras later reads this value as the destination and builds the
                        // "TRASPASO-" name from it.
                        mensajeCN.setText(jsonObject.getString("Destino"));
                        btn.setVisibility(View.VISIBLE);
                        // Hides the no-handover message once at least one element has parsed.
                        mensajeSN.setVisibility(View.GONE);

                    }
                    catch (JSONException e)
                    {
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

    public void RecibirTrasn()
    {
        // Fetches the incoming handover for the current user. As in Trasn, the last element wins,
        // and errors leave the views untouched.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://sistemas.empresa.example/datos/Escaneo/ObtenerProcesoT.php?id_Usuario="+miusuario.getText().toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++)
                {
                    try
                    {
                        JSONObject jsonObject = response.getJSONObject(i);
                        textoDestino.setText("RECIBIR TRASPASO DE:");
                        // BajarInfoTranspasos compares this sender against miusuario to choose
                        // which insert shape to use.
                        textoReceptor.setText(jsonObject.getString("id_Usuario"));
                        btnRecibir.setVisibility(View.VISIBLE);
                        mensajeSN.setVisibility(View.GONE);

                    }
                    catch (JSONException e)
                    {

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
        // Posts the current user as Destinatario. The toast appears for any successful HTTP
        // response, whatever its body says.
        StringRequest stringRequest= new StringRequest(Request.Method.POST, "https://sistemas.empresa.example/datos/Escaneo/EditarTablaTraspaso.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(MainTranspasos.this,"Se edito correctamente",Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametrosOperacion = new HashMap<>();
                parametrosOperacion.put("Destinatario", miusuario.getText().toString());
                return parametrosOperacion;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Because this is an inner class, it writes the outer activity's views directly. The stored
     * activity reference is not needed for that.
     */
    public class Localizacion implements LocationListener {
        MainTranspasos mainTraspasos;
        public MainTranspasos getMainActivity() {
            return mainTraspasos;
        }
        public void setMainActivity(MainTranspasos mainTraspasos) {
            this.mainTraspasos = mainTraspasos;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Each fix overwrites the previous one. For example, latitude 10.5 and longitude
            // -20.25 become "10.5,-20.25".
            UbicacionTraspaso.setText(loc.getLatitude()+","+loc.getLongitude());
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
            // Only logs the status change; no view or field changes.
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

    private void Ubicacion() {

        // This order matters: the manager and listener are assigned first, then the GPS setting is
        // checked, and the permission is checked again before any registration.
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Local = new Localizacion();

        Local.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Opens the location settings screen but does not wait for it. Registration below still
        // runs, so GPS updates only start arriving once the provider is switched on.
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        // With neither permission held, the request is repeated under code 1000, and this call
        // ends without registering anything.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // A minimum time and distance of zero deliver every update the provider produces. With
        // only coarse permission, only network fixes are registered.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mlocManager is always assigned before Local, so it is non-null whenever this check
        // passes.
        if (Local != null) mlocManager.removeUpdates(Local);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant of request 1000, the location request, retries Ubicacion, which now passes its
        // permission check. A request made while another is open gets an empty answer at once: the
        // location request made in onCreate behind storage request 0, so its answer starts Ubicacion
        // unless it already ran.
        switch (requestCode) { case 1000:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Ubicacion();
            }
            break;
        case 0:
            if (Local == null) Ubicacion();
            break;
        }
    }

    public void setLocation(Location loc) {
        // A fix with exactly zero latitude or longitude is skipped before the geocoder is asked.
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                // Requests at most one address. An IOException from the geocoder is printed and
                // otherwise ignored.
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

    public void BajarInfoTranspasos(View view)
    {
        // The spinner is hidden only when one of the dialogs below is accepted, not when the
        // request finishes.
        pbEspera.setVisibility(View.VISIBLE);

        BaseDeDatos dbs = new BaseDeDatos(this,"BaseDeDatosLocal",null,4);
        SQLiteDatabase Bases =dbs.getWritableDatabase();

        // Downloads the rows addressed to the current user as Destinatario and inserts each one
        // into the local Operacion table.
        JsonArrayRequest jsonArrayRequestT = new JsonArrayRequest("https://sistemas.empresa.example/datos/Escaneo/ObtenerTraspasoCero.php?Destinatario="+miusuario.getText().toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                boolean fallo = false;
                for (int i = 0; i < response.length(); i++)
                {
                    try {
                        // This condition does not change inside the loop, so every element of one
                        // response takes the same branch.
                        if(!miusuario.getText().toString().equals(textoReceptor.getText().toString()))
                        {
                            JSONObject jsonObject = response.getJSONObject(i);
                            ContentValues Oper = new ContentValues();
                            // When the current user differs from the sender, id_oper is left for
                            // the local table to assign.
                            Oper.put("id_usuario", jsonObject.getString("Destinatario"));
                            Oper.put("id_ruta", jsonObject.getString("id_ruta"));
                            Oper.put("id_sucursal", jsonObject.getString("id_sucursal"));
                            Oper.put("id_cliente", jsonObject.getString("id_cliente"));
                            Oper.put("codigo", jsonObject.getString("codigo"));
                            Oper.put("id_Toperacion", jsonObject.getString("id_Toperacion"));
                            Oper.put("nombre", jsonObject.getString("nombre"));
                            Oper.put("ubicacion", jsonObject.getString("ubicacion"));
                            Oper.put("fecha", jsonObject.getString("fecha"));
                            // Downloaded rows start with sincronizar and pendientes both set to
                            // '0'. Because of that, the pendientes update in EnviarTras also marks
                            // them.
                            Oper.put("sincronizar", "0");
                            Oper.put("pendientes", "0");
                            // insertOrThrow raises SQLException when the row is rejected, and the
                            // catch below handles it.
                            Bases.insertOrThrow("Operacion", null, Oper);
                        }
                        else
                        {
                            JSONObject jsonObject = response.getJSONObject(i);
                            ContentValues Oper = new ContentValues();
                            // When the current user matches the sender, the row keeps the server's
                            // id from the Solo field as its id_oper.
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
                        // A malformed or rejected element shows its own dialog, and the loop moves
                        // on to the next element. Elements inserted before it stay in the table.
                        fallo = true;
                        AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainTranspasos.this);
                        dialogo3.setTitle("   :(      ");
                        dialogo3.setMessage(" ¡ Ups PARECE QUE HUBO UN PROBLEMA ! ");
                        dialogo3.setCancelable(false);
                        dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo3, int id) {
                                dialogo3.dismiss();
                                pbEspera.setVisibility(View.GONE);
                            }
                        });
                        dialogo3.show();
                    }
                }

                // This dialog is shown after the loop when every element was stored or the array
                // was empty. Accepting it triggers EditarT.
                if (fallo) {
                    return;
                }
                AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainTranspasos.this);
                dialogo3.setTitle("   :)      ");
                dialogo3.setMessage(" ¡ TRASPASO CONCLUIDO ! ");
                dialogo3.setCancelable(false);
                dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo3, int id) {
                        dialogo3.dismiss();
                        pbEspera.setVisibility(View.GONE);
                        EditarT();
                    }
                });
                dialogo3.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, whether network or parsing, shows this dialog. Nothing is
                // inserted, and EditarT is not called.
                AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainTranspasos.this);
                dialogo3.setTitle("   :(      ");
                dialogo3.setMessage(" ¡ ERROR DE CONEXION INTENTE MAS TARDE ! ");
                dialogo3.setCancelable(false);
                dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo3, int id) {
                        dialogo3.dismiss();
                        pbEspera.setVisibility(View.GONE);
                    }
                });
                dialogo3.show();
            }
        });
        // A new request queue is created for each call, as in the other network methods here.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequestT);
    }
}
