/*
 * Binds a list of Categorias objects to row_categories rows for an Android list view. The count,
 * item lookup and ids all come straight from the list passed to the constructor, and the row
 * position is used as the id. getView reuses a recycled row when one is given, then fills its
 * title, description and image from the item at that position, with Picasso loading the image.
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

import com.renvonor.tv.Objetos.Categorias;
import com.renvonor.tv.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterCategories extends ArrayAdapter<Categorias> {

    private Context context;
    private List<Categorias> categorias;
    private Intent intent;

    public AdapterCategories(Context context, List<Categorias> categorias){
        super(context, R.layout.row_categories, categorias);
        this.context = context;
        this.categorias = categorias;
    }

    @Override
    public int getCount(){
        return categorias.size();
    }

    @Override
    public Categorias getItem(int position){
        return categorias.get(position);
    }

    @Override
    public long getItemId(int position){
        // The position doubles as the id, so an id only points to the same entry while the list
        // order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A null convertView means there is no recycled row, so a new one is inflated; otherwise
        // the old row's views are overwritten below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_categories, parent, false);
        }

        ImageView image = convertView.findViewById(R.id.image_cat);
        TextView title = convertView.findViewById(R.id.title_category);
        TextView description = convertView.findViewById(R.id.description_category);

        Categorias current = categorias.get(position);

        title.setText(current.getTitle());
        // Picasso loads the image asynchronously, so the row is returned before the image appears.
        Picasso.get().load(current.getImage()).into(image);
        description.setText(current.getDescription());

        return convertView;
    }

}
