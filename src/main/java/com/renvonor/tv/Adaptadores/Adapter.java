/*
 * Shows a list of Partido items as RecyclerView rows, loading each item's image with Picasso.
 * Whether a row is shown, how its text is aligned and whether it gets a quality label are all
 * decided by substrings of the item's text and URL. Every row view uses this adapter as its click
 * listener. onClick passes the tapped view on to the listener set through setOnClickListener, so
 * taps do nothing until one is set. Focus changes recolor both text views, so the focused row
 * stands out.
 */
package com.renvonor.tv.Adaptadores;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.renvonor.tv.Objetos.Partido;
import com.renvonor.tv.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter extends RecyclerView.Adapter<Adapter.PartidosviewHolder> implements
    View.OnClickListener
{

    /**
     * The constructor keeps the caller's list itself, so later changes made by the owner show only
     * after a notify call.
     */
    List<Partido> partidos;
    private View.OnClickListener listener;

    public Adapter(List<Partido>partidos)
    {
    this.partidos = partidos;
  }

    @NonNull
    @Override
    public PartidosviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
     View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recycler, parent, false);
      PartidosviewHolder holder = new PartidosviewHolder(view);
      // One shared handler serves all rows, so the outside listener learns which row was tapped
      // only from the View it receives.
      view.setOnClickListener(this);
      return holder;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull PartidosviewHolder holder, final int position)
    {
        final Partido partido = partidos.get(position);
        Picasso.get().load(partido.getImage()).into(holder.image);
        // The focus listener is set again on each bind and captures this holder, so a recycled row
        // never keeps the listener from an earlier item.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    holder.texto.setTextColor(Color.parseColor("#17bf63"));
                    holder.quality.setTextColor(Color.parseColor("#17bf63"));
                }
                else
                    {
                        holder.texto.setTextColor(Color.parseColor("#ffffff"));
                          holder.quality.setTextColor(Color.parseColor("#ffffff"));
                    }

            }
        });

        // The match is a case-sensitive substring test, so a word that merely contains "no" also
        // hides the row. Hidden rows get 0x0 layout params because GONE alone can still leave
        // space in the list.
        if (partido.getPartido().contains("no"))
        {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            // Wrap-content params are restored here because a recycled holder may have been
            // collapsed to 0x0 by an earlier item.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.texto.setText(partido.getPartido());
        }
        // Both branches set the gravity of both views, so a recycled row never keeps the alignment
        // of its previous item.
        if (partido.getUrl().contains("bottom"))
        {
            holder.texto.setGravity(Gravity.BOTTOM);
            holder.quality.setGravity(Gravity.TOP);
        }

        else
        {
            holder.texto.setGravity(Gravity.TOP);
            holder.quality.setGravity(Gravity.BOTTOM);
        }
        // The label is cleared explicitly in the else branch so that a recycled row does not keep
        // "HD" from an earlier item.
        if (partido.getUrl().contains("qhd"))
        {
            holder.quality.setText("HD");
        }

        else
        {
            holder.quality.setText("");
        }
        }



        @Override
        public int getItemCount()
        {
            return partidos.size();
        }

    public void setOnClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v)
    {
        // With no listener set, taps are ignored.
        if (listener != null)
            listener.onClick(v);
    }


    /**
     * Looks up the three child views once per inflated row, and the adapter reuses them on every
     * bind.
     */
    public static class PartidosviewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView texto, quality;
        public PartidosviewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.imagen);
            texto = itemView.findViewById(R.id.partido);
            quality = itemView.findViewById(R.id.quality);

        }
    }

}
