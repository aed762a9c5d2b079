/*
 * Fills two lists. listaLocalC is read synchronously from OperacionC rows still marked '0'.
 * listaServidorC is filled asynchronously by a Volley request for the current user. SincronizarC
 * serializes the local list into one payload, and registrarServidorC posts it. On an OK reply, the
 * local rows are updated through BaseDeDatos and both lists are reloaded. Any other reply, or a
 * network error, only shows a toast and touches neither the database nor the lists.
 */
package com.example.appescan.Otros;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.appescan.BaseDeDatos;
import com.example.appescan.Complementos.AdaptadorOperacionC;
import com.example.appescan.Complementos.AdapterServidorOperC;
import com.example.appescan.Complementos.OperC;
import com.example.appescan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync screen for OperacionC: shows the local rows with sincronizar '0' and the current user's
 * rows on the server, and posts the local ones on request.
 */
public class MainSincronizarOperacionC extends AppCompatActivity {

    /**
     * Holds exactly what the next SincronizarC sends. obtenerLocalC replaces its contents, so a
     * send always reflects the last reload.
     */
    List<OperC> listaLocalC = new ArrayList<>();
    /**
     * Filled inside the response callback, so it stays empty until the server answers.
     */
    List<OperC> listaServidorC = new ArrayList<>();
    RecyclerView rvLocalC;
    RecyclerView rvServidorC;
    TextView MensajeC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sincronizar_operacion_c);
        MensajeC = findViewById(R.id.txt_MensajeC);

        rvLocalC = findViewById(R.id.rvLocalC);
        rvLocalC.setLayoutManager(new GridLayoutManager(this, 1));
        rvServidorC = findViewById(R.id.rvServidorC);
        rvServidorC.setLayoutManager(new GridLayoutManager(this, 1));
        // The server call only queues a request and returns, so the local list is usually drawn
        // first even though it is loaded second.
        obtenerServidorC();
        obtenerLocalC();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainOtros.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds {"OperacionC":[...]} from listaLocalC and posts it.
     */
    public void SincronizarC(View view) {
        MensajeC.setText(" ENVIANDO INFORMACION");
        JSONArray jsonArrayProducto = new JSONArray();
        // One JSON object per local row, with keys named after the OperC getters. An empty list
        // still sends {"OperacionC":[]}.
        for (int i = 0; i < listaLocalC.size(); i++) {
            JSONObject jsonObjectProducto = new JSONObject();
            try {
                jsonObjectProducto.put("id_usuario", listaLocalC.get(i).getId_usuario());
                jsonObjectProducto.put("cliente", listaLocalC.get(i).getCliente());
                jsonObjectProducto.put("codigo", listaLocalC.get(i).getCodigo());
                jsonObjectProducto.put("Toperacion", listaLocalC.get(i).getToperacion());
                jsonObjectProducto.put("nombre", listaLocalC.get(i).getNombre());
                jsonObjectProducto.put("ubicacion", listaLocalC.get(i).getUbicacion());
                jsonObjectProducto.put("fecha", listaLocalC.get(i).getFecha());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Added even after a JSONException, in which case it carries only the keys put before
            // the failure.
            jsonArrayProducto.put(jsonObjectProducto);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("OperacionC", jsonArrayProducto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        registrarServidorC(json.toString());
    }

    /**
     * Posts the payload as the form field "json". Only a trimmed "OK" marks the rows and reloads
     * both lists.
     */
    public void registrarServidorC(String json) {
        // A new queue per call; the request runs asynchronously, and its listeners are called
        // later on the main thread.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Final copy so the anonymous request's getParams can read the payload.
        final String jsons = json;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/datos/Escaneo/Sincross/AgregarOperacionC.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // trim lets a reply such as "OK" followed by a newline count as success;
                        // "ok" or "OK done" do not.
                        if (response.trim().equals("OK")) {
                            BaseDeDatos admin = new BaseDeDatos(MainSincronizarOperacionC.this,
                                    "BaseDeDatosLocal", null, 4);
                            SQLiteDatabase db = admin.getWritableDatabase();
                            admin.EditarOperacionC(db);
                            MensajeC.setText(" SINCRONIZACION FINALIZADA");
                            // Both lists are rebuilt after the local update so the screen shows
                            // the state that follows the upload.
                            obtenerServidorC();
                            obtenerLocalC();
                        } else {
                            Toast.makeText(MainSincronizarOperacionC.this, "ERROR AL SINCRONIZAR", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainSincronizarOperacionC.this, "ERROR AL SINCRONIZAR", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("json", jsons);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the server's OperacionC rows for the newest Temporal user. With no Temporal row no
     * request is made.
     */
    public void obtenerServidorC() {
        // Cleared first so a reply fills an empty list rather than appending to the previous
        // results.
        listaServidorC.clear();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        BaseDeDatos admin = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db2 = admin.getWritableDatabase();
        // Ordering by id descending and taking one row picks the most recently inserted Temporal
        // entry.
        Cursor fila2 = db2.rawQuery("select id_usuario from Temporal Order by id Desc Limit 1", null);
        if (fila2.moveToFirst()) {
            // The user id travels in the query string even though the method is POST; no body
            // parameters are sent.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/datos/Escaneo/Sincross/ObtenerOperacionC.php?id_usuario=" + fila2.getString(0), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The reply must be an object with an array under "OperacionC". A missing
                        // key or a malformed row throws JSONException, which is logged, and no new
                        // adapter is set. Rows parsed before the failure stay in the list.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("OperacionC");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            listaServidorC.add(new OperC(jsonObject1.getString("id_usuario"),
                                    jsonObject1.getString("cliente"),
                                    jsonObject1.getString("codigo"),
                                    jsonObject1.getString("Toperacion"),
                                    jsonObject1.getString("nombre"),
                                    jsonObject1.getString("ubicacion"),
                                    jsonObject1.getString("fecha")));
                        }
                        // A fresh adapter per reply, set only after every row has parsed.
                        rvServidorC.setAdapter(new AdapterServidorOperC(MainSincronizarOperacionC.this, listaServidorC));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors are ignored here: the server list stays empty and no message is
                // shown.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Loads the OperacionC rows marked sincronizar = '0'; columns 1 to 7 map in order to OperC.
     */
    public void obtenerLocalC() {
        // Cleared so repeated calls do not duplicate rows.
        listaLocalC.clear();
        BaseDeDatos admin = new BaseDeDatos(this, "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = admin.getWritableDatabase();
        // sincronizar is compared with the text '0'.
        Cursor fila = db.rawQuery("select * from OperacionC where sincronizar = '0'", null);
        while (fila.moveToNext()) {
            listaLocalC.add(new OperC(fila.getString(1), fila.getString(2), fila.getString(3),
                    fila.getString(4), fila.getString(5), fila.getString(6), fila.getString(7)));
        }
        rvLocalC.setAdapter(new AdaptadorOperacionC(this, listaLocalC));
        // The cursor has been read to the end before this close, and the adapter keeps the list,
        // not the cursor.
        db.close();
    }
}
