/*
 * Searches channels on a remote API as the user types and shows the results in a grid, where a tap
 * opens a player or an options screen. onCreate picks a TV or phone layout, wires the SearchView
 * and fires a first request. Every text change calls GetData, which cancels pending requests,
 * sends a new one with headers taken from Remote Config, and refills the shared canales list
 * behind the adapter. Each response re-binds the grid's click listener with the current Remote
 * Config agent and the launching intent's extras. A 403 forces a Remote Config refresh and reruns
 * the search with the current query.
 */
package com.renvonor.tv.Functions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvonor.tv.Adaptadores.AdapterItems;
import com.renvonor.tv.Categorias.List3Activity;
import com.renvonor.tv.Categorias.OptionsActivity;
import com.renvonor.tv.Objetos.CacheRequest;
import com.renvonor.tv.Objetos.Inst;
import com.renvonor.tv.Objetos.Items;
import com.renvonor.tv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    SearchView search;
    AdapterItems adapterChannels;
    /**
     * Backs the adapter and is read by position in the click handler. GetData clears and refills
     * it on every response, so positions refer to the latest result.
     */
    List<Items> canales = new ArrayList<>();
    GridView grid;
    Intent categoryIntent;
    Intent playIntent;
    Intent optionsIntent;
    LinearLayout net_error;
    ImageView refresh;
    ProgressBar loading;
    TextView noti;
    FirebaseRemoteConfig remote;
    ImageView back;
    RequestQueue queue;
    /**
     * True while the user is typing. The first scroll after that hides the keyboard and clears the
     * flag, so later scrolls leave the keyboard alone until the text changes again.
     */
    boolean typing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the phone layout has a back button; on TV the back field stays null.
        if (new Inst().isTV(SearchActivity.this)) {
            setContentView(R.layout.activity_search_tv);
        } else {
            setContentView(R.layout.activity_search);
            back = findViewById(R.id.global__appbar_content_back_ph);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        grid = findViewById(R.id.recycler);
        net_error = findViewById(R.id.internet);
        refresh = findViewById(R.id.button_refresh_activity);
        loading = findViewById(R.id.loading);
        search = findViewById(R.id.search);
        noti = findViewById(R.id.notin);

        remote = FirebaseRemoteConfig.getInstance();
        queue = Volley.newRequestQueue(this);
        search.requestFocus();

        // Sends the first request with an empty id, before the adapter exists. Volley delivers the
        // reply later on the main thread, after onCreate has set adapterChannels.
        GetData("https://api.tvapp.example/searching?id=");

        // Rebuilds the screen by restarting the activity with the same intent, so onCreate runs
        // again and repeats the first request.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                net_error.setVisibility(View.GONE);

                //Recargar activity:
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        });

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting moves focus to the results and clears typing, so a later scroll won't
                // try to hide the keyboard. Returning false leaves the SearchView's default
                // handling in place.
                grid.requestFocus();
                typing = false;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every keystroke sends a request, including clearing the field. Uri.encode makes
                // the text URL-safe; for example "tv 24" becomes "tv%2024".
                String URL = "https://api.tvapp.example/searching?id=" + Uri.encode(newText);

                GetData(URL);
                typing = true;

                return false;
            }
        });

        adapterChannels = new AdapterItems(SearchActivity.this, canales);
        grid.setAdapter(adapterChannels);

        int orientation = getResources().getConfiguration().orientation;

        // Any orientation other than portrait, such as landscape, gets three columns, and portrait
        // gets one. The orientation is read once, so the choice holds for this activity instance.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            grid.setNumColumns(3);
        } else {
            grid.setNumColumns(1);
        }

        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (typing) {
                    typing = false;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Sends one GET for the given URL. On a reply it rebuilds canales and re-binds the item click
     * listener; on a 403 it refreshes Remote Config and calls itself again.
     */
    private void GetData(String URL) {

        CacheRequest request = new CacheRequest(Request.Method.GET,
                URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Cleared before parsing so results from an earlier query never mix in. If parsing
                // fails, the grid is refreshed empty.
                canales.clear();
                try {
                    //JSON
                    String jsonString = Inst.decode(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

                    JSONArray jsonArray = new JSONArray(jsonString);
                    // findViewById returns null when the loaded layout has no such view, hence the
                    // check.
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }

                    // The body is compared as raw text, so only the exact string "[]" shows the
                    // no-results note. An empty array written with whitespace, like "[ ]", takes
                    // the else branch, loops zero times and shows an empty grid with the note
                    // hidden.
                    if (jsonString.equals("[]")) {
                        noti.setVisibility(View.VISIBLE);
                        noti.setText("Sin resultados");
                        canales.clear();
                        adapterChannels.notifyDataSetChanged();
                    } else {
                        noti.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // optString yields an empty string for a missing key, which is what
                            // the click handler's "".equals checks test for.
                            Items items = new Items(jsonObject.optString("canal"), jsonObject.optString("img"), jsonObject.optString("url"),
                                    jsonObject.optString("url2"), jsonObject.optString("agent"), jsonObject.optString("referer"),
                                    jsonObject.optString("flags"), jsonObject.optString("drm"), jsonObject.optString("options"),
                                    jsonObject.optString("info"));
                            canales.add(items);
                            adapterChannels.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapterChannels.notifyDataSetChanged();
                }

                // The listener is replaced on every response. It captures the agent value and the
                // launching intent's extras as they are at that moment.
                categoryIntent = getIntent();

                String agent = remote.getString("AG");
                // These extras come from whatever started the search and pass through unchanged;
                // each is null if absent.
                String category_name = categoryIntent.getStringExtra("titulo");
                String type = categoryIntent.getStringExtra("string");

                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Items items = canales.get(position);

                        //DRM
                        if ("".equals(items.getDRM())) {
                            items.setDRM(remote.getString("DRM"));
                        }

                        //User-Agent
                        if ("".equals(items.getAgent())) {
                            items.setAgent(agent);
                        }

                        // Routing depends on the options field: empty opens the player directly,
                        // text containing "ttp-" opens List3Activity, and anything else opens
                        // OptionsActivity. Each target reads its own extra keys, so the names
                        // differ between branches.
                        if ("".equals(items.getOptions())) {
                            // The player choice follows the same Inst().isTV check as the layout
                            // choice in onCreate.
                            if (new Inst().isTV(SearchActivity.this)) {
                                playIntent = new Intent(SearchActivity.this, VideoTVActivity.class);
                            } else {
                                playIntent = new Intent(SearchActivity.this, VideoActivity.class);
                            }
                            playIntent.putExtra("url", items.getUrl());
                            playIntent.putExtra("url2", items.getUrl2());
                            playIntent.putExtra("nombre", items.getCanal());
                            playIntent.putExtra("categoria", category_name);
                            playIntent.putExtra("ua", items.getAgent());
                            playIntent.putExtra("referer", items.getReferer());
                            playIntent.putExtra("drm", items.getDRM());
                            startActivity(playIntent);

                        } else if (items.getOptions().contains("ttp-")) {
                            optionsIntent = new Intent(SearchActivity.this, List3Activity.class);
                            optionsIntent.putExtra("value", items.getOptions());
                            optionsIntent.putExtra("category", category_name);
                            optionsIntent.putExtra("titulo", items.getCanal());
                            optionsIntent.putExtra("agent", items.getAgent());
                            optionsIntent.putExtra("drm", items.getDRM());
                            startActivity(optionsIntent);

                        } else {
                            Intent intent = new Intent(SearchActivity.this, OptionsActivity.class);
                            intent.putExtra("value", items.getOptions());
                            intent.putExtra("type", type);
                            intent.putExtra("category", category_name);
                            intent.putExtra("nombre", items.getCanal());
                            intent.putExtra("agent", items.getAgent());
                            intent.putExtra("drm", items.getDRM());
                            startActivity(intent);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // Only an HTTP 403 with a body is handled. Timeouts and other errors, where
                // networkResponse is null or the status differs, leave the screen as it was.
                if (networkResponse != null && networkResponse.data != null) {
                    if (networkResponse.statusCode == 403) {
                        noti.setVisibility(View.VISIBLE);
                        grid.setVisibility(View.GONE);
                        noti.setText("Ha ocurrido un error al cargar la lista. Actualizando...");
                        canales.clear();
                        adapterChannels.notifyDataSetChanged();
                        // fetch(0) ignores the minimum fetch interval and always asks the server,
                        // but fetched values are not active until activated, hence the
                        // fetchAndActivate that follows.
                        remote.fetch(0)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            grid.setVisibility(View.VISIBLE);
                                            // Retries with the current query text once the new
                                            // values are active; another 403 starts this refresh
                                            // cycle again.
                                            remote.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Boolean> activated) {
                                                    GetData("https://api.tvapp.example/searching?" +
                                                            "id=" + Uri.encode(String.valueOf(search.getQuery())));
                                                }
                                            });
                                        } else {
                                            // If Remote Config cannot be reached, the search
                                            // screen closes.
                                            Toast.makeText(SearchActivity.this, "Error al conectar con el servidor.", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                });
                    }
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's base implementation returns an immutable empty map, so it is swapped
                // for a HashMap before any header is added.
                Map<String, String> headers = super.getHeaders();
                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }
                // Both values are read from Remote Config each time headers are built, so a retry
                // after the 403 refresh sends the newly activated ones. A missing key sends an
                // empty string.
                headers.put("User-Agent", remote.getString("AG"));
                headers.put("Cookie", remote.getString("AUH"));
                return headers;
            }
        };
        // Only the reply to the latest text is wanted, so earlier requests still pending are
        // cancelled.
        queue.cancelAll(pending -> true);
        // This request is added after cancelAll, so it is the only one the queue still holds. A
        // cancelled request delivers neither a response nor an error.
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no further requests are sent once the
        // activity is gone.
        queue.stop();
        super.onDestroy();
    }
}
