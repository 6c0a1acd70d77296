/*
 * Shows a grid of content categories fetched as a JSON array from URLs held in Firebase Remote
 * Config, and opens one of two list screens for the tapped category. onCreate binds the views,
 * Config builds the phone or TV layout, the shared dialog and the click listeners, and GetData
 * then sends the request. A user code stored in the "DATA" preferences changes the request URL. A
 * 403 reply either drops an expired code or opens an activation dialog, where a long press lets
 * the user enter a code that the ret task checks before GetData runs again.
 */
package com.renvonor.tv.Functions;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvonor.tv.Adaptadores.AdapterCategories;
import com.renvonor.tv.Categorias.List2Activity;
import com.renvonor.tv.Categorias.ListActivity;
import com.renvonor.tv.Categorias.OptionsActivity;
import com.renvonor.tv.Objetos.Categorias;
import com.renvonor.tv.Objetos.Dpad;
import com.renvonor.tv.Objetos.Inst;
import com.renvonor.tv.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriasActivity extends AppCompatActivity {
    AdapterCategories adapterCategories;
    LinearLayout content_categories,content_home;
    ProgressBar loading;
    Dialog dialog;
    GridView grid;
    ImageView search_app_tv, search_app;
    /**
     * Backing list shared with adapterCategories. GetData clears and refills it, and the grid
     * click handler reads it by position.
     */
    List<Categorias> categorias = new ArrayList<>();
    Intent nextIntent;
    String requestUrl;
    EditText codeInput;
    Button okey, act;
    RelativeLayout home_ocult, bottom_a;
    TextView btn_ocult_tv, btn_ocult_ph;
    TextView mensaje;
    RelativeLayout appbar_ph, appbar_tv;
    /**
     * Assigned inside GetData. ret.onPostExecute also writes through it, so it relies on GetData
     * having run at least once.
     */
    SharedPreferences sharedPreferences;
    /**
     * Created lazily on the first online GetData, so every reload reuses one Volley queue. It is
     * stopped in onDestroy.
     */
    RequestQueue queue;

    /**
     * ARGB colour for the hidden TV button's text while that button has focus.
     */
    private final int SPLIK = 0xFF17BF63;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categorias);

        grid = findViewById(R.id.recycler_categorias);

        content_categories = findViewById(R.id.content_categories);
        btn_ocult_ph = findViewById(R.id.home_btn_ocult_ph);
        btn_ocult_tv = findViewById(R.id.home_btn_ocult_tv);
        home_ocult = findViewById(R.id.home_ocult_ph);
        loading = findViewById(R.id.loaderr);
        content_home = findViewById(R.id.content_home);
        search_app = findViewById(R.id.search_app);
        search_app_tv = findViewById(R.id.search_app_tv);

        // Must be set before Config and GetData run, because the request URLs, user agent and
        // dialog messages are all read from it.
        remote = FirebaseRemoteConfig.getInstance();

        Config();
        GetData();
    }

    /**
     * Values are looked up by key at the moment each request or dialog needs them, not cached in
     * fields.
     */
    FirebaseRemoteConfig remote;

    /**
     * Picks the phone or TV app bar and hidden button, prepares the reusable dialog and the zone,
     * recar and search listeners, and attaches the adapter. It must run before GetData, whose
     * callbacks attach these listeners and use the dialog views.
     */
    private void Config(){
        appbar_ph = findViewById(R.id.appbar_ph);
        appbar_tv = findViewById(R.id.appbar_tv);
        boolean is_tv = new Inst().isTV(this);
        if (!is_tv){
            appbar_ph.setVisibility(View.VISIBLE);
            appbar_tv.setVisibility(View.GONE);
            home_ocult.setVisibility(View.VISIBLE);
        } else {
            appbar_ph.setVisibility(View.GONE);
            appbar_tv.setVisibility(View.VISIBLE);
            home_ocult.setVisibility(View.GONE);
        }


        nextIntent = getIntent();

        // One dialog serves the adult warning, the activation prompt and code entry. Each path
        // sets its own message, button texts, listeners and visibility before showing it.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        // Context.getDrawable(int) needs API 21, so older devices keep the dialog's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.background_dialog));
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable by default, so the activation prompt can only be left through its
        // buttons.
        dialog.setCancelable(false);
        okey = dialog.findViewById(R.id.btn_ok);
        act = dialog.findViewById(R.id.btn_cancel);
        codeInput = dialog.findViewById(R.id.edtxt_code);
        mensaje = dialog.findViewById(R.id.dialog_message);

        bottom_a = dialog.findViewById(R.id.bottom_a);

        // Tapping the hidden button seven times in a row opens the adult section
        final int[] counter = {1};
        // On TV the user navigates by focus, so the hidden button changes text colour while the
        // D-pad is on it.
        btn_ocult_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    btn_ocult_tv.setTextColor(SPLIK);
                } else {
                    btn_ocult_tv.setTextColor(Color.WHITE);
                }
            }
        });

        // The counter starts at 1, and each tap below 7 adds one, so the seventh tap finds 7 and
        // opens the dialog. Every tap also schedules a reset to 1 after 3 s, so the first tap's
        // timer ends the sequence unless all seven taps land within 3 s of it.
        zone = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (counter[0] == 7){
                    mensaje.setText("Canales +18. Contenido no apto para todo publico. Al pulsar en aceptar, estarás confirmando que eres mayor de edad.");
                    okey.setVisibility(View.VISIBLE);
                    okey.setText("Aceptar");
                    dialog.setCancelable(false);
                    // Back and outside touches are ignored for the first 800 ms after the warning
                    // opens, then allowed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setCancelable(true);
                        }
                    }, 800);
                    // The listener is replaced on each opening, which also overrides any Recargar
                    // or Enviar handler the activation path left on this shared button.
                    okey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(CategoriasActivity.this, OptionsActivity.class);
                            intent.putExtra("nombre", "Channels +18");
                            intent.putExtra("value", "otro");
                            intent.putExtra("agent", "Adult");
                            startActivity(intent);
                        }
                    });
                    // The bottom row is kept hidden here. Only the code-verification step shows
                    // it.
                    bottom_a.setVisibility(View.GONE);
                    dialog.show();
                    // Resetting means another full run of seven taps is needed to open the warning
                    // again.
                    counter[0] = 1;
                } else {
                    counter[0] = counter[0] + 1;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            counter[0] = 1;
                        }
                    }, 3000);
                }
            }
        };

        // Reload handler shared by the Recargar and Cancelar buttons: it starts a new request,
        // shows the loader and closes the dialog.
        recar = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetData();
                loading.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        };


        search = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoriasActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        };

        Dpad system = new Dpad();
        system.licensingSystemFromSplikTV();

        // permitAll turns off StrictMode checks for the main thread, so work such as disk or
        // network access there is no longer flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        grid.setClickable(true);
        new Inst().checkCaptureApps(this);

        adapterCategories = new AdapterCategories(this,categorias);

        // Column count is 3 on TV, 2 on a phone in landscape and 1 in portrait. It is read once
        // here, so it follows the orientation at the time the activity is created.
        if (is_tv) {
            grid.setNumColumns(3);
        } else {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                grid.setNumColumns(2);
            } else {
                grid.setNumColumns(1);
            }
        }

        grid.setAdapter(adapterCategories);

    }

    View.OnClickListener zone, recar, search;

    /**
     * Sends one GET request for the category array when online, otherwise shows the connection
     * message. The listeners fill the grid on success and handle an expired code, missing
     * activation or network failure on error.
     */
    private void GetData() {
        if (new Inst().isOnline(this)) {
            if (queue == null) {
                queue = Volley.newRequestQueue(this);
            }

            JsonArrayRequest request;
            sharedPreferences = getSharedPreferences("DATA", MODE_PRIVATE);
            // Null when no user code has been saved, which selects the public category URL below.
            String custom_id = sharedPreferences.getString("id", null);
            if (custom_id != null) {
                // For example, a stored id "abc" makes the URL the USER_LOGIN value followed by
                // "abc".
                requestUrl = remote.getString("USER_LOGIN") + custom_id;
            } else {
                requestUrl = remote.getString("URL_C");
            }

                request = new JsonArrayRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Clearing first keeps a reload from adding the same categories a second
                        // time.
                        categorias.clear();

                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }

                        grid.requestFocus();
                        // The hidden buttons and search are wired only after a successful reply,
                        // so they do nothing while loading or after a failure.
                        btn_ocult_ph.setOnClickListener(zone);
                        btn_ocult_tv.setOnClickListener(zone);

                        search_app.setVisibility(View.VISIBLE);
                        search_app_tv.setVisibility(View.VISIBLE);
                        search_app.setOnClickListener(search);
                        search_app_tv.setOnClickListener(search);

                        // An entry that lacks any of the six keys throws JSONException and is
                        // skipped. The grid can then hold fewer items than the array, but list
                        // positions still match grid positions.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Categorias data = new Categorias(jsonObject.getString("title"), jsonObject.getString("description"), jsonObject.getString("image"), jsonObject.getString("string"), jsonObject.getString("type"), jsonObject.getString("agent"));
                                categorias.add(data);
                                adapterCategories.notifyDataSetChanged();
                                grid.requestFocus();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A category whose type is "none" opens ListActivity. Any other type opens
                        // List2Activity with that type passed as "first". Both screens receive the
                        // category's "string" and title.
                        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Categorias data = categorias.get(i);
                                if (data.getType().equals("none")) {
                                    nextIntent = new Intent(CategoriasActivity.this, ListActivity.class);
                                } else {
                                    nextIntent = new Intent(CategoriasActivity.this, List2Activity.class);
                                    nextIntent.putExtra("first", data.getType());
                                }
                                nextIntent.putExtra("string", data.getString());
                                nextIntent.putExtra("titulo", data.getTitle());
                                startActivity(nextIntent);
                            }
                        });

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP reply arrived, such as on a timeout
                        // or a lost connection, so that case takes the connection-message path.
                        NetworkResponse response = error.networkResponse;
                        // A failure other than a 403 shows the connection dialog, whose retry
                        // restarts this screen as when offline.
                        if (response == null || response.statusCode != 403) {
                            loading.setVisibility(View.GONE);
                            new Inst().showMessage(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(getIntent());
                                    overridePendingTransition(0, 0);
                                }
                            }, CategoriasActivity.this, "online", false);
                        }
                        // Only a 403 that came with a body reaches the code and activation
                        // handling below.
                        if (response != null && response.data != null) {
                            int statusCode = response.statusCode;
                            if (statusCode == 403) {
                                // custom_id is the value read when this request was built. After
                                // it is removed, GetData falls back to the URL_C address, and a
                                // second 403 there leads to the activation dialog.
                                if (custom_id != null) {
                                    Toast.makeText(CategoriasActivity.this, "Código de usuario expirado.", Toast.LENGTH_LONG).show();
                                    sharedPreferences.edit().remove("id").apply();
                                    GetData();
                                } else {
                                    if (loading != null) {
                                        loading.setVisibility(View.GONE);
                                    }

                                    // TV gets only the TV message. Phones also get an Activar
                                    // button that opens the activation page.
                                    boolean is_tv = new Inst().isTV(CategoriasActivity.this);

                                    codeInput.setVisibility(View.GONE);
                                    if (is_tv) {
                                        mensaje.setText(remote.getString("ACTIVAR_TV"));
                                    } else {
                                        mensaje.setText(remote.getString("ACTIVAR_MOVIL"));
                                        act.setVisibility(View.VISIBLE);
                                        act.setText("Activar");
                                        act.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The page opens in a fixed browser package first.
                                                // If that package is not installed, the intent is
                                                // sent again with no package, so any browser can
                                                // take it.
                                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(remote.getString("URL_ACT")));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setPackage("com.android.chrome");
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException ex) {
                                                    intent.setPackage(null);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                    }

                                    // A long press turns the prompt into code entry: the input
                                    // appears, Cancelar reloads through recar, and Enviar sends
                                    // the code to ret.
                                    okey.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View view) {
                                            codeInput.setVisibility(View.VISIBLE);
                                            codeInput.requestFocus();
                                            showKeyboard();

                                            act.setText("Cancelar");
                                            act.setOnClickListener(recar);

                                            okey.setText("Enviar");
                                            okey.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // After sending, only the progress row stays
                                                    // visible. ret dismisses the dialog when its check
                                                    // ends.
                                                    String code = String.valueOf(codeInput.getText());
                                                    new CategoriasActivity.ret(code).execute();

                                                    hideKeyboard();
                                                    codeInput.setVisibility(View.GONE);
                                                    act.setVisibility(View.GONE);
                                                    okey.setVisibility(View.GONE);
                                                    bottom_a.setVisibility(View.VISIBLE);
                                                    mensaje.setText("Verificando el código: " + code);
                                                }
                                            });
                                            mensaje.setText("Ingresa el codigo por donación generado.");

                                            return true;
                                        }
                                    });

                                    // Set after the long-press handler, so an ordinary tap on the
                                    // prompt simply reloads.
                                    okey.setText("Recargar");
                                    okey.setVisibility(View.VISIBLE);
                                    okey.setOnClickListener(recar);

                                    bottom_a.setVisibility(View.GONE);
                                    dialog.show();



                                }
                            }
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Volley's default header map is an immutable empty map, so it is swapped
                        // for a HashMap before the User-Agent from the AG key is added.
                        Map<String, String> headers = super.getHeaders();
                        if (headers == null || headers.equals(Collections.emptyMap())) {
                            headers = new HashMap<String, String>();
                        }
                        headers.put("User-Agent", remote.getString("AG"));
                        return headers;
                    }
                };
                queue.add(request);

        } else {
            new Inst().showMessage(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                }
            }, CategoriasActivity.this, "online", false);
        }

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its worker threads once this screen is gone.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    /**
     * Checks a user code off the main thread by reading the USER_CHECK response as text. It then
     * saves the code if the server answered "yes" and reloads the categories either way.
     */
    public class ret extends AsyncTask<String, String, String> {
        private HttpURLConnection urlConnection = null;

        String userCode;

        public ret(String code) {
            userCode = code;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty when the URL is malformed or the connection fails, and onPostExecute
            // then reports the code as invalid.
            String data = "";
            try {
                URL file = new URL(remote.getString("USER_CHECK") + userCode);
                urlConnection = (HttpURLConnection) file.openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(inputStream);

                // Reads one character at a time and appends it. For example, a body "yes" builds
                // "y", then "ye", then "yes".
                int inputStreamData = streamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    inputStreamData = streamReader.read();
                    data += current;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only an exact "yes" counts. For example, "yes" followed by a newline, or "YES", is
            // reported as invalid.
            if (s.equals("yes")) {
                Toast.makeText(CategoriasActivity.this, "Código cargado correctamente.", Toast.LENGTH_SHORT).show();
                // Saved before GetData runs, so the next request uses the USER_LOGIN address plus
                // this code.
                sharedPreferences.edit().putString("id", userCode).apply();
            } else {
                Toast.makeText(CategoriasActivity.this, "Código invalido.", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
            loading.setVisibility(View.VISIBLE);
            GetData();
        }
    }

    /**
     * Opens the overflow menu anchored to the tapped view, with an external channel link, a share
     * chooser with fixed text, and the page from the DMCA key. Returning false does not stop the
     * chosen action, which has already started.
     */
    public void more(View view) {
        PopupMenu popupmenu = new PopupMenu(CategoriasActivity.this, view);
        popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.btnTelegram:
                        Uri uri = Uri.parse("https://t.me/ExampleChannel");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    case R.id.btnShare:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Prueba esta app de tv. streamapp.example");
                        sendIntent.setType("text/plain");

                        Intent shareIntent = Intent.createChooser(sendIntent, "Compartir con");
                        startActivity(shareIntent);
                        break;
                    case R.id.btnInfo:
                        Uri urii = Uri.parse(remote.getString("DMCA"));
                        Intent intencion = new Intent("android.intent.action.VIEW", urii);
                        startActivity(intencion);
                        break;
                }

                return false;
            }
        });

        popupmenu.inflate(R.menu.menu);
        popupmenu.show();
    }

    /**
     * toggleSoftInput flips the keyboard's state instead of setting it. showKeyboard and
     * hideKeyboard are used in that order during code entry.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }
}
