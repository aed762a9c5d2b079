/*
 * Shows Asistencia records in a RecyclerView using item_rv_asistencia rows. The holder caches
 * seven TextViews when a row is inflated. onBindViewHolder fills them from the record at that
 * position: date, location, user id, route, assigned route, ECO and Odometro. getItemCount follows
 * the list passed to the constructor, which is held by reference, so edits to it show only after
 * the adapter is notified.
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

public class AdaptadorAsisstencia extends RecyclerView.Adapter<AdaptadorAsisstencia.AsistenciaViewHolder> {
    Context context; List<Asistencia> listaAsistencia;
    public AdaptadorAsisstencia (Context context, List<Asistencia> listaAsistencia) {
        this.context =  context;    this.listaAsistencia = listaAsistencia;
    }
    @Override
    public AsistenciaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed to inflate, so the row root's layout_ attributes are not applied
        // against the RecyclerView.
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_asistencia,null,false);
        return new AsistenciaViewHolder(vista);    }
    @Override  public void onBindViewHolder(AsistenciaViewHolder holder, int position) {
        // All seven views are set on every bind, so a recycled row never keeps text from an
        // earlier record.
        holder.fecha.setText(listaAsistencia.get(position).getFecha());
        holder.ubicacion.setText(listaAsistencia.get(position).getUbicacion());  holder.idUser.setText(listaAsistencia.get(position).getIdusurario());
        holder.ruta.setText(listaAsistencia.get(position).getRuta());
        holder.rutaAsignada.setText(listaAsistencia.get(position).getRutaAsignada());
        holder.ECO.setText(listaAsistencia.get(position).getECO());
        holder.Odometro.setText(listaAsistencia.get(position).getOdometro());
    }
    /**
     * An empty list shows no rows. The position given to onBindViewHolder is always below this
     * count.
     */
    @Override  public int getItemCount() {  return listaAsistencia.size();  }
    public class AsistenciaViewHolder extends RecyclerView.ViewHolder {
        TextView ruta, fecha, idUser,    ubicacion, rutaAsignada, ECO, Odometro;
        public AsistenciaViewHolder(View itemView) {
            super(itemView);
            ruta = itemView.findViewById(R.id.txruta2);
            fecha = itemView.findViewById(R.id.txfechar2);
            idUser = itemView.findViewById(R.id.txidusuario2);
            ubicacion = itemView.findViewById(R.id.txubicacion2);
            rutaAsignada = itemView.findViewById(R.id.txrutaAsignada2);
            ECO = itemView.findViewById(R.id.ECO2);
            Odometro = itemView.findViewById(R.id.Odometro2);
        }   }  }
