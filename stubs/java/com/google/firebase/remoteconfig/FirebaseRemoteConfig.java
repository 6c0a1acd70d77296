/*
 * Fetched values wait in their own map until activation copies them into the one getString reads;
 * activate here returns its boolean at once, not Firebase's Task, and gives true even for values
 * already active, where Firebase gives false.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (not served by any registry here). A fetch reads the values
 * as one JSON object from the address in the system property "firebase.remoteconfig.url" (the
 * stand-in server of stubs/); activation makes the fetched values what getString returns.
 */
public class FirebaseRemoteConfig {
    static final long DEFAULT_MINIMUM_FETCH_INTERVAL = 43200;
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long fetchedAt;
    private long minimumFetchInterval = DEFAULT_MINIMUM_FETCH_INTERVAL;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchInterval = settings.minimumFetchIntervalInSeconds;
        return Tasks.forResult(null);
    }

    /** Asks the server unless values fetched less than the given seconds ago are kept. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return load(minimumFetchIntervalInSeconds, false);
    }

    public Task<Boolean> fetchAndActivate() {
        // Succeeds with true after every load, even with nothing new to activate; Firebase's
        // fetchAndActivate gives false when the fetched values were already active.
        return load(minimumFetchInterval, true).onSuccessTask(Runnable::run, v -> Tasks.forResult(true));
    }

    public synchronized boolean activate() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    private Task<Void> load(long interval, boolean activate) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            if (fetched != null && System.currentTimeMillis() - fetchedAt < interval * 1000) {
                if (activate) {
                    activate();
                }
                source.setResult(null);
                return source.getTask();
            }
        }
        new Thread(() -> {
            try {
                Map<String, String> values = download();
                synchronized (this) {
                    fetched = values;
                    fetchedAt = System.currentTimeMillis();
                    if (activate) {
                        activate();
                    }
                }
                source.setResult(null);
            } catch (IOException | JSONException e) {
                source.setException(e);
            }
        }).start();
        return source.getTask();
    }

    private static Map<String, String> download() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("firebase.remoteconfig.url")).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONObject json = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}
