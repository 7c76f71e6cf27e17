/*
 * Hall screen hosting three tab fragments in a ViewPager bound to a TabLayout, with toolbar
 * buttons for filtering, searching and a debug-only copy action. setupTabs reuses any fragments
 * the child FragmentManager already holds, so a restored screen keeps one fragment per tab;
 * otherwise it creates the project, conference and competition tabs in that order. EventBus
 * registration lasts from onCreate to onDestroy, and a HomeTabChange event moves the pager on the
 * main thread. The activity field is set only in onActivityCreated, and the filter branch checks
 * it for null.
 */
package com.nortator.xst.fragment.hall;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.LoginActivity;
import com.nortator.share.activity.ProjectFilterActivity;
import com.nortator.share.activity.ProjectSearchActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.nortator.xst.adapter.CustomTabPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 项目大厅主界面
 * @see HallBaseTabFragment 具体的子fragment
 */
public class HallMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 传递当前标签位置的 Intent 键
     */
    public static final String TAB_POSITION_KEY = "HALL_TAB_POSITION";

    // ViewPage
    private ViewPager viewPager;
    /**
     * Assigned in onActivityCreated, which runs after onCreateView has wired the click listeners.
     */
    private HomePageActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        View view = inflater.inflate(R.layout.fragment_xst_hall, container, false);

        View toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setOnClickListener(this);
        view.findViewById(R.id.toolbar_search)
                .setOnClickListener(this);
        view.findViewById(R.id.base_right)
                .setOnClickListener(this);

        addFakeStatusBar(view);
        setupTabs(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (HomePageActivity) getActivity();
    }

    /**
     * 初始化标签和 ViewPager
     */
    private void setupTabs(View view) {

        TabLayout tabLayout = view.findViewById(R.id.base_top);
        viewPager = view.findViewById(R.id.base_pager);
        String[] tabs = getResources().getStringArray(R.array.project_hall_tabs);
        List<HallBaseTabFragment> fragments = new ArrayList<>();

        // After a restore, the child manager already holds the tab fragments; reusing them avoids
        // duplicates, and each one must be a HallBaseTabFragment or the cast fails.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList == null || fragmentList.isEmpty()) {
            // This creation order sets the tab positions: 0 project, 1 conference, 2 competition.
            HallProjectFragment projectFragment = new HallProjectFragment();
            HallConferenceFragment conferenceFragment = new HallConferenceFragment();
            HallCompetitionFragment competitionFragment = new HallCompetitionFragment();
            fragments.add(projectFragment);
            fragments.add(conferenceFragment);
            fragments.add(competitionFragment);
        } else {
            for (Fragment fragment : fragmentList) {
                fragments.add((HallBaseTabFragment) fragment);
            }
        }


        CustomTabPagerAdapter adapter = new CustomTabPagerAdapter(getChildFragmentManager(),
                fragments, tabs);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // 保持2个页面的缓存状态
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {

        // A logged-out user gets a toast and LoginActivity with request code 1321; a logged-in
        // user reaches ProjectFilterActivity only if checkBindPhone passes, and the current tab
        // index travels with the intent.
        if (R.id.base_right == view.getId() && activity != null) {
            // 过滤标签
            if (!MemberManager.getInstance()
                    .isMemberValid()) {
                // 未登录
                activity.showToast(getString(R.string.dialog_filter_project_login));
                activity.startActivityForResult(new Intent(activity, LoginActivity.class),
                        1321);
                return;
            }
            if (activity.checkBindPhone("filter_project") && getView() != null) {
                // 已经绑定手机
                ViewPager viewPager = getView().findViewById(R.id.base_pager);
                int currentItem = viewPager.getCurrentItem();
                Intent filterIntent = new Intent(activity, ProjectFilterActivity.class);
                filterIntent.putExtra(TAB_POSITION_KEY, currentItem);
                startActivity(filterIntent);
            }
        } else if (R.id.toolbar_search == view.getId() && getView() != null) {
            // 查找项目
            ViewPager viewPager = getView().findViewById(R.id.base_pager);
            int currentItem = viewPager.getCurrentItem();
            Intent filterIntent = new Intent(activity, ProjectSearchActivity.class);
            // Search receives the tab index plus one, so the conference tab at position 1 sends 2,
            // while the filter sends the raw index.
            filterIntent.putExtra(TAB_POSITION_KEY, currentItem + 1);
            startActivity(filterIntent);

            //加入友盟的统计
            MobclickAgent.onEvent(getActivity(), "hall_search_click");

        } else if (R.id.toolbar_title == view.getId()) {
            // app test用
            if (!DoubleUtils.isDoubleClick()) {
                return;
            }
            // Only a double click in a build with FLAG_DEBUGGABLE gets past this point; it then
            // copies the user id, device token and token as one plain-text clip.
            if ((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                return;
            }

            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService
                    (Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("data", "userId:" + MemberManager.getInstance().getId()
                    + " ;deviceToken:"+ UmengDeviceUtil.getInstance().getUmengDeviceToken()
                    + " ;token:" + MemberManager.getInstance().getToken());
            // The clip is built before this check; a missing clipboard service skips both the copy
            // and the toast.
            if (clipboard == null) {
                return;
            }
            clipboard.setPrimaryClip(clip);

            showToast("已复制到剪贴板");
        }
    }



    /**
     * 界面跳转选择子界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChangedEvent(HomeTabChange event) {
        // Acts only when index is "1" and childTab is not "-1"; for example, childTab "2" selects
        // the competition tab, and a non-numeric childTab makes parseInt throw.
        if (event.getIndex().equals("1") && !event.getChildTab().equals("-1")) {
            viewPager.setCurrentItem(Integer.parseInt(event.getChildTab()));
        }
    }
}
