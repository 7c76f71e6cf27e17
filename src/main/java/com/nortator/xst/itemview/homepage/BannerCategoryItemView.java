/*
 * Binds the home header row and turns its taps into navigation. The search box hands off to
 * another view's click, while each category tile posts a HomeTabChange on EventBus so the home
 * screen can switch tabs.
 */
package com.nortator.xst.itemview.homepage;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.xst.R;
import com.nortator.xst.adapter.HomeBannerPicAdapter;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页顶部：轮播图、搜索框（热门词）和课题/会议/竞赛/资讯四个分类入口。
 * 搜索框的点击交给首页标题栏的搜索入口（rootView 里的 titlebar_hint）处理。
 */
public class BannerCategoryItemView extends MultiItemView<IndexBannerBean> implements View.OnClickListener {

    private BaseMenuActivity activity;
    private View rootView;

    public BannerCategoryItemView(BaseMenuActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull IndexBannerBean bean, int position) {
        ViewPager pager = holder.getView(R.id.banner_pager);
        // The pager is hidden when the banner list is null or empty; otherwise it gets a new
        // adapter on every bind.
        if (bean.getBannerLists() != null && !bean.getBannerLists().isEmpty()) {
            pager.setAdapter(new HomeBannerPicAdapter(activity, bean.getBannerLists()));
            pager.setVisibility(View.VISIBLE);
        } else {
            pager.setVisibility(View.GONE);
        }
        holder.setText(R.id.banner_search, bean.getHotKeyword());
        // All five views share this one listener, and onClick tells them apart by view id.
        holder.setOnClickListener(R.id.banner_search, this);
        holder.setOnClickListener(R.id.category_project, this);
        holder.setOnClickListener(R.id.category_conference, this);
        holder.setOnClickListener(R.id.category_competition, this);
        holder.setOnClickListener(R.id.category_info, this);
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.item_xst_home_banner_category;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.banner_search) {
            // rootView must hold a view with id titlebar_hint, whose click runs the real search
            // entry. The early return also skips the analytics event.
            rootView.findViewById(R.id.titlebar_hint).performClick();
            return;
        }
        HomeTabChange tabChange = new HomeTabChange();
        // Info goes to index "2" with no child tab set. The other tiles go to index "1" with child
        // tab "0", "1" or "2", so a conference tap posts index "1" with child "1".
        if (v.getId() == R.id.category_info) {
            tabChange.setIndex("2");
        } else {
            tabChange.setIndex("1");
            if (v.getId() == R.id.category_project) {
                tabChange.setChildTab("0");
            } else if (v.getId() == R.id.category_conference) {
                tabChange.setChildTab("1");
            } else {
                tabChange.setChildTab("2");
            }
        }
        MobclickAgent.onEvent(activity, "home_category_click");
        EventBus.getDefault().post(tabChange);
    }
}
