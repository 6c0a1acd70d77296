/*
 * Lists the playback options of one channel. When connected, onCreate reads the channel name and
 * DRM from the extras, starts GetData and attaches AdapterOptions to the shared canales list.
 * GetData requests the options array named by the "value" extra; the response handler refills
 * canales and then installs a click handler that opens the chosen option in a player activity.
 * Blank DRM and agent fields fall back to the launching intent's "drm" extra and the remote "AG"
 * value. onDestroy stops the request queue.
 */
package com.renvonor.tv.Categorias;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvonor.tv.Adaptadores.AdapterOptions;
import com.renvonor.tv.Functions.VideoActivity;
import com.renvonor.tv.Functions.VideoTVActivity;
import com.renvonor.tv.Objetos.CacheRequest;
import com.renvonor.tv.Objetos.Inst;
import com.renvonor.tv.Objetos.Options;
import com.renvonor.tv.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionsActivity extends AppCompatActivity {

    GridView grid;
    LinearLayout net_error;
    ImageView refresh;
    /**
     * Shared by the adapter and the response handler; it is cleared and refilled in place rather
     * than replaced.
     */
    List<Options> canales = new ArrayList<>();
    Intent launchIntent;
    Intent playIntent;
    AdapterOptions adapterOptions;
    ProgressBar loading;
    String channel_drm;
    FirebaseRemoteConfig remote;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        remote = FirebaseRemoteConfig.getInstance();

        grid = findViewById(R.id.rec);
        net_error = findViewById(R.id.internet);
        refresh = findViewById(R.id.button_refresh_activity);
        loading = findViewById(R.id.loading);

        if (new Inst().isOnline(this)) {
            channel_drm = getIntent().getStringExtra("drm");
            new Inst().setAB(getIntent().getStringExtra("nombre"), this);
            new Inst().gridConfig(this, grid, false);
            // launchIntent must be set before GetData runs, because GetData reads the "value"
            // extra from it to build the URL.
            launchIntent = getIntent();
            GetData();
            // The adapter is created after GetData has queued the request; Volley posts the
            // response to the main thread only after onCreate returns, so adapterOptions is set
            // before the handler uses it. When offline, neither the adapter nor the request is
            // created.
            adapterOptions = new AdapterOptions(this, canales);
            grid.setAdapter(adapterOptions);
        } else {
            net_error.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
        // Refresh restarts this screen with its own intent, so the online check and the fetch run
        // again.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                net_error.setVisibility(View.GONE);
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        });
    }

    private void GetData() {
        // When launched from ListActivity, "value" is the picked channel's options string,
        // appended unencoded as the last path segment.
        String JSON_URL = "https://api.streamhub.example/database/options/" + launchIntent.getStringExtra("value");

        CacheRequest cacheRequest = new CacheRequest(Request.Method.GET, JSON_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Clearing first means a second delivery replaces the options instead of
                        // duplicating them.
                        canales.clear();
                        try {
                            // Uses the charset from the Content-Type header, or UTF-8 when the
                            // header names none.
                            String jsonString = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                            JSONArray array = new JSONArray(jsonString);
                            if (loading != null)
                                loading.setVisibility(View.GONE);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // The Options constructor takes name, agent, url, url2, drm,
                                // referer in that order, which differs from Channels; absent keys
                                // become "" through optString.
                                Options canal = new Options(object.optString("canal"),
                                        object.optString("agent"), object.optString("url"),
                                        object.optString("url2"), object.optString("drm"),
                                        object.optString("referer"));
                                canales.add(canal);
                                adapterOptions.notifyDataSetChanged();
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Read once per response and captured by the handler. When launched from
                        // ListActivity, drm_url is the parent channel's DRM, which ListActivity
                        // has already filled from remote config if it was blank.
                        final String drm_url = launchIntent.getStringExtra("drm");
                        final String nombre = launchIntent.getStringExtra("nombre");
                        final String agent = remote.getString("AG");

                        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Options canal = canales.get(position);
                                // A blank DRM falls back to the parent's DRM and a blank agent to
                                // the remote "AG" value. Both are written to the Options object,
                                // so they persist for later clicks; unlike the channel list, no
                                // connectivity check runs before the player opens.
                                if ("".equals(canal.getDRM())) {
                                    canal.setDRM(drm_url);
                                }
                                if ("".equals(canal.getAgent())) {
                                    canal.setAgent(agent);
                                }
                                if (new Inst().isTV(OptionsActivity.this)) {
                                    playIntent = new Intent(OptionsActivity.this, VideoTVActivity.class);
                                } else {
                                    playIntent = new Intent(OptionsActivity.this, VideoActivity.class);
                                }
                                playIntent.putExtra("url", canal.getUrl());
                                playIntent.putExtra("url2", canal.getUrl2());
                                // The title joins channel and option with a space: for example,
                                // nombre "News" and option "HD" give "News HD".
                                playIntent.putExtra("nombre", nombre + " " + canal.getCanal());
                                playIntent.putExtra("ua", canal.getAgent());
                                playIntent.putExtra("referer", canal.getReferer());
                                playIntent.putExtra("drm", canal.getDRM());
                                // REORDER_TO_FRONT brings an existing player instance in the task
                                // to the front instead of stacking a new one; in that case the new
                                // extras arrive through onNewIntent, not onCreate.
                                playIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(playIntent);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure shows the error panel and hides the spinner, leaving the grid
                // as it was.
                net_error.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default header map is an immutable Collections.emptyMap(), so a null or
                // empty result is swapped for a HashMap before put.
                Map<String, String> mHeader = super.getHeaders();
                if (mHeader == null || mHeader.equals(Collections.emptyMap())) {
                    mHeader = new HashMap<String, String>();
                }
                mHeader.put("User-Agent", remote.getString("AG"));
                return mHeader;
            }
        };
        // Kept in the field so that onDestroy can stop this queue.
        queue = Volley.newRequestQueue(this);
        queue.add(cacheRequest);
    }

    @Override
    protected void onDestroy() {
        // queue is null when the screen started offline, because GetData never ran.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
