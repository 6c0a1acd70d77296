/*
 * Launches MainActivity the way the launcher would, then follows the screens it opens one after
 * another. Each screen is built from its intent and run for a while on both the looper and real
 * background threads. The visible text of its window is printed, along with any dialog still
 * showing, and the next started intent becomes the next screen. The system property "phone"
 * chooses a phone over a TV.
 */
package com.renvonor.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvonor.tv.Functions.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.StubServer;

/**
 * The start (README): Robolectric as the host launches MainActivity with the launcher intent
 * against the stand-in server, runs each screen's looper and network as a device would, starts the
 * screens the app opens, and prints what each one shows. TV by default, phone with -Dphone=true.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StubServer server = Host.server(false);
        Host.device(Boolean.getBoolean("phone"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        // Ends when a screen starts no activity. Only the first started intent is followed each
        // round.
        while (intent != null) {
            Class<? extends Activity> kind = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(kind, intent).setup().get();
            // 300 rounds of 10 ms of looper time plus 10 ms of real sleep, about 6 seconds. Posted
            // tasks run, and network threads get real time to finish and post back.
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may already be dismissed, so it is printed only while showing.
            if (dialog != null && dialog.isShowing()) {
                print(dialog.getWindow().getDecorView(), "  [diálogo] ");
            }
            intent = shadowOf(screen).getNextStartedActivity();
        }
        server.stop();
    }

    /**
     * Skips invisible views and everything under them. Lists are printed through their adapters,
     * since rows may not be laid out yet, so row 2 prints as "  fila 2: <text>". Only TextViews
     * with text print.
     */
    private static void print(View view, String prefix) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), prefix + "fila " + (i + 1) + ": ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), prefix);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(prefix + ((TextView) view).getText());
        }
    }
}
