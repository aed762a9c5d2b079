/*
 * Shows a list of Visitas records as rows in a RecyclerView. onCreateViewHolder inflates
 * item_rv_visitas and wraps it in a holder that finds seven TextViews once. onBindViewHolder
 * copies route, branch, type, date, user id, location and note from the record at the given
 * position into those views.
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

public class AdapterServidorVisitas extends RecyclerView.Adapter<AdapterServidorVisitas.servidorViewHolder> {

    Context context;
    /**
     * Only the caller's list reference is kept. Items added or removed later appear only after the
     * RecyclerView is notified.
     */
    List<Visitas> listaServidor;

    public AdapterServidorVisitas(Context context, List<Visitas> listaServidor) {
        this.context = context;
        this.listaServidor = listaServidor;
    }

    @Override
    public servidorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The inflated row is returned inside a new holder. RecyclerView recycles that holder for
        // other positions as the user scrolls.
        View view = inflater.inflate(R.layout.item_rv_visitas,null,false);
        return new servidorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(servidorViewHolder holder, int position) {

        // All seven views are written on every bind, so a recycled holder never keeps text from an
        // earlier record.
        holder.rutaE.setText(listaServidor.get(position).getRuta());
        holder.sucE.setText(listaServidor.get(position).getSuc());
        holder.tipoE.setText(listaServidor.get(position).getTipo());
        holder.fechaE.setText(listaServidor.get(position).getFecha());
        holder.idUserE.setText(listaServidor.get(position).getIdUser());
        // The getter name getUbicaion matches the field spelling in Visitas and must stay in sync
        // with it.
        holder.ubicacionE.setText(listaServidor.get(position).getUbicaion());
        holder.aclaracionE.setText(listaServidor.get(position).getAclaracion());
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows, and no bind calls are made.
        return listaServidor.size();
    }

    public class servidorViewHolder extends RecyclerView.ViewHolder {

        TextView rutaE;
        TextView sucE;
        TextView tipoE;
        TextView fechaE;
        TextView idUserE;
        TextView ubicacionE;
        TextView aclaracionE;

        public servidorViewHolder(View itemView) {
            super(itemView);

            // Each id must exist in item_rv_visitas. If one is missing, findViewById returns null,
            // and the matching setText in onBindViewHolder throws.
            rutaE = itemView.findViewById(R.id.rutaEE);
            sucE = itemView.findViewById(R.id.sucEE);
            tipoE = itemView.findViewById(R.id.tipoEE);
            fechaE = itemView.findViewById(R.id.fechaEE);
            idUserE = itemView.findViewById(R.id.idUserEE);
            ubicacionE = itemView.findViewById(R.id.ubicacionEE);
            aclaracionE = itemView.findViewById(R.id.aclaracionEE);
        }
    }
}
