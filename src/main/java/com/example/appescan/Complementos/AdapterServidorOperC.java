/*
 * Shows a list of OperC records as rows in a RecyclerView. onCreateViewHolder inflates
 * item_rv_operc, and the holder looks up the row's TextViews once. onBindViewHolder then copies
 * seven fields of the record at the requested position into those views. getItemCount limits the
 * valid positions to the list size.
 */
package com.example.appescan.Complementos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.appescan.R;

import java.util.List;

public class AdapterServidorOperC extends RecyclerView.Adapter<AdapterServidorOperC.servidorCViewHolder> {


    Context context;
    /**
     * Only the reference passed to the constructor is stored. Later changes to that list reach the
     * screen only when the RecyclerView is told to rebind.
     */
    List<OperC> listaOperacion;

    public AdapterServidorOperC(Context context, List<OperC> listaServidor) {
        this.context = context;
        this.listaOperacion = listaServidor;
    }

    @Override
    public servidorCViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each inflated row is wrapped in a holder that RecyclerView reuses for many positions.
        // Because of that reuse, binding must set every view and not rely on what a fresh layout
        // contains.
        View view = inflater.inflate(R.layout.item_rv_operc,null,false);
        return new servidorCViewHolder(view);
    }

    @Override
    public void onBindViewHolder(servidorCViewHolder holder, int position) {

        // Every displayed field is overwritten on each bind. This keeps a reused holder from
        // showing text left over from the position it showed before.
        holder.idusuario.setText(listaOperacion.get(position).getId_usuario());
        holder.cliente.setText(listaOperacion.get(position).getCliente());
        holder.codigo.setText(listaOperacion.get(position).getCodigo());
        holder.Toperacion.setText(listaOperacion.get(position).getToperacion());
        holder.nombre.setText(listaOperacion.get(position).getNombre());
        holder.ubicacion.setText(listaOperacion.get(position).getUbicacion());
        holder.fecha.setText(listaOperacion.get(position).getFecha());

    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows. A null list would throw
        // here, because the constructor does not check it.
        return listaOperacion.size();
    }

    public class servidorCViewHolder extends RecyclerView.ViewHolder {

        TextView FechaT;
        TextView codigoT;
        TextView idClienteT;
        TextView id_OperT;
        TextView id_RuraT;
        TextView id_SucursalT;
        TextView id_ToperacionT;
        TextView id_usurioT;
        TextView nombreT;
        TextView ubicacionT;

        TextView idusuario;
        TextView cliente;
        TextView codigo;
        TextView Toperacion;
        TextView nombre;
        TextView ubicacion;
        TextView fecha;

        TextView idUnico;
        TextView idConsecutivo;


        /**
         * The views are looked up once per holder, which means later binds do not search the view
         * tree again.
         */
        public servidorCViewHolder(View itemView) {
            super(itemView);

            idusuario = itemView.findViewById(R.id.txidusuariox);
            cliente = itemView.findViewById(R.id.txidclientex);
            codigo = itemView.findViewById(R.id.txcodigox);
            Toperacion = itemView.findViewById(R.id.txidToperacionx);
            nombre = itemView.findViewById(R.id.txnombrex);
            ubicacion = itemView.findViewById(R.id.txubicacionx);
            fecha = itemView.findViewById(R.id.txfechax);
            idUnico = itemView.findViewById(R.id.txubicacionx);
            idConsecutivo = itemView.findViewById(R.id.txfechax);

        }
    }
}
