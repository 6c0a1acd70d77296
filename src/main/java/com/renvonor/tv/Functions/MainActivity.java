/*
 * Checks on launch whether the installed version still matches the one published in Firebase
 * Remote Config, then either opens CategoriasActivity or blocks the user with a dialog. onCreate
 * builds a single non-cancelable dialog and keeps its message, button and bottom area in fields.
 * get() then fills and shows that same dialog, either as the update prompt or as the fetch-failure
 * retry. Without a connection, get() hands off to Inst.showMessage with a listener that relaunches
 * the activity, so onCreate calls get() again.
 */
package com.renvonor.tv.Functions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.renvonor.tv.Objetos.Inst;
import com.renvonor.tv.R;

public class MainActivity extends AppCompatActivity {
    TextView version;
    Dialog dialog;
    TextView mensaje;
    Button okey;
    RelativeLayout bottom_a;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The label text and the literal compared in get() are separate copies of the version.
        // Both must change together, or every check reports a mismatch.
        version = findViewById(R.id.version);
        //VERSION ACTUAL DE LA APP:
        version.setText("1.7");
        //Dialogo sobrepuesto
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        // Context.getDrawable(int) exists only from API 21, so older devices keep the dialog's
        // default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.background_dialog));
        }
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Back presses and outside touches are ignored, so the dialog can only be left through its
        // button.
        dialog.setCancelable(false);
        okey = dialog.findViewById(R.id.btn_ok);
        bottom_a = dialog.findViewById(R.id.bottom_a);
        okey.setVisibility(View.VISIBLE);
        mensaje = dialog.findViewById(R.id.dialog_message);
        get();
    }

    /**
     * Runs the version check. It is called from onCreate and again from the retry button, and each
     * call fetches and activates Remote Config before deciding.
     */
    private void get() {
        // These are the Remote Config keys read after the fetch. If a key is missing on the
        // server, getString returns an empty string.
        final String VERSION = "VERSION";
        final String URL_UPDATE = "URL_UPDATE";
        {
            //Valida si hay una conexión a internet disponible
            if (new Inst().isOnline(MainActivity.this)) {
                //Recuperación de datos
                FirebaseRemoteConfig remote;
                remote = FirebaseRemoteConfig.getInstance();
                // 28800 seconds is eight hours; within that window fetchAndActivate reuses the
                // last fetched values instead of contacting the server.
                FirebaseRemoteConfigSettings configSettings =
                        new FirebaseRemoteConfigSettings.Builder()
                                .setMinimumFetchIntervalInSeconds(28800)
                                .build();
                remote.setConfigSettingsAsync(configSettings);
                remote.fetchAndActivate()
                        .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(@NonNull Task<Boolean> task) {
                                // Success also covers the case where nothing new was activated
                                // (result false); the last active values are then read.
                                if (task.isSuccessful()) {
                                    String VER = remote.getString(VERSION);
                                    String URL = remote.getString(URL_UPDATE);

                                    // This is plain string equality, not an ordering: "1.6", "1.8"
                                    // or an empty value from a missing key all take the update
                                    // branch.
                                    if (!VER.equals("1.7")) { //Comprueba si la versión de la app es igual a la versión del fetch
                                        mensaje.setText("Descarga la nueva versión de la app, y continúa disfrutando del contenido que te ofrece Vistaplay.");
                                        okey.setVisibility(View.VISIBLE);
                                        okey.setText("Descargar");
                                        dialog.setCancelable(false);
                                        okey.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The dialog stays open after the link is launched,
                                                // so returning to the app shows the prompt again and
                                                // blocks further use.
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(URL));
                                                startActivity(intent);
                                            }
                                        });
                                        bottom_a.setVisibility(View.GONE);
                                        dialog.show();

                                    } else {
                                        Intent intent = new Intent(MainActivity.this, CategoriasActivity.class);
                                        startActivity(intent);
                                        // finish() drops this screen so Back from categories does
                                        // not return to the version check; a retry's dialog closes
                                        // with it.
                                        dialog.dismiss();
                                        finish();
                                    }

                                } else {
                                    // Any failed fetch, such as a timeout, lands here. The button
                                    // is relabelled and rebound, replacing whichever listener an
                                    // earlier pass set.
                                    mensaje.setText("Ha ocurrido un error al conectarse con el servidor. Intente nuevamente.");
                                    okey.setVisibility(View.VISIBLE);
                                    dialog.setCancelable(false);
                                    okey.setText("Reintentar");
                                    // Retry reruns the whole check; the dialog stays shown until a
                                    // matching version dismisses it before finish().
                                    okey.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            get();
                                        }
                                    });
                                    bottom_a.setVisibility(View.GONE);
                                    dialog.show();
                                }
                            }
                        });
                //Si no hay internet
            } else {
                // The listener closes and restarts this activity with its original intent. The
                // zero transitions hide both animations, so the restart looks like an in-place
                // refresh.
                new Inst().showMessage(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                    }
                }, MainActivity.this, "online", false);
            }
        }
    }
}
