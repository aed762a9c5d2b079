/*
 * Shows a list of Visitas records as rows of item_rv_visitas, with no network or other side
 * effects. onCreateViewHolder inflates a row, and the holder resolves its text views once.
 * onBindViewHolder then copies seven of the record's fields into them by position, and
 * getItemCount reports the list size.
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

public class AdaptadorVisitas extends RecyclerView.Adapter<AdaptadorVisitas.VisitasViewHolder>{
    //Declaracion de objetos
    Context context;
    /**
     * Kept by reference and never changed by the adapter, so row count and content follow whatever
     * the owner puts in it once it sends a notify call.
     */
    List<Visitas> listaVisitas;
    public AdaptadorVisitas(Context context, List<Visitas> listaVisitas) {
        this.context = context;
        this.listaVisitas = listaVisitas;
    }
    @NonNull
    @Override
    public VisitasViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_visitas, null, false);

        return new VisitasViewHolder(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull VisitasViewHolder holder, int position) {
        // Each bind sets all seven filled views again, so a reused holder never keeps an earlier
        // record's text in them.
        holder.ruta.setText(listaVisitas.get(position).getRuta());
        holder.suc.setText(listaVisitas.get(position).getSuc());
        holder.tipo.setText(listaVisitas.get(position).getTipo());
        holder.fecha.setText(listaVisitas.get(position).getFecha());
        holder.idUser.setText(listaVisitas.get(position).getIdUser());
        holder.ubicacion.setText(listaVisitas.get(position).getUbicaion());
        holder.aclaracion.setText(listaVisitas.get(position).getAclaracion());
    }

    @Override
    public int getItemCount() {
        return listaVisitas.size();
    }

    public class VisitasViewHolder extends RecyclerView.ViewHolder {
        //Declarar las vistas
        TextView ruta,suc,tipo,fecha,idUser,ubicacion,idConsecutivo,aclaracion;
        /**
         * Runs once per created holder and looks up each view by id. An id absent from
         * item_rv_visitas leaves that field null.
         */
        public VisitasViewHolder(@NonNull View itemView) {
            super(itemView);
            ruta=itemView.findViewById(R.id.txruta1);
            suc=itemView.findViewById(R.id.txSuc1);
            tipo=itemView.findViewById(R.id.txTipo1);
            fecha=itemView.findViewById(R.id.txfecha1);
            idUser=itemView.findViewById(R.id.txidusuario1);
            ubicacion=itemView.findViewById(R.id.txubicacion1);
            idConsecutivo=itemView.findViewById(R.id.txidConsecutivo1);
            aclaracion=itemView.findViewById(R.id.txAclaracion);
        }
    }
}
