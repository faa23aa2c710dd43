// Stand-in for the cn.trinea auto-scroll-view-pager library's AutoScrollViewPager, which no registry here serves.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that, while started, moves to the next page every interval (default 1500 ms) on the
 * main looper. After the last page it wraps to page 0 when cycle is on (the default) and stops
 * otherwise. When stop-scroll-when-touch is on (the default), a touch-down stops auto scroll; it
 * stays stopped until startAutoScroll is called again.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            scrollOnce();
        }
    };
    private long interval = 1500;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScrolling;
    private long nextTickAt; // uptime of the next move; moves keep to this grid so they do not drift

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Schedules the first move one interval from now (restarting the wait if already started). */
    public void startAutoScroll() {
        autoScrolling = true;
        handler.removeCallbacks(tick);
        nextTickAt = SystemClock.uptimeMillis() + interval;
        handler.postAtTime(tick, nextTickAt);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(tick);
    }

    /** Takes effect at once: while started, the next move is rescheduled one new interval from now. */
    public void setInterval(long interval) {
        this.interval = interval;
        if (autoScrolling) startAutoScroll();
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public long getInterval() { return interval; }
    public boolean isCycle() { return cycle; }
    public boolean isStopScrollWhenTouch() { return stopScrollWhenTouch; }
    /** Test-facing: whether auto scroll is started. */
    public boolean isAutoScrolling() { return autoScrolling; }

    private void scrollOnce() {
        if (!autoScrolling) return;
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count > 1) {
            int next = getCurrentItem() + 1;
            if (next >= count) {
                if (!cycle) {
                    stopAutoScroll();
                    return;
                }
                next = 0;
            }
            setCurrentItem(next, true);
        }
        // With no adapter or a single page there is nothing to move to yet; keep ticking.
        nextTickAt = Math.max(nextTickAt + interval, SystemClock.uptimeMillis() + 1);
        handler.postAtTime(tick, nextTickAt);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch && ev.getActionMasked() == MotionEvent.ACTION_DOWN && autoScrolling) {
            stopAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }
}
