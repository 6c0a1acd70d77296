/*
 * Robolectric tests of the categories home, run against the stub server inherited from ScreenTest.
 * They check the phone and TV layouts and the intents started by each category, by the search
 * button and by the "more" menu. They also check the error dialogs for an unreachable server or no
 * network, the hidden seven-tap gesture, and the block raised when a capture app is installed.
 * Started intents are read through Host.next in the order the activity starts them.
 */
package com.renvonor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renvonor.tv.Categorias.List2Activity;
import com.renvonor.tv.Categorias.ListActivity;
import com.renvonor.tv.Categorias.OptionsActivity;
import com.renvonor.tv.Functions.CategoriasActivity;
import com.renvonor.tv.Functions.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** Categories home, hidden section, "more" menu and capture-app guard. */
@RunWith(RobolectricTestRunner.class)
public class CategoriasActivityTest extends ScreenTest {
    /**
     * Waits until the grid holds the two categories the stub server returns, so tests can then
     * read rows and click them.
     */
    private static CategoriasActivity loaded(boolean phone) {
        Host.device(phone);
        CategoriasActivity home = Host.start(CategoriasActivity.class, new Intent());
        GridView grid = home.findViewById(R.id.recycler_categorias);
        Host.until(() -> grid.getAdapter().getCount() == 2);
        return home;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneListsCategoriesAndOpensTheirLists() {
        CategoriasActivity home = loaded(true);
        GridView grid = home.findViewById(R.id.recycler_categorias);
        assertTrue(Host.shown(home.findViewById(R.id.appbar_ph)));
        assertFalse(Host.shown(home.findViewById(R.id.appbar_tv)));
        assertEquals(1, grid.getNumColumns());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Deportes", text(row, R.id.title_category));
        assertEquals("Canales deportivos en vivo", text(row, R.id.description_category));
        // The whole recorded request line must match, so any change in the header values the stub
        // logs breaks this assertion.
        assertTrue(server.requests.contains("api.tvapp.example/categories | RenvonorTV/1.7 | null | null"));

        // Category 0 opens a plain list, so ListActivity starts with no "first" extra, matching a
        // type of "none" in Categorias.
        grid.performItemClick(row, 0, 0);
        Intent list = Host.next(home);
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("deportes", list.getStringExtra("string"));
        assertEquals("Deportes", list.getStringExtra("titulo"));
        assertFalse(list.hasExtra("first"));

        // The same row view is reused with position 1; the position, not the view, picks the
        // category, and its type becomes the "first" array name for List2Activity.
        grid.performItemClick(row, 1, 1);
        Intent list2 = Host.next(home);
        assertEquals(List2Activity.class.getName(), list2.getComponent().getClassName());
        assertEquals("noticias", list2.getStringExtra("string"));
        assertEquals("nacional", list2.getStringExtra("first"));

        home.findViewById(R.id.search_app).performClick();
        assertEquals(SearchActivity.class.getName(), Host.next(home).getComponent().getClassName());
    }

    @Test
    public void unreachableServerOffersARestart() {
        // The server is stopped before the activity starts, so the category request fails.
        server.stop();
        CategoriasActivity home = Host.start(CategoriasActivity.class, new Intent());
        Host.until(() -> Host.dialogText() != null);
        assertEquals("Error al conectar con el servidor. Comprueba tu conexión a Internet y vuelve a intentar.", Host.dialogText());
        // The loader is hidden once the error dialog shows.
        assertFalse(Host.shown(home.findViewById(R.id.loaderr)));
        // OK finishes this activity and starts a new CategoriasActivity as a restart.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(home.isFinishing());
        assertEquals(CategoriasActivity.class.getName(), Host.next(home).getComponent().getClassName());
    }

    @Test
    public void tvShowsItsBarAndThreeColumns() {
        CategoriasActivity home = loaded(false);
        assertTrue(Host.shown(home.findViewById(R.id.appbar_tv)));
        assertFalse(Host.shown(home.findViewById(R.id.appbar_ph)));
        assertTrue(Host.shown(home.findViewById(R.id.search_app_tv)));
        assertEquals(3, ((GridView) home.findViewById(R.id.recycler_categorias)).getNumColumns());
    }

    @Test
    public void sevenTapsWithinThreeSecondsOpenTheAdultSection() {
        CategoriasActivity home = loaded(true);
        View hidden = home.findViewById(R.id.home_btn_ocult_ph);
        // Six taps and then a wait of 3.1 seconds push those taps out of the three-second window,
        // so the seventh tap opens nothing. That tap counts as the first of a new run, and six
        // more make seven within the window.
        for (int i = 0; i < 6; i++) {
            hidden.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        hidden.performClick();
        assertNull(Host.dialogText());

        for (int i = 0; i < 6; i++) {
            hidden.performClick();
        }
        assertTrue(Host.dialogText().startsWith("Canales +18."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent adult = Host.next(home);
        assertEquals(OptionsActivity.class.getName(), adult.getComponent().getClassName());
        assertEquals("otro", adult.getStringExtra("value"));
    }

    @Test
    public void moreMenuOpensTelegramShareAndInfo() {
        CategoriasActivity home = loaded(true);
        home.findViewById(R.id.more_ph).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.btnTelegram));
        assertEquals("https://t.me/ExampleChannel", Host.next(home).getDataString());
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.btnShare));
        // The share item starts a chooser, so the text is read from the intent wrapped in
        // EXTRA_INTENT.
        Intent share = Host.next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Prueba esta app de tv. streamapp.example", share.getStringExtra(Intent.EXTRA_TEXT));
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.btnInfo));
        assertEquals("https://api.tvapp.example/dmca", Host.next(home).getDataString());
    }

    @Test
    public void offlineShowsTheConnectionDialog() {
        // With no active network, the dialog text is asserted straight after start with no
        // waiting, so the dialog must appear during start-up.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        Host.device(true);
        Host.start(CategoriasActivity.class, new Intent());
        assertEquals("Error al conectar con el servidor. Comprueba tu conexión a Internet y vuelve a intentar.", Host.dialogText());
    }

    @Test
    public void installedCaptureAppBlocksBothScreens() {
        // Installs a package with a capture app's package name and label; that label appears in
        // the expected message.
        PackageInfo capture = new PackageInfo();
        capture.packageName = "com.guoshi.httpcanary";
        capture.applicationInfo = new ApplicationInfo();
        capture.applicationInfo.packageName = capture.packageName;
        capture.applicationInfo.nonLocalizedLabel = "HttpCanary";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(capture);
        Host.device(true);
        String expected = "No está permitido el uso de HttpCanary. Para poder continuar disfrutando de nuestro contenido, desinstalala y luego vuelve a iniciar la app. Gracias!";

        Host.start(CategoriasActivity.class, new Intent());
        assertEquals(expected, Host.dialogText());
        // The block dialog cannot be cancelled, so it cannot be dismissed to carry on.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // Clears the recorded dialogs, so the next assertion reads the dialog List2Activity shows
        // and not the one left from the home screen.
        ShadowDialog.reset();
        Host.start(List2Activity.class, new Intent().putExtra("string", "noticias").putExtra("first", "nacional"));
        assertEquals(expected, Host.dialogText());
    }
}
