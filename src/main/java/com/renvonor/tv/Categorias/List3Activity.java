/*
 * Shows the entries of one channel's options set as a grid, and launches a player or
 * OptionsActivity for the tapped entry. If the device is online, onCreate builds JSON_URL from the
 * "value" extra and calls GetData. GetData's cached GET expects a top-level JSON array of channel
 * objects; the success handler fills canales, which adapterChannels displays, and then installs
 * the grid's click listener. Being offline at start, or a failed request, shows net_error, whose
 * refresh button restarts the activity with the same intent.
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
import com.renvonor.tv.Adaptadores.AdapterMovies;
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

public class List3Activity extends AppCompatActivity {
    AdapterMovies adapterChannels;
    GridView grid;
    LinearLayout net_error;
    ImageView refresh;
    Intent currentIntent, videoIntent;
    FirebaseRemoteConfig remote;
    ProgressBar loading;
    /**
     * Backing list of adapterChannels; it is cleared and refilled in place by each response.
     */
    List<Channels> canales = new ArrayList<>();
    /**
     * Static and shared across instances; it is only assigned when onCreate finds the device
     * online.
     */
    private static String JSON_URL;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list3);
        this.remote = FirebaseRemoteConfig.getInstance();
        this.grid = findViewById(R.id.recycler);
        this.net_error = findViewById(R.id.internet);
        this.refresh = findViewById(R.id.button_refresh_activity);
        this.loading =  findViewById(R.id.loading);
        Intent intent = getIntent();
        // Data is fetched only when online. Otherwise the error panel shows the refresh button,
        // which restarts the activity.
        if (new Inst().isOnline(this)) {
            // When started from List2Activity, "titulo" holds the tapped channel's name.
            String title = intent.getStringExtra("titulo");
            new Inst().setAB(title, this);
            new Inst().gridConfig(this, this.grid, false);
            // "value" is the options string List2Activity forwards; a missing extra becomes the
            // suffix "null".
            JSON_URL = "https://api.channels.example/database/options/"+intent.getStringExtra("value");
            GetData();
        } else {
            this.net_error.setVisibility(View.VISIBLE);
            this.loading.setVisibility(View.GONE);
        }
        this.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List3Activity.this.net_error.setVisibility(View.GONE);
                List3Activity.this.finish();
                List3Activity.this.overridePendingTransition(0, 0);
                List3Activity.this.startActivity(List3Activity.this.getIntent());
                List3Activity.this.overridePendingTransition(0, 0);
            }
        });
        // The adapter is assigned after GetData is called; Volley delivers the response on the
        // main thread after onCreate returns.
        this.adapterChannels = new AdapterMovies(this, this.canales);
        this.grid.setAdapter(this.adapterChannels);

        this.grid.requestFocus();
        // Any orientation other than portrait gets 4 columns; portrait gets 2.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            this.grid.setNumColumns(4);
        } else {
            this.grid.setNumColumns(2);
        }
    }


    private void GetData() {

        CacheRequest arrayRequest = new CacheRequest(Request.Method.GET, JSON_URL, new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                // Cleared first, so each delivered response replaces the list rather than
                // extending it.
                List3Activity.this.canales.clear();
                try {
                    // The charset comes from the Content-Type header, with UTF-8 as the fallback.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    // Unlike List2Activity, the body must be a JSON array, not an object.
                    JSONArray responseArray = new JSONArray(jsonString);
                    if (List3Activity.this.loading != null) {
                        List3Activity.this.loading.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jSONObject = responseArray.getJSONObject(i);
                        // optString yields "" for a missing key, which the click handler's
                        // "".equals tests depend on.
                        Channels dataChannels = new Channels(jSONObject.optString("canal"),
                                jSONObject.optString("img"), jSONObject.optString("url"),
                                jSONObject.optString("url2"),  jSONObject.optString("agent"),
                                jSONObject.optString("referer"), jSONObject.optString("flags"),
                                jSONObject.optString("drm"), jSONObject.optString("options"));
                        List3Activity.this.canales.add(dataChannels);
                        List3Activity.this.adapterChannels.notifyDataSetChanged();
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reached even when parsing failed, so the listener is installed over whatever
                // canales holds; an empty list offers nothing to tap.
                currentIntent = getIntent();
                // "AG" is read once per response and serves as the fallback agent for every tap.
                String agent = remote.getString("AG");
                String category_name = currentIntent.getStringExtra("titulo");
                // List2Activity's list3Intent sets no "string" extra, so when launched from there
                // this is null and OptionsActivity gets a null "type".
                String string = currentIntent.getStringExtra("string");
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Connectivity is checked on each tap; when offline the activity shows a
                        // toast and finishes.
                        if (new Inst().isOnline(List3Activity.this)) {
                            Channels dato = canales.get(position);
                            // Only an empty DRM is replaced here, with the "DRM" remote value. The
                            // value is written back into the Channels object, so it persists for
                            // later taps.
                            if ("".equals(dato.getDRM())) {
                                dato.setDRM(remote.getString("DRM"));
                            }
                            if ("".equals(dato.getAgent())) {
                                dato.setAgent(agent);
                            }
                            // Entries with no options play directly, using the TV or phone player
                            // as Inst decides. Every other entry opens OptionsActivity, with no
                            // "ttp-" test as in List2Activity.
                            if ("".equals(dato.getOptions())) {
                                if (new Inst().isTV(List3Activity.this)) {
                                    videoIntent = new Intent(List3Activity.this, VideoTVActivity.class);
                                } else {
                                    videoIntent = new Intent(List3Activity.this, VideoActivity.class);
                                }
                                videoIntent.putExtra("url", dato.getUrl());
                                videoIntent.putExtra("url2", dato.getUrl2());
                                videoIntent.putExtra("nombre", dato.getCanal());
                                videoIntent.putExtra("categoria", category_name);
                                videoIntent.putExtra("ua", dato.getAgent());
                                videoIntent.putExtra("referer", dato.getReferer());
                                videoIntent.putExtra("drm", dato.getDRM());
                                startActivity(videoIntent);
                            } else {
                                Intent detailsIntent = new Intent(List3Activity.this, OptionsActivity.class);
                                detailsIntent.putExtra("value", dato.getOptions());
                                detailsIntent.putExtra("type", string);
                                detailsIntent.putExtra("category", category_name);
                                detailsIntent.putExtra("nombre", dato.getCanal());
                                detailsIntent.putExtra("agent", dato.getAgent());
                                detailsIntent.putExtra("drm", dato.getDRM());
                                startActivity(detailsIntent);
                            }
                        } else {
                            Toast.makeText(List3Activity.this,"Comprueba tu conexión a Internet y vuelve a intentarlo.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            // Errors hide the spinner and show net_error with its refresh button.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Also the only path that reveals the refresh button after a request has started.
                net_error.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers map is immutable when empty, so it is replaced before
                // the User-Agent from "AG" is added.
                Map<String, String> headers = super.getHeaders();
                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                headers.put("User-Agent", remote.getString("AG"));
                return headers;
            }
        };

        // Each call creates a new RequestQueue, stopped in onDestroy.
        queue = Volley.newRequestQueue(this);
        queue.add(arrayRequest);
    }

    @Override
    protected void onDestroy() {
        // queue stays null when onCreate found the device offline, since GetData was never called.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
