/*
 * Tests drive SearchActivity by typing into its SearchView, then check what its grid lists and
 * which screen a tap opens, against StubServer's /searching handler. Each test begins with
 * typed(), which picks phone or TV, opens the screen and waits for its first four grid items
 * before setting the query. The server records each request as "host path?query | User-Agent |
 * Referer | Cookie", so checks on server.requests cover the search address, the agent and the
 * cookie sent. The server answers /searching with 403 whenever the Cookie differs from its current
 * AUH value, so changing AUH through server.set drives the refresh tests.
 */
package com.renvonor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.renvonor.tv.Categorias.List3Activity;
import com.renvonor.tv.Categorias.OptionsActivity;
import com.renvonor.tv.Functions.SearchActivity;
import com.renvonor.tv.Functions.VideoActivity;
import com.renvonor.tv.Functions.VideoTVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search, its reply encoding (Inst.decode) and its 403 refresh. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ScreenTest {
    private static GridView grid(SearchActivity search) {
        return search.findViewById(R.id.recycler);
    }

    /**
     * Asks the adapter for a fresh row at the position instead of reading a laid-out child, so it
     * works whether or not the grid has drawn that row.
     */
    private static String title(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.title_item)).getText().toString();
    }

    /**
     * Typing only after the grid holds 4 items keeps the first load apart from the search, so
     * later count checks see the search result.
     */
    private static SearchActivity typed(boolean phone, String text) {
        Host.device(phone);
        SearchActivity search = Host.start(SearchActivity.class, new Intent().putExtra("titulo", "Buscar"));
        Host.until(() -> grid(search).getAdapter().getCount() == 4);
        ((SearchView) search.findViewById(R.id.search)).setQuery(text, false);
        return search;
    }

    @Test
    public void typedTextListsMatchesAndRoutesTaps() {
        SearchActivity search = typed(true, "ser");
        GridView grid = grid(search);
        Host.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Series clásicas", title(grid, 0));
        // The server lowercases the decoded text and keeps catalogue items whose "canal" contains
        // it. "null" is the absent Referer, and auh=stub-1 is the cookie matching the server's
        // current AUH.
        assertTrue(server.requests.contains("api.tvapp.example/searching?id=ser | RenvonorTV/1.7 | null | auh=stub-1"));
        grid.performItemClick(null, 0, 0);
        // The three taps in this test cover three routes: List3Activity with agent and drm extras,
        // OptionsActivity, and VideoActivity.
        Intent list3 = Host.next(search);
        assertEquals(List3Activity.class.getName(), list3.getComponent().getClassName());
        assertEquals("ttp-series", list3.getStringExtra("value"));
        assertEquals("SeriesAgent/1", list3.getStringExtra("agent"));
        assertEquals("https://api.streamhub.example/license/default", list3.getStringExtra("drm"));

        ((SearchView) search.findViewById(R.id.search)).setQuery("fútbol", false);
        // The count was already 1 from the previous search, so the title is also checked to know
        // the new reply has arrived.
        Host.until(() -> grid.getAdapter().getCount() == 1 && title(grid, 0).equals("Fútbol en vivo"));
        grid.performItemClick(null, 0, 0);
        Intent options = Host.next(search);
        assertEquals(OptionsActivity.class.getName(), options.getComponent().getClassName());
        assertEquals("futbol", options.getStringExtra("value"));
        assertEquals("RenvonorTV/1.7", options.getStringExtra("agent"));

        ((SearchView) search.findViewById(R.id.search)).setQuery("deportes 1", false);
        Host.until(() -> grid.getAdapter().getCount() == 1 && title(grid, 0).equals("Deportes 1"));
        grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(null, 0, 0);
        Intent play = Host.next(search);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://api.streamhub.example/live/deportes1/master.m3u8", play.getStringExtra("url"));
        assertEquals("sin_url", play.getStringExtra("url2"));
        assertEquals("Deportes 1", play.getStringExtra("nombre"));
    }

    /**
     * Counts live Volley network dispatcher threads. Each started RequestQueue adds its own, so
     * the count grows if typing builds new queues.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void typingStartsNoNewRequestThreads() {
        SearchActivity search = typed(true, "s");
        long before = dispatchers();
        ((SearchView) search.findViewById(R.id.search)).setQuery("se", false);
        ((SearchView) search.findViewById(R.id.search)).setQuery("ser", false);
        Host.until(() -> grid(search).getAdapter().getCount() == 1);
        // Two more queries must not raise the count taken before them.
        assertTrue(dispatchers() <= before);
    }

    @Test
    public void tvPlaysInTheTvPlayerAndEmptyReplySaysNoResults() {
        // false selects a TV device, so the tap below opens VideoTVActivity instead of
        // VideoActivity.
        SearchActivity search = typed(false, "noticias");
        GridView grid = grid(search);
        Host.until(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        assertEquals(VideoTVActivity.class.getName(), Host.next(search).getComponent().getClassName());

        ((SearchView) search.findViewById(R.id.search)).setQuery("zzz", false);
        TextView none = search.findViewById(R.id.notin);
        Host.until(() -> Host.shown(none));
        // "zzz" matches no catalogue name, so the reply is an encoded empty array, the notice
        // appears and the grid is emptied.
        assertEquals("Sin resultados", none.getText().toString());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void forbiddenReplyRefreshesTheConfigAndRetries() throws Exception {
        SearchActivity search = typed(true, "");
        // From here the app's cookie auh=stub-2 no longer matches, so the next search gets a 403.
        server.set("AUH", "auh=stub-2");
        ((SearchView) search.findViewById(R.id.search)).setQuery("deportes", false);
        TextView notice = search.findViewById(R.id.notin);
        Host.until(() -> Host.shown(notice));
        assertEquals("Ha ocurrido un error al cargar la lista. Actualizando...", notice.getText().toString());
        Host.until(() -> grid(search).getAdapter().getCount() == 1 && Host.shown(grid(search)));
        // The retry after the refresh carries the new AUH value as its cookie.
        assertTrue(server.requests.contains("api.tvapp.example/searching?id=deportes | RenvonorTV/1.7 | null | auh=stub-2"));
    }

    @Test
    public void failedRefreshClosesTheScreen() throws Exception {
        SearchActivity search = typed(true, "");
        server.set("AUH", "auh=stub-2");
        String config = System.getProperty("firebase.remoteconfig.url");
        // The server looks up "nada" in its config data, finds nothing and answers 404.
        // HttpURLConnection then throws on getInputStream, so the Remote Config fetch fails and
        // the screen closes with a toast.
        System.setProperty("firebase.remoteconfig.url", "https://config.stubs.example/nada");
        try {
            ((SearchView) search.findViewById(R.id.search)).setQuery("deportes", false);
            Host.until(search::isFinishing);
            assertEquals("Error al conectar con el servidor.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored even when an assertion fails, so later tests in the same JVM fetch from the
            // right address.
            System.setProperty("firebase.remoteconfig.url", config);
        }
    }
}
