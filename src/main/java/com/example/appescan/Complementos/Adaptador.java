/*
 * Shows a list of Oper records in a RecyclerView, one item_rv_oper row per record.
 * onCreateViewHolder inflates a row, and its holder looks up the TextViews once. onBindViewHolder
 * then copies the record at the given position into those views, and getItemCount bounds the
 * positions by the list size. The list is kept by reference, not copied, so changes to it appear
 * only after the adapter is notified.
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

public class Adaptador extends RecyclerView.Adapter<Adaptador.OperacionViewHolder> {
    Context context; List<Oper> listaOperacion;
    public Adaptador (Context context, List<Oper> listaOperacion) {
        this.context =  context;    this.listaOperacion = listaOperacion;
    }
    @Override
    public OperacionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is given to inflate, so layout_ attributes on the row's root are not resolved
        // against the RecyclerView. Rows are created only as needed and then recycled across
        // positions.
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_oper,null,false);
        return new OperacionViewHolder(vista);    }
    @Override  public void onBindViewHolder(OperacionViewHolder holder, int position) {
        // Every field is written on each bind, so a recycled row loses any text left from the
        // record it showed before.
        holder.id_oper.setText(listaOperacion.get(position).getId_oper());
        holder.id_opera.setText(listaOperacion.get(position).getId_opera());    holder.idusuario.setText(listaOperacion.get(position).getId_usuario());
        holder.idruta.setText(listaOperacion.get(position).getId_ruta());
        holder.idsucursal.setText(listaOperacion.get(position).getId_sucursal()); holder.idcliente.setText(listaOperacion.get(position).getId_cliente());
        holder.codigo.setText(listaOperacion.get(position).getCodigo());   holder.idToperacion.setText(listaOperacion.get(position).getId_Toperacion());
        holder.nombre.setText(listaOperacion.get(position).getNombre());   holder.ubicacion.setText(listaOperacion.get(position).getUbicacion());
        holder.fecha.setText(listaOperacion.get(position).getFecha());    }
    /**
     * An empty list shows no rows. Any position passed to onBindViewHolder is below this count.
     */
    @Override  public int getItemCount() {  return listaOperacion.size();  }
    public class OperacionViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are looked up once per holder, so binding does no view searches.
         */
        TextView id_oper, id_opera, idusuario, idruta, idsucursal,idcliente, codigo, idToperacion, nombre,ubicacion, fecha, pendientes;
        public OperacionViewHolder(View itemView) {
            super(itemView);
            idusuario = itemView.findViewById(R.id.txidusuario); idruta = itemView.findViewById(R.id.txidruta) ;
            idsucursal = itemView.findViewById(R.id.txidsucursal);  idcliente = itemView.findViewById(R.id.txidcliente);
            codigo = itemView.findViewById(R.id.txcodigo); idToperacion = itemView.findViewById(R.id.txidToperacion);
            nombre = itemView.findViewById(R.id.txnombre); ubicacion = itemView.findViewById(R.id.txubicacion);
            fecha = itemView.findViewById(R.id.txfecha);  id_oper = itemView.findViewById(R.id.txidoper);
            id_opera = itemView.findViewById(R.id.txidopera); pendientes = itemView.findViewById(R.id.txtpendientes);
        }   }  }
