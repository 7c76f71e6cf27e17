/*
 * Base for the hall list tabs: it inflates one layout holding a pull-to-refresh RecyclerView, two
 * empty-state panels and an animated skeleton, and leaves fetching to subclasses. onCreateView
 * wires the views once, then calls tryLazyLoad, where the shown subclasses build their adapter and
 * scroll listener; lazyLoad, the retry button and pull-to-refresh all end in the subclass
 * loadData. Subclasses move between list, skeleton and empty panels through the show and hide
 * helpers. The loaded flag makes pull-to-refresh ignore further swipes until the subclass clears
 * it, and the scroll listener is re-added when the view is re-created and removed in
 * onDestroyView.
 */
package com.nortator.xst.fragment.hall;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;

public abstract class HallBaseTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    /**
     * Shared with LoadMoreScrollListener, which reads the last visible position from it.
     */
    LinearLayoutManager layoutManager;
    HomePageActivity activity;

    /**
     * Created by subclasses in tryLazyLoad and null before that, so the re-add and removal paths
     * check it.
     */
    LoadMoreScrollListener scrollListener;

    LinearLayout hallEmptyView;
    LinearLayout baseEmptyView;

    ScrollView skeletonView;
    View topView;
    View centerView;
    View bottomView;
    private View rootView;

    /**
     * Set by onRefresh while a pull-to-refresh request is pending; the shown subclasses reset it
     * to false when that request answers or fails.
     */
    boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Cast without a check, so the host activity must be a HomePageActivity.
        activity = (HomePageActivity) getActivity();
        // The root view is cached, so setup and tryLazyLoad run only on the first onCreateView;
        // later calls return the same view and re-add the scroll listener.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_content, container, false);

            recyclerView = rootView.findViewById(R.id.base_recycler);
            refreshLayout = rootView.findViewById(R.id.base_refresh);
            refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.base_blue));
            refreshLayout.setDistanceToTriggerSync(120);
            refreshLayout.setSize(1);
            refreshLayout.setProgressBackgroundColorSchemeColor(
                    Color.WHITE);
            refreshLayout.setOnRefreshListener(this);

            hallEmptyView = rootView.findViewById(R.id.hall_empty_view);
            baseEmptyView = rootView.findViewById(R.id.base_empty);

            skeletonView = rootView.findViewById(R.id.skeleton_loading);
            // Returning true swallows every touch on the skeleton, so gestures there never reach
            // the views behind it.
            skeletonView.setOnTouchListener((view, event) -> true);
            topView = rootView.findViewById(R.id.translate_view_top);
            centerView = rootView.findViewById(R.id.translate_view_center);
            bottomView = rootView.findViewById(R.id.translate_view_bottom);

            // The upload button in the hall empty panel asks the host, cast to BaseMenuActivity,
            // for the offer-project dialog, and does nothing once the fragment is detached.
            rootView.findViewById(R.id.hall_empty_button)
                    .setOnClickListener(v -> {
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseMenuActivity) getActivity()).showOfferProjectDialog();
                    });
            // The retry button in the base empty panel reloads as a later load, which in the shown
            // subclasses means the refresh spinner instead of the skeleton.
            rootView.findViewById(R.id.detail_empty_btn)
                    .setOnClickListener(v -> loadData(false));
            layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new TopSpaceDecoration());
            tryLazyLoad();
        } else if (recyclerView != null && scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        return rootView;
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Every lazy load passes true, so the shown subclasses show the skeleton rather than the
        // refresh spinner.
        loadData(true);
    }

    protected abstract void tryLazyLoad();

    /**
     * Used by the shown subclasses when a successful response is empty or cannot be converted.
     */
    void showHallEmptyView() {
        hallEmptyView.setVisibility(View.VISIBLE);
        baseEmptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Used by the shown subclasses after a network or server failure.
     */
    void showBaseEmptyView() {
        hallEmptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        baseEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Acts only when no refresh is pending: it clears the cache through CacheUtils, sets
        // loaded, puts the adapter back into the show_empty state that LoadMoreScrollListener
        // requires, then reloads.
        if (!loaded) {
            CacheUtils.clearCache(activity, null);
            loaded = true;

            getAdapter().setState("show_empty");
            loadData(false);
        }
    }

    @Override
    public void onDestroyView() {
        // onCreateView re-adds this listener on the cached root view, so removing it here stops
        // each view re-creation from registering it once more.
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }

        super.onDestroyView();
    }

    void showSkeleton() {
        hallEmptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);

        // Moves horizontally from -0.2 to 1.2 parent widths, from just left of the parent to past
        // its right edge, taking 1000 ms per pass and restarting forever.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.2f,
                Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_PARENT
                , 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        // A single Animation object drives all three views, so they move in step.
        topView.startAnimation(animation);
        centerView.startAnimation(animation);
        bottomView.startAnimation(animation);
    }

    void hideSkeleton() {
        refreshLayout.setVisibility(View.VISIBLE);
        skeletonView.setVisibility(View.GONE);
        // Clearing the animations stops the infinite repeat once the skeleton is hidden.
        topView.clearAnimation();
        centerView.clearAnimation();
        bottomView.clearAnimation();
    }

    abstract void onItemClicked(int performType, String projectId);

    abstract void loadData(boolean isFirstTimeInit);

    abstract HallBaseAdapter getAdapter();

    class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        /**
         * True only when the latest onScrolled delta was downward (dy > 0); an upward or zero
         * delta resets it.
         */
        boolean scrolled;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
          scrolled = dy > 0;

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }

            // 滚到底, 加载更多
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // Switches to loading only when the last move was downward, the last adapter item is
            // visible, the fragment is attached and the adapter is in show_empty; for example,
            // with 10 items, position 9 must be the last visible one.
            if (!scrolled
                    || lastVisibleItemPosition != getAdapter().getItemCount() - 1
                    || getActivity() == null
                    || !getAdapter().getState().equals("show_empty")) {
                return;
            }

            getAdapter().setState("show_loading");
            // Redraws only the last item so it picks up the new state.
            getAdapter().notifyItemChanged(getAdapter().getItemCount() - 1);
        }
    }

    private class TopSpaceDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                .State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Only the child at layout position 0 gets a 4 dp top gap, converted to pixels; every
            // other item keeps zero offsets.
            int position = parent.getChildLayoutPosition(view);
            if (position != 0) {
                return;
            }

            outRect.set(0, CharUtils.dpToPx(ProApplication.getContext(), 4f), 0, 0);
        }
    }
}
