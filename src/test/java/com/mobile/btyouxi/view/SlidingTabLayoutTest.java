/*
 * Builds a three-page ViewPager with page titles and attaches a SlidingTabLayout to it. The
 * layout's first child is the tab strip, which holds one TextView per title. The test checks that
 * clicking a tab moves the pager, and that moving the pager moves the selected state. The selected
 * tab must take the first colour given and the others the second.
 */
package com.mobile.btyouxi.view;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.btyouxi.view.tablayout.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    private static final String[] TITLES = {"推荐", "分类", "排行"};

    @Test
    public void tabsFollowThePagerAndSelectIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view serves as its own key, because instantiateItem returns the view
                // it adds.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        // The first colour is for the selected tab and the second for the rest, as the click
        // checks below confirm.
        tabs.setTitleTextColor(Color.RED, Color.GRAY);
        // setDistributeEvenly(true) is set before setViewPager, which builds the tabs.
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);

        // The strip is expected as child 0, with its tabs in page order.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(TITLES[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        // The tab for page 0 is selected without any click, following the pager's starting item.
        assertTrue(strip.getChildAt(0).isSelected());

        // Clicking tab 2 must set the pager to item 2 and repaint both tabs with the selected and
        // unselected colours.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        assertEquals(Color.RED, ((TextView) strip.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) strip.getChildAt(0)).getCurrentTextColor());

        // A pager move made in code must move the selection too, and clear it on the tab selected
        // before.
        pager.setCurrentItem(1);
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(2).isSelected());
    }
}
