package com.lanrilor.tunnel.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilor.tunnel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's apps panel (act_home): it rests collapsed with 300dp showing, and expand and
 * collapse settle it at either end and report it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlideLayoutTest {

    /**
     * Steps the scroll in 16 ms frames, calling computeScroll() as a draw would. It gives up after
     * 100 frames (1.6 s), so a panel that never settles fails the asserts instead of hanging.
     */
    private static void settle(SlideLayout slide, boolean expanded) {
        for (int i = 0; i < 100 && (expanded ? !slide.isExpanded() : !slide.isCollapsed()); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            slide.computeScroll();
        }
    }

    @Test
    public void appsPanelSlidesOpenAndClosed() {
        // Only created, never set up. The layout is inflated and laid out by hand at 480×1600 px
        // below.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // The AppCompat theme is set before inflating, because AppCompat widgets in the layout
        // need it.
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        View home = LayoutInflater.from(activity).inflate(R.layout.act_home, null);
        SlideLayout slide = home.findViewById(R.id.slide_layout);
        View apps = home.findViewById(R.id.apps_layout);
        slide.setViews(apps, home.findViewById(R.id.home_layout), home.findViewById(R.id.apps_toolbar),
                home.findViewById(R.id.applications_list));
        List<String> calls = new ArrayList<>();
        slide.setCallback(new SlideLayout.Callback() {
            public void onClosed() { calls.add("closed"); }
            public void onOpened() { calls.add("opened"); }
            public void onClosing() { calls.add("closing"); }
            public void onOpening() { calls.add("opening"); }
            public void onSlide(int y) { }
        });
        home.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 480, 1600);

        float density = activity.getResources().getDisplayMetrics().density;
        // The collapsed panel shows 300dp rounded to pixels. At density 1.0 its top is 1600 − 300
        // = 1300; at 2.0 it is 1000.
        assertEquals(1600 - (int) (300 * density + 0.5f), apps.getTop());
        assertTrue(slide.isCollapsed());

        slide.expand();
        settle(slide, true);
        assertEquals(0, apps.getTop());
        slide.collapse();
        settle(slide, false);
        assertTrue(slide.isCollapsed());
        // Each move reports its start and then its end, once each and in order.
        assertEquals(List.of("opening", "opened", "closing", "closed"), calls);
    }
}
