/*
 * Volley request whose result is the raw NetworkResponse itself, cached on a fixed schedule rather
 * than by the server's caching headers. parseNetworkResponse builds the cache entry for each
 * network answer, and deliverResponse and deliverError then pass the result or the error to the
 * two listeners given to the constructor.
 */
package com.renvonor.tv.Objetos;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class CacheRequest extends Request<NetworkResponse> {
    private final Response.Listener<NetworkResponse> mListener;
    private final com.android.volley.Response.ErrorListener mErrorListener;

    /**
     * Creates a new request.
     *
     * @param method        the HTTP method to use
     * @param url           URL to request
     * @param listener      Listener to receive the NetworkResponse
     * @param errorListener Error listener
     */
    public CacheRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                        Response.ErrorListener errorListener) {
        // Volley keeps its own reference to errorListener, and deliverError is overridden below to
        // use the copy stored here; both listeners must be non-null, since neither delivery method
        // checks them.
        super(method, url, errorListener);
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Volley can return null here, for example when the headers forbid caching; the blank
        // entry made below keeps the response cacheable anyway.
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);

        // The same header map is stored as the entry's responseHeaders further down, so this added
        // value is kept in the cache along with the server's headers.
        response.headers.put("User-Agent", "abc");

        if (cacheEntry == null) {
            cacheEntry = new Cache.Entry();
        }

        // Example: now = 1,000,000 gives softTtl 1,010,000 and ttl 87,400,000; after softTtl
        // Volley serves the cached data and refreshes it, and after ttl it must fetch again.
        final long now = System.currentTimeMillis();
        final long softExpire = now + 10000;//do sprawdzenia ilość cache 10000 = 10 secound
        final long ttl = now + 24 * 3600000;//do sprawdzenia ile długo nie potrzeba odświerzania

        cacheEntry.data = response.data;
        cacheEntry.softTtl = softExpire;
        cacheEntry.ttl = ttl;
        String headerValue;
        headerValue = response.headers.get("Date");
        // When Date or Last-Modified is missing, the field keeps what parseCacheHeaders set, or 0
        // on a blank entry.
        if (headerValue != null) {
            cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }
        headerValue = response.headers.get("Last-Modified");
        if (headerValue != null) {
            cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }
        cacheEntry.responseHeaders = response.headers;
        return Response.success(response, cacheEntry);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    public void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }
}
