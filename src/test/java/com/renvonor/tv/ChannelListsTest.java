/*
 * Drives the channel list, the poster sub-list and the channel options screens against the stub
 * server. It checks which rows each screen loads, and which screen and intent extras each tapped
 * row starts. Each test picks phone or TV with Host.device before starting a screen through
 * Host.start. It then waits with Host.until until the grid's adapter holds the expected row count,
 * taps rows and reads the next started intent with Host.next. The failure cases either clear the
 * active network or ask for list names whose loads are expected to fail, and they expect the
 * refresh panel instead of rows.
 */
package com.renvonor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renvonor.tv.Categorias.List2Activity;
import com.renvonor.tv.Categorias.List3Activity;
import com.renvonor.tv.Categorias.ListActivity;
import com.renvonor.tv.Categorias.OptionsActivity;
import com.renvonor.tv.Functions.VideoActivity;
import com.renvonor.tv.Functions.VideoTVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Channel list, sub-list and channel options: rows, routes and their defaults. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListsTest extends ScreenTest {
    /**
     * Polls until the grid has an adapter holding exactly rows items. The null check comes first
     * because the grid may have no adapter yet when polling starts, and getCount on it would
     * throw. Waiting for an exact count keeps a test from reading a list that is only partly
     * filled.
     */
    private static GridView loaded(Activity screen, int grid, int rows) {
        GridView view = screen.findViewById(grid);
        Host.until(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
        return view;
    }

    /**
     * Builds a fresh row view for position through the adapter, with no recycled view passed in,
     * and returns the text of the child with the given id.
     */
    private static String text(GridView grid, int position, int id) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void channelListRoutesEachKindOfChannel() {
        // A phone device, so the list fills the phone app bar title and a playable row starts
        // VideoActivity rather than VideoTVActivity.
        Host.device(true);
        ListActivity list = Host.start(ListActivity.class, new Intent().putExtra("string", "deportes").putExtra("titulo", "Deportes"));
        // The deportes list yields four rows, tapped in order below: two playable channels, one
        // that opens options and one that opens a sub-list.
        GridView grid = loaded(list, R.id.recycler, 4);
        assertEquals("Deportes", ((TextView) list.findViewById(R.id.global__appbar_content_name_ph)).getText().toString());
        assertEquals("Deportes 1", text(grid, 0, R.id.flags));
        // The row image is fetched asynchronously, so the test polls the recorded requests instead
        // of checking them once.
        Host.until(() -> server.requests.stream().anyMatch(r -> r.startsWith("api.streamhub.example/img/deportes1.png")));
        // The list itself must have been requested with the app's own user agent and no referer.
        assertTrue(server.requests.contains("api.streamhub.example/database/deportes | RenvonorTV/1.7 | null | null"));

        // Row 0 plays with the default license address and the literal referer none, and the list
        // title travels along as categoria.
        grid.performItemClick(null, 0, 0);
        Intent play = Host.next(list);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://api.streamhub.example/live/deportes1/master.m3u8", play.getStringExtra("url"));
        assertEquals("RenvonorTV/1.7", play.getStringExtra("ua"));
        assertEquals("https://api.streamhub.example/license/default", play.getStringExtra("drm"));
        assertEquals("none", play.getStringExtra("referer"));
        assertEquals("Deportes", play.getStringExtra("categoria"));

        // Row 1 is bound like row 0 before it is tapped; it then brings its own user agent and
        // referer.
        text(grid, 1, R.id.flags);
        grid.performItemClick(null, 1, 1);
        play = Host.next(list);
        assertEquals("DeportesAgent/2", play.getStringExtra("ua"));
        assertEquals("https://deportes.example/", play.getStringExtra("referer"));

        // Row 2 opens options with the row's value and name, and it passes the list's string extra
        // as type.
        grid.performItemClick(null, 2, 2);
        Intent options = Host.next(list);
        assertEquals(OptionsActivity.class.getName(), options.getComponent().getClassName());
        assertEquals("futbol", options.getStringExtra("value"));
        assertEquals("Fútbol", options.getStringExtra("nombre"));
        assertEquals("deportes", options.getStringExtra("type"));

        // Row 3 opens List3Activity with the row's value and its title.
        grid.performItemClick(null, 3, 3);
        Intent list3 = Host.next(list);
        assertEquals(List3Activity.class.getName(), list3.getComponent().getClassName());
        assertEquals("ttp-series", list3.getStringExtra("value"));
        assertEquals("Series", list3.getStringExtra("titulo"));
    }

    @Test
    public void offlineTapClosesTheList() {
        ListActivity list = Host.start(ListActivity.class, new Intent().putExtra("string", "deportes"));
        GridView grid = loaded(list, R.id.recycler, 4);
        // The network is dropped only after the list has loaded, so the tap sees no connection and
        // the load does not. The screen then shows a toast and finishes instead of starting a
        // player.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        grid.performItemClick(null, 0, 0);
        assertEquals("Comprueba tu conexión a Internet y vuelve a intentarlo.", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void failedOrOfflineLoadsShowTheRefreshPanel() {
        // All four screens are started before any waiting, so their loads run side by side; each
        // one asks for a list that is expected to fail.
        Activity[] failed = {Host.start(ListActivity.class, new Intent().putExtra("string", "nada")),
                Host.start(List2Activity.class, new Intent().putExtra("string", "nada").putExtra("first", "nada")),
                Host.start(List3Activity.class, new Intent().putExtra("value", "ttp-nada")),
                Host.start(OptionsActivity.class, new Intent().putExtra("value", "nada"))};
        for (Activity screen : failed) {
            // A failed screen must show the internet panel and hide the loading view.
            Host.until(() -> Host.shown(screen.findViewById(R.id.internet)));
            assertFalse(Host.shown(screen.findViewById(R.id.loading)));
        }
        // With no active network, the options screen shows the panel during start, with no wait
        // needed. Its refresh button finishes the screen and starts a new OptionsActivity.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OptionsActivity offline = Host.start(OptionsActivity.class, new Intent().putExtra("value", "futbol"));
        assertTrue(Host.shown(offline.findViewById(R.id.internet)));
        offline.findViewById(R.id.button_refresh_activity).performClick();
        assertTrue(offline.isFinishing());
        assertEquals(OptionsActivity.class.getName(), Host.next(offline).getComponent().getClassName());
    }

    @Test
    public void subListShowsPostersAndRoutesThem() {
        // A TV device, so the sub-list fills the TV app bar title and a playable row starts
        // VideoTVActivity.
        Host.device(false);
        List3Activity list3 = Host.start(List3Activity.class, new Intent().putExtra("value", "ttp-series").putExtra("titulo", "Series"));
        // The ttp-series sub-list holds two rows: a playable channel and one that opens options.
        GridView grid = loaded(list3, R.id.recycler, 2);
        assertEquals("Series", ((TextView) list3.findViewById(R.id.global__appbar_content_name_tv)).getText().toString());
        assertEquals("Serie A", text(grid, 0, R.id.flags));
        Host.until(() -> server.requests.stream().anyMatch(r -> r.startsWith("api.channels.example/img/seriea.png")));

        grid.performItemClick(null, 0, 0);
        Intent play = Host.next(list3);
        assertEquals(VideoTVActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://api.channels.example/live/seriea/master.m3u8", play.getStringExtra("url"));
        // Row 1 opens options and passes its own value.
        grid.performItemClick(null, 1, 1);
        Intent options = Host.next(list3);
        assertEquals(OptionsActivity.class.getName(), options.getComponent().getClassName());
        assertEquals("serieb", options.getStringExtra("value"));
    }

    @Test
    public void optionsPlayWithTheirOwnOrTheCallersValues() {
        Host.device(true);
        // The caller supplies its own drm extra. Row 0 plays with it, while row 1 overrides the
        // license, user agent and referer with values of its own.
        OptionsActivity options = Host.start(OptionsActivity.class, new Intent().putExtra("value", "futbol")
                .putExtra("nombre", "Fútbol").putExtra("drm", "https://api.streamhub.example/license/canal"));
        GridView grid = loaded(options, R.id.rec, 2);
        assertEquals("Señal 1", text(grid, 0, R.id.texto));
        assertEquals("Fútbol", ((TextView) options.findViewById(R.id.global__appbar_content_name_ph)).getText().toString());

        grid.performItemClick(null, 0, 0);
        Intent play = Host.next(options);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The player name joins the screen name and the row text with a space: Fútbol plus Señal
        // 1.
        assertEquals("Fútbol Señal 1", play.getStringExtra("nombre"));
        assertEquals("https://api.streamhub.example/license/canal", play.getStringExtra("drm"));
        assertEquals("RenvonorTV/1.7", play.getStringExtra("ua"));
        // Row 0 gives the player the literal sin_url as its second address.
        assertEquals("sin_url", play.getStringExtra("url2"));

        // Row 1 is bound before it is tapped, as row 0 was.
        text(grid, 1, R.id.texto);
        grid.performItemClick(null, 1, 1);
        play = Host.next(options);
        assertEquals("https://api.streamhub.example/license/futbol2", play.getStringExtra("drm"));
        assertEquals("FutbolAgent/2", play.getStringExtra("ua"));
        assertEquals("https://futbol.example/", play.getStringExtra("referer"));
    }
}
