/*
 * Shows one category's channels in a grid, with sub-category options (grid_tv, and the horizontal
 * grid_ph) that swap the grid's contents. onCreate reads the launching intent's extras, builds
 * JSON_URL and calls GetData, which sends one cached GET for a JSON object. The success handler
 * fills options and canales, then installs every click listener; those listeners re-read arrays
 * from that same parsed object rather than making new requests. A channel tap either starts a
 * player or opens List3Activity or OptionsActivity, depending on the channel's options field.
 */
package com.renvonor.tv.Categorias;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.renvonor.tv.Adaptadores.AdapterOtro;
import com.renvonor.tv.Adaptadores.AdapterOtroPH;
import com.renvonor.tv.Functions.VideoActivity;
import com.renvonor.tv.Functions.VideoTVActivity;
import com.renvonor.tv.Objetos.CacheRequest;
import com.renvonor.tv.Objetos.Channels;
import com.renvonor.tv.Objetos.Inst;
import com.renvonor.tv.Objetos.Otro;
import com.renvonor.tv.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List2Activity extends AppCompatActivity {
    AdapterChannels adapterChannels;
    AdapterOtro adapterOtro;
    AdapterOtroPH adapterOtroph;
    String category_name;
    String category_string;
    String channel_drm;
    String firstCategory;
    /**
     * Adapter position of the last grid_ph option tapped in this instance. It starts at 0 and
     * changes only in adapterOtroph's click listener; a later response uses it to re-select that
     * option.
     */
    private int po =0;
    GridView grid;
    RecyclerView grid_ph;
    LinearLayout grid_ph_back, net_error;
    GridView grid_tv;
    /**
     * Static, so it is shared by every instance; each onCreate overwrites it before GetData reads
     * it.
     */
    private static String JSON_URL;
    ImageView refresh;
    FirebaseRemoteConfig remote;
    ProgressBar loading;
    /**
     * Backing list of adapterChannels. It is cleared and refilled in place, so the adapter shows
     * new contents once notifyDataSetChanged is called.
     */
    List<Channels> canales = new ArrayList<>();
    /**
     * Shared by adapterOtro and adapterOtroph, so both option views always list the same entries.
     */
    List<Otro> options = new ArrayList<>();
    Intent optionsIntent;
    Intent videoIntent;
    Intent list3Intent;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list2);
        this.remote = FirebaseRemoteConfig.getInstance();
        this.grid = findViewById(R.id.recycler);
        this.grid_tv = findViewById(R.id.recycler_options);
        this.grid_ph = findViewById(R.id.recycler_ph);
        this.grid_ph_back = findViewById(R.id.recycler_ph_back);
        this.net_error = findViewById(R.id.internet);
        this.refresh = findViewById(R.id.button_refresh_activity);
        this.loading =  findViewById(R.id.loading);
        category_string = getIntent().getStringExtra("string");
        category_name = getIntent().getStringExtra("titulo");
        channel_drm = getIntent().getStringExtra("drm");
        firstCategory = getIntent().getStringExtra("first");
        // String concatenation turns a missing "string" extra into the literal suffix "null".
        JSON_URL = "https://api.channels.example/database/"+getIntent().getStringExtra("string");
        // Called before the adapters are assigned below. This works because Volley delivers the
        // response later on the main thread, after onCreate has returned.
        GetData();
        this.refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the activity with the same intent, which re-runs onCreate and GetData.
                // The two overridePendingTransition(0, 0) calls suppress the exit and enter
                // animations.
                List2Activity.this.net_error.setVisibility(View.GONE);
                List2Activity.this.finish();
                List2Activity.this.overridePendingTransition(0, 0);
                List2Activity.this.startActivity(List2Activity.this.getIntent());
                List2Activity.this.overridePendingTransition(0, 0);
            }
        });
        new Inst().setAB(category_name, this);
        new Inst().gridConfig(this, this.grid, true);
        new Inst().gridOrList(this, this.grid_tv, this.grid_ph_back);
        new Inst().checkCaptureApps(this);
        this.grid_tv.requestFocus();
        this.adapterChannels = new AdapterChannels(this, this.canales);
        this.grid.setAdapter(this.adapterChannels);
        // Any orientation other than portrait, including landscape, gets 4 columns; portrait gets
        // 2.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            this.grid.setNumColumns(4);
        } else {
            this.grid.setNumColumns(2);
        }
        this.adapterOtro = new AdapterOtro(this, this.options);
        this.grid_tv.setAdapter(this.adapterOtro);
        this.adapterOtroph = new AdapterOtroPH(this, this.options);
        grid_ph.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        grid_ph.setAdapter(adapterOtroph);
    }

    /**
     * Expects a JSON object with an "options" array of {variable, category} entries and one array
     * per category key, including the key held in firstCategory.
     */
    private void GetData() {
        CacheRequest arrayRequest = new CacheRequest(Request.Method.GET, JSON_URL, new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                // Both lists are emptied first, so each delivered response replaces the entries
                // rather than appending to them.
                List2Activity.this.canales.clear();
                List2Activity.this.options.clear();
                try {
                    // Decodes the body with the charset named in the Content-Type header, falling
                    // back to UTF-8 when none is given.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    JSONObject responseArray = new JSONObject(jsonString);
                    // getJSONArray throws if either array is missing or is not an array. The catch
                    // then shows the error panel, and no click listeners get installed.
                    JSONArray optionsArray = responseArray.getJSONArray("options");
                    JSONArray firstArray = responseArray.getJSONArray(firstCategory);
                    for (int i =0; i < optionsArray.length(); i++) {
                        JSONObject option = optionsArray.getJSONObject(i);
                        // optString returns "" for a missing key, so every field is an empty
                        // string rather than null. The click handler relies on this when it tests
                        // against "".
                        Otro dataOtro  = new Otro(option.optString("variable"), option.optString("category"));
                        List2Activity.this.options.add(dataOtro);
                        List2Activity.this.adapterOtroph.notifyDataSetChanged();
                        List2Activity.this.adapterOtro.notifyDataSetChanged();
                    }
                    for (int j = 0; j < firstArray.length(); j++) {
                        JSONObject channel = firstArray.getJSONObject(j);
                        // The grid initially shows the array named by the "first" extra, not
                        // necessarily the array of options entry 0.
                        Channels data  = new Channels(channel.optString("canal"), channel.optString("img"), channel.optString("url"), channel.optString("url2"), channel.optString("agent"), channel.optString("referer"),channel.optString("flags"), channel.optString("drm"), channel.optString("options"));
                        List2Activity.this.canales.add(data);
                        // Re-opens the previously selected category once the list is laid out
                        Handler handler = new Handler();
                        // One runnable is posted per channel, each delayed 1 ms, so it runs after
                        // this handler returns and after adapterOtroph's listener is installed.
                        // Each runnable reads po when it runs. With po at 0 nothing happens.
                        // Otherwise it clicks the grid_ph item at po, which reloads that category.
                        // That item must have a bound view holder, or requireNonNull throws.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (po != 0) {
                                    RecyclerView.ViewHolder viewByPosition = grid_ph.findViewHolderForAdapterPosition(po);
                                    Objects.requireNonNull(viewByPosition);
                                    viewByPosition.itemView.performClick();
                                }
                            }
                        }, 1);
                        // Highlights the option at po; while po is 0 that is the first option.
                        adapterOtroph.setSelectedPosition(po);
                        List2Activity.this.adapterChannels.notifyDataSetChanged();
                    }
                    if (List2Activity.this.loading != null) {
                        List2Activity.this.loading.setVisibility(View.GONE);
                    }
                    // The listener captures responseArray, so switching category only re-reads the
                    // parsed JSON. For example, tapping an option whose category is "news" loads
                    // the top-level array "news".
                    grid_tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            grid.setVisibility(View.VISIBLE);
                            grid.requestFocus();
                            canales.clear();
                            loading.setVisibility(View.VISIBLE);
                            try {
                                // getCategory() names a top-level array. If it is absent, the
                                // exception is only logged, and because canales was already
                                // cleared the grid is left empty.
                                JSONArray cat = responseArray.getJSONArray(options.get(position).getCategory());
                                for (int i=0; i < cat.length(); i++) {
                                    JSONObject jsonObject2 = cat.getJSONObject(i);
                                    Channels data  = new Channels(jsonObject2.optString("canal"), jsonObject2.optString("img"), jsonObject2.optString("url"), jsonObject2.optString("url2"), jsonObject2.optString("agent"), jsonObject2.optString("referer"),jsonObject2.optString("flags"), jsonObject2.optString("drm"), jsonObject2.optString("options"));
                                    canales.add(data);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (loading != null) {
                                loading.setVisibility(View.GONE);
                            }
                            adapterChannels.notifyDataSetChanged();
                        }
                    });
                    adapterOtroph.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            canales.clear();
                            loading.setVisibility(View.VISIBLE);
                            // po is stored before parsing, so a later response in this instance
                            // re-clicks this option.
                            po = grid_ph.getChildAdapterPosition(view);
                            try {
                                JSONArray cat = responseArray.getJSONArray(options.get(grid_ph.getChildAdapterPosition(view)).getCategory());
                                for (int i=0; i < cat.length(); i++) {
                                    JSONObject jsonObject = cat.getJSONObject(i);
                                    Channels data  = new Channels(jsonObject.optString("canal"), jsonObject.optString("img"), jsonObject.optString("url"), jsonObject.optString("url2"), jsonObject.optString("agent"), jsonObject.optString("referer"), jsonObject.optString("flags"), jsonObject.optString("drm"), jsonObject.optString("options"));
                                    canales.add(data);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (loading != null) {
                                loading.setVisibility(View.GONE);
                            }
                            adapterChannels.notifyDataSetChanged();
                        }
                    });
                    // The extras below are read from the launching intent; a tap replaces it.
                    optionsIntent = getIntent();
                    // The "AG" value is read once, when the response arrives. Later channel taps
                    // reuse this snapshot as the fallback agent.
                    String agent = remote.getString("AG");
                    // This local shadows the field of the same name; it is read from the same
                    // "titulo" extra.
                    String category_name = optionsIntent.getStringExtra("titulo");
                    // Forwarded to OptionsActivity as its "type" extra.
                    String string = optionsIntent.getStringExtra("string");
                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Connectivity is checked on every tap; when offline the activity
                            // shows a toast and closes.
                            if (new Inst().isOnline(List2Activity.this)) {
                                // setDRM and setAgent below modify this object inside canales. The
                                // substituted values therefore persist for later taps until the
                                // list is rebuilt.
                                Channels dato = canales.get(position);
                                // Maps the channel's drm field to a remote config value: "" uses
                                // "DRM", "het" uses "DR_1" and "rei" uses "DR_2". Any other value
                                // is passed on unchanged.
                                if ("".equals(dato.getDRM())) {
                                    dato.setDRM(remote.getString("DRM"));
                                } else if ("het".equals(dato.getDRM())) {
                                    dato.setDRM(remote.getString("DR_1"));
                                } else if ("rei".equals(dato.getDRM())){
                                    dato.setDRM(remote.getString("DR_2"));
                                }
                                // An empty agent falls back to the "AG" snapshot taken when the
                                // response arrived.
                                if ("".equals(dato.getAgent())) {
                                    dato.setAgent(agent);
                                }
                                // A channel with no options plays directly. Inst decides between
                                // the TV player and the phone player.
                                if ("".equals(dato.getOptions())) {
                                    if (new Inst().isTV(List2Activity.this)) {
                                        videoIntent = new Intent(List2Activity.this, VideoTVActivity.class);
                                    } else {
                                        videoIntent = new Intent(List2Activity.this, VideoActivity.class);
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
                                    // Options containing "ttp-" are forwarded whole as
                                    // List3Activity's "value" extra, which List3Activity appends
                                    // to its request URL. Any other non-empty options go to
                                    // OptionsActivity.
                                    if (dato.getOptions().contains("ttp-")) {
                                        list3Intent = new Intent(List2Activity.this, List3Activity.class);
                                        list3Intent.putExtra("value", dato.getOptions());
                                        list3Intent.putExtra("category", category_name);
                                        list3Intent.putExtra("titulo", dato.getCanal());
                                        list3Intent.putExtra("agent", dato.getAgent());
                                        list3Intent.putExtra("drm", dato.getDRM());
                                        startActivity(list3Intent);
                                    } else {
                                        optionsIntent =  new Intent(List2Activity.this, OptionsActivity.class);
                                        optionsIntent.putExtra("value", dato.getOptions());
                                        optionsIntent.putExtra("type", string);
                                        optionsIntent.putExtra("category", category_name);
                                        optionsIntent.putExtra("nombre", dato.getCanal());
                                        optionsIntent.putExtra("agent", dato.getAgent());
                                        optionsIntent.putExtra("drm", dato.getDRM());
                                        startActivity(optionsIntent);
                                    }
                                }
                            } else {
                                Toast.makeText(List2Activity.this,"Comprueba tu conexión a Internet y vuelve a intentarlo.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Also reached when the "options" or first-category array is missing; the
                    // refresh button on net_error restarts the activity.
                    net_error.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as no connection, a timeout or an error status, shows
                // the same panel as a parse failure.
                net_error.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's base Request returns an immutable empty map, so that case is swapped
                // for a HashMap before put is called. Otherwise put would throw
                // UnsupportedOperationException.
                Map<String, String> headers = super.getHeaders();
                if (headers == null || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                // The User-Agent sent with the request comes from the remote config key "AG".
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
        // onCreate always calls GetData, so queue is set by the time the activity is destroyed.
        // Stopping the queue halts its dispatchers, so pending requests are not processed after
        // the activity is gone.
        queue.stop();
        super.onDestroy();
    }
}
