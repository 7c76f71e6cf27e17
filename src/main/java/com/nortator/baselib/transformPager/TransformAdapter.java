/*
 * Adds looping and timed auto-play to SimplePagerAdapter for a TransformViewPager. bindViewPager
 * installs a DurationScroller and registers this as adapter and page listener; initPosition then
 * centres the pager and, if auto-play is on, queues message 10. WeakHandler turns that message
 * into scrollToNext, which moves to nextPosition (the selected page plus one). It requeues only in
 * loop mode with two or more items. In loop mode getCount reports Integer.MAX_VALUE virtual pages,
 * which getRealPosition folds back onto the data.
 */
package com.nortator.baselib.transformPager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

public abstract class TransformAdapter<D> extends SimplePagerAdapter<D> implements ViewPager.OnPageChangeListener {
    private boolean autoPlay = false;
    private boolean autoPlayEnabled = true;
    private boolean loop = false;
    private int interval = 4800;
    private int nextPosition = 0;
    private TransformViewPager viewPager = null;
    private WeakHandler handler = new WeakHandler(this);
    private DurationScroller scroller;

    /**
     * Holds the adapter weakly so that queued delayed messages do not keep it alive. It binds to
     * the Looper of the thread that creates the adapter.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<TransformAdapter> adapterRef;

        WeakHandler(TransformAdapter adapter) {
            adapterRef = new WeakReference<TransformAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            TransformAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.scrollToNext();
            }
        }
    }

    public TransformAdapter(Context context, boolean loop) {
        scroller = new DurationScroller(context);
        this.loop = loop;
    }

    /**
     * 按实际数据位置实例化页面
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, getRealPosition(position));
    }

    /**
     * Example: with 5 items, virtual position 1073741823 maps to 1073741823 % 5 = 3.
     */
    public int getRealPosition(int position) {
        return !loop ? position : position % getRealCount();
    }

    public int getRealCount() {
        return getItems().size();
    }

    @Override
    public int getCount() {
        // A single item never loops, so the pager cannot swipe past it.
        return !loop || getRealCount() <= 1 ? getRealCount() : Integer.MAX_VALUE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        nextPosition = position + 1;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void setItems(List<D> items) {
        super.setItems(items);
        if (items != null && items.size() > 0) {
            initPosition();
        }
    }

    public void bindViewPager(TransformViewPager viewPager) {
        if (viewPager == null) {
            return;
        }
        this.viewPager = viewPager;
        try {
            // Replaces ViewPager's private scroller field so page changes animate with the
            // DurationScroller's fixed duration. If the field cannot be set, the error is printed
            // and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(this.viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.viewPager.setTransformAdapter(this);
        // Removing the listener before adding it keeps repeated binds from registering it twice.
        this.viewPager.removeOnPageChangeListener(this);
        this.viewPager.addOnPageChangeListener(this);

        initPosition();
    }

    public TransformViewPager getViewPager() {
        return viewPager;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setAutoPlay(boolean autoPlay) {
        // Acting only on a change, and clearing pending messages first, keeps at most one message
        // 10 queued.
        if (this.autoPlay != autoPlay) {
            this.autoPlay = autoPlay;
            handler.removeMessages(10);
            if (this.autoPlay) {
                handler.sendEmptyMessageDelayed(10, interval);
            }
        }
    }

    public void setLoop(boolean loop) {
        if (this.loop != loop) {
            this.loop = loop;
            notifyDataSetChanged();
        }
    }

    public void setAutoPlayEnabled(boolean enabled) {
        this.autoPlayEnabled = enabled;
    }

    public void pause() {
        setAutoPlay(false);
    }

    public void resume() {
        setAutoPlay(this.autoPlayEnabled);
    }

    private void scrollToNext() {
        if (viewPager != null && autoPlay) {
            // Outside loop mode, the last page makes nextPosition equal getCount, so auto-play
            // stops there.
            if (nextPosition >= getCount()) {
                return;
            }
            viewPager.setCurrentItem(nextPosition, true);
            if (loop && getRealCount() > 1) {
                handler.sendEmptyMessageDelayed(10, interval);
            }
        }
    }

    private void initPosition() {
        if (loop && getRealCount() > 0 && viewPager != null) {
            // Example: 5 items give 2147483647 / 5 = 429496729, halved to 214748364, times 5 =
            // 1073741820. That is a multiple of 5, so the pager starts mid-range on item 0 with
            // room to swipe either way.
            int multiplier = getCount() / getRealCount();
            viewPager.setCurrentItem((multiplier / 2) * getRealCount(), false);
        }

        if (autoPlay && getRealCount() > 0 && viewPager != null) {
            handler.removeMessages(10);
            handler.sendEmptyMessageDelayed(10, interval);
        }
    }
}
