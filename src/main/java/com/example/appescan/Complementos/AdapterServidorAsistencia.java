/*
 * Shows Asistencia records as rows of item_rv_asistencia without sending anything. When a row is
 * created, the holder resolves seven text views. onBindViewHolder writes the record at the given
 * position into them, and getItemCount makes the list size the row count.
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

public class AdapterServidorAsistencia extends RecyclerView.Adapter<AdapterServidorAsistencia.servidorViewHolder> {

    //Declaracion de objetos
    Context context;
    /**
     * Stored by reference and only read. After the owner changes it, a notify call makes the
     * RecyclerView bind again from the new contents.
     */
    List<Asistencia> listaServidor;

    public AdapterServidorAsistencia(Context context, List<Asistencia> listaServidor) {
        this.context = context;
        this.listaServidor = listaServidor;
    }

    @NonNull
    @Override
    public servidorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_asistencia, null, false);

        return new servidorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull servidorViewHolder holder, int position) {

        //Llenamos el item con nuestros datos
        holder.fechaw.setText(listaServidor.get(position).getFecha());
        holder.ubicacionw.setText(listaServidor.get(position).getUbicacion());
        // Each bind overwrites all seven views, so a holder reused from another position shows
        // only the current record's fecha, ubicacion, user id, ruta, assigned route, ECO and
        // Odometro values.
        holder.id_usuariow.setText(listaServidor.get(position).getIdusurario());
        holder.rutaw.setText(listaServidor.get(position).getRuta());
        holder.rutaAsignadaw.setText(listaServidor.get(position).getRutaAsignada());
        holder.ECOw.setText(listaServidor.get(position).getECO());
        holder.Odometrow.setText(listaServidor.get(position).getOdometro());

    }

    @Override
    public int getItemCount() {
        return listaServidor.size();
    }

    public class servidorViewHolder extends RecyclerView.ViewHolder {
        //Declaramos las vistas del item
        TextView fechaw,ubicacionw,id_usuariow,rutaw,rutaAsignadaw,ECOw,Odometrow;
        /**
         * Looks up each tw id once. A lookup that finds no view leaves its field null, and the
         * bind that uses that field would throw.
         */
        public servidorViewHolder(@NonNull View itemView) {
            super(itemView);

            fechaw=itemView.findViewById(R.id.twfechaw);
            ubicacionw=itemView.findViewById(R.id.twubicacionw);
            id_usuariow=itemView.findViewById(R.id.twid_usuariow);
            rutaw=itemView.findViewById(R.id.twrutaw);
            rutaAsignadaw=itemView.findViewById(R.id.twrutaAsignadaw);
            ECOw=itemView.findViewById(R.id.twECOw);
            Odometrow=itemView.findViewById(R.id.twOdometrow);

        }
    }
}
