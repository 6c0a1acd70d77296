/*
 * Binds Items entries to row_items rows, showing the channel name as the title, the info text as
 * the description, the flags text and an image fetched with Picasso. The image address is the
 * HOST_IMG Remote Config string followed by the item's image name and ".png". Binding also writes
 * back into the item: an empty url or url2 becomes "sin_url" and an empty referer becomes "none",
 * so these values stay in the list after the row is shown.
 */
package com.renvonor.tv.Adaptadores;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvonor.tv.Objetos.Items;
import com.renvonor.tv.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterItems extends ArrayAdapter<Items> {

    private Context context;
    private List<Items> items;
    private Intent intent;

    public AdapterItems(Context context, List<Items> items){
        super(context, R.layout.row_items, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public Items getItem(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_items, parent, false);
        }

        ImageView image = convertView.findViewById(R.id.image_item);
        TextView title = convertView.findViewById(R.id.title_item);
        TextView description = convertView.findViewById(R.id.description_item);
        TextView flags = convertView.findViewById(R.id.flags);

        Items current = items.get(position);

        // For example, HOST_IMG "h/" plus image "logo" gives "h/logo.png".
        final String img = remoteConfig.getString("HOST_IMG") + current.getImage() +".png";

        title.setText(current.getCanal());
        // The flags label is set straight away and stays visible, with no wait for the image as in
        // the channel adapter.
        flags.setText(current.getFlags());
        description.setText(current.getInfo());
        Picasso.get().load(img).into(image);

        // These writes run on every bind, but once a field has been filled it is no longer empty,
        // so later binds leave it unchanged.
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
