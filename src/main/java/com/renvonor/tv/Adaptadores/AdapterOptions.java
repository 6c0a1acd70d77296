/*
 * Lists Options entries as single-line text rows from row_options, each showing the entry's
 * channel name. While binding, it also picks a video screen class depending on whether Inst
 * reports a TV device. It then replaces an empty url or url2 on the entry with "sin_url" and an
 * empty referer with "none", changing the object in the list.
 */
package com.renvonor.tv.Adaptadores;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvonor.tv.Functions.VideoActivity;
import com.renvonor.tv.Functions.VideoTVActivity;
import com.renvonor.tv.Objetos.Inst;
import com.renvonor.tv.Objetos.Options;
import com.renvonor.tv.R;

import java.util.List;

public class AdapterOptions extends ArrayAdapter<Options> {

    private Context context;
    private List<Options> canales;
    private Intent intent;
    public AdapterOptions(Context context, List<Options> canales){
        super(context, R.layout.row_options, canales);
        this.context = context;
        this.canales = canales;
    }

    @Override
    public int getCount(){
        return canales.size();
    }

    @Override
    public Options getItem(int position){
        return canales.get(position);
    }

    @Override
    public long getItemId(int position){
        // The row position serves as the id, so it follows the list order rather than the entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when no recycled view is passed in.
            convertView = layoutInflater.inflate(R.layout.row_options, parent, false);
        }

        TextView texto = convertView.findViewById(R.id.texto);

        Options current = canales.get(position);
        texto.setText(current.getCanal());

        // When isTV(context) returns true, VideoTVActivity is chosen; otherwise
        // VideoActivity. The field is rebuilt on every bind, so it holds the choice from the last
        // bound row.
        if (new Inst().isTV(context)) {
            intent = new Intent(context, VideoTVActivity.class);
        } else {
            intent = new Intent(context, VideoActivity.class);
        }

        // Calling equals on the literal "" rather than on the getter result means a null url, url2
        // or referer is left as null instead of throwing.
        if("".equals(current.getUrl())){
            current.setUrl("sin_url");
        }
        if("".equals(current.getUrl2())){
            current.setUrl2("sin_url");
        }
        if("".equals(current.getReferer())){
            current.setReferer("none");
        }

        return convertView;
    }
}
