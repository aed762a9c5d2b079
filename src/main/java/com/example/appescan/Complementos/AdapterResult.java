/*
 * Lists Oper records in item_rv_oper rows and uploads each record once to the insertar_Operacion
 * endpoint through Volley. onCreateViewHolder inflates a row whose holder resolves ten text views.
 * onBindViewHolder fills them from the record at that position before deciding whether to send it.
 * The enviados set links bind and the error listener: bind queues a form POST only when it adds a
 * record that was absent, and a failed request removes the record so a later bind resends it.
 */
package com.example.appescan.Complementos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.appescan.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows one row per Oper and, the first time a row is bound, posts that row to the
 * insertar_Operacion endpoint.
 */
public class AdapterResult extends RecyclerView.Adapter<AdapterResult.OperacionRViewHolder> {

    //Declaracion de objetos
    Context context;
    /**
     * Read by position in bind, in getParams and in getItemCount. The adapter never modifies it.
     */
    List<Oper> listaOperacion;
    // Rows already posted, and the one queue that posts them.
    Set<Oper> enviados = new HashSet<>();
    RequestQueue requestQueue;

    /**
     * Builds one Volley queue for this adapter. The context is kept for the error Toasts.
     */
    public AdapterResult(Context context, List<Oper> listaOperacion) {
        this.context = context;
        this.listaOperacion = listaOperacion;
        requestQueue = Volley.newRequestQueue(context);
    }

    @NonNull
    @Override
    public OperacionRViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Crear vistas
        View vista=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_oper, null, false);
        return new OperacionRViewHolder(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull OperacionRViewHolder holder, int position) {
        //Cargar datos
        holder.id_oper.setText(listaOperacion.get(position).getId_oper());
        holder.idusuario.setText(listaOperacion.get(position).getId_usuario());
        holder.idruta.setText(listaOperacion.get(position).getId_ruta());
        holder.idsucursal.setText(listaOperacion.get(position).getId_sucursal());
        holder.idcliente.setText(listaOperacion.get(position).getId_cliente());
        holder.codigo.setText(listaOperacion.get(position).getCodigo());
        holder.idToperacion.setText(listaOperacion.get(position).getId_Toperacion());
        holder.nombre.setText(listaOperacion.get(position).getNombre());
        holder.ubicacion.setText(listaOperacion.get(position).getUbicacion());
        holder.fecha.setText(listaOperacion.get(position).getFecha());

        //enviar al servidor
        String insert="https://servidor.example/datos/Escaneo/insertar_Operacion.php";
        // A row's first bind queues a POST; a row bound again is not sent again unless its send
        // failed. Success replies are ignored; an error is shown.
        final Oper operacion = listaOperacion.get(position);
        // HashSet membership uses Oper's equals and hashCode. The row is filled above before this
        // check, so a re-bound row is refreshed on screen while its upload is skipped.
        if (!enviados.add(operacion)) {
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, insert, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the record is what allows a retry. For example, a timeout on position 2
                // leaves it unsent until that row is bound again, and then one new POST is queued.
                enviados.remove(operacion);
                Toast.makeText(context, " Error:" + error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, after bind has returned, and
                // the record is read again by the captured position. The ten keys match the ten
                // fields shown in the row.
                Map<String,String> parametrosOperacion=new HashMap<String, String>();

                parametrosOperacion.put("id_usuario",listaOperacion.get(position).getId_usuario());
                parametrosOperacion.put("id_ruta",listaOperacion.get(position).getId_ruta());
                parametrosOperacion.put("id_sucursal",listaOperacion.get(position).getId_sucursal());
                parametrosOperacion.put("id_cliente",listaOperacion.get(position).getId_cliente());
                parametrosOperacion.put("codigo",listaOperacion.get(position).getCodigo());
                parametrosOperacion.put("id_Toperacion",listaOperacion.get(position).getId_Toperacion());
                parametrosOperacion.put("nombre",listaOperacion.get(position).getNombre());
                parametrosOperacion.put("ubicacion",listaOperacion.get(position).getUbicacion());
                parametrosOperacion.put("fecha",listaOperacion.get(position).getFecha());
                parametrosOperacion.put("id_oper",listaOperacion.get(position).getId_oper());
                return parametrosOperacion;
            }
        };
        // Adding the request starts it. Volley calls the listeners on the main thread, so the
        // Toast in the error listener needs no extra thread handling.
        requestQueue.add(stringRequest);
    }



    @Override
    public int getItemCount() {
       // An empty list gives zero rows, so nothing is bound and nothing is posted.
       return listaOperacion.size();
    }

    public class OperacionRViewHolder extends RecyclerView.ViewHolder {
        //Declaracion de vistas
        TextView idusuario,idruta,idsucursal,idcliente,codigo,idToperacion,nombre,ubicacion,fecha,id_oper;
        /**
         * Resolves each view once per holder from the tx ids of item_rv_oper. Reused holders keep
         * these references, and only their text changes.
         */
        public OperacionRViewHolder(@NonNull View itemView) {
            super(itemView);
            idusuario=itemView.findViewById(R.id.txidusuario);
            idruta=itemView.findViewById(R.id.txidruta);
            idsucursal=itemView.findViewById(R.id.txidsucursal);
            idcliente=itemView.findViewById(R.id.txidcliente);
            codigo=itemView.findViewById(R.id.txcodigo);
            idToperacion=itemView.findViewById(R.id.txidToperacion);
            nombre=itemView.findViewById(R.id.txnombre);
            ubicacion=itemView.findViewById(R.id.txubicacion);
            fecha=itemView.findViewById(R.id.txfecha);
            id_oper=itemView.findViewById(R.id.txidoper);
        }
    }
}
