package com.renvonor.tv.Functions;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.renvonor.tv.Objetos.Dpad;
import com.renvonor.tv.R;

/**
 * TV player: the phone player without the menu button; the remote's centre key opens the track
 * menu.
 */
public class VideoTVActivity extends VideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.menu).setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A new Dpad each time, so a key that is no direction does not repeat the last one.
        if (event.getAction() == KeyEvent.ACTION_DOWN && new Dpad().getDirectionPressed(event) == Dpad.CENTER) {
            menu();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
