/*
 * Shows an error screen with a fixed remote banner image and the text passed in the "desc" extra.
 * Its retry button opens MainActivity and finishes this screen, so it does not stay on the back
 * stack.
 */
package com.renvonor.tv.Functions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvonor.tv.R;
import com.squareup.picasso.Picasso;

public class ActivityError extends AppCompatActivity {
    RelativeLayout contenido;
    Button reintentar;
    ImageView banner;
    TextView texto;
    String description;
    String banner_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        contenido = findViewById(R.id.content);
        reintentar = findViewById(R.id.reintentar);
        banner = findViewById(R.id.image);
        texto = findViewById(R.id.description);

        // The text comes only from the launching intent, so whoever starts this screen must put
        // the message under the "desc" key.
        description  = getIntent().getStringExtra("desc");
        banner_url = "https://i.imgur.com/TSTbkij.png";

        // Picasso loads the banner asynchronously, so the text can appear before the image does.
        Picasso.get().load(banner_url).into(banner);
        texto.setText(description);

        reintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityError.this, MainActivity.class);
                startActivity(intent);
                // Finishing here means pressing back from MainActivity does not return to this
                // error screen.
                finish();
            }
        });


    }


}
