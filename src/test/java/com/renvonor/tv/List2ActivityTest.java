/*
 * Checks the screen for a category with sub-categories, on a TV and on a phone. Both open the
 * noticias list at sub-category nacional, which loads three channel rows; switching to the second
 * sub-category refills the grid with two. On TV the sub-categories sit in an options grid, and
 * playable rows start VideoTVActivity with a license address that differs per channel. On a phone
 * they sit in a RecyclerView bar, where the chosen row is drawn black and the other row white.
 */
package com.renvonor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.renvonor.tv.Categorias.List2Activity;
import com.renvonor.tv.Categorias.List3Activity;
import com.renvonor.tv.Functions.VideoTVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Category with sub-categories, as TV (options grid) and phone (highlighted list). */
@RunWith(RobolectricTestRunner.class)
public class List2ActivityTest extends ScreenTest {
    /**
     * Sets the device kind first, so it is in force when the screen starts. It then opens noticias
     * at nacional and waits for the grid's three rows.
     */
    private static List2Activity loaded(boolean phone) {
        Host.device(phone);
        List2Activity list = Host.start(List2Activity.class, new Intent().putExtra("string", "noticias")
                .putExtra("titulo", "Noticias").putExtra("first", "nacional"));
        GridView grid = list.findViewById(R.id.recycler);
        Host.until(() -> grid.getAdapter().getCount() == 3);
        return list;
    }

    private static String channel(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.flags)).getText().toString();
    }

    /** The text colour of the row bound at position; hidden rows that an animation keeps are skipped. */
    private static int color(RecyclerView bar, int position) {
        RecyclerView.ViewHolder row = bar.findViewHolderForAdapterPosition(position);
        // Returns 0 when the position has no bound row. That never equals Color.BLACK or
        // Color.WHITE, so a wait on a colour keeps polling.
        return row == null ? 0 : ((TextView) row.itemView.findViewById(R.id.opcion_text)).getCurrentTextColor();
    }

    @Test
    public void tvSwitchesCategoryAndMapsDrm() {
        // A TV device.
        List2Activity list = loaded(false);
        GridView grid = list.findViewById(R.id.recycler);
        GridView options = list.findViewById(R.id.recycler_options);
        // On TV the sub-category options grid is shown and the phone bar's back view is hidden.
        assertTrue(Host.shown(options));
        assertFalse(Host.shown(list.findViewById(R.id.recycler_ph_back)));
        assertEquals("Noticias 24", channel(grid, 0));

        grid.performItemClick(null, 0, 0);
        Intent play = Host.next(list);
        assertEquals(VideoTVActivity.class.getName(), play.getComponent().getClassName());
        // Rows 0 and 1 play with different license addresses, and the category title travels along
        // as categoria.
        assertEquals("https://api.streamhub.example/license/het", play.getStringExtra("drm"));
        assertEquals("Noticias", play.getStringExtra("categoria"));
        grid.performItemClick(null, 1, 1);
        play = Host.next(list);
        assertEquals("https://api.streamhub.example/license/rei", play.getStringExtra("drm"));
        assertEquals("LocalAgent/1", play.getStringExtra("ua"));
        grid.performItemClick(null, 2, 2);
        assertEquals(List3Activity.class.getName(), Host.next(list).getComponent().getClassName());

        // Row 1 of the options grid is Internacional. Tapping it refills the channel grid with two
        // rows, led by Mundo Hoy.
        View option = options.getAdapter().getView(1, null, options);
        assertEquals("Internacional", ((TextView) option.findViewById(R.id.opcion_text)).getText().toString());
        options.performItemClick(option, 1, 1);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Mundo Hoy", channel(grid, 0));
        // Only one database request was recorded across both sub-categories, so the switch made no
        // further request.
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("api.channels.example/database/")).count());
    }

    @Test
    public void phoneListHighlightsTheChosenCategory() {
        // A phone is used by touch, and in touch mode no row takes focus and its look.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        List2Activity list = loaded(true);
        GridView grid = list.findViewById(R.id.recycler);
        RecyclerView bar = list.findViewById(R.id.recycler_ph);
        assertTrue(Host.shown(list.findViewById(R.id.recycler_ph_back)));
        assertFalse(Host.shown(list.findViewById(R.id.recycler_options)));
        // The bar binds one row per sub-category, two here. The starting one, at position 0, is
        // drawn black.
        Host.until(() -> bar.getChildCount() == 2);
        assertEquals(Color.BLACK, color(bar, 0));

        // After the tap on position 1, the wait lets the bar rebind until that row turns black;
        // position 0 is then white.
        bar.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.until(() -> color(bar, 1) == Color.BLACK);
        assertEquals(Color.WHITE, color(bar, 0));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Mundo Hoy", channel(grid, 0));
    }
}
