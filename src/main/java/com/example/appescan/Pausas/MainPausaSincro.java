/*
 * Uploads the rows that the local SQLite tables mark as unsent (operations, guides, visits and
 * attendance) to a remote PHP backend, then moves on to MainSincronizar. onCreate loads each
 * table's unsent rows into the listaLocal lists right away, and queues server fetches whose
 * replies fill the listaServidor lists. A Handler then fires the uploads at 1000, 1700, 2500 and
 * 4000 ms and leaves the screen at 6000 ms. Each upload turns one local list into a JSON object
 * under a single key and posts it as the form field "json". An "OK" reply calls a BaseDeDatos step
 * and reloads the operation lists.
 */
package com.example.appescan.Pausas;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.appescan.BaseDeDatos;
import com.example.appescan.Complementos.Adaptador;
import com.example.appescan.Complementos.AdaptadorAsisstencia;
import com.example.appescan.Complementos.AdaptadorGuia;
import com.example.appescan.Complementos.AdaptadorVisitas;
import com.example.appescan.Complementos.AdapterServidorAsistencia;
import com.example.appescan.Complementos.AdapterServidorGuias;
import com.example.appescan.Complementos.AdapterServidorOper;
import com.example.appescan.Complementos.AdapterServidorVisitas;
import com.example.appescan.Complementos.Asistencia;
import com.example.appescan.Complementos.Guias;
import com.example.appescan.Complementos.Oper;
import com.example.appescan.Complementos.Visitas;
import com.example.appescan.Devlyn.MainSincronizar;
import com.example.appescan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one local list and one server list per record kind. The delayed uploads read the local
 * lists exactly as they stand, so those lists must be filled during onCreate, before the first
 * Handler step fires.
 */
public class MainPausaSincro extends AppCompatActivity {

    private static String url;
    private static String urlVisitas;
    private static String urlAsistencia;
    private static String urlG;

    /**
     * Filled only inside obtenerServidor's response listener. It is cleared when the request is
     * sent, not when the reply arrives.
     */
    List<Oper> listaServidor = new ArrayList<>();
    /**
     * Holds the unsent Operacion rows as they were at the last obtenerLocal call. Rows stored
     * after that call are not part of the upload that sincronizar builds.
     */
    List<Oper> listaLocal = new ArrayList<>();

    List<Visitas> listaServidorVisitas = new ArrayList<>();
    List<Visitas> listaLocalVisitas = new ArrayList<>();

    List<Asistencia> listaServidorAsistencia = new ArrayList<>();
    List<Asistencia> listaLocalAsistencia = new ArrayList<>();

    List<Guias>listaServidorG = new ArrayList<>();
    List<Guias> listaLocalG = new ArrayList<>();

    AdaptadorVisitas adapterLocalVisitas;
    AdapterServidorVisitas adapterServidorVisitas;
    RecyclerView rvServidorVisitas;
    RecyclerView rvLocalVisitas;
    RecyclerView rvVisitas;

    AdaptadorAsisstencia adapterLocalAsistencia;
    AdapterServidorAsistencia adapterServidorAsistencia;
    RecyclerView rvServidorAsistencia;
    RecyclerView rvLocalAsistencia;
    RecyclerView rvAsistencia;

    AdaptadorGuia adapterLocalG;
    AdapterServidorGuias adapterServidorG;
    RecyclerView rvServidorG;
    RecyclerView rvLocalG;
    RecyclerView rvG;


    Adaptador adapterLocal;
    AdapterServidorOper adapterServidor;

    List<Oper> notiList;
    List<Asistencia>notiListAsistencia;
    List<Guias>notiListG;
    List<Visitas> notiListVisitas;

    RecyclerView rvServidor;
    RecyclerView rvLocal;
    RecyclerView rv;
    /**
     * Status label that the delayed steps rewrite while the uploads are sent.
     */
    TextView MensajePersonalizado;

