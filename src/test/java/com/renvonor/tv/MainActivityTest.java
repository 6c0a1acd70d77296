/*
 * Launches MainActivity against a fresh stub server and checks the version gate. With the server's
 * default values, the screen shows version 1.7 and finishes into CategoriasActivity. With VERSION
 * set to 1.8, a dialog offers a download and the screen stays open. A failed fetch shows a retry
 * dialog whose button tries again. With no network, an error dialog appears whose button restarts
 * the screen.
 */
package com.renvonor.tv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvonor.tv.Functions.CategoriasActivity;
import com.renvonor.tv.Functions.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** Launch and version check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The OK button of the latest dialog. Its label depends on the case, such as Descargar or
     * Reintentar.
     */
    private static Button ok() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
    }

    @Test
    public void matchingVersionOpensCategories() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("1.7", ((TextView) main.findViewById(R.id.version)).getText().toString());
        // The version check completes asynchronously, so the test waits until the screen is
        // finishing.
        Host.until(main::isFinishing);
        assertEquals(CategoriasActivity.class.getName(), Host.next(main).getComponent().getClassName());
    }

    @Test
    public void otherVersionBlocksWithDownload() throws Exception {
        // A VERSION different from the 1.7 the screen shows.
        server.set("VERSION", "1.8");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> Host.dialogText() != null);
        assertEquals("Descargar", ok().getText().toString());
        ok().performClick();
        Intent download = Host.next(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://api.tvapp.example/descargar", download.getDataString());
        // Opening the download leaves the screen running, so the gate stays in place.
        assertEquals(false, main.isFinishing());
    }

    @Test
    public void failedFetchRetriesUntilTheServerAnswers() throws Exception {
        // Stopping the server makes the first fetch fail. A new server started before the tap lets
        // the retry reach CategoriasActivity.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.until(() -> Host.dialogText() != null);
        assertEquals("Reintentar", ok().getText().toString());
        server = Host.server(false);
        ok().performClick();
        Host.until(main::isFinishing);
        assertEquals(CategoriasActivity.class.getName(), Host.next(main).getComponent().getClassName());
    }

    @Test
    public void offlineRetryRestartsTheScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the error dialog is up right after setup, so no wait is needed.
        // Its button finishes the screen and starts MainActivity again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Error al conectar con el servidor. Comprueba tu conexión a Internet y vuelve a intentar.", Host.dialogText());
        ok().performClick();
        assertEquals(true, main.isFinishing());
        assertEquals(MainActivity.class.getName(), Host.next(main).getComponent().getClassName());
    }
}
