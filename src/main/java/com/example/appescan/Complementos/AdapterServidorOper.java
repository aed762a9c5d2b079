/*
 * Displays Oper records in rows inflated from item_rv_oper, with no upload. The holder finds ten
 * text views by their TT ids, and onBindViewHolder copies ten Oper fields into them for the given
 * position. getItemCount reports the list size, so an empty list shows no rows.
 */
package com.example.appescan.Complementos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.appescan.R;

import java.util.List;

public class AdapterServidorOper extends RecyclerView.Adapter<AdapterServidorOper.servidorViewHolder> {

    //Declarar contexto
    Context context;
    //Declarar lista de datos
    List<Oper> listaServidor;

    /**
     * Stores the context and the list as given, with no copy made, so edits the owner makes show
     * up after a notify call.
     */
    public AdapterServidorOper(Context context, List<Oper> listaServidor) {
        this.context = context;
        this.listaServidor = listaServidor;
    }
    @NonNull
    @Override
    public servidorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent. The holder constructor then resolves all ten
        // views once, so binds only set text.
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_oper, null, false);

        return new servidorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull servidorViewHolder holder, int position) {
        //Llenamos el item con nuestros datos
        holder.id_OperT.setText(listaServidor.get(position).getId_oper());
        // Each of the ten views is rewritten on every bind, so a recycled holder carries nothing
        // over from its previous position.
        holder.id_usurioT.setText(listaServidor.get(position).getId_usuario());
        holder.id_RuraT.setText(listaServidor.get(position).getId_ruta());
        holder.id_SucursalT.setText(listaServidor.get(position).getId_sucursal());
        holder.idClienteT.setText(listaServidor.get(position).getId_cliente());
        holder.codigoT.setText(listaServidor.get(position).getCodigo());
        holder.id_ToperacionT.setText(listaServidor.get(position).getId_Toperacion());
        holder.nombreT.setText(listaServidor.get(position).getNombre());
        holder.ubicacionT.setText(listaServidor.get(position).getUbicacion());
        holder.FechaT.setText(listaServidor.get(position).getFecha());

    }

    @Override
    public int getItemCount() {
        return listaServidor.size();
    }

    public class servidorViewHolder extends RecyclerView.ViewHolder {
        //Declaramos las vistas del item
        TextView id_OperT,id_usurioT,id_RuraT,id_SucursalT,idClienteT,codigoT,id_ToperacionT,nombreT,ubicacionT,FechaT;
        /**
         * These ids must be present in the inflated item_rv_oper. findViewById returns null for an
         * absent id, and bind would then throw on setText.
         */
        public servidorViewHolder(@NonNull View itemView) {
            super(itemView);
            //Conectamos las vistas
            id_OperT=itemView.findViewById(R.id.id_OperTT);
            id_usurioT=itemView.findViewById(R.id.id_usurioTT);
            id_RuraT=itemView.findViewById(R.id.id_RuraTT);
            id_SucursalT=itemView.findViewById(R.id.id_SucursalTT);
            idClienteT=itemView.findViewById(R.id.idClienteTT);
            codigoT=itemView.findViewById(R.id.codigoTT);
            id_ToperacionT=itemView.findViewById(R.id.id_ToperacionTT);
            nombreT=itemView.findViewById(R.id.nombreTT);
            ubicacionT=itemView.findViewById(R.id.ubicacionTT);
            FechaT=itemView.findViewById(R.id.FechaTT);


        }
    }
}
