/*
 * Shows OperC records in a RecyclerView using item_rv_operc rows. The holder looks up its
 * TextViews once per inflated row. onBindViewHolder copies seven of the record's fields into them
 * for the given position, and getItemCount returns the size of the list held from the constructor.
 * Because that list is kept by reference, edits to it appear only after the adapter is notified.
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

public class AdaptadorOperacionC extends RecyclerView.Adapter<AdaptadorOperacionC.OperacionCViewHolder>{
    Context context; List<OperC> listaOperacion;
    public AdaptadorOperacionC (Context context, List<OperC> listaOperacion) {this.context =  context;
        this.listaOperacion = listaOperacion;
    }    @Override
    public OperacionCViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is given to inflate, so the row's root layout_ attributes are not resolved
        // against the RecyclerView.
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_operc,null,false);
        return new OperacionCViewHolder(vista);
    }
    @Override  public void onBindViewHolder(OperacionCViewHolder holder, int position) {
        // Only the seven views tied to their own ids are written here. idUnico and idConsecutivo
        // receive no text of their own.
        holder.idusuario.setText(listaOperacion.get(position).getId_usuario());    holder.cliente.setText(listaOperacion.get(position).getCliente());
        holder.codigo.setText(listaOperacion.get(position).getCodigo());    holder.Toperacion.setText(listaOperacion.get(position).getToperacion());
        holder.nombre.setText(listaOperacion.get(position).getNombre());    holder.ubicacion.setText(listaOperacion.get(position).getUbicacion());
        holder.fecha.setText(listaOperacion.get(position).getFecha());
    }
    @Override  public int getItemCount() {  return listaOperacion.size();  }
    public class OperacionCViewHolder extends RecyclerView.ViewHolder {TextView idusuario, cliente, codigo, Toperacion, nombre, ubicacion, fecha, idUnico, idConsecutivo;
        /**
         * Fields are matched to the view ids of their own names, as in AdapterServidorOperC.
         * Changing the layout ids means keeping this mapping in step.
         */
        public OperacionCViewHolder(View itemView) {super(itemView);
            idusuario = itemView.findViewById(R.id.txidusuariox);
            cliente = itemView.findViewById(R.id.txidclientex);
            codigo = itemView.findViewById(R.id.txcodigox);
            Toperacion = itemView.findViewById(R.id.txidToperacionx);
            nombre = itemView.findViewById(R.id.txnombrex);
            ubicacion = itemView.findViewById(R.id.txubicacionx);
            fecha = itemView.findViewById(R.id.txfechax);
            // idUnico resolves to the same TextView as ubicacion, and idConsecutivo to the same
            // one as fecha. Text set through either would therefore replace the location or date
            // shown.
            idUnico = itemView.findViewById(R.id.txubicacionx);
            idConsecutivo = itemView.findViewById(R.id.txfechax);
        }
    }
}
