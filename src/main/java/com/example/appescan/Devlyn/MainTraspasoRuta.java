/*
 * Lets a user hand the pending operations of one route to another user, and receive operations
 * handed to them, in the local SQLite table Operacion. onCreate fills the route spinner from rows
 * with pendientes = '0', reads the user name, stamps the current time, starts location updates and
 * asks the server for the transfer's destination and receiver. Sending goes through conect, which
 * pings a public address on a worker thread and, on a reply, runs EnviarTras on the UI thread to
 * write ENTREGA rows and mark the route 'X'. Receiving, in BajarInfoTranspasos, downloads the rows
 * addressed to this user into Operacion and, once the user accepts, calls EditarT to report back
 * to the server. The text views act as shared state: txruta holds the chosen route, mensajeCN the
 * destination, miusuario the user, and UbicacionTraspaso or UbicacionAlternativa the location
 * written into new rows.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

public class MainTraspasoRuta extends AppCompatActivity {
    Spinner spRutas;
    /**
     * Route ids shown in the spinner; each ConsultaRuta call replaces this list with a new one.
     */
    ArrayList<String> Ruta;
    ArrayAdapter<String> adaptador;
    /**
     * txruta holds the route EnviarTras acts on: ConsultaRuta sets it to the first route found,
     * and the spinner listener sets it to the one picked.
     */
    TextView txruta, txtUsuario;
    /**
     * Destination from Trasn. EnviarTraspasoRuta refuses to send while it is empty, and EnviarTras
     * puts it into each Trasp and into every new row's nombre after "TRASPASO-".
     */
    TextView mensajeCN;
    TextView textoMensajeEnvio;
    /**
     * User id from RecibirTrasn; when it equals miusuario, BajarInfoTranspasos keeps the server's
     * id for each downloaded row.
     */
    TextView textoReceptor;
    /**
     * miusuario is the name read from Temporal and is sent to every server call; UbicacionTraspaso
     * holds the live coordinate and UbicacionAlternativa the last stored ubicacion used when no
     * live one arrived.
     */
    TextView miusuario,UbicacionAlternativa,UbicacionTraspaso;
    /**
     * Set once in onCreate, so every row EnviarTras writes during this screen's life carries the
     * time the screen opened.
     */
    TextView fechaTraspaso;
    /**
     * Holds "COORDENADAS OBTENIDAS" once a fix or the fallback location arrives; while empty, the
     * one-second check in onCreate still applies the fallback.
     */
    TextView mensajeCoordenadas;
    AdaptadorTraspaso adapterTraspaso;
    RecyclerView rvTraspaso;
    /**
     * Rows moved by the last EnviarTras run, cleared at its start and shown in rvTraspaso.
     */
    List<Trasp> TraspasoList = new ArrayList<Trasp>();
    /**
     * Visible while a network action is running; each branch of conect and each dialog of
     * BajarInfoTranspasos hides it again.
     */
    ProgressBar pbEspera;
    LocationManager mlocManager;
    /**
     * Null until Ubicacion runs; onDestroy and onRequestPermissionsResult test it to learn whether
     * location was started.
     */
    Localizacion Local;

    /**
     * Builds the screen, then starts the local reads, the location request and the two server
     * queries in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_traspaso_ruta);
        spRutas = findViewById(R.id.sp_Ruta);
        txruta = findViewById(R.id.txruta);
        txtUsuario = findViewById(R.id.txtUsuario);
        // ConsultaRuta writes the first route into txruta, so txruta has to be found before this
        // call.
        Ruta = ConsultaRuta();
        adaptador = new ArrayAdapter<String>(this, R.layout.lv_consulta, Ruta);
        spRutas.setAdapter(adaptador);
        // From here on, picking an item in the spinner overwrites txruta with that route.
        espera();
        mensajeCN = findViewById(R.id.txt_conNombrex);
        textoMensajeEnvio = findViewById(R.id.TextoEnviarx);
        textoReceptor = findViewById(R.id.TextoReceptorx);
        UbicacionAlternativa = findViewById(R.id.txtUbicacionAltx);
        miusuario = findViewById(R.id.txtMiUsuariox);
        mensajeCoordenadas = findViewById(R.id.txtCoordenadasTraspasox);
        fechaTraspaso = findViewById(R.id.txtFechaTraspasox);
        UbicacionTraspaso = findViewById(R.id.txtUbicacionTraspasox);
        pbEspera = findViewById(R.id.progressBarEsperax);
        // Hidden until a network action starts.
        pbEspera.setVisibility(View.GONE);
        rvTraspaso = findViewById(R.id.rvTraspaso);
        rvTraspaso.setLayoutManager(new GridLayoutManager(this, 1));

        Permisos();

        // This database stays open because the delayed fallback below queries it a second later.
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        // The newest Temporal row by id gives the user name; if Temporal is empty, miusuario stays
        // empty and the server queries below send an empty id_Usuario.
        Cursor fila2 = Bases.rawQuery("SELECT NombreUsu FROM Temporal ORDER BY id DESC LIMIT 1", null);
        if (fila2.moveToFirst()) {
            miusuario.setText(fila2.getString(0));
        }
        Calendar c = Calendar.getInstance();
        // Taken once here; EnviarTras copies this text into the fecha of every row it inserts.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        fechaTraspaso.setText(formattedDate);

        // Asks for fine location only when neither fine nor coarse is granted; with either one
        // granted, Ubicacion starts at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        } else {
            Ubicacion();
        }

        // Sin coordenadas tras un segundo: usa la ultima ubicacion registrada
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fallback applies only when no fix set the message within the second. It
                // takes the ubicacion of the newest Operacion row by id_oper; if Operacion is
                // empty, both texts stay as they were.
                if (mensajeCoordenadas.getText().toString().isEmpty() ||
                        mensajeCoordenadas.getText().toString() == ""){
                    String z = "SELECT ubicacion FROM Operacion ORDER BY id_oper DESC LIMIT 1";
                    Cursor UbicacionAlt = Bases.rawQuery(z,null);
                    if(UbicacionAlt.moveToFirst()){
                        UbicacionAlternativa.setText(UbicacionAlt.getString(0));
                        mensajeCoordenadas.setText("COORDENADAS OBTENIDAS");
                    }
                }
            }
        },1000);
        // Both requests are asynchronous and read miusuario, which must already be filled from
        // Temporal; their answers fill mensajeCN and textoReceptor later.
        Trasn();
        RecibirTrasn();
    }

    /**
     * After the default back handling, opens MainDevlyn as a new activity and finishes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        final Intent intent = new Intent(getApplicationContext(), MainDevlyn.class);
        startActivity(intent);
        finish();
    }


    /**
     * Requests read and write storage with code 0 only when write is not granted;
     * onRequestPermissionsResult uses code 0 to start Ubicacion if location has not yet started.
     */
    public void Permisos(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            },0);
        }
    }

    /**
     * Unlike EnviarTraspasoRuta, this does not check that a destination was received, so the new
     * rows' nombre may be just "TRASPASO-".
     */
    public void GenerarTraspaso(View view) {
        // EnviarTras reloads the routes once it has marked the route's rows as 'X'.
        conect(getApplicationContext());
    }

    /**
     * Returns each distinct route id that has at least one row with pendientes = '0' and writes
     * the first one into txruta. With no such rows the list is empty and txruta keeps its previous
     * text. It also replaces the Ruta field, and closes its own cursor and database before
     * returning.
     */
    public ArrayList ConsultaRuta() {
        Ruta = new ArrayList<String>();
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        String q = "select id_ruta from Operacion  WHERE pendientes = '0' group by id_ruta";
        Cursor registros = Bases.rawQuery(q, null);
        if (registros.moveToFirst()) {
            txruta.setText(registros.getString(0));
            do {
                Ruta.add(registros.getString(0));
            } while (registros.moveToNext());
        }
        registros.close();
        Bases.close();
        return Ruta;
    }

    /**
     * Installs the spinner listener that copies the picked route into txruta; it is called again
     * after each new adapter is set in EnviarTras.
     */
    public void espera() {
        spRutas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                txruta.setText(parent.getItemAtPosition(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Without a destination from Trasn, shows a toast and sends nothing; otherwise conect checks
     * the connection and then moves the route.
     */
    public void EnviarTraspasoRuta(View view){
        if (mensajeCN.getText().toString().isEmpty()){
            Toast.makeText(this, "Paror favor, solicita al area de Sisteas a quien se le realizara el traspaso", Toast.LENGTH_SHORT).show();
        } else {
            conect (getApplicationContext());
        }
    }

    /**
     * For the route in txruta, turns each row with pendientes = '0' into a Trasp for the list and
     * inserts a new ENTREGA row for it, then marks the route's rows 'X'. It reads and writes
     * views, so it must run on the UI thread; conect calls it there after a successful ping.
     */
    private void EnviarTras(){
        TraspasoList.clear();
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        String z = "SELECT * FROM Operacion where pendientes = '0' and id_ruta = ?";
        // The route id is bound as a parameter, so whatever text txruta holds is matched
        // literally.
        Cursor BuscarPendientes = Bases.rawQuery(z, new String[]{txruta.getText().toString()});
        if (BuscarPendientes != null && BuscarPendientes.getCount() != 0) {
            BuscarPendientes.moveToFirst();
            do {
                // Trasp receives the destination, columns 1 to 9 of the row, a fixed "0", and
                // column 0 last; the column order of Operacion decides what each position holds.
                Trasp trasp = new Trasp(mensajeCN.getText().toString(),
                        BuscarPendientes.getString(1),
                        BuscarPendientes.getString(2),
                        BuscarPendientes.getString(3),
                        BuscarPendientes.getString(4),
                        BuscarPendientes.getString(5),
                        BuscarPendientes.getString(6),
                        BuscarPendientes.getString(7),
                        BuscarPendientes.getString(8),
                        BuscarPendientes.getString(9), "0",BuscarPendientes.getString(0));
                TraspasoList.add(trasp);
                // The live coordinate from Localizacion wins when one has arrived; otherwise the
                // stored ubicacion from onCreate's fallback is used, and that may be empty.
                if (!UbicacionTraspaso.getText().toString().isEmpty()) {
                    // The new row takes column 2 as id_ruta and column 5 as codigo, with the fixed
                    // sucursal '900', client 'DEVLYN', type 'ENTREGA' and sincronizar '0';
                    // pendientes is not given here.
                    Bases.execSQL("INSERT INTO Operacion"
                            + "(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar) VALUES " +
                            "(?,?,'900','DEVLYN',?,'ENTREGA',?,?,?,'0')",
                            new Object[]{miusuario.getText().toString(),
                                    BuscarPendientes.getString(2),
                                    BuscarPendientes.getString(5),
                                    "TRASPASO-"+mensajeCN.getText().toString(),
                                    UbicacionTraspaso.getText().toString(),
                                    fechaTraspaso.getText().toString()});
                    // Marks every remaining '0' row of the route, not only the current one, and
                    // the same update is issued again on each pass of the loop.
                    Bases.execSQL("update Operacion set pendientes = 'X' where id_ruta = ? and pendientes = '0'",
                            new Object[]{txruta.getText().toString()});
                    Toast.makeText(getApplicationContext(), "PRODUCTO Agregado como entrega", Toast.LENGTH_SHORT).show();
                }else {
                    // Same insert as the branch above, except that ubicacion comes from
                    // UbicacionAlternativa.
                    Bases.execSQL("INSERT INTO Operacion"
                            + "(id_usuario, id_ruta, id_sucursal,id_cliente,codigo,id_Toperacion,nombre,ubicacion,fecha,sincronizar) VALUES " +
                            "(?,?,'900','DEVLYN',?,'ENTREGA',?,?,?,'0')",
                            new Object[]{miusuario.getText().toString(),
                                    BuscarPendientes.getString(2),
                                    BuscarPendientes.getString(5),
                                    "TRASPASO-"+mensajeCN.getText().toString(),
                                    UbicacionAlternativa.getText().toString(),
                                    fechaTraspaso.getText().toString()});
                    Bases.execSQL("update Operacion set pendientes = 'X' where id_ruta = ? and pendientes = '0'",
                            new Object[]{txruta.getText().toString()});
                    Toast.makeText(getApplicationContext(), "PRODUCTO Agregado como entrega Alternativa", Toast.LENGTH_SHORT).show();
                }
            } while (BuscarPendientes.moveToNext());
        }
        BuscarPendientes.close();
        Bases.close();
        // The recycler shows the rows just moved; when the route had none, it shows an empty list.
        adapterTraspaso = new AdaptadorTraspaso(this, TraspasoList);
        rvTraspaso.setAdapter(adapterTraspaso);
        // The spinner then lists only routes that still have rows with pendientes = '0'.
        Ruta = ConsultaRuta();
        adaptador = new ArrayAdapter<String>(this, R.layout.lv_consulta, Ruta);
        spRutas.setAdapter(adaptador);
        espera();
    }

    /**
     * Shows the progress bar, then checks that a network is active and that a ping to a public
     * address answers before moving the route. Wi-Fi and every network type other than mobile
     * share the first branch; mobile data uses the second, which differs only in its messages.
     */
    public void conect (Context ctx){
        pbEspera.setVisibility(View.VISIBLE);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network at all, the else branch below shows a dialog and nothing is
        // moved.
        if (activeNetwork != null) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                default:
                    new Thread(() -> {
                        try {
                            // Sends one ping and blocks this worker thread, not the UI thread, until it
                            // ends. Exit value 0 means a reply came back; only then are the rows moved
                            // (and the routes reloaded) and the success dialog shown.
                            Process ipProcess = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8");
                            int exitValue = ipProcess.waitFor();
                            ipProcess.destroy();
                            // Dialogs, views and EnviarTras have to run on the UI thread, so the
                            // result is handed back here.
                            runOnUiThread(() -> {
                                if (exitValue == 0) {
                                    EnviarTras();
                                    pbEspera.setVisibility(View.GONE);
                                    AlertDialog.Builder dialogo3 = new AlertDialog.Builder(this);
                                    dialogo3.setTitle("   :)      ");
                                    dialogo3.setMessage(" ¡ SINCRONIZACION EXITOSA A TRAVEZ DE WI-FI ! ");
                                    dialogo3.setCancelable(false);
                                    dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogo3, int id) {
                                            dialogo3.dismiss();
                                        }
                                    });
                                    dialogo3.show();
                                    pbEspera.setVisibility(View.GONE);
                                    return;
                                }

                                // A non-zero exit, meaning no reply or a ping error, moves nothing
                                // and only reports the lack of connection.
                                AlertDialog.Builder dialogo4 = new AlertDialog.Builder(this);
                                dialogo4.setTitle("   :(      ");
                                dialogo4.setMessage(" ¡ SIN CONEXION ! ");
                                dialogo4.setCancelable(false);
                                dialogo4.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogo4, int id) {
                                        dialogo4.dismiss();
                                    }
                                });
                                dialogo4.show();
                                pbEspera.setVisibility(View.GONE);
                            });
                        } catch (IOException | InterruptedException e) {
                            // Failing to start ping or being interrupted while waiting shows the
                            // exception in a toast and moves nothing.
                            runOnUiThread(() -> {
                                e.printStackTrace();
                                Toast.makeText(this, " Error:" + e, Toast.LENGTH_SHORT).show();
                                pbEspera.setVisibility(View.GONE);
                            });
                        }
                    }).start();
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Same check as the branch above; only the dialog texts differ.
                    new Thread(() -> {
                        try {
                            Process ipProcess = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8");
                            int exitValue = ipProcess.waitFor();
                            ipProcess.destroy();
                            runOnUiThread(() -> {
                                if (exitValue == 0) {
                                    EnviarTras();
                                    pbEspera.setVisibility(View.GONE);
                                    AlertDialog.Builder dialogo3 = new AlertDialog.Builder(this);
                                    dialogo3.setTitle("   :)      ");
                                    dialogo3.setMessage(" ¡ SINCRONIZACION EXITOSA A TRAVEZ DE DATOS MOVILES ! ");
                                    dialogo3.setCancelable(false);
                                    dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogo3, int id) {
                                            dialogo3.dismiss();
                                        }
                                    });
                                    dialogo3.show();
                                    pbEspera.setVisibility(View.GONE);
                                    return;
                                }
                                pbEspera.setVisibility(View.GONE);
                                AlertDialog.Builder dialogo4 = new AlertDialog.Builder(this);
                                dialogo4.setTitle("   :(      ");
                                dialogo4.setMessage(" ¡ SIN CONEXION DE NADA ! ");
                                dialogo4.setCancelable(false);
                                dialogo4.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogo4, int id) {
                                        dialogo4.dismiss();
                                    }
                                });
                                dialogo4.show();
                                pbEspera.setVisibility(View.GONE);
                            });
                        } catch (IOException | InterruptedException e) {
                            runOnUiThread(() -> {
                                e.printStackTrace();
                                Toast.makeText(this, " Error:" + e, Toast.LENGTH_SHORT).show();
                                pbEspera.setVisibility(View.GONE);
                            });
                        }
                    }).start();
                    break;
            }
        } else {
            // No active network: nothing is moved and the dialog is shown straight away.
            pbEspera.setVisibility(View.GONE);
            AlertDialog.Builder dialogo2 = new AlertDialog.Builder(this);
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
     * GETs the transfer process for miusuario and writes each element's Destino into mensajeCN, so
     * with several elements the last one wins. An empty array or a failed request leaves the text
     * unchanged, and an element without Destino is skipped.
     */
    public void Trasn(){
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://sistemas.servidor.example/datos/Escaneo/ObtenerProcesoTraspaso.php?id_Usuario="+miusuario.getText().toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        mensajeCN.setText(jsonObject.getString("Destino"));
                    } catch (JSONException e) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // A new request queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * GETs for miusuario and writes each element's id_Usuario into textoReceptor, the last element
     * winning. An empty array, a failed request or an element without the key leaves the value as
     * it was.
     */
    public void RecibirTrasn(){
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://sistemas.servidor.example/datos/Escaneo/ObtenerProcesoT.php?id_Usuario="+miusuario.getText().toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        textoReceptor.setText(jsonObject.getString("id_Usuario"));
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
    /**
     * POSTs miusuario as the form parameter Destinatario; a response shows a toast, while a
     * failure is silent.
     */
    public void EditarT() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sistemas.servidor.example/datos/Escaneo/EditarTablaTraspaso.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(MainTraspasoRuta.this, "Se edito correctamente", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametrosOperacion = new HashMap<String, String>();
                parametrosOperacion.put("Destinatario", miusuario.getText().toString());
                return parametrosOperacion;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Creates the listener first, so Local is non-null from here on even when the method returns
     * early, then registers it for network and GPS updates as the permissions allow.
     */
    private void Ubicacion() {
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Local = new Localizacion();
        Local.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Opens the location settings when GPS is off but still registers the providers. A
        // network fix can still arrive.
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Returns without registering; the answer to code 1000 calls Ubicacion again if
            // location is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // Network updates, and GPS ones when fine location is granted, are requested with a minimum
        // time of 0 and a distance of 0.
        // Every fix from either provider overwrites the current coordinate.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so no fix reaches the finished screen; Local being set means
        // Ubicacion already set mlocManager before it.
        if (Local != null) mlocManager.removeUpdates(Local);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 1000, the location request, only grantResults[0] is checked. A request made while
        // another is open gets an empty answer at once: the location request made in onCreate behind
        // storage request 0, so its answer starts Ubicacion unless it already ran.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Ubicacion();
        } else if (requestCode == 0 && Local == null) {
            Ubicacion();
        } else {
            return;
        }
    }


    /**
     * Looks up at most one address for the fix with the device's locale, only when neither
     * coordinate is exactly 0.0; a Geocoder I/O failure is printed and otherwise ignored.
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

    /**
     * Downloads the rows sent to miusuario and inserts each into Operacion with pendientes = '0'
     * and sincronizar '0', so the next ConsultaRuta lists their routes. The progress bar stays
     * visible until one of the dialogs is dismissed.
     */
    public void BajarInfoTranspasos(View view){
        pbEspera.setVisibility(View.VISIBLE);
        BaseDeDatos dbs = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        // Opened before the request because the response listener inserts through it when the
        // answer arrives.
        SQLiteDatabase Bases = dbs.getWritableDatabase();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://sistemas.servidor.example/datos/Escaneo/ObtenerTraspasoCero.php?Destinatario="+miusuario.getText().toString(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                boolean fallo = false;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // When the receiver from RecibirTrasn is this user, the server's Solo
                        // value is stored as id_oper; otherwise id_oper is not given.
                        if (miusuario.getText().toString().equals(textoReceptor.getText().toString())){
                            JSONObject jsonObject = response.getJSONObject(i);
                            ContentValues Oper = new ContentValues();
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
                            // A row that a constraint rejects throws, as a malformed element does.
                            Bases.insertOrThrow("Operacion", null, Oper);
                        } else {
                            JSONObject jsonObject = response.getJSONObject(i);
                            ContentValues Oper = new ContentValues();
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
                        // A malformed or rejected element shows this dialog and the loop continues
                        // with the rest. The transfer is then not concluded, so the server keeps it.
                        fallo = true;
                        AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainTraspasoRuta.this);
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
                // An empty array never enters the loop, so fallo stays false and the completion
                // dialog and EditarT still run.
                if (fallo) {
                    return;
                }
                AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainTraspasoRuta.this);
                dialogo3.setTitle("   :)      ");
                dialogo3.setMessage(" ¡ TRASPASO CONCLUIDO ! ");
                dialogo3.setCancelable(false);
                dialogo3.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo3, int id) {
                        dialogo3.dismiss();
                        pbEspera.setVisibility(View.GONE);
                        // The server table is edited only after the user accepts the completion
                        // dialog. It runs once per download in which every element was stored.
                        EditarT();
                    }
                });
                dialogo3.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure inserts nothing; the progress bar hides when this
                // dialog is dismissed.
                AlertDialog.Builder dialogo3 = new AlertDialog.Builder(MainTraspasoRuta.this);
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
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Receives location fixes and writes them into the activity's views; it keeps a reference to
     * the activity set by Ubicacion.
     */
    public class Localizacion implements LocationListener {
        MainTraspasoRuta mainTraspasoRuta;

        public MainTraspasoRuta getMainActivity() {
            return mainTraspasoRuta;
        }

        public void setMainActivity(MainTraspasoRuta mainTraspasoRuta) {
            this.mainTraspasoRuta = mainTraspasoRuta;
        }

        @Override
        public void onLocationChanged(Location loc) {
            //Aqui se actualiza localizacion
            // Stored as "latitude,longitude"; for example, 19.43 and -99.13 become "19.43,-99.13".
            // A non-empty value here makes EnviarTras use it instead of the alternative location.
            UbicacionTraspaso.setText(loc.getLatitude()+","+loc.getLongitude());
            // Once this text is set, the one-second fallback in onCreate finds it non-empty and
            // leaves UbicacionAlternativa alone.
            mensajeCoordenadas.setText("COORDENADAS OBTENIDAS");

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        /**
         * Logs only the three known provider statuses under the tag "debug"; any other value is
         * ignored.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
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

}
