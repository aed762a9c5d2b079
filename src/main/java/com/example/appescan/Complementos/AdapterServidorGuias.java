/*
 * Shows a list of Guias records as rows of item_rv_guia and does no network work. When the
 * RecyclerView creates a row, the holder finds its eight text views. On each bind, the record at
 * that position fills all eight, and getItemCount ties the number of rows to the list size.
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

public class AdapterServidorGuias extends RecyclerView.Adapter<AdapterServidorGuias.servidorViewHolder> {

    //Declaracion de objetos
    Context context;
    /**
     * Kept by reference and never changed here. The row count and the row contents are read from
     * it directly.
     */
    List<Guias> listaServidor;

    public AdapterServidorGuias(Context context, List<Guias> listaServidor) {
        this.context = context;
        this.listaServidor = listaServidor;
    }

    @NonNull
    @Override
    public servidorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row view itself.
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_guia, null, false);

        return new servidorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull servidorViewHolder holder, int position) {
        //Llenamos el item con los datos de la guia
        holder.id_GuiaGG.setText(listaServidor.get(position).getId_guia());
        // All eight views are set on every bind, so a holder reused from another position shows
        // nothing stale. For example, binding position 0 and then position 7 on the same holder
        // replaces each text.
        holder.codGuiaGG.setText(listaServidor.get(position).getCodigoGuia());
        holder.fechaGG.setText(listaServidor.get(position).getFecha());
        holder.ProcedenciaGG.setText(listaServidor.get(position).getProcedencia());
        holder.TipoStatusGG.setText(listaServidor.get(position).getTipoStatus());
        holder.ubicacionGG.setText(listaServidor.get(position).getUbicacion());
        holder.UbicacionEntregaGG.setText(listaServidor.get(position).getUbicacionEntrega());
        holder.UsuarioGG.setText(listaServidor.get(position).getUsuario());
    }

    @Override
    public int getItemCount() {
        return listaServidor.size();
    }

    public class servidorViewHolder extends RecyclerView.ViewHolder {
        //Declarar vistas(id)
        TextView id_GuiaGG,codGuiaGG,fechaGG,ProcedenciaGG,TipoStatusGG,ubicacionGG,UbicacionEntregaGG,UsuarioGG;
        /**
         * Runs once per created holder. The ids must exist in item_rv_guia; otherwise a field
         * stays null and its setText in bind fails.
         */
        public servidorViewHolder(@NonNull View itemView) {
            super(itemView);

            id_GuiaGG=itemView.findViewById(R.id.txid_GuiaGG);
            codGuiaGG=itemView.findViewById(R.id.txcodGuiaGG);
            fechaGG=itemView.findViewById(R.id.txfechaGG);
            ProcedenciaGG=itemView.findViewById(R.id.txProcedenciaGG);
            TipoStatusGG=itemView.findViewById(R.id.txTipoStatusGG);
            ubicacionGG=itemView.findViewById(R.id.txubicacionGG);
            UbicacionEntregaGG=itemView.findViewById(R.id.txUbicacionEntregaGG);
            UsuarioGG=itemView.findViewById(R.id.txUsuarioGG);


        }
    }
}
