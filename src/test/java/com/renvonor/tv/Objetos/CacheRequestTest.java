/*
 * Checks that CacheRequest builds its own cache entry from a network reply and ignores a no-store
 * header. The entry's softTtl falls 10 s after the parse and its ttl 24 h after, and the body
 * bytes are kept as the entry data.
 */
package com.renvonor.tv.Objetos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The lists' cache window: fresh for 10 s and kept for 24 h, whatever the server's headers say. */
@RunWith(RobolectricTestRunner.class)
public class CacheRequestTest {
    @Test
    public void cachesForItsOwnWindowDespiteNoStore() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cache-Control", "no-store");
        // A 200 reply with body [] and Cache-Control no-store, which header-based caching in
        // Volley would not store.
        NetworkResponse reply = new NetworkResponse(200, "[]".getBytes(), headers, false, 0);
        CacheRequest request = new CacheRequest(Request.Method.GET, "https://api.streamhub.example/database/x", r -> { }, e -> { });
        // The parse time is bracketed by before and after, so each expiry is checked as a range:
        // 10000 ms is 10 s and 86400000 ms is 24 h.
        long before = System.currentTimeMillis();
        Response<NetworkResponse> parsed = request.parseNetworkResponse(reply);
        long after = System.currentTimeMillis();

        assertTrue(parsed.cacheEntry.softTtl >= before + 10000 && parsed.cacheEntry.softTtl <= after + 10000);
        assertTrue(parsed.cacheEntry.ttl >= before + 86400000L && parsed.cacheEntry.ttl <= after + 86400000L);
        // refreshNeeded is false because softTtl still lies in the future.
        assertFalse(parsed.cacheEntry.refreshNeeded());
        assertEquals("[]", new String(parsed.cacheEntry.data));
    }
}
