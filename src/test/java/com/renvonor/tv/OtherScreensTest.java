/*
 * Covers the OptionsActivity in the Functions package, fed from the realtime database. The tests
 * check its rows and player intent, a screen destroyed before its data arrives, and its offline
 * panel. Other tests cover the error screen and its retry, and the declaration of the messaging
 * service. Each test gets a fresh stub server from Host.server and stops it afterwards. The shared
 * futbol intent supplies the options key, name, category and caller's drm.
 */
package com.renvonor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonor.tv.Functions.ActivityError;
import com.renvonor.tv.Functions.MainActivity;
import com.renvonor.tv.Functions.MyFirebaseMessagingService;
import com.renvonor.tv.Functions.OptionsActivity;
import com.renvonor.tv.Functions.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** Options from the realtime database, the error screen and push messages. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    StubServer server;
    /**
     * category becomes the action bar title and nombre the title_op text, while drm is passed on
     * to the player.
     */
    Intent futbol = new Intent().putExtra("value", "futbol").putExtra("nombre", "Fútbol")
            .putExtra("category", "Deportes").putExtra("drm", "https://api.streamhub.example/license/canal");

    @Before
    public void setUp() throws Exception {
        server = Host.server(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void realtimeOptionsListAndPlay() {
        OptionsActivity options = Host.start(OptionsActivity.class, futbol);
        GridView grid = options.findViewById(R.id.rec);
        Host.until(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Deportes", options.getSupportActionBar().getTitle());
        ArrayList<View> title = new ArrayList<>();
        options.findViewById(R.id.tool_bar).findViewsWithText(title, "Deportes", View.FIND_VIEWS_WITH_TEXT);
        // The toolbar title view must be laid out with a width above zero; setting its text alone
        // does not pass.
        assertTrue(title.get(0).getWidth() > 0);
        assertEquals("Fútbol", ((TextView) options.findViewById(R.id.title_op)).getText().toString());
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Señal 2", ((TextView) row.findViewById(R.id.texto)).getText().toString());
        assertFalse(Host.shown(options.findViewById(R.id.loading)));

        // Row 1 plays its own address and user agent, but with the caller's drm. Its name joins
        // the screen name and the row text: Fútbol plus Señal 2.
        grid.performItemClick(row, 1, 1);
        Intent play = Host.next(options);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://api.streamhub.example/live/futbol2/master.m3u8", play.getStringExtra("url"));
        assertEquals("Fútbol Señal 2", play.getStringExtra("nombre"));
        assertEquals("FutbolAgent/2", play.getStringExtra("ua"));
        assertEquals("https://api.streamhub.example/license/canal", play.getStringExtra("drm"));
    }

    @Test
    public void realtimeOptionsLeftBeforeTheirDataStayUntouched() {
        // This screen is destroyed right after create, before its options can load. After a second
        // screen has loaded two rows, the first grid must still have none.
        ActivityController<OptionsActivity> left = Robolectric.buildActivity(OptionsActivity.class, futbol).create().destroy();
        GridView grid = Host.start(OptionsActivity.class, futbol).findViewById(R.id.rec);
        Host.until(() -> grid.getAdapter().getCount() == 2);
        assertEquals(0, ((GridView) left.get().findViewById(R.id.rec)).getAdapter().getCount());
    }

    @Test
    public void realtimeOptionsOfflinePanelRestarts() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OptionsActivity options = Host.start(OptionsActivity.class, futbol);
        // Offline, the panel is shown during start and the grid stays hidden. The refresh button
        // finishes the screen and starts a new OptionsActivity.
        assertTrue(Host.shown(options.findViewById(R.id.internet)));
        assertFalse(Host.shown(options.findViewById(R.id.rec)));
        options.findViewById(R.id.button_refresh_activity).performClick();
        assertTrue(options.isFinishing());
        assertEquals(OptionsActivity.class.getName(), Host.next(options).getComponent().getClassName());
    }

    @Test
    public void errorScreenShowsTheTextAndRetries() {
        ActivityError error = Host.start(ActivityError.class, new Intent().putExtra("desc", "Servicio no disponible."));
        // The desc extra becomes the description text.
        assertEquals("Servicio no disponible.", ((TextView) error.findViewById(R.id.description)).getText().toString());
        ImageView banner = error.findViewById(R.id.image);
        // The banner image loads asynchronously through the stub server, so the test waits for a
        // drawable and then checks that its request was recorded.
        Host.until(() -> banner.getDrawable() != null);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("i.imgur.com/TSTbkij.png")));
        // Retry starts MainActivity and finishes the error screen.
        error.findViewById(R.id.reintentar).performClick();
        assertEquals(MainActivity.class.getName(), Host.next(error).getComponent().getClassName());
        assertTrue(error.isFinishing());
    }

    @Test
    public void messagingServiceReceivesMessagingEvents() {
        // Resolves the app's services for the messaging event action. Exactly one must answer, and
        // it must be MyFirebaseMessagingService.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, services.size());
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
    }
}
