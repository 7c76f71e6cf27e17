/*
 * Drives PullToRefreshLayout with synthetic touch gestures and records the listener callbacks as
 * strings in calls. setUp builds the layout in code inside an activity and adds a plain View as
 * its content, which never scrolls. The first test checks that a pull just short of the refresh
 * distance springs back without a callback, and that a pull just past it refreshes and holds the
 * header. It then checks that refreshFinish returns the layout to INIT. The second test checks
 * that a pull up reports a load only after setLoadMoreEnable(true).
 */
package com.nortator.xst.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private PullToRefreshLayout layout;
    /**
     * Callbacks are appended in order, so comparing toString against "[refresh]" checks both the
     * kind of callback and that it came exactly once.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new PullToRefreshLayout(activity);
        // a plain view never scrolls, so it is always at its top and its bottom
        layout.addView(new View(activity));
        // The layout is created in code rather than inflated, so this hook is called by hand once
        // its child has been added.
        layout.onFinishInflate();
        activity.setContentView(layout);
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                calls.add("load");
            }
        });
    }

    /** Finger from y=500 moved by dy in ten steps, then lifted. */
    private void drag(float dy) {
        // All events share the down time t, and their event times advance 1 ms per step.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        // Ten intermediate moves let the layout follow the finger in steps rather than in one
        // jump.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 500 + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    @Test
    public void onlyAPullPastTheRefreshDistanceRefreshes() {
        // 60 dp converted to pixels with the screen density. Both tests use this value as the
        // distance the header must reach.
        float refreshDist = 60 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;

        // the header moves half as far as the finger
        drag(refreshDist * 2 - 10);
        // The finger travels 2×dist − 10, so the header reaches dist − 5, 5 px short. No callback
        // fires and the header springs back to 0.
        assertEquals(0, calls.size());
        assertEquals(0f, layout.getPullDownY(), 0f);

        // Here the header reaches dist + 5, just past the threshold.
        drag(refreshDist * 2 + 10);
        assertEquals("[refresh]", calls.toString());
        assertEquals(PullToRefreshLayout.REFRESHING, layout.getState());
        // While refreshing, the header is held at exactly the refresh distance, not at how far it
        // was pulled.
        assertEquals(refreshDist, layout.getPullDownY(), 0f);

        layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        // Idling a second of main-looper time lets the timed hide after refreshFinish run to
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PullToRefreshLayout.INIT, layout.getState());
        assertEquals(0f, layout.getPullDownY(), 0f);
    }

    @Test
    public void pullingUpLoadsMoreOnlyWhenEnabled() {
        float loadDist = 60 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;

        // Three times the distance upward produces no callback, because load more has not been
        // enabled on this layout.
        drag(-loadDist * 3);
        assertEquals(0, calls.size());

        layout.setLoadMoreEnable(true);
        drag(-loadDist * 3);
        assertEquals("[load]", calls.toString());
        // After the load callback, the state stays LOADING until the layout is told the load is
        // finished.
        assertEquals(PullToRefreshLayout.LOADING, layout.getState());
    }
}
