/*
 * Renders each Channels entry as a row holding an image and a text label, and rewrites empty url,
 * url2 and referer fields on the entry itself as a side effect of binding. The label first shows
 * the channel name. Once Picasso has loaded the image, the label either fades out, when the entry
 * has no flags, or switches to the flags text. Image addresses are built from the HOST_IMG Remote
 * Config value plus the entry's image name.
 */
package com.renvonor.tv.Adaptadores;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvonor.tv.Objetos.Channels;
import com.renvonor.tv.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterChannels extends ArrayAdapter<Channels> {

    private Context context;
    private List<Channels> canales;
    private Intent intent;

    public AdapterChannels(Context context, List<Channels> canales){
        super(context, R.layout.row_channels, canales);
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
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_channels, parent, false);
        }

        ImageView image = convertView.findViewById(R.id.image);
        final TextView flags = convertView.findViewById(R.id.flags);
        Channels current = canales.get(position);

        // The row may be recycled from one whose label was hidden by the fade-out branch below, so
        // it is made visible again before it is reused.
        flags.setVisibility(View.VISIBLE);
        flags.setText(current.getCanal());
        // channel and flags are final so the anonymous Callback can read them when the
        // asynchronous load finishes, which may be after this method has returned.
        final Channels channel = current;

        // For example, HOST_IMG "h/" and image "news" give the address "h/news.png".
        final String img = remoteConfig.getString("HOST_IMG") + current.getImage() +".png";
        Picasso.get().load(img).into(image, new Callback() {
            @Override
            public void onSuccess() {
                // This runs only after a successful load; on error the label keeps the channel
                // name set above.
                if(channel.getFlags().equals("")) {
                    Animation fadeOut = new AlphaAnimation(1, 0);  // Cambiar de 1 a 0
                    fadeOut.setInterpolator(new DecelerateInterpolator());
                    // This is a 200 ms fade from full opacity to transparent; the label is then
                    // set to GONE so it takes no layout space.
                    fadeOut.setDuration(200);

                    flags.startAnimation(fadeOut);
                    flags.setVisibility(View.GONE);
                } else {
                    flags.setText(channel.getFlags());
                }
            }
            @Override
            public void onError(Exception e) {}
        });

        // These checks change the Channels object held in the list, so any later reader of it sees
        // "sin_url" or "none" in place of an empty url, url2 or referer.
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
