package com.renvonor.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** The host's part for tests and the start: device kind, looper and network, the stand-in server. */
public final class Host {
    private Host() {
    }

    /** Starts the stand-in server, with the app as newly installed: no Remote Config values or images yet. */
    public static StubServer server(boolean activation) throws Exception {
        for (Field instance : new Field[] {FirebaseRemoteConfig.class.getDeclaredField("instance"),
                Picasso.class.getDeclaredField("singleton")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        return StubServer.start(activation);
    }

    /** A phone has a touchscreen and telephony; without them Inst.isTV answers TV. */
    public static void device(boolean phone) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, phone);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, phone);
    }

    /** Runs the main looper, as a device would, until the condition holds (at most 15 s). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Values fetched from the stand-in, as after a first launch. */
    public static void config() {
        Task<Void> fetch = FirebaseRemoteConfig.getInstance().fetch(0);
        until(fetch::isComplete);
        if (!fetch.isSuccessful()) {
            throw new AssertionError(fetch.getException());
        }
        FirebaseRemoteConfig.getInstance().activate();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
