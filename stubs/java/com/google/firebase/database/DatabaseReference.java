/*
 * Each added listener gets a single read of the location over HTTP on its own thread, with the
 * result posted to the main looper; Firebase instead keeps calling onDataChange on every later
 * change until the listener is removed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Firebase Realtime Database location: the records under its path are read as JSON
 * from the stand-in server in the background and handed to the listener on the main thread, unless
 * it was removed before then.
 */
public class DatabaseReference {
    private final String url;
    private final Set<ValueEventListener> listeners = ConcurrentHashMap.newKeySet();

    DatabaseReference(String url) {
        this.url = url;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(url + "/" + path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        listeners.add(listener);
        new Thread(() -> {
            try {
                DataSnapshot snapshot = new DataSnapshot(new JSONTokener(read()).nextValue());
                main.post(() -> {
                    if (listeners.contains(listener)) listener.onDataChange(snapshot);
                });
            } catch (IOException | JSONException e) {
                main.post(() -> {
                    if (listeners.contains(listener)) listener.onCancelled(new DatabaseError(e.toString()));
                });
            }
        }).start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private String read() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
