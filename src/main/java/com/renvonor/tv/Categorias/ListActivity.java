/*
 * Shows one category's channels in a grid. When connected, onCreate sets the title from the
 * "titulo" extra and builds the request URL from the "string" extra; GetData then fetches a JSON
 * array through a CacheRequest on a Volley queue. The response handler refills the shared canales
 * list that the AdapterChannels grid reads, then installs the item click handler. A click fills in
 * an empty DRM or agent from remote config and sends the channel to a player activity, to
 * List3Activity or to OptionsActivity, depending on its options field. onDestroy stops the queue
 * that GetData created.
 */
package com.renvonor.tv.Categorias;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import com.renvonor.tv.Adaptadores.AdapterChannels;
import com.renvonor.tv.Functions.VideoActivity;
import com.renvonor.tv.Functions.VideoTVActivity;
import com.renvonor.tv.Objetos.CacheRequest;
import com.renvonor.tv.Objetos.Channels;
import com.renvonor.tv.Objetos.Inst;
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

public class ListActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity; each onCreate that passes the
     * online check overwrites it before GetData reads it.
     */
    private static String JSON_URL;
    GridView grid;
    LinearLayout net_error;
    ImageView refresh;
    /**
     * Backing list handed to adapterChannels; the response handler clears and refills it in place,
     * so the adapter keeps holding the same reference.
     */
    List<Channels> canales = new ArrayList<>();
    Intent launchIntent;
    Intent playIntent;
    Intent subListIntent;
    AdapterChannels adapterChannels;
    ProgressBar loading;
    FirebaseRemoteConfig remote;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        remote = FirebaseRemoteConfig.getInstance();

        grid = findViewById(R.id.recycler);
        net_error = findViewById(R.id.internet);
        refresh = findViewById(R.id.button_refresh_activity);
        loading = findViewById(R.id.loading);
        Intent host = getIntent();

        // When isOnline returns false, no URL is built and no request is sent; only the error
        // panel shows, and its refresh button restarts the screen.
        if (new Inst().isOnline(this)) {
            final String titulo = host.getStringExtra("titulo");
            new Inst().setAB(titulo, this);
            new Inst().gridConfig(this, grid, false);
            // The "string" extra is appended unencoded as the last path segment; the click handler
            // also passes it on to OptionsActivity as "type".
            JSON_URL = "https://api.streamhub.example/database/" + host.getStringExtra("string");
            GetData();
        } else {
            net_error.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }

        // Refresh recreates the activity from the intent that started it, so its extras survive,
        // and the zero transitions keep the close and reopen from animating.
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

        // The adapter is attached after GetData has queued the request; this works because Volley
        // delivers responses on the main thread, only after onCreate has returned, by which time
        // adapterChannels exists.
        adapterChannels = new AdapterChannels(this, canales);
        grid.setAdapter(adapterChannels);
        grid.requestFocus();
        // Any orientation other than portrait, including undefined, gets four columns; portrait
        // gets two.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            grid.setNumColumns(4);
        } else {
            grid.setNumColumns(2);
        }
    }

    private void GetData() {
        // CacheRequest hands back the raw NetworkResponse, so the body is decoded to text here
        // rather than in the request.
        CacheRequest cacheRequest = new CacheRequest(Request.Method.GET, JSON_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Clearing first means a second delivery replaces the list instead of
                        // appending duplicate channels.
                        canales.clear();
                        try {
                            // Uses the charset named in the Content-Type header, falling back to
                            // UTF-8 when the header gives none.
                            String jsonString = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                            JSONArray array = new JSONArray(jsonString);
                            if (loading != null)
                                loading.setVisibility(View.GONE);
                            // optString returns "" for an absent key, so every Channels field is
                            // non-null; the empty-string checks in the click handler rely on this.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Channels canal = new Channels(object.optString("canal"),
                                        object.optString("img"), object.optString("url"),
                                        object.optString("url2"), object.optString("agent"),
                                        object.optString("referer"), object.optString("flags"),
                                        object.optString("drm"), object.optString("options"));
                                canales.add(canal);
                                adapterChannels.notifyDataSetChanged();
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        launchIntent = getIntent();

                        final String agent = remote.getString("AG");

                        // Read once per response and captured by the click handler for every item.
                        final String category_name = launchIntent.getStringExtra("titulo");
                        final String type = launchIntent.getStringExtra("string");

                        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Connectivity is checked again on every click; when offline the
                                // user gets a toast and this screen closes instead of opening
                                // anything.
                                if (new Inst().isOnline(ListActivity.this)) {
                                    Channels canal = canales.get(position);
                                    // A blank DRM is filled from the remote "DRM" value and a
                                    // blank agent from "AG". The change is written to the Channels
                                    // object in canales, so it sticks for later clicks on the same
                                    // item.
                                    if ("".equals(canal.getDRM())) {
                                        canal.setDRM(remote.getString("DRM"));
                                    }
                                    if ("".equals(canal.getAgent())) {
                                        canal.setAgent(agent);
                                    }
                                    // An empty options field plays the channel directly. Options
                                    // containing "ttp-" open List3Activity with the whole options
                                    // string, and any other options open OptionsActivity, which
                                    // uses the string as the last path segment of its own request.
                                    if ("".equals(canal.getOptions())) {
                                        // isTV only decides which player class is started; both
                                        // receive the same extras.
                                        if (new Inst().isTV(ListActivity.this)) {
                                            playIntent = new Intent(ListActivity.this, VideoTVActivity.class);
                                        } else {
                                            playIntent = new Intent(ListActivity.this, VideoActivity.class);
                                        }
                                        playIntent.putExtra("url",  canal.getUrl());
                                        playIntent.putExtra("url2",  canal.getUrl2());
                                        playIntent.putExtra("nombre", canal.getCanal());
                                        playIntent.putExtra("categoria", category_name);
                                        playIntent.putExtra("ua", canal.getAgent());
                                        playIntent.putExtra("referer", canal.getReferer());
                                        playIntent.putExtra("drm", canal.getDRM());
                                        startActivity(playIntent);
                                    } else {
                                        if (canal.getOptions().contains("ttp-")) {
                                            subListIntent = new Intent(ListActivity.this, List3Activity.class);
                                            subListIntent.putExtra("value", canal.getOptions());
                                            subListIntent.putExtra("category", category_name);
                                            subListIntent.putExtra("titulo", canal.getCanal());
                                            subListIntent.putExtra("agent", canal.getAgent());
                                            subListIntent.putExtra("drm", canal.getDRM());
                                            startActivity(subListIntent);
                                        } else {
                                            Intent option = new Intent(ListActivity.this, OptionsActivity.class);
                                            option.putExtra("value", canal.getOptions());
                                            option.putExtra("type", type);
                                            option.putExtra("category", category_name);
                                            option.putExtra("nombre", canal.getCanal());
                                            option.putExtra("agent", canal.getAgent());
                                            option.putExtra("drm", canal.getDRM());
                                            startActivity(option);
                                        }
                                    }
                                } else {
                                    Toast.makeText(ListActivity.this, "Comprueba tu conexión a Internet y vuelve a intentarlo.",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure shows the error panel and hides the spinner; canales and the
                // grid keep whatever they already held.
                net_error.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default getHeaders returns Collections.emptyMap(), which throws on put,
                // so a null or empty result is replaced with a HashMap before the User-Agent is
                // added.
                Map<String, String> mHeader = super.getHeaders();
                if (mHeader == null || mHeader.equals(Collections.emptyMap())) {
                    mHeader = new HashMap<String, String>();
                }
                // The remote "AG" value is read at request time; it is the same value used later
                // as the fallback agent for playback.
                mHeader.put("User-Agent", remote.getString("AG"));
                return mHeader;
            }
        };

        // A new queue is created for each fetch and kept in the field so onDestroy can stop it;
        // when the screen starts offline this never runs and queue stays null.
        queue = Volley.newRequestQueue(this);
        queue.add(cacheRequest);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
