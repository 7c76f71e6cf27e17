/*
 * Shared screen for the box list fragments: one inflated layout holding a pull-to-refresh list, an
 * empty state, a skeleton placeholder with a sweeping animation, a top bar that slides away while
 * scrolling down, and a status popup menu. Subclasses register their adapter in tryLazyLoad, which
 * runs only when the root view is first inflated, load data in loadData, and refresh in lazyLoad2,
 * which swipe-to-refresh calls. Clickable views in the layout and in the popup all report to this
 * fragment's onClick, so subclasses handle their own ids and pass the rest up.
 */
package com.nortator.xst.minebox;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.PackageUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.share.customview.VerticalSwipeRefreshLayout;
import com.nortator.xst.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BoxBaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public RecyclerView recyclerView;
    public VerticalSwipeRefreshLayout refreshLayout;
    public RelativeLayout emptyLayout;

    public ImageTextView statusSwitch;
    public PopupWindow popupWindow;


    public AppCompatTextView titleBar;

    public ScrollView skeletonView;
    public View translateViewTop;
    public View translateViewCenter;
    public View translateViewBottom;

    private RecyclerView.OnScrollListener scrollListener;
    private LinearLayout topLayout;
    private boolean topHidden;
    /**
     * Kept across view destruction, so onCreateView inflates and wires views only the first time
     * and returns the same view afterwards.
     */
    private View rootView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_xst_activity_box, container, false);
            rootView.findViewById(R.id.box_empty_join).setOnClickListener(this);
            emptyLayout = rootView.findViewById(R.id.rl_box_empty);

            statusSwitch = rootView.findViewById(R.id.status_switch);
            statusSwitch.setOnClickListener(this);

            rootView.findViewById(R.id.text_watch).setOnClickListener(this);

            titleBar = rootView.findViewById(R.id.base_bar);
            topLayout = rootView.findViewById(R.id.base_top);


            //骨架屏
            skeletonView = rootView.findViewById(R.id.skeleton_loading);
            // Consumes every touch so the list beneath cannot be touched while the skeleton shows.
            skeletonView.setOnTouchListener((v, event) -> true);

            translateViewTop = rootView.findViewById(R.id.translate_view_top);
            translateViewCenter = rootView.findViewById(R.id.translate_view_center);
            translateViewBottom = rootView.findViewById(R.id.translate_view_bottom);

            //刷新控件
            refreshLayout = rootView.findViewById(R.id.base_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_blue));
            // A refresh fires only after a 120dp pull; the spinner travels from 0 to 60dp down and
            // scales as it comes in.
            refreshLayout.setDistanceToTriggerSync(CharUtils.dpToPx(getActivity(), 120));
            refreshLayout.setProgressViewOffset(true, 0, CharUtils.dpToPx(getActivity(), 60));
            refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
            refreshLayout.setOnRefreshListener(this);

            recyclerView = rootView.findViewById(R.id.base_recycler);
            // Leaves room for the top layout above the first row.
            recyclerView.addItemDecoration(new TopSpaceDecoration());

            // Runs once per cached root view, so subclasses register adapters a single time.
            tryLazyLoad();
        }
        // Called on every onCreateView, also when the root view is reused, because onDestroyView
        // removes the listener each time.
        initScrollListener();
        return rootView;
    }

    private void initScrollListener() {
        // A new listener per call; the field keeps the latest one so onDestroyView removes that
        // same instance.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A 5px threshold on dy ignores small movements, and topHidden allows one
                // animation per direction: a downward step of 5px or more slides the top layout up
                // by 42dp, the same height the decoration reserves, and an upward step of 5px or
                // more slides it back.
                if(dy >= 5 && !topHidden){
                    topHidden = true;
                    ViewCompat.animate(topLayout).translationY(-CharUtils.dpToPx(ProApplication.getContext(), 42)).setDuration(500L).start();
                } else if (dy <= -5 && topHidden){
                    topHidden = false;
                    ViewCompat.animate(topLayout).translationY(0.0F).setDuration(500L).start();
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Brings the top layout back into view and stops the refresh spinner; topHidden is left
     * unchanged.
     */
    public void resetTopAndRefresh(){
        ViewCompat.animate(topLayout).translationY(0.0F).setDuration(500L).start();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // recyclerView is null only if onCreateView never ran.
        if (recyclerView != null){
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    abstract public void tryLazyLoad();

    @Override
    public void onClick(View v) {
        // The switch and the watch text open the same menu and log the same analytics event.
        if (R.id.status_switch == v.getId() || R.id.text_watch == v.getId()) {
            showStatusMenu();
            MobclickAgent.onEvent(getActivity(), "box_status_switch");
        }
    }

    void showStatusMenu() {
        // Only one popup at a time: the dismiss listener clears the field, so the menu can open
        // again only after the previous one closed.
        if (getActivity() == null || popupWindow != null) {
            return;
        }
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setWidth(CharUtils.dpToPx(getActivity(), 120));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_activity_box_menu, null);
        // Subclasses returning true from isApplying get a different label on the top item.
        if (isApplying()) {
            ((AppCompatTextView) contentView.findViewById(R.id.popup_top)).setText("申报中");
        }
        // Both menu items report to this fragment's onClick, so subclasses handle popup_top and
        // popup_bottom there.
        contentView.findViewById(R.id.popup_top).setOnClickListener(this);
        contentView.findViewById(R.id.popup_bottom).setOnClickListener(this);
        popupWindow.setContentView(contentView);

        // Focusable and outside-touchable with a background set lets a tap outside the popup
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        int[] location = new int[2];
        statusSwitch.getLocationOnScreen(location);

        // Dims the activity while the popup shows; the dismiss listener restores full alpha only
        // while the activity still exists.
        PackageUtils.setBackgroundAlpha((BaseActivity) getActivity(), 0.6f);
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow != null && getActivity() != null) {
                PackageUtils.setBackgroundAlpha((BaseActivity) getActivity(), 1f);
                popupWindow = null;
            }
        });
        // Places the popup just below the switch, 75dp left of its left edge in screen
        // coordinates. Example: switch at x=300px with 3px per dp gives x=300-225=75.
        popupWindow.showAtLocation(statusSwitch, Gravity.NO_GRAVITY, location[0] - CharUtils.dpToPx(getActivity(), 75), location[1] + statusSwitch.getHeight());
    }


    /**
     * Defaults to false; subclasses override it to change the top menu label.
     */
    public boolean isApplying(){
        return false;
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh delegates to the subclass refresh.
        lazyLoad2();
    }

    abstract public void lazyLoad2();

    abstract public void loadData(boolean initLoad);

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // After the base lazy load, starts the initial load, which shows the skeleton.
        loadData(true);
    }

    /**
     * Hides the empty and refresh layouts, shows the skeleton and runs one shared endless
     * animation on the three shimmer views, each sliding horizontally from -0.2 to 1.2 of its
     * parent's width per second and restarting from the left.
     */
    public void showSkeleton(){
        emptyLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);

        //布局平移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.2f,
                Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatMode(Animation.RESTART);//循环动画，回位
        translateAnimation.setRepeatCount(Animation.INFINITE);//永远循环
        translateViewTop.startAnimation(translateAnimation);
        translateViewCenter.startAnimation(translateAnimation);
        translateViewBottom.startAnimation(translateAnimation);
    }

    /**
     * Shows the refresh layout again, stops each shimmer view's animation and hides the skeleton;
     * the empty layout stays hidden until a caller shows it.
     */
    public void hideSkeleton(){
        refreshLayout.setVisibility(View.VISIBLE);
        translateViewTop.clearAnimation();
        translateViewCenter.clearAnimation();
        translateViewBottom.clearAnimation();
        skeletonView.setVisibility(View.GONE);
    }

    /**
     * Adds a 42dp top inset only to the item at layout position 0, the distance the top layout
     * slides, so the first row starts below it.
     */
    class TopSpaceDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildLayoutPosition(view) == 0){
                outRect.set(0, CharUtils.dpToPx(ProApplication.getContext(), 42), 0, 0);
            }
        }
    }
}
