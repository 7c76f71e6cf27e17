/*
 * Hosts the box screen: a header with the member's avatar and nickname, a tabbed ViewPager of five
 * box fragments, and a full-screen popup from the more button whose options open course creation
 * or post HomeTabChange events. Through EventBus it switches pages when a HomeTabChange targets
 * index "3" and refreshes the header on user state changes. On a CourseTipEvent it briefly shows a
 * tip while page 1, the BoxCourseFragment, is selected; BoxCourseFragment handles the same event
 * for its own dialogs.
 */
package com.nortator.xst.minebox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.share.fragment.ProjectBoxFragment;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.adapter.CustomTabPagerAdapter;
import com.nortator.xst.course.CourseCreateActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoxMainContainerFragment extends BaseFragment {

    private ViewPager viewPager;

    private CircleImage avatarView;

    private AppCompatTextView nicknameView;
    private View moreButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xst_main_box, container, false);
        avatarView = view.findViewById(R.id.mine_avatar);
        nicknameView = view.findViewById(R.id.mine_nickname);
        moreButton = view.findViewById(R.id.toolbar_more);
        // The more button opens the add popup built by tryLazyLoad.
        moreButton.setOnClickListener((v) -> tryLazyLoad());
        updateUserInfo();
        addFakeStatusBar(view);
        setupViewPager(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The avatar is requested whatever the member state; the nickname falls back to the
     * not-logged-in text when the member is not valid.
     */
    private void updateUserInfo() {
        ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar, avatarView);
        if (MemberManager.getInstance().isMemberValid()){
            nicknameView.setText(String.format(getString(R.string.box_activity_nickname), MemberManager.getInstance().getNickname()));
        } else {
            nicknameView.setText(R.string.user_not_login);
        }
    }

    private void setupViewPager(View view) {
        viewPager = view.findViewById(R.id.base_pager);
        TabLayout tabLayout = view.findViewById(R.id.base_bar_title);
        String[] tabs = getResources().getStringArray(R.array.activity_box_tabs);
        List<BaseFragment> fragmentList = new ArrayList<>();
        // After recreation the child fragment manager still holds the old pages, so they are
        // reused instead of new ones, and each must be a BaseFragment or the cast fails. On a
        // fresh start five pages are created, with BoxCourseFragment at index 1, and
        // CustomTabPagerAdapter receives them together with the tabs array.
        List<Fragment> previous = getChildFragmentManager().getFragments();
        if (previous != null && !previous.isEmpty()){
            for (Fragment fragment : previous) {
                fragmentList.add((BaseFragment) fragment);
            }
        }else {
            fragmentList.add(new BoxTotalFragment());
            fragmentList.add(new BoxCourseFragment());
            fragmentList.add(new ProjectBoxFragment());
            fragmentList.add(new BoxConferenceFragment());
            fragmentList.add(new BoxCompetitionFragment());
        }

        CustomTabPagerAdapter pagerAdapter = new CustomTabPagerAdapter(getChildFragmentManager(), fragmentList, tabs);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, so of the five pages at most one is released
        // at any position, for example page 4 while page 0 is shown.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The unregister call is wrapped so an exception from EventBus does not break
            // teardown.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tryLazyLoad() {
        // Builds a new full-screen popup on each tap, over a translucent dark background; tapping
        // the backdrop or any option dismisses it.
        PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popupCenterAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        popupWindow.setOutsideTouchable(true);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.popup_box_add_item, null, false);
        inflate.setOnClickListener((v)->{
            popupWindow.dismiss();
        });
        // The top option opens course creation directly; the other three post HomeTabChange with
        // index "1" and child tabs "2", "1" and "0", leaving the switch to whichever subscriber
        // handles index "1".
        inflate.findViewById(R.id.dialog_top).setOnClickListener((v)->{
            startActivity(new Intent(getActivity(), CourseCreateActivity.class));
            popupWindow.dismiss();
        });
        inflate.findViewById(R.id.dialog_bottom).setOnClickListener((v)->{
            HomeTabChange homeTabChange = new HomeTabChange();
            homeTabChange.setIndex("1");
            homeTabChange.setChildTab("2");
            EventBus.getDefault().post(homeTabChange);
            popupWindow.dismiss();
        });
        inflate.findViewById(R.id.dialog_right).setOnClickListener((v)->{
            HomeTabChange homeTabChange = new HomeTabChange();
            homeTabChange.setIndex("1");
            homeTabChange.setChildTab("1");
            EventBus.getDefault().post(homeTabChange);
            popupWindow.dismiss();
        });
        inflate.findViewById(R.id.dialog_left).setOnClickListener((v)->{
            HomeTabChange homeTabChange = new HomeTabChange();
            homeTabChange.setIndex("1");
            homeTabChange.setChildTab("0");
            EventBus.getDefault().post(homeTabChange);
            popupWindow.dismiss();
        });
        popupWindow.setContentView(inflate);
        // Gravity 0 with offsets 0, 0 places the full-screen content at the window origin;
        // moreButton only supplies the window.
        popupWindow.showAtLocation(moreButton, 0, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChangedEvent(HomeTabChange event) {
        // Only index "3" targets this screen. Child tab "-1" leaves the page unchanged, and any
        // other value is parsed as a page index, so "1" selects the course page.
        if (event.getIndex().equals("3")
                && !event.getChildTab().equals("-1")){
            viewPager.setCurrentItem(Integer.parseInt(event.getChildTab()));
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent userStateChangeEvent) {
        ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar, avatarView);
        // Chooses between the nickname and the not-logged-in text by the event's isLogin flag
        // rather than by isMemberValid.
        if (userStateChangeEvent.isLogin()){
            nicknameView.setText(String.format(getString(R.string.box_activity_nickname),
                    MemberManager.getInstance().getNickname()));
        } else {
            nicknameView.setText(R.string.user_not_login);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onTipsEvent(CourseTipEvent courseTipEvent){
        if (!isVisible()){
            return;
        }
        // Only while page 1, the course tab, is selected and markOnce passes for
        // box_course_create_tip, the view tagged box_option_tip is shown for 3000 ms and then
        // hidden again.
        if (viewPager.getCurrentItem() == 1){
            if (!MemberManager.getInstance().markOnce("box_course_create_tip")){
                return;
            }
            View view = getView();
            View tip = null;
            if (view != null){
                tip = view.findViewWithTag("box_option_tip");
            }
            if (tip != null) {
                tip.setVisibility(View.VISIBLE);
                View finalTip = tip;
                tip.postDelayed(()-> finalTip.setVisibility(View.GONE), 3000);
            }
        }
    }
}