    TextView Fecha7x;
    TextView txfechx;
    TextView Usuario;
    TextView IDusuario;
    /**
     * The one Volley queue that every fetch and upload in this class enqueues into. It is null
     * until onCreate assigns it.
     */
    RequestQueue requestQueue;
    /**
     * Built during instantiation on the main thread, so the posted steps run on the UI thread.
     * onBackPressed empties it with removeCallbacksAndMessages(null), which drops every step that
     * has not yet run.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pausa_sincro);
        // Must be assigned before obtenerServidor runs just below, because that call enqueues its
        // request into this queue.
        requestQueue = Volley.newRequestQueue(this);

        rvLocal =  findViewById(R.id.rvLocal);
        // A GridLayoutManager with a span count of 1 lays the items out as a single vertical
        // column.
        rvLocal.setLayoutManager(new GridLayoutManager(this,1));

        rvServidor =  findViewById(R.id.rvServidor);
        rvServidor.setLayoutManager(new GridLayoutManager(this, 1));
        // The server list fills asynchronously when its reply arrives. The local list is read
        // synchronously here, so listaLocal already holds the unsent rows when sincronizar runs at
        // 1000 ms.
        obtenerServidor();
        obtenerLocal();

        // R.id.lv is looked up again later as rvVisitas, rvAsistencia and rvG. All four fields
        // refer to the same view, which only receives layout settings here, never an adapter.
        rv = findViewById(R.id.lv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        notiList = new ArrayList<>();

        MensajePersonalizado=findViewById( R.id.txt_Mensaje_Personalizado);
        MensajePersonalizado.setText( " OBTENIENDO INFORMACION" );

        // Sync steps are staggered in time; the last one returns to MainSincronizar
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sends whatever listaLocal holds at this moment, since no OK reply can have
                // reloaded it yet.
                MensajePersonalizado.setText( " OBTENIENDO INFORMACION DE OPERACION" );
                sincronizar();
            }
        },1000);

        // Sets the same text as before, straight away, so the label reads this until the 1000 ms
        // step changes it.
        MensajePersonalizado.setText( " OBTENIENDO INFORMACION" );

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guides upload reads listaLocalG, which obtenerLocalGuias filled later in
                // this same onCreate, long before this 1700 ms step fires.
                MensajePersonalizado.setText( " OBTENIENDO INFORMACION DE Guias" );
                sincronizarGuias();
            }
        },1700);

        txfechx = findViewById(R.id.txtfechax);
        Fecha7x = findViewById(R.id.txtfecha7x);
        IDusuario = findViewById(R.id.txtIDusuario);




        // Finds the same R.id.rvLocal view as rvLocal, so this layout manager replaces the earlier
        // one. The visits adapter set by obtenerLocalVisitas also replaces the operations adapter
        // on that view. The same applies to rvServidorVisitas and R.id.rvServidor.
        rvLocalVisitas = findViewById(R.id.rvLocal);
        rvLocalVisitas.setLayoutManager(new GridLayoutManager(this,1));

        rvServidorVisitas = findViewById(R.id.rvServidor);
        rvServidorVisitas.setLayoutManager(new GridLayoutManager(this, 1));
        // A visits fetch is sent only if v_sucursal has at least one row; the local visits are
        // read at once.
        obtenerServidorVisitas();
        obtenerLocalVisitas();



        rvVisitas =  findViewById(R.id.lv);
        rvVisitas.setHasFixedSize(true);
        rvVisitas.setLayoutManager(new LinearLayoutManager(this));
        notiListVisitas = new ArrayList<>();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The upload is only queued here, so the label change that follows is not held up
                // by the network.
                sincronizarVisitas();
                MensajePersonalizado.setText( " OBTENIENDO INFORMACION DE VISITAS ...." );
            }
        },2500);





        // The third binding of R.id.rvLocal. obtenerLocalAsistencia below sets its adapter over
        // the visits one on the same view.
        rvLocalAsistencia = findViewById(R.id.rvLocal);
        rvLocalAsistencia.setLayoutManager(new GridLayoutManager(this,1));


        rvServidorAsistencia = findViewById(R.id.rvServidor);
        rvServidorAsistencia.setLayoutManager(new GridLayoutManager(this,1));
        obtenerServidorAsistencia();
        obtenerLocalAsistencia();

        // rvAsistencia gets its fixed-size flag and layout manager only after the guides binding,
        // but it is the same R.id.lv view either way.
        rvAsistencia = findViewById(R.id.lv);

        // The last local binding of R.id.rvLocal. Because obtenerLocalGuias is the last local
        // loader called, the guides adapter is what the local view shows after onCreate. A later
        // OK reply then swaps in the operations adapter through obtenerLocal.
        rvLocalG = findViewById(R.id.rvLocal);
        rvLocalG.setLayoutManager(new GridLayoutManager(this,1));


        rvServidorG = findViewById(R.id.rvServidor);
        rvServidorG.setLayoutManager(new GridLayoutManager(this,1));
        // Like the others, the guides fetch binds R.id.rvServidor when its reply arrives. The
        // server view therefore shows whichever of the four replies came back last.
        obtenerServidorGuias();
        obtenerLocalGuias();

        rvG = findViewById(R.id.lv);
        rvG.setHasFixedSize(true);
        rvG.setLayoutManager(new LinearLayoutManager(this));
        notiListG = new ArrayList<>();




        rvAsistencia.setHasFixedSize(true);
        rvAsistencia.setLayoutManager(new LinearLayoutManager(this));
        notiListAsistencia = new ArrayList<>();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The final upload. No label text is set for it, so the visits message stays on
                // screen until the activity leaves.
                sincronizarAsistencia();
            }
        },4000);
        // This step runs 6000 ms after onCreate, unless back was pressed first, whether or not the
        // uploads have answered. Responses that arrive later still run their listeners.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainPausaSincro.this,"SINCRONIZACION FINALIZADA",Toast.LENGTH_SHORT).show();
                // finish() after startActivity takes this screen off the back stack, so back from
                // MainSincronizar does not return here.
                Intent intent = new Intent(getApplicationContext(), MainSincronizar.class);
                startActivity(intent);
                finish();

            }
        },6000);



    }

    /**
     * Builds {"Operacion":[{...},...]} with one object per entry of listaLocal and passes the text
     * to registrarServidor. An empty list still produces {"Operacion":[]}, and that is posted too.
     */
    public void sincronizar() {
        JSONArray jsonArrayProducto = new JSONArray();
        for (int i = 0; i < listaLocal.size(); i++) {
            JSONObject jsonObjectProducto = new JSONObject();
            try {

                jsonObjectProducto.put("id_oper", listaLocal.get(i).getId_oper());
                jsonObjectProducto.put("id_usuario", listaLocal.get(i).getId_usuario());
                jsonObjectProducto.put("id_ruta", listaLocal.get(i).getId_ruta());
                jsonObjectProducto.put("id_sucursal", listaLocal.get(i).getId_sucursal());
                jsonObjectProducto.put("id_cliente", listaLocal.get(i).getId_cliente());
                jsonObjectProducto.put("id_usuario", listaLocal.get(i).getId_usuario());
                jsonObjectProducto.put("codigo", listaLocal.get(i).getCodigo());
                jsonObjectProducto.put("id_Toperacion",listaLocal.get(i).getId_Toperacion());
                jsonObjectProducto.put("nombre",listaLocal.get(i).getNombre());
                jsonObjectProducto.put("ubicacion",listaLocal.get(i).getUbicacion());
                jsonObjectProducto.put("fecha",listaLocal.get(i).getFecha());

            } catch (JSONException e) {
                // The object is appended even when a put fails, so that entry carries only the
                // keys added before the failure.
                e.printStackTrace();
            }
            jsonArrayProducto.put(jsonObjectProducto);
        }

        JSONObject json = new JSONObject();
        try {
            // The same top-level key is what obtenerServidor expects in the server's reply.
            json.put("Operacion", jsonArrayProducto);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        String jsonStr = json.toString();
        registrarServidor(jsonStr);

    }

    /**
     * Posts the payload as a single form field named "json". Every call uses the activity's one
     * RequestQueue.
     */
    public void registrarServidor(String json) {
        final String url = "https://servidor.example/datos/Escaneo/Sincross/AgregarOperacion.php";
        final String jsons = json;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a body that equals "OK" after trimming counts as success, so "OK\n"
                        // passes. Any other text leaves the local tables untouched, and nothing
                        // retries within this screen.
                        if (response.trim().equals("OK")) {
                            BaseDeDatos admin = new BaseDeDatos(MainPausaSincro.this,
                                    "BaseDeDatosLocal", null, 4);
                            SQLiteDatabase db = admin.getWritableDatabase();

                            // Runs the BaseDeDatos step tied to a successful operation upload,
                            // then re-reads both operation lists so their views show the state
                            // after the upload.
                            admin.EditarOperacion(db);
                            obtenerServidor();
                            // obtenerLocal also calls BorrarOperacionMt, so every OK reply empties
                            // operacionmt again.
                            obtenerLocal();




                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged. The other steps and the 6000 ms exit go on unchanged.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The whole JSON text travels as the form-encoded value of this one field.
                params.put("json", jsons);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Asks the server for the operations of the user found in the newest local Operacion row and
     * shows them in rvServidor. If no reply arrives, the list stays empty.
     */
    public  void obtenerServidor() {

        listaServidor.clear();

        BaseDeDatos admin = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db2 = admin.getWritableDatabase();
        // Takes id_usuario from the row with the highest id_oper. On an empty table moveToFirst is
        // false, no request is sent, and rvServidor keeps whatever adapter it had.
        Cursor fila2 = db2.rawQuery("select id_usuario from Operacion order by id_oper Desc Limit 1", null);
        if (fila2.moveToFirst()) {

            // The id is appended to the query string and the POST carries no form fields. For
            // example, an id of "15" gives "...ObtenerOperacion.php?id_usuario=15".
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/datos/Escaneo/Sincross/ObtenerOperacion.php?id_usuario=" + fila2.getString(0), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A non-JSON reply, or one without an "Operacion" array or a listed key,
                        // throws JSONException. Control then jumps past setAdapter, so rows added
                        // before the failure stay in listaServidor but are not shown.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Operacion");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);


                            // fecha fills both the ninth and the eleventh constructor argument.
                            // The local loader puts a composite text in the eleventh slot instead.
                            Oper oper = new Oper(jsonObject1.getString("id_usuario"),
                                    jsonObject1.getString("id_ruta"),
                                    jsonObject1.getString("id_sucursal"),
                                    jsonObject1.getString("id_cliente"),
                                    jsonObject1.getString("codigo"),
                                    jsonObject1.getString("id_Toperacion"),
                                    jsonObject1.getString("nombre"),
                                    jsonObject1.getString("ubicacion"),
                                    jsonObject1.getString("fecha"),
                                    jsonObject1.getString("id_oper"),
                                    jsonObject1.getString("fecha")
                            );
                            listaServidor.add(oper);


                        }


                        // Volley delivers replies on the main thread, so the adapter can be set
                        // directly here. Each reply gets a fresh adapter.
                        adapterServidor = new AdapterServidorOper(MainPausaSincro.this, listaServidor);
                        rvServidor.setAdapter(adapterServidor);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Failures are ignored without a log, so the server list simply stays empty.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            requestQueue.add(stringRequest);
        }
        // The user id was already copied into the URL string, so closing the cursor and database
        // here does not affect the request still in flight.
        fila2.close();
        db2.close();
    }
    /**
     * Loads every Operacion row whose sincronizar is '0' into listaLocal and binds it to rvLocal,
     * then empties operacionmt. Both branches bind a new Adaptador, so an empty result still
     * replaces the view's adapter, with an empty list.
     */
    public void obtenerLocal() {
        listaLocal.clear();
        BaseDeDatos admin = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = admin.getWritableDatabase();
        Cursor fila = db.rawQuery("select * from Operacion where sincronizar = '0'", null);
        if (fila != null && fila.getCount() != 0) {

            fila.moveToFirst();
            do {
                // Columns are read by position from select *, so the mapping follows the table's
                // column order. Columns 1 to 9 become the first nine arguments, column 0 the
                // tenth, and the last is column 1, a slash and column 0. For example, "7" and "42"
                // give "7/42".
                Oper oper = new Oper(fila.getString(1),
                        fila.getString(2),
                        fila.getString(3),
                        fila.getString(4),
                        fila.getString(5),
                        fila.getString(6),
                        fila.getString(7),
                        fila.getString(8),
                        fila.getString(9),
                        fila.getString(0),
                        fila.getString(1) + "/" + fila.getString(0)
                );


                listaLocal.add(oper);

            } while (fila.moveToNext());
            // Identical to the else branch; the only difference is whether the list has rows.
            adapterLocal = new Adaptador(this, listaLocal);
            rvLocal.setAdapter(adapterLocal);
        } else {
            adapterLocal = new Adaptador(this, listaLocal);
            rvLocal.setAdapter(adapterLocal);
        }

        fila.close();
        db.close();
        // Runs on every call, including the reloads after each upload's OK reply, so operacionmt
        // is cleared each time this method runs.
        BorrarOperacionMt();
    }
    /**
     * Deletes every row of operacionmt with no condition. It opens its own database handle because
     * obtenerLocal has just closed its own.
     */
    public  void BorrarOperacionMt()
    {
        BaseDeDatos admin = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = admin.getWritableDatabase();
        db.execSQL("DELETE FROM operacionmt");
        db.close();
    }

    /**
     * super.onBackPressed() runs first; then the sync steps not yet run are dropped,
     * MainPausaRecibir is started and this activity is finished, instead of going back to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(getApplicationContext(), MainPausaRecibir.class);
        startActivity(intent);
        finish();
    }
    /**
     * Builds {"Visita":[...]} from listaLocalVisitas and posts it. An empty list is still sent as
     * an empty array.
     */
    public void sincronizarVisitas() {
        JSONArray jsonArrayProductoVisita = new JSONArray();
        for (int i = 0; i < listaLocalVisitas.size(); i++) {
            JSONObject jsonObjectProductoVisitas = new JSONObject();
            try {

                jsonObjectProductoVisitas.put("ruta", listaLocalVisitas.get(i).getRuta());
                jsonObjectProductoVisitas.put("suc", listaLocalVisitas.get(i).getSuc());
                jsonObjectProductoVisitas.put("tipo",listaLocalVisitas.get(i).getTipo());
                jsonObjectProductoVisitas.put("fecha",listaLocalVisitas.get(i).getFecha());
                jsonObjectProductoVisitas.put("idUser",listaLocalVisitas.get(i).getIdUser());
                // The getter spelled getUbicaion supplies the value sent under the key
                // "ubicacion".
                jsonObjectProductoVisitas.put("ubicacion",listaLocalVisitas.get(i).getUbicaion());
                jsonObjectProductoVisitas.put("aclaracion",listaLocalVisitas.get(i).getAclaracion());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArrayProductoVisita.put(jsonObjectProductoVisitas);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("Visita", jsonArrayProductoVisita);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        String jsonStr = json.toString();
        registrarServidorVisitas(jsonStr);

    }

    /**
     * Posts the visits payload. An "OK" reply runs ActualizarVisita and then reloads the operation
     * lists through obtenerServidor and obtenerLocal; the visit lists are not re-read here.
     */
    public void registrarServidorVisitas(String json) {
        final String url = "https://servidor.example/datos/Escaneo/Sincross/AgregarVisita.php";
        final String jsons = json;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("OK")) {
                            BaseDeDatos admin = new BaseDeDatos(MainPausaSincro.this,
                                    "BaseDeDatosLocal", null, 4);
                            SQLiteDatabase db = admin.getWritableDatabase();

                            admin.ActualizarVisita(db);
                            obtenerServidor();
                            obtenerLocal();




                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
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
     * Fetches the server visits for the user in the newest v_sucursal row, ordered by id_visitas.
     * The query key here is idUser, not id_usuario.
     */
    public  void obtenerServidorVisitas() {

        listaServidorVisitas.clear();

        BaseDeDatos admin = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db2 = admin.getWritableDatabase();
        Cursor fila2 = db2.rawQuery("select idUser from v_sucursal Order By id_visitas desc Limit 1 ", null);
        // An empty v_sucursal means no request is sent and listaServidorVisitas stays cleared.
        if (fila2.moveToFirst()) {



            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/datos/Escaneo/Sincross/ObtenerVisita.php?idUser=" + fila2.getString(0), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without a "Visita" array throws, and no server visits adapter is
                        // set.
                        JSONArray jsonArray = jsonObject.getJSONArray("Visita");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Visitas visitas = new Visitas(
                                    jsonObject1.getString("ruta"),
                                    jsonObject1.getString("suc"),
                                    jsonObject1.getString("tipo"),
                                    jsonObject1.getString("fecha"),
                                    jsonObject1.getString("idUser"),
                                    jsonObject1.getString("ubicacion"),
                                    jsonObject1.getString("aclaracion")
                            );
                            listaServidorVisitas.add(visitas);
                        }
                        // Binds R.id.rvServidor, the same view that the other server fetches bind,
                        // so this shows only if it is the last reply to arrive.
                        adapterServidorVisitas = new AdapterServidorVisitas(MainPausaSincro.this,listaServidorVisitas);
                        rvServidorVisitas.setAdapter(adapterServidorVisitas);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            requestQueue.add(stringRequest);
        }
        fila2.close();
        db2.close();
    }
    /**
     * Loads the v_sucursal rows whose sincronizar is '0'. Column 0 is never read; columns 1 to 7
     * map in order onto the seven constructor arguments.
     */
    public void obtenerLocalVisitas() {
        listaLocalVisitas.clear();
        BaseDeDatos admin = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor fila = db.rawQuery("select * from v_sucursal where sincronizar = '0'", null);
        if (fila != null && fila.getCount() != 0) {

            fila.moveToFirst();
            do {
                Visitas visitas = new Visitas(
                        fila.getString(1),
                        fila.getString(2),
                        fila.getString(3),
                        fila.getString(4),
                        fila.getString(5),
                        fila.getString(6),
                        fila.getString(7)
                );
                listaLocalVisitas.add(visitas);

            } while (fila.moveToNext());
            // Both branches bind a new adapter, so with no unsent visits the shared local view
            // shows an empty list.
            adapterLocalVisitas = new AdaptadorVisitas(this, listaLocalVisitas);
            rvLocalVisitas.setAdapter(adapterLocalVisitas);
        } else {
            adapterLocalVisitas = new AdaptadorVisitas(this, listaLocalVisitas);
            rvLocalVisitas.setAdapter(adapterLocalVisitas);
        }
        fila.close();
        db.close();

    }

    /**
     * Builds {"Asistencia":[...]} from listaLocalAsistencia. id_usuario is taken from
     * getIdusurario, and an empty list is still posted.
     */
    public void sincronizarAsistencia() {
        JSONArray jsonArrayProducto = new JSONArray();
        for (int i = 0; i < listaLocalAsistencia.size(); i++) {
            JSONObject jsonObjectProducto = new JSONObject();
            try {


                jsonObjectProducto.put("fecha", listaLocalAsistencia.get(i).getFecha());
                jsonObjectProducto.put("ubicacion", listaLocalAsistencia.get(i).getUbicacion());
                jsonObjectProducto.put("id_usuario", listaLocalAsistencia.get(i).getIdusurario());
                jsonObjectProducto.put("ruta", listaLocalAsistencia.get(i).getRuta());
                jsonObjectProducto.put("rutaAsignada", listaLocalAsistencia.get(i).getRutaAsignada());
                jsonObjectProducto.put("ECO", listaLocalAsistencia.get(i).getECO());
                jsonObjectProducto.put("Odometro", listaLocalAsistencia.get(i).getOdometro());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArrayProducto.put(jsonObjectProducto);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("Asistencia", jsonArrayProducto);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        String jsonStr = json.toString();
        registrarServidorAsistencia(jsonStr);

    }

    /**
     * Posts the attendance payload. An "OK" reply runs borrarRegistros and then reloads the
     * operation lists.
     */
    public void registrarServidorAsistencia(String json) {
        final String url = "https://servidor.example/datos/Escaneo/Sincross/AgregarAsistencia.php";
        final String jsons = json;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("OK")) {
                            BaseDeDatos admin = new BaseDeDatos(MainPausaSincro.this,
                                    "BaseDeDatosLocal", null, 4);
                            SQLiteDatabase db = admin.getWritableDatabase();

                            admin.borrarRegistros(db);
                            obtenerServidor();
                            obtenerLocal();




                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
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
     * Fetches the server attendance for the user in the newest Asistencia row, ordered by
     * id_Asistencia. An empty table sends no request.
     */
    public  void obtenerServidorAsistencia() {

        listaServidorAsistencia.clear();

        BaseDeDatos admin = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db2 = admin.getWritableDatabase();
        Cursor fila2 = db2.rawQuery("select id_usuario from Asistencia Order By id_Asistencia desc Limit 1 ", null);
        if (fila2.moveToFirst()) {



            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/datos/Escaneo/Sincross/ObtenerAsistencia.php?id_usuario=" + fila2.getString(0), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Asistencia");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // If the response lacks a key, getString throws and no server
                            // assistance list is shown.
                            Asistencia asistencia = new Asistencia(
                                    jsonObject1.getString("fecha"),
                                    jsonObject1.getString("ubicacion"),
                                    jsonObject1.getString("id_usuario"),
                                    jsonObject1.getString("ruta"),
                                    jsonObject1.getString("rutaAsignada"),
                                    jsonObject1.getString("ECO"),
                                    jsonObject1.getString("Odometro")
                            );
                            listaServidorAsistencia.add(asistencia);

                        }
                        // Replaces the adapter on the shared server view, like every other server
                        // fetch reply.
                        adapterServidorAsistencia = new AdapterServidorAsistencia(MainPausaSincro.this, listaServidorAsistencia);
                        rvServidorAsistencia.setAdapter(adapterServidorAsistencia);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            requestQueue.add(stringRequest);
        }
        fila2.close();
        db2.close();
    }
    /**
     * Loads the Asistencia rows whose sincronizar is '0'. Columns 1 to 7 go to the constructor in
     * order, and column 0 is skipped.
     */
    public void obtenerLocalAsistencia() {
        listaLocalAsistencia.clear();
        BaseDeDatos admin = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor fila = db.rawQuery("select * from Asistencia where sincronizar = '0'", null);
        if (fila != null && fila.getCount() != 0) {

            fila.moveToFirst();
            do {
                Asistencia asistencia = new Asistencia(
                        fila.getString(1),
                        fila.getString(2),
                        fila.getString(3),
                        fila.getString(4),
                        fila.getString(5),
                        fila.getString(6),
                        fila.getString(7)

                );
                listaLocalAsistencia.add(asistencia);

            } while (fila.moveToNext());
            // Both branches bind a new adapter, so an empty result still replaces the local view's
            // adapter.
            adapterLocalAsistencia = new AdaptadorAsisstencia(this, listaLocalAsistencia);
            rvLocalAsistencia.setAdapter(adapterLocalAsistencia);
        } else {
            adapterLocalAsistencia = new AdaptadorAsisstencia(this, listaLocalAsistencia);
            rvLocalAsistencia.setAdapter(adapterLocalAsistencia);
        }
        fila.close();
        db.close();

    }

    /**
     * Builds {"Guia":[...]} with nine keys per entry from listaLocalG. An empty list is still sent
     * as an empty array.
     */
    public void sincronizarGuias() {
        JSONArray jsonArrayProducto = new JSONArray();
        for (int i = 0; i < listaLocalG.size(); i++) {
            JSONObject jsonObjectProducto = new JSONObject();
            try {


                jsonObjectProducto.put("id_guia", listaLocalG.get(i).getId_guia());
                jsonObjectProducto.put("usuario", listaLocalG.get(i).getUsuario());
                jsonObjectProducto.put("fecha", listaLocalG.get(i).getFecha());
                jsonObjectProducto.put("codigoGuia", listaLocalG.get(i).getCodigoGuia());
                jsonObjectProducto.put("tipoStatus", listaLocalG.get(i).getTipoStatus());
                jsonObjectProducto.put("ubicacionEntrega", listaLocalG.get(i).getUbicacionEntrega());
                jsonObjectProducto.put("ubicacion", listaLocalG.get(i).getUbicacion());
                jsonObjectProducto.put("procedencia", listaLocalG.get(i).getProcedencia());
                jsonObjectProducto.put("descripcion", listaLocalG.get(i).getDescripcion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArrayProducto.put(jsonObjectProducto);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("Guia", jsonArrayProducto);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        String jsonStr = json.toString();
        registrarServidorGuias(jsonStr);

    }

    /**
     * Posts the guides payload. An "OK" reply runs borrarGuias and then reloads the operation
     * lists.
     */
    public void registrarServidorGuias(String json) {
        final String url = "https://servidor.example/datos/Escaneo/Sincross/AgregarGuia.php";
        final String jsons = json;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("OK")) {
                            BaseDeDatos admin = new BaseDeDatos(MainPausaSincro.this,
                                    "BaseDeDatosLocal", null, 4);
                            SQLiteDatabase db = admin.getWritableDatabase();

                            admin.borrarGuias(db);
                            obtenerServidor();
                            obtenerLocal();




                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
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
     * The user id for the guides fetch comes from the newest Asistencia row, not from Guias. While
     * Asistencia is empty, no guides request is sent, however many guides exist.
     */
    public  void obtenerServidorGuias() {

        listaServidorG.clear();

        BaseDeDatos admin = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db2 = admin.getWritableDatabase();
        Cursor fila2 = db2.rawQuery("select id_usuario from Asistencia Order By id_Asistencia desc Limit 1 ", null);
        if (fila2.moveToFirst()) {



            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servidor.example/datos/Escaneo/Sincross/ObtenerGuia.php?id_usuario=" + fila2.getString(0), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without a "Guia" array throws, and no server guides adapter is
                        // set.
                        JSONArray jsonArray = jsonObject.getJSONArray("Guia");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Here descripcion is the eighth argument and procedencia the ninth.
                            // Every other argument follows the order of the upload keys.
                            Guias guias = new Guias(
                                    jsonObject1.getString("id_guia"),
                                    jsonObject1.getString("usuario"),
                                    jsonObject1.getString("fecha"),
                                    jsonObject1.getString("codigoGuia"),
                                    jsonObject1.getString("tipoStatus"),
                                    jsonObject1.getString("ubicacionEntrega"),
                                    jsonObject1.getString("ubicacion"),
                                    jsonObject1.getString("descripcion"),
                                    jsonObject1.getString("procedencia")

                            );
                            listaServidorG.add(guias);

                        }
                        adapterServidorG = new AdapterServidorGuias(MainPausaSincro.this, listaServidorG);
                        rvServidorG.setAdapter(adapterServidorG);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            requestQueue.add(stringRequest);
        }
        fila2.close();
        db2.close();
    }
    /**
     * Unlike the other loaders, this one selects on the status column, not sincronizar. It reads
     * columns 0 to 8, so column 0 is passed through as the first constructor argument.
     */
    public void obtenerLocalGuias() {
        listaLocalG.clear();
        BaseDeDatos admin = new BaseDeDatos(this,
                "BaseDeDatosLocal", null, 4);
        SQLiteDatabase db = admin.getWritableDatabase();

        Cursor fila = db.rawQuery("select * from Guias where status = '0'", null);
        if (fila != null && fila.getCount() != 0) {

            fila.moveToFirst();
            do {
                Guias guias = new Guias(
                        fila.getString(0),
                        fila.getString(1),
                        fila.getString(2),
                        fila.getString(3),
                        fila.getString(4),
                        fila.getString(5),
                        fila.getString(6),
                        fila.getString(7),
                        fila.getString(8)

                );
                listaLocalG.add(guias);

            } while (fila.moveToNext());
            // Both branches bind a new AdaptadorGuia. Since this is the last local loader that
            // onCreate calls, its adapter stays on the shared local view until an OK reply rebinds
            // operations.
            adapterLocalG = new AdaptadorGuia(this, listaLocalG);
            rvLocalG.setAdapter(adapterLocalG);
        } else {
            adapterLocalG = new AdaptadorGuia(this, listaLocalG);
            rvLocalG.setAdapter(adapterLocalG);
        }
        fila.close();
        db.close();

    }



}
