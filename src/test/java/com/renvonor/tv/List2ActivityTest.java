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

import com.renvonor.tv.Categorias.List2Activity;
import com.renvonor.tv.Categorias.List3Activity;
import com.renvonor.tv.Functions.VideoTVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: category with sub-categories, as TV (options grid) and phone (highlighted list). */
@RunWith(RobolectricTestRunner.class)
public class List2ActivityTest extends ScreenTest {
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

    @Test
    public void tvSwitchesCategoryAndMapsDrm() {
        List2Activity list = loaded(false);
        GridView grid = list.findViewById(R.id.recycler);
        GridView options = list.findViewById(R.id.recycler_options);
        assertTrue(Host.shown(options));
        assertFalse(Host.shown(list.findViewById(R.id.recycler_ph_back)));
        assertEquals("Noticias 24", channel(grid, 0));

        grid.performItemClick(null, 0, 0);
        Intent play = Host.next(list);
        assertEquals(VideoTVActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://api.streamhub.example/license/het", play.getStringExtra("drm"));
        assertEquals("Noticias", play.getStringExtra("categoria"));
        grid.performItemClick(null, 1, 1);
        play = Host.next(list);
        assertEquals("https://api.streamhub.example/license/rei", play.getStringExtra("drm"));
        assertEquals("LocalAgent/1", play.getStringExtra("ua"));
        grid.performItemClick(null, 2, 2);
        assertEquals(List3Activity.class.getName(), Host.next(list).getComponent().getClassName());

        View option = options.getAdapter().getView(1, null, options);
        assertEquals("Internacional", ((TextView) option.findViewById(R.id.opcion_text)).getText().toString());
        int requests = server.requests.size();
        options.performItemClick(option, 1, 1);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Mundo Hoy", channel(grid, 0));
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void phoneListHighlightsTheChosenCategory() {
        List2Activity list = loaded(true);
        GridView grid = list.findViewById(R.id.recycler);
        RecyclerView bar = list.findViewById(R.id.recycler_ph);
        assertTrue(Host.shown(list.findViewById(R.id.recycler_ph_back)));
        assertFalse(Host.shown(list.findViewById(R.id.recycler_options)));
        Host.until(() -> bar.getChildCount() == 2);
        TextView first = bar.getChildAt(0).findViewById(R.id.opcion_text);
        assertEquals(Color.BLACK, first.getCurrentTextColor());

        bar.getChildAt(1).performClick();
        // The change animation keeps the old rows as children until it ends.
        Host.until(() -> !bar.isAnimating() && ((TextView) bar.getChildAt(1).findViewById(R.id.opcion_text)).getCurrentTextColor() == Color.BLACK);
        assertEquals(Color.WHITE, ((TextView) bar.getChildAt(0).findViewById(R.id.opcion_text)).getCurrentTextColor());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Mundo Hoy", channel(grid, 0));
    }
}
