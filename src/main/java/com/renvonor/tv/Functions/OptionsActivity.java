/*
 * Shows a grid of a channel's options, read live from the Firebase Realtime Database at
 * Settings/variables/options/value, where value is an intent extra. onCreate sets up the views and
 * toolbar from the intent extras. If a network is reported, it attaches a value listener that
 * refills the list behind the grid. Offline, or when the read is cancelled, the error panel
 * replaces the grid. Tapping an option starts VideoActivity with that option's data, the refresh
 * button restarts this activity, and onDestroy detaches the database listener.
 */
package com.renvonor.tv.Functions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renvonor.tv.Adaptadores.AdapterOptions;
import com.renvonor.tv.Objetos.Options;
import com.renvonor.tv.R;

import java.util.ArrayList;
import java.util.List;

public class OptionsActivity extends AppCompatActivity
{

    //Variables
    List<Options> canales;
    GridView grid;
    TextView titulo;
    LinearLayout net_error;
    ImageView refresh;
    Toolbar toolbar;
    AdapterOptions adapter;
    ProgressBar loading;
    /**
     * reference and listener stay null when the device is offline, and onDestroy depends on that.
     */
    DatabaseReference reference;
    ValueEventListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        grid = findViewById(R.id.rec);
        titulo = findViewById(R.id.title_op);
        net_error = findViewById(R.id.internet);
        refresh = findViewById(R.id.button_refresh_activity);
        loading = findViewById(R.id.loading);
        final String category = getIntent().getStringExtra("category");
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The action bar exists here only because setSupportActionBar installed the toolbar on the
        // line before.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(category);
        String value = getIntent().getStringExtra("value");

        //Nombre del canal
        final String nombre_canal = getIntent().getStringExtra("nombre");
        titulo.setText(nombre_canal);

        //Creacion de adapter
        canales = new ArrayList<>();
        // The adapter gets this same list instance, so positions in the grid index directly into
        // canales.
        adapter = new AdapterOptions(this, canales);
        grid.setAdapter(adapter);

        if (isOnline())
        {
            // For example, a value of "sports" reads the children of
            // Settings/variables/options/sports, so the value extra decides which set of options
            // appears.
            reference = FirebaseDatabase.getInstance().getReference().child("Settings").child("variables").child("options").child(value);
            // The listener stays attached until onDestroy and runs again on every change at that
            // path, not just once.
            listener = reference.addValueEventListener(new ValueEventListener()
            {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot)
                {
                    // Clearing the list first makes each callback a full replacement; without it,
                    // every change at the path would add duplicate entries.
                    canales.removeAll(canales);
                    for (DataSnapshot ds : snapshot.getChildren())
                    {
                        // Each child becomes one Options object, added in the order the snapshot
                        // returns them, and that is the order the grid shows.
                        Options option = ds.getValue(Options.class);
                        canales.add(option);
                    }
                    adapter.notifyDataSetChanged();
                    // The spinner is hidden only after data arrives. onCancelled shows the error
                    // panel instead.
                    if (loading != null)
                    {
                        loading.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error)
                {
                    // The grid is hidden and the error panel shown, which leaves the refresh
                    // button as the way to retry.
                    net_error.setVisibility(View.VISIBLE);
                    grid.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                }
            });
        }
        else
            {
                // No listener is attached on this path, so nothing will fill the grid until the
                // activity is restarted.
                net_error.setVisibility(View.VISIBLE);
                grid.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
            }

        refresh.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v)
            {
               // Refresh restarts the activity with its own intent, so onCreate runs again with
               // the same extras, checks connectivity again and attaches a new listener.
               // overridePendingTransition(0, 0) removes the animation on both the close and the
               // open.
               net_error.setVisibility(View.GONE);
               finish();
               overridePendingTransition( 0, 0);
               startActivity(getIntent());
               overridePendingTransition( 0, 0);
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @SuppressLint("ResourceType")
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Intent intent = new Intent(OptionsActivity.this, VideoActivity.class);
                // The row's position selects the option, because canales backs the adapter.
                intent.putExtra("url",canales.get(position).getUrl());
                // The name is the channel name plus the option's label with a space, so "Canal"
                // and "HD" give "Canal HD".
                intent.putExtra("nombre", nombre_canal + " "+canales.get(position).getCanal());
                intent.putExtra("ua", canales.get(position).getAgent());
                // drm comes from this activity's own intent, not from the option, so every option
                // tapped here passes the same value.
                intent.putExtra("drm", getIntent().getStringExtra("drm"));
                startActivity(intent);
            }
        });

    }
    @Override
    protected void onDestroy()
    {
        if (listener != null)
        {
            // listener is non-null only when the online branch ran, so reference is set too.
            // Removing it stops further callbacks into views that are being torn down.
            reference.removeEventListener(listener);
        }
        super.onDestroy();
    }

    private boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // This tells only that a network is connected or connecting, not that the database can be
        // reached; a failed read shows up later through onCancelled.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    //Cerrar la activity al darle al boton de menu sl icono de flecha
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow closes this screen, and the event still goes to the superclass
        // afterward.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
