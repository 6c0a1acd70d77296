/*
 * RecyclerView adapter for the same option rows; it keeps one selected position and styles that
 * row with the selector_none drawable and black text, while other rows get selector_gray and white
 * text. Every row view uses this adapter as its click listener. onClick first forwards the click
 * to any listener set through setOnClickListener, then reads the clicked view's tag as the new
 * selection and refreshes the old and new rows. Focus changes restyle a row at once without
 * changing the stored selection.
 */
package com.renvonor.tv.Adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvonor.tv.Objetos.Otro;
import com.renvonor.tv.R;

import java.util.List;

public class AdapterOtroPH extends RecyclerView.Adapter<AdapterOtroPH.OpcionesViewHolder> implements View.OnClickListener{

    private Context mContext;
    private List<Otro> opciones;
    private View.OnClickListener listener;

    public AdapterOtroPH(Context context, List<Otro> list){
        this.mContext = context;
        this.opciones = list;
    }

    @Override
    public OpcionesViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v =  LayoutInflater.from(mContext).inflate(R.layout.row_opciones_category, parent, false);

        // Registering the adapter itself on every item view routes all clicks through onClick
        // below, where the selection is updated.
        v.setOnClickListener(this);

        return new OpcionesViewHolder(v);
    }

    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted before any
     * click.
     */
    int selected = 0;
    @Override
    public void onBindViewHolder(final OpcionesViewHolder holder, final int position){
        Otro item = opciones.get(position);

        holder.opcion.setTag(position);
        holder.opcion_text.setText(item.getVariable());

        // A new focus listener is set on each bind and replaces the one left from the row's
        // previous position.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.opcion.setBackgroundResource(R.drawable.shape_button_border_selector_none);
                    holder.opcion_text.setTextColor(Color.parseColor("#000000"));
                } else {
                    holder.opcion.setBackgroundResource(R.drawable.shape_button_border_selector_gray);
                    holder.opcion_text.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });

        // A rebind restores the style from selected, which overrides any focus styling the reused
        // view still had.
        if (selected == position) {
            holder.opcion.setBackgroundResource(R.drawable.shape_button_border_selector_none);
            holder.opcion_text.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.opcion.setBackgroundResource(R.drawable.shape_button_border_selector_gray);
            holder.opcion_text.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Only the field changes here; rows already on screen keep their style until they are rebound,
     * for example by a notify call.
     */
    public void setSelectedPosition(int position) {
        selected = position;
    }

    @Override
    public int getItemCount(){
        return opciones.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) listener.onClick(view);

        // The tag is unboxed to int; a tag of -1 returns here, after the outer listener has
        // already been called.
        final int tag = (int) view.getTag();

        if (tag == -1) return;

        // The old index is refreshed first and then the new one, so both rows rebind with the
        // updated field; moving from 0 to 3 redraws row 0 with selector_gray and row 3 with
        // selector_none.
        notifyItemChanged(selected);
        selected = tag;
        notifyItemChanged(selected);
    }

    public static class OpcionesViewHolder extends RecyclerView.ViewHolder{

        LinearLayout opcion;
        TextView opcion_text;
        public OpcionesViewHolder(View itemView){
            super(itemView);
            // The views are looked up once per holder so each bind can reuse them without
            // searching the layout again.
            opcion = itemView.findViewById(R.id.opcion);
            opcion_text = itemView.findViewById(R.id.opcion_text);
        }
    }
}
