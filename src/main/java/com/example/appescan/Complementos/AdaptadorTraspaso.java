/*
 * Binds a list of Trasp records into rows of item_rv_traspaso and uploads each record once through
 * Volley. The RecyclerView calls onCreateViewHolder to inflate a row whose holder looks up twelve
 * text views, then onBindViewHolder to fill them from the record at that position. The same bind
 * step checks the enviados set and, for a record not yet in it, queues a form-encoded POST on the
 * adapter's request queue. The set is state shared between bind and the error listener: a failed
 * request removes its record, so a later bind sends it again.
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
 * Shows one row per Trasp and, the first time a row is bound, also posts that row's fields to the
 * insertar_Traspaso endpoint.
 */
public class AdaptadorTraspaso extends RecyclerView.Adapter<AdaptadorTraspaso.TraspasoViewHolder> {

    //Declaracion de objetos
    Context context;
    /**
     * Held by reference, not copied. getItemCount, each bind and each getParams call read it
     * directly, so changes the owner makes show up after a notify call.
     */
    List<Trasp> listaTraspaso;
    // Rows already posted, and the one queue that posts them.
    Set<Trasp> enviados = new HashSet<>();
    RequestQueue requestQueue;
    /**
     * Creates one Volley queue per adapter from the given context. The context is also kept for
     * the Toast that the error listener shows.
     */
    public AdaptadorTraspaso(Context context, List<Trasp> listaTraspaso) {
        this.context = context;
        this.listaTraspaso = listaTraspaso;
        requestQueue = Volley.newRequestQueue(context);
    }
    @NonNull
    @Override
    public TraspasoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, because RecyclerView adds the row itself. The
        // holder constructor then resolves every view once, so binds need no lookups.
        View vista=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_traspaso, null, false);
        return new TraspasoViewHolder(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull TraspasoViewHolder holder, int position) {
        //Llenamos el item
        holder.destino.setText(listaTraspaso.get(position).getDestino());
        holder.idusuario.setText(listaTraspaso.get(position).getId_usuario());
        holder.idruta.setText(listaTraspaso.get(position).getId_ruta());
        holder.idsucursal.setText(listaTraspaso.get(position).getId_sucursal());
        holder.idcliente.setText(listaTraspaso.get(position).getId_cliente());
        holder.codigo.setText(listaTraspaso.get(position).getCodigo());
        holder.idToperacion.setText(listaTraspaso.get(position).getId_Toperacion());
        holder.nombre.setText(listaTraspaso.get(position).getNombre());
        holder.ubicacion.setText(listaTraspaso.get(position).getUbicacion());
        holder.fecha.setText(listaTraspaso.get(position).getFecha());
        holder.CTraspasos.setText(listaTraspaso.get(position).getCTraspaso());
        holder.Solo.setText(listaTraspaso.get(position).getSolo());

        //Subir a servidor
        String insert="https://servidor.example/datos/Escaneo/insertar_Traspaso.php";
        // A POST is queued on a row's first bind. A row bound again after scrolling back or after
        // a notify call is not sent again, unless its send failed.
        final Trasp traspaso = listaTraspaso.get(position);
        // Set.add returns false when an equal Trasp is already present, with equality following
        // Trasp's equals and hashCode. For example, binding position 3, scrolling away and back
        // sends only once. The row's text is still refreshed, because the fill above runs before
        // this check.
        if (!enviados.add(traspaso)) {
            return;
        }
        // Every request goes to the one shared queue. So the first five visible rows bound in one
        // pass produce five separate POSTs, and these may complete in any order.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, insert, new Response.Listener<String>() {
            // The server reply is ignored; an error is shown, and the row is sent again on its
            // next bind.
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Removing the record makes the next bind of that row queue a fresh POST. Without
                // this, a failed row would not be sent again while this adapter lives.
                enviados.remove(traspaso);
                Toast.makeText(context, " Error:" + error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley runs this when it builds the request body, not at bind time, and it reads
                // the list by the captured position. The map keys are the names the endpoint
                // receives: for example, destino goes as Destinatario and CTraspaso as Traspaso.
                Map<String,String> parametros=new HashMap<String, String>();
                parametros.put("Destinatario",listaTraspaso.get(position).getDestino());
                parametros.put("id_usuario",listaTraspaso.get(position).getId_usuario());
                parametros.put("id_ruta",listaTraspaso.get(position).getId_ruta());
                parametros.put("id_sucursal",listaTraspaso.get(position).getId_sucursal());
                parametros.put("id_cliente",listaTraspaso.get(position).getId_cliente());
                parametros.put("codigo",listaTraspaso.get(position).getCodigo());
                parametros.put("id_Toperacion",listaTraspaso.get(position).getId_Toperacion());
                parametros.put("nombre",listaTraspaso.get(position).getNombre());
                parametros.put("ubicacion",listaTraspaso.get(position).getUbicacion());
                parametros.put("fecha",listaTraspaso.get(position).getFecha());
                parametros.put("Traspaso",listaTraspaso.get(position).getCTraspaso());
                parametros.put("Solo",listaTraspaso.get(position).getSolo());

                return parametros;
            }
        };
        // Volley does the network call off the main thread and delivers both listeners on the main
        // thread. That is why the error listener can show a Toast directly.
        requestQueue.add(stringRequest);

    }

    @Override
    public int getItemCount() {
        // The row count equals the list size. An empty list means no binds and therefore no POSTs.
        return listaTraspaso.size();
    }

    /**
     * An inner holder whose ids must exist in item_rv_traspaso. findViewById returns null for an
     * absent id, and the matching setText in bind would then throw.
     */
    public class TraspasoViewHolder extends RecyclerView.ViewHolder {

        //Declaracion de vistas
        TextView destino,idusuario,idruta,idsucursal,idcliente,codigo,idToperacion,nombre,ubicacion,fecha,CTraspasos,Solo;
        public TraspasoViewHolder(@NonNull View itemView) {
            super(itemView);
            destino=itemView.findViewById(R.id.txtdestino);
            idusuario=itemView.findViewById(R.id.txtidusuario);
            idruta=itemView.findViewById(R.id.txtidruta);
            idsucursal=itemView.findViewById(R.id.txtidsucursal);
            idcliente=itemView.findViewById(R.id.txtidcliente);
            codigo=itemView.findViewById(R.id.txtcodigo);
            idToperacion=itemView.findViewById(R.id.txtidToperacion);
            nombre=itemView.findViewById(R.id.txtnombre);
            ubicacion=itemView.findViewById(R.id.txtubicacion);
            fecha=itemView.findViewById(R.id.txtfecha);
            CTraspasos=itemView.findViewById(R.id.txtCTraspaso);
            Solo=itemView.findViewById(R.id.txtSolo);


        }
    }
}
