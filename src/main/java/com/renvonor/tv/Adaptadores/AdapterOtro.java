/*
 * Shows each Otro entry as a row_opciones_category row whose text is the entry's variable value.
 * The row's opcion container is tagged with its list position, so code holding that view can read
 * getTag() to learn which entry it belongs to.
 */
package com.renvonor.tv.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvonor.tv.Objetos.Otro;
import com.renvonor.tv.R;

import java.util.List;

public class AdapterOtro extends ArrayAdapter<Otro> {

    private Context context;
    private List<Otro> opciones;

    public AdapterOtro(Context context, List<Otro> opciones){
        super(context, R.layout.row_opciones_category, opciones);
        this.context = context;
        this.opciones = opciones;
    }

    @Override
    public int getCount(){
        return opciones.size();
    }

    @Override
    public Otro getItem(int position){
        return opciones.get(position);
    }

    @Override
    public long getItemId(int position){
        // The id is just the position, so it changes if entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_opciones_category, parent, false);
        }

        LinearLayout opcion = convertView.findViewById(R.id.opcion);
        TextView opcion_text = convertView.findViewById(R.id.opcion_text);
        Otro current = opciones.get(position);

        // The tag is set again on every bind because a recycled row still carries the position it
        // was last bound to.
        opcion.setTag(position);
        opcion_text.setText(current.getVariable());

        return convertView;
    }

}
