/*
 * Plays one stream in ExoPlayer using the extras of the intent that started the activity. play()
 * rebuilds the HTTP factory and media item from those same extras on every call, so a retry keeps
 * the same User-Agent, Referer and DRM settings. The first playback error switches to "url2"
 * through play(). A second error, or a missing url2, ends in a toast. menu() hands the same
 * selector to the track menu.
 */
package com.renvonor.tv.Functions;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.renvonor.tv.Objetos.TrackMenu;
import com.renvonor.tv.R;

import java.util.Collections;

/**
 * Phone player: plays "url" (and "url2" once when it fails) with "ua" as User-Agent, "referer" and
 * the "drm" licence address, shows "nombre", and opens the track menu from its button.
 */
public class VideoActivity extends AppCompatActivity {
    ExoPlayer player;
    DefaultTrackSelector trackSelector;
    /**
     * Set once url2 has been tried and never cleared, so an activity instance falls back at most
     * once; a url2 of "sin_url" gives the toast on the very first error.
     */
    boolean segunda = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        TextView nombre = findViewById(R.id.nombre);
        nombre.setText(getIntent().getStringExtra("nombre"));

        // TrackMenu keeps its labels and checked rows in static fields, so they are put back to
        // defaults here; otherwise the last stream's choices would show.
        new TrackMenu().reset();
        trackSelector = new DefaultTrackSelector(this);
        player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        StyledPlayerView playerView = findViewById(R.id.player_view);
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                String url2 = getIntent().getStringExtra("url2");
                // url2 is tried once; the adapters write "sin_url" when there is none.
                if (!segunda && url2 != null && !url2.isEmpty() && !"sin_url".equals(url2)) {
                    segunda = true;
                    play(url2);
                } else {
                    Toast.makeText(VideoActivity.this, "No se puede reproducir este canal.", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.menu).setOnClickListener(v -> menu());
        play(getIntent().getStringExtra("url"));
    }

    void menu() {
        new TrackMenu().showMenu(this, trackSelector, "es");
    }

    private void play(String url) {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent(getIntent().getStringExtra("ua"));
        String referer = getIntent().getStringExtra("referer");
        // The string "none" marks that no Referer should be sent; only other non-null values are
        // sent.
        if (referer != null && !"none".equals(referer)) {
            http.setDefaultRequestProperties(Collections.singletonMap("Referer", referer));
        }
        MediaItem.Builder item = new MediaItem.Builder().setUri(url);
        String drm = getIntent().getStringExtra("drm");
        if (drm != null && !drm.isEmpty()) {
            item.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(drm).build());
        }
        player.setMediaSource(new DefaultMediaSourceFactory(http).createMediaSource(item.build()));
        // prepare runs on every call, including the retry after an error, because a player that
        // has failed stays idle until it is prepared again.
        player.prepare();
        player.play();
    }

    @Override
    protected void onDestroy() {
        // Frees the decoders and network resources the player holds before the activity goes away.
        player.release();
        super.onDestroy();
    }
}
