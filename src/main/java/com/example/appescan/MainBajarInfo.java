/*
 * Downloads seven tables from a web server into the local SQLite database, but only after a button
 * press confirms the device can reach the outside network. The button handler shows a spinner and,
 * after a short delay, checks the active network and pings an external host on a background
 * thread. Only a ping that exits with 0 leads, back on the UI thread, to the downloads. Each
 * download is a Volley request whose callback empties one local table, refills it from a JSON
 * array and reports to a shared countdown, which shows one success or failure dialog after the
 * last request answers.
 */
package com.example.appescan;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.example.appescan.Pausas.MainPausa;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state lives in fields because the button handler, the ping thread and the Volley
 * callbacks run at different times and must all reach the same spinner and pending dialog.
 */
public class MainBajarInfo extends AppCompatActivity {
    /**
     * Hidden at start, made visible by each sync attempt, and hidden again either by terminado or
     * by the button of a no-connection dialog.
     */
    ProgressBar pb;
    // Downloads still running, whether one of them failed, and the dialog shown once all have answered.
    int pendientes;
    boolean fallo;
    /**
     * Built and stored, not shown, on the UI thread right after descargarTablas queues its
     * requests. Volley delivers responses through the main thread, which is still running that
     * block, so this is assigned before any terminado call reads it.
     */
    AlertDialog.Builder exito;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bajar_info);
        pb = findViewById(R.id.progressBar2);
        pb.setVisibility(View.GONE);
    }

    /**
     * Button handler. The no-argument Handler binds to the main thread's looper, so conectado runs
     * 250 ms later on the main thread, after the spinner has been made visible.
     */
    public void BajarTablas(View view) {
        pb.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The application context is used only to look up the connectivity service.
                conectado(getApplicationContext());
            }
        }, 250);



    }

    /**
     * Decides whether to sync. With no active network it shows the no-connection dialog at once.
     * Otherwise the network type only chooses which success message is stored later, and both
     * branches test real reachability with a ping before downloading anything.
     */
    public void conectado(Context activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // TYPE_WIFI and default label the same branch, so every type other than TYPE_MOBILE
            // takes the Wi-Fi path and its Wi-Fi success message.
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                default:
                    // The ping runs on a new thread because waitFor blocks until the process ends.
                    // The UI is touched only through runOnUiThread.
                    new Thread(() -> {
                        try {
                            // -c 1 sends a single echo request, and ping exits with 0 only when a
                            // reply comes back. A network that is connected but has no outside
                            // route therefore ends in the no-connection dialog.
                            Process ipProcess = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8");
                            int exitValue = ipProcess.waitFor();
                            // The process has already exited at this point; destroy releases it.
                            ipProcess.destroy();
                            runOnUiThread(() -> {
                                if (exitValue == 0) {
                                    // The requests are queued first, and the success dialog below
                                    // is only stored. The countdown in terminado later decides
                                    // whether it shows as success or is rewritten into an error.
                                    descargarTablas();
                                    AlertDialog.Builder dialogo2 = new AlertDialog.Builder(MainBajarInfo.this);
                                    dialogo2.setTitle("   :)      ");
                                    dialogo2.setMessage( " ¡ SINCRONIZACION EXITOSA A TRAVEZ DE WI-FI! ");
                                    dialogo2.setCancelable(false);
                                    dialogo2.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogo1, int id) {
                                            dialogo1.dismiss();
                                        }
                                    });
                                    exito = dialogo2;
                                }else{
                                    AlertDialog.Builder dialogo2 = new AlertDialog.Builder(MainBajarInfo.this);
                                    dialogo2.setTitle("   :(      ");
                                    dialogo2.setMessage( " ¡ SIN CONEXION ! ");
                                    dialogo2.setCancelable(false);
                                    dialogo2.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogo1, int id) {
                                            // On this path the spinner stays visible until the
                                            // user acknowledges the dialog.
                                            pb.setVisibility(View.GONE);
                                            dialogo1.dismiss();
                                        }
                                    });
                                    dialogo2.show();
                                }
                            });
                        } catch (IOException | InterruptedException e) {
                            // exec throws IOException when the binary cannot be started, and
                            // waitFor can be interrupted. Either case ends the attempt with a
                            // toast and hides the spinner, and no download starts.
                            runOnUiThread(() -> {
                                Toast.makeText(this, "Error en:" + e, Toast.LENGTH_SHORT).show();
                                pb.setVisibility(View.GONE);
                            });
                        }
                    }).start();
                    break;
                // Same sequence as the branch above; only the success message differs.
                case ConnectivityManager.TYPE_MOBILE:
                    new Thread(() -> {
                        try {
                            Process ipProcess = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8");
                            int exitValue = ipProcess.waitFor();
                            ipProcess.destroy();
                            runOnUiThread(() -> {
                                if (exitValue == 0) {
                                    descargarTablas();
                                    AlertDialog.Builder dialogo2 = new AlertDialog.Builder(MainBajarInfo.this);
                                    dialogo2.setTitle("   :)      ");
                                    dialogo2.setMessage( " ¡ SINCRONIZACION EXITOSA A TRAVEZ DE DATOS! ");
                                    dialogo2.setCancelable(false);
                                    dialogo2.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogo1, int id) {
                                            dialogo1.dismiss();
                                        }
                                    });
                                    exito = dialogo2;
                                }else{
                                    AlertDialog.Builder dialogo2 = new AlertDialog.Builder(MainBajarInfo.this);
                                    dialogo2.setTitle("   :(      ");
                                    dialogo2.setMessage( " ¡ SIN CONEXION ! ");
                                    dialogo2.setCancelable(false);
                                    dialogo2.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogo1, int id) {
                                            dialogo1.dismiss();
                                            pb.setVisibility(View.GONE);
                                        }
                                    });
                                    dialogo2.show();
                                }
                            });
                        } catch (IOException | InterruptedException e) {
                            runOnUiThread(() -> {
                                Toast.makeText(this, "Error en:" + e, Toast.LENGTH_SHORT).show();
                                pb.setVisibility(View.GONE);
                            });
                        }
                    }).start();
                    break;
            }
        } else {
            // Reached when getActiveNetworkInfo returns null, meaning no network is active. This
            // code already runs on the main thread through the Handler, so it builds and shows the
            // dialog directly.
            AlertDialog.Builder dialogo2 = new AlertDialog.Builder(MainBajarInfo.this);
            dialogo2.setTitle("   :(      ");
            dialogo2.setMessage( " ¡ SIN CONEXION ! ");
            dialogo2.setCancelable(false);
            dialogo2.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    pb.setVisibility(View.GONE);
                    dialogo1.dismiss();
                }
            });
            dialogo2.show();
        }
    }

    /**
     * Queues seven independent downloads and returns at once; each callback runs later on the main
     * thread. Each table follows the same steps: delete all rows, insert one row per JSON object,
     * then report to terminado. Tables are replaced one at a time, so when one request fails the
     * others still overwrite their tables, while the failed table keeps its previous rows.
     */
    public void descargarTablas() {

        // The single writable handle opened here is captured by all seven callbacks.
        BaseDeDatos dbs = new BaseDeDatos(MainBajarInfo.this,"BaseDeDatosLocal",null,4);
        final SQLiteDatabase Bases =dbs.getWritableDatabase();
        // Must equal the number of requests added below, which is seven. A smaller value would
        // show the dialog before every table is written, and a larger one would never show it,
        // leaving the spinner running. Both fields are reset here so that a repeated sync starts a
        // fresh count.
        pendientes = 7;
        fallo = false;

        String url ="https://servidor.example/datos/Escaneo/ObtenerUsuarios.php";
        JsonArrayRequest jsonArrayRequest  = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The table is emptied before any parsing. An empty array therefore leaves
                        // it empty, and a row that fails to parse is lost instead of kept from the
                        // previous sync.
                        Bases.execSQL("DELETE FROM Usuario");
                        for (int i = 0; i < response.length(); i++){
                            // A JSONException from a missing key or a non-object element skips
                            // only that row, and the loop goes on to the next one.
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ContentValues Usus = new ContentValues();
                                Usus.put("id_Usuario",jsonObject.getString("id_Usuario"));
                                Usus.put("Nombre",jsonObject.getString("Nombre"));
                                Usus.put("User",jsonObject.getString("User"));
                                Usus.put("Password",jsonObject.getString("Password"));
                                Bases.insert("Usuario",null,Usus);
                            } catch (JSONException e) {
                                // Only this table reports parse errors, with one toast per bad
                                // row. The other six skip bad rows silently.
                                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Counts as success even when some rows were skipped.
                        terminado(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for network errors, HTTP error statuses and bodies that are not a valid
                // JSON array. The table is left untouched because the DELETE is only in the
                // success path.
                Toast.makeText(getApplicationContext(),"Error de conexion, intente mas tarde"+error ,Toast.LENGTH_SHORT).show();
                terminado(false);
            }
        });
        // Each request gets its own newly created queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);

        String urls ="https://servidor.example/datos/Escaneo/ObtenerSucursales.php";
        JsonArrayRequest jsonArrayRequeste  = new JsonArrayRequest(urls,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Every field is read with getString, so all values are stored as text.
                        Bases.execSQL("DELETE FROM Sucursales ");
                        for (int i = 0; i < response.length(); i++){
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ContentValues Usus = new ContentValues();
                                Usus.put("id_Sucursal",jsonObject.getString("id_Sucursal"));
                                Usus.put("id_Ruta",jsonObject.getString("id_Ruta"));
                                Usus.put("suc",jsonObject.getString("suc"));
                                Usus.put("descripcion",jsonObject.getString("descripcion"));
                                Usus.put("ruta",jsonObject.getString("ruta"));
                                Bases.insert("Sucursales",null,Usus);
                            } catch (JSONException e) {
                            }
                        }
                        terminado(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Silent failure: no toast here, only the countdown flag is set.
                terminado(false);
            }
        });
        RequestQueue requestQueues = Volley.newRequestQueue(this);
        requestQueues.add(jsonArrayRequeste);

        String urlsr ="https://servidor.example/datos/Escaneo/ObtenerRutas.php";
        JsonArrayRequest jsonArrayRequesty  = new JsonArrayRequest(urlsr,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Bases.execSQL("DELETE FROM Ruta");
                        for (int i = 0; i < response.length(); i++){
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ContentValues Usus = new ContentValues();
                                Usus.put("id_Ruta",jsonObject.getString("id_Ruta"));
                                Usus.put("NombreR",jsonObject.getString("NombreR"));
                                Bases.insert("Ruta",null,Usus);
                            } catch (JSONException e) {
                            }
                        }
                        terminado(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                terminado(false);
            }
        });
        RequestQueue requestQueuet = Volley.newRequestQueue(this);
        requestQueuet.add(jsonArrayRequesty);

        String urlsru ="https://servidor.example/datos/Escaneo/ObtenerRUsuario.php";
        JsonArrayRequest jsonArrayRequesto  = new JsonArrayRequest(urlsru,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Bases.execSQL("DELETE FROM RUsuario");
                        for (int i = 0; i < response.length(); i++){
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ContentValues Usus = new ContentValues();
                                Usus.put("id_RUsuario",jsonObject.getString("id_RUsuario"));
                                Usus.put("id_Usuario",jsonObject.getString("id_Usuario"));
                                Usus.put("id_Ruta",jsonObject.getString("id_Ruta"));
                                Bases.insert("RUsuario",null,Usus);
                            } catch (JSONException e) {

                            }
                        }
                        terminado(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                terminado(false);
            }
        });
        RequestQueue requestQueueo = Volley.newRequestQueue(this);
        requestQueueo.add(jsonArrayRequesto);

        String urlsox ="https://servidor.example/datos/Escaneo/otros/P_bton.php";
        JsonArrayRequest jsonArrayRequestx  = new JsonArrayRequest(urlsox,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Two local columns in this table take their values from JSON keys with
                        // different names.
                        Bases.execSQL("DELETE FROM P_bton");
                        for (int i = 0; i < response.length(); i++){
                            try {
                                JSONObject jsonObjecto = response.getJSONObject(i);
                                ContentValues Usus = new ContentValues();
                                Usus.put("id_permiso",jsonObjecto.getString("id_permiso"));
                                Usus.put("id_bton",jsonObjecto.getString("id_bton"));
                                Usus.put("btnDocumento",jsonObjecto.getString("btnDocumento"));
                                Usus.put("usuario",jsonObjecto.getString("usuario"));
                                Usus.put("btnPendiete",jsonObjecto.getString("btnPendiete"));
                                // btnTabla is filled from the btnServidor key.
                                Usus.put("btnTabla",jsonObjecto.getString("btnServidor"));
                                // btnRespaldo is filled from the btnVisibleRespaldo key.
                                Usus.put("btnRespaldo",jsonObjecto.getString("btnVisibleRespaldo"));
                                Bases.insert("P_bton",null,Usus);
                            } catch (JSONException e) {
                            }
                        }
                        terminado(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                terminado(false);
            }
        });
        RequestQueue requestQueuex = Volley.newRequestQueue(this);
        requestQueuex.add(jsonArrayRequestx);

        String urlsozx ="https://servidor.example/datos/Escaneo/otros/Cliente_usuario.php";
        JsonArrayRequest jsonArrayRequestz  = new JsonArrayRequest(urlsozx,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Links users to clients; id_Cliente uses a capital C here.
                        Bases.execSQL("DELETE FROM CUsuario");
                        for (int i = 0; i < response.length(); i++){
                            try {
                                JSONObject jsonObjecto = response.getJSONObject(i);
                                ContentValues CUsus = new ContentValues();
                                CUsus.put("id_CUsuario",jsonObjecto.getString("id_CUsuario"));
                                CUsus.put("id_Usuario",jsonObjecto.getString("id_Usuario"));
                                CUsus.put("id_Cliente",jsonObjecto.getString("id_Cliente"));
                                Bases.insert("CUsuario",null,CUsus);
                            } catch (JSONException e) {
                            }
                        }
                        terminado(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                terminado(false);
            }
        });
        RequestQueue requestQueuez = Volley.newRequestQueue(this);
        requestQueuez.add(jsonArrayRequestz);

        String urlCc ="https://servidor.example/datos/Escaneo/otros/Cliente.php";
        JsonArrayRequest jsonArrayRequestC  = new JsonArrayRequest(urlCc,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Bases.execSQL("DELETE FROM Cliente");
                        for (int i = 0; i < response.length(); i++){
                            try {
                                JSONObject jsonObjecto = response.getJSONObject(i);
                                ContentValues Clientes = new ContentValues();
                                // This response uses the lowercase key id_cliente, unlike
                                // id_Cliente in the CUsuario response.
                                Clientes.put("id_cliente",jsonObjecto.getString("id_cliente"));
                                Clientes.put("Nombre",jsonObjecto.getString("Nombre"));
                                Bases.insert("Cliente",null,Clientes);
                            } catch (JSONException e) {
                            }
                        }
                        terminado(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                terminado(false);
            }
        });
        RequestQueue requestQueueC = Volley.newRequestQueue(this);
        requestQueueC.add(jsonArrayRequestC);
    }

    // Each download's listeners call this: once all have answered, the spinner hides and the
    // success dialog shows, or the failure if any of them failed.
    private void terminado(boolean ok) {
        // fallo only moves from false to true during one sync, so a single failure among the seven
        // requests marks the whole sync as failed.
        if (!ok) fallo = true;
        // Example: pendientes starts at 7. Calls one to six leave 6 down to 1 and return early.
        // The seventh call brings it to 0 and continues. If the third call was terminado(false),
        // fallo is already true by then.
        if (--pendientes > 0) return;
        pb.setVisibility(View.GONE);
        // Rewrites the stored Wi-Fi or mobile success builder in place. Its title and message
        // become the error text, while its one ACEPTAR button still only dismisses.
        if (fallo) exito.setTitle("   :(      ").setMessage(" ¡ ERROR DE CONEXION INTENTE MAS TARDE ! ");
        exito.show();
    }
    @Override
    public void onBackPressed() {
        // MainPausa is started explicitly afterwards, so back always leads to the pause screen.
        super.onBackPressed();
        Intent iaunatenticacion =  new Intent(getApplicationContext(), MainPausa.class);
        startActivity(iaunatenticacion);
        finish();
    }
    /**
     * Button handler with the same effect as back: it opens the pause screen as a new activity and
     * finishes this one.
     */
    public void regresarPausa(View view)  {
        Intent iaunatenticacion =  new Intent(getApplicationContext(), MainPausa.class);
        startActivity(iaunatenticacion);
        finish();
    }
}
