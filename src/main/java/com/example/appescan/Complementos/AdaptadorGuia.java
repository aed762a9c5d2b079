/*
 * Binds a list of Guias to item_rv_guia rows in a RecyclerView. Each holder finds its eight
 * TextViews when its row is inflated. onBindViewHolder then writes the eight getter values of the
 * record at that position into them. The adapter keeps the constructor's list by reference and
 * reports its size as the item count, so changes to the list need an adapter notification to
 * appear.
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

public class AdaptadorGuia extends RecyclerView.Adapter<AdaptadorGuia.GuiaViewHolder> {
    Context context; List<Guias> listaGuia;
    public AdaptadorGuia (Context context, List<Guias> listaGuia) {    this.context =  context;    this.listaGuia = listaGuia;}
    @Override    public GuiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view, so layout_ attributes on the row's root are not resolved
        // against the RecyclerView. The row is then wrapped in a new holder that is reused for
        // later positions.
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_guia,null,false);return new GuiaViewHolder(vista);
    }
    @Override  public void onBindViewHolder(GuiaViewHolder holder, int position) {
        // Views are written unconditionally on each bind, overwriting whatever a recycled row
        // showed for an earlier guide.
        holder.id_GuiaG.setText(listaGuia.get(position).getId_guia());holder.codGuiaG.setText(listaGuia.get(position).getCodigoGuia());
        holder.fechaG.setText(listaGuia.get(position).getFecha());
        holder.ProcedenciaG.setText(listaGuia.get(position).getProcedencia());
        holder.TipoStatusG.setText(listaGuia.get(position).getTipoStatus());
        holder.ubicacionG.setText(listaGuia.get(position).getUbicacion());
        holder.UbicacionEntregaG.setText(listaGuia.get(position).getUbicacionEntrega());
        holder.UsuarioG.setText(listaGuia.get(position).getUsuario());
    }
    /**
     * An empty list gives zero rows, and positions passed in for binding stay below this size.
     */
    @Override  public int getItemCount() {  return listaGuia.size();  }
    public class GuiaViewHolder extends RecyclerView.ViewHolder {
        TextView id_GuiaG, codGuiaG, fechaG, ProcedenciaG,    TipoStatusG, ubicacionG, UbicacionEntregaG, UsuarioG;
        public GuiaViewHolder(View itemView) {super(itemView);
            id_GuiaG = itemView.findViewById(R.id.txid_GuiaG);
            codGuiaG = itemView.findViewById(R.id.txcodGuiaG) ;
            fechaG = itemView.findViewById(R.id.txfechaG);
            ProcedenciaG = itemView.findViewById(R.id.txProcedenciaG);  TipoStatusG = itemView.findViewById(R.id.txTipoStatusG);
            ubicacionG = itemView.findViewById(R.id.txubicacionG); UbicacionEntregaG = itemView.findViewById(R.id.txUbicacionEntregaG);
            UsuarioG = itemView.findViewById(R.id.txUsuarioG);
        }}}
