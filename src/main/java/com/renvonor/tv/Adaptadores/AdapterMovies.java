/*
 * Shows Channels entries as movie rows with a rounded image and a label holding the channel name.
 * The image value is passed to Picasso as it is, with no Remote Config host or ".png" suffix
 * added. After a successful load the label is set to the channel name again, and on failure
 * nothing happens. Binding also replaces an empty url, url2 or referer on the entry with "sin_url"
 * or "none", and that change stays in the shared list.
 */
package com.renvonor.tv.Adaptadores;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.renvonor.tv.Objetos.Channels;
import com.renvonor.tv.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterMovies extends ArrayAdapter<Channels> {

    private Context context;
    private List<Channels> canales;
    private Intent intent;

    public AdapterMovies(Context context, List<Channels> canales){
        super(context, R.layout.row_movies, canales);
        this.context = context;
        this.canales = canales;
    }

    @Override
    public int getCount(){
        return canales.size();
    }

    @Override
    public Channels getItem(int position){
        return canales.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            // A null convertView means no recycled row is available, so row_movies is inflated
            // without attaching it to the parent, which the list does itself.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_movies, parent, false);
        }

        RoundedImageView image = convertView.findViewById(R.id.image);
        final TextView flags = convertView.findViewById(R.id.flags);
        Channels current = canales.get(position);

        flags.setVisibility(View.VISIBLE);
        flags.setText(current.getCanal());

        // channel and flags are final so the anonymous Callback can still read them when the load
        // completes, after getView may already have returned.
        final Channels channel = current;
        final String img = current.getImage();
        Picasso.get().load(img).into(image, new Callback() {
            @Override
            public void onSuccess() {
                flags.setText(channel.getCanal());
            }
            @Override
            public void onError(Exception e) {
            }
        });

        // After the first bind, a previously empty url or url2 holds "sin_url" and a previously
        // empty referer holds "none", so later binds skip these branches.
        if(current.getUrl().equals("")){
            current.setUrl("sin_url");
        }
        if(current.getUrl2().equals("")){
            current.setUrl2("sin_url");
        }
        if(current.getReferer().equals("")){
            current.setReferer("none");
        }
        if(current.getFlags().equals("")){
            current.setFlags("");
        }
        if(current.getCanal().equals("")){
            current.setCanal("");
        }
        return convertView;
    }

}
