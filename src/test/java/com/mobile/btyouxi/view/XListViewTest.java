/*
 * Lays out an XListView of 40 rows at 480 by 800 pixels and feeds it hand-made drags through
 * onTouchEvent. The listener records every refresh and load-more call in calls. The tests check
 * that a long pull-down refreshes once until stopRefresh, that a short pull does nothing, and that
 * a disabled refresh does nothing. They also check that a pull-up at the bottom loads more only
 * after setPullLoadEnable(true), and once per stopLoadMore.
 */
package com.mobile.btyouxi.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mobile.btyouxi.view.XListView.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private XListView list;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        List<String> items = new ArrayList<>();
        // Forty rows are more than 800 pixels can show, so the list has a real bottom to reach.
        for (int i = 0; i < 40; i++) {
            items.add("game " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        activity.setContentView(list);
        layout();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        // OR-ing the size with EXACTLY builds the MeasureSpec by hand. This works because the mode
        // sits in the top bits, above any size used here.
        list.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 480, 800);
    }

    /**
     * A drag is a down event, ten equal moves 10 ms apart, then an up event at 200 ms. For
     * example, 100 to 500 moves in steps of 40 pixels. A layout follows so that header or footer
     * height changes are applied before the next drag.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            float y = fromY + (toY - fromY) * step / 10;
            list.onTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        layout();
    }

    @Test
    public void aLongPullDownRefreshesOnceUntilStopped() {
        // A 30-pixel pull is expected to stay below the refresh threshold.
        drag(100, 130);
        assertEquals("a short pull does nothing", 0, calls.size());

        drag(100, 500);
        assertEquals(1, calls.size());
        assertEquals("refresh", calls.get(0));
        drag(100, 500);
        assertEquals("no second refresh while one runs", 1, calls.size());

        // stopRefresh re-arms the list, so the next long pull refreshes again.
        list.stopRefresh();
        drag(100, 500);
        assertEquals(2, calls.size());

        list.stopRefresh();
        // stopRefresh runs first, so the failed refresh afterwards is caused by the disabled pull
        // and not by a refresh still running.
        list.setPullRefreshEnable(false);
        drag(100, 500);
        assertEquals(2, calls.size());
    }

    @Test
    public void aPullUpAtTheBottomLoadsMoreOnlyWhenEnabled() {
        // Position 41 lies past the 40 data rows, which scrolls the list to its end before the
        // pull-up.
        list.setSelection(41);
        layout();
        // Drags upward by 400 pixels, the opposite direction of a refresh pull.
        drag(700, 300);
        assertEquals("load-more starts disabled", 0, calls.size());

        list.setPullLoadEnable(true);
        layout();
        drag(700, 300);
        assertEquals(1, calls.size());
        assertEquals("more", calls.get(0));
        drag(700, 300);
        assertEquals("no second load while one runs", 1, calls.size());

        // Like stopRefresh, stopLoadMore re-arms the list so that the next pull-up loads again.
        list.stopLoadMore();
        drag(700, 300);
        assertEquals(2, calls.size());
    }
}
