/*
 * Builds the information tab as a ViewPager of InfoBaseFragment pages, one per category, linked to
 * a TabLayout. setupTabs reads the parallel title and id arrays and adds a review page for admins.
 * It then either creates the pages or reuses those the child FragmentManager restored. EventBus
 * events drive the rest: scroll text goes to the title, a user change removes and rebuilds the
 * pages, and a home tab change turns to a given page.
 */
package com.nortator.xst.fragment.infomation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.adapter.CustomTabPagerAdapter;
import com.nortator.xst.moments.ScrollingEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资讯主界面（首页第 3 个标签）：每个资讯分类一页 InfoBaseFragment。
 * 分类 id 与标题来自 R.array.info_category_ids / info_category_tabs，顺序一一对应；
 * 第一页（推荐，分类 "0"）带专题讨论头部。管理员（admin == 1）多一页"审核"，分类 "-1"：待审资讯，点开进审核界面；
 * 登录与退出后分类页随之重建。
 * 标题栏显示列表发来的 ScrollingEvent 文字，双击标题回到当前列表顶部。
 */
public class InfoMainContainerFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView titleView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, longer than the view exists, so the
        // handlers below must cope with a missing view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xst_info_main, container, false);
        titleView = view.findViewById(R.id.toolbar_title);
        titleView.setOnClickListener(this);
        addFakeStatusBar(view);
        setupTabs(view);
        return view;
    }

    private void setupTabs(View view) {
        TabLayout tabLayout = view.findViewById(R.id.base_top);
        viewPager = view.findViewById(R.id.base_pager);
        String[] tabs = getResources().getStringArray(R.array.info_category_tabs);
        String[] ids = getResources().getStringArray(R.array.info_category_ids);
        // Both arrays grow by one in step. For example, five tabs become six, with the review
        // title and id "-1" at index 5.
        if (MemberManager.getInstance().isMemberValid() && MemberManager.getInstance().getMember().admin == 1) {
            tabs = Arrays.copyOf(tabs, tabs.length + 1);
            ids = Arrays.copyOf(ids, ids.length + 1);
            tabs[tabs.length - 1] = getString(R.string.info_review_tab);
            ids[ids.length - 1] = "-1";
        }
        List<InfoBaseFragment> fragments = new ArrayList<>();

        // 重建后子 FragmentManager 里已有恢复的页面，直接复用，避免重复。
        List<Fragment> restored = getChildFragmentManager().getFragments();
        // Null or empty means nothing was restored, so new pages are built in id order.
        if (restored == null || restored.isEmpty()) {
            for (int i = 0; i < ids.length; i++) {
                InfoBaseFragment fragment = new InfoBaseFragment();
                Bundle args = new Bundle();
                args.putString("param", ids[i]);
                args.putInt("headers", i == 0 ? 1 : 0);
                fragment.setArguments(args);
                fragments.add(fragment);
            }
        } else {
            for (Fragment fragment : restored) {
                // Restored pages are reused in the order the manager lists them, and the cast
                // requires every child fragment to be an InfoBaseFragment.
                fragments.add((InfoBaseFragment) fragment);
            }
        }

        CustomTabPagerAdapter<InfoBaseFragment> adapter =
                new CustomTabPagerAdapter<>(getChildFragmentManager(), fragments, tabs);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, so neighbouring lists are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Both the id check and DoubleUtils.isDoubleClick() must pass; otherwise the tap does
        // nothing.
        if (R.id.toolbar_title == v.getId() && DoubleUtils.isDoubleClick()) {
            scrollCurrentToTop();
        }
    }

    private void scrollCurrentToTop() {
        CustomTabPagerAdapter adapter = (CustomTabPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        Fragment current = adapter.getItem(viewPager.getCurrentItem());
        // A page whose view has not been created yet has nothing to scroll, so it is skipped.
        if (current.getView() != null) {
            RecyclerView list = current.getView().findViewById(R.id.base_recycler);
            list.scrollToPosition(0);
        }
    }

    /**
     * 列表上滑时显示"双击回到顶部"，下滑时显示"学术资讯"。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrolling(ScrollingEvent event) {
        if (titleView != null) {
            titleView.setText(event.information);
        }
    }

    /**
     * 登录、退出后按新用户重建分类页（管理员多一页"审核"）。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserStateChanged(UserStateChangeEvent event) {
        // The handler stays registered after the view is destroyed, so a missing view means there
        // is nothing to rebuild.
        if (getView() == null) {
            return;
        }
        CustomTabPagerAdapter<?> old = (CustomTabPagerAdapter<?>) viewPager.getAdapter();
        viewPager.setAdapter(null);
        // 置空适配器后旧页面已 detach，子 FragmentManager 不再列出它们，按旧适配器的页面移除
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : old.fragments) {
            transaction.remove(fragment);
        }
        // The commit runs at once so the child FragmentManager is empty before setupTabs runs.
        // Otherwise setupTabs would find the old pages, take the restore branch and keep the
        // previous user's tabs.
        transaction.commitNowAllowingStateLoss();
        setupTabs(getView());
    }

    /**
     * 切到资讯标签且带子标签时，翻到对应分类页。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChangedEvent(HomeTabChange event) {
        // Index "2" is this tab, and a child tab of "-1" means no page was requested. The child
        // tab string is parsed as the page index, so "0" turns to the first category.
        if ("2".equals(event.getIndex()) && !"-1".equals(event.getChildTab()) && viewPager != null) {
            viewPager.setCurrentItem(Integer.parseInt(event.getChildTab()));
        }
    }
}
