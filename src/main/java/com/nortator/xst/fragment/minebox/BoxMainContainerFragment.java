/*
 * Hosts the user's box screen: a header with avatar and nickname above a TabLayout linked to a
 * ViewPager of four box fragments. The header is filled once when the view is built and again on
 * every UserStateChangeEvent, received through EventBus between onCreate and onDestroy. On
 * recreation the child FragmentManager already holds the restored pages, so they are reused
 * instead of adding new instances beside them.
 */
package com.nortator.xst.fragment.minebox;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.share.fragment.ProjectBoxFragment;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.adapter.CustomTabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 用户箱子的主包含界面
 */
public class BoxMainContainerFragment extends BaseFragment {
    private CircleImage avatarView;
    private AppCompatTextView nicknameView;

    public BoxMainContainerFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_xst_main_box, container, false);
        avatarView = mainView.findViewById(R.id.mine_avatar);
        nicknameView = mainView.findViewById(R.id.mine_nickname);
        // Runs after both header views are found, because it writes into them.
        updateUserInfo();
        initTabs(mainView);
        return mainView;
    }

    private void updateUserInfo() {
        // The avatar loads whether or not the user is logged in; only the nickname text depends on
        // login.
        ImageLoader.getInstance().displayImage(MemberManager.getInstance().getUser().avatar, avatarView);
        if(MemberManager.getInstance().isLogin()){
            nicknameView.setText(String.format(getString(R.string.box_activity_nickname), MemberManager.getInstance().getNickname()));
        }else{
            nicknameView.setText(R.string.user_not_login);
        }
    }

    private void initTabs(View mainView) {
        ViewPager viewPager= mainView.findViewById(R.id.base_pager);
        TabLayout tabLayout= mainView.findViewById(R.id.base_bar_title);
        String[] tabs= getResources().getStringArray(R.array.activity_box_tabs);
        List<BoxBaseFragment> baseFragments=new ArrayList<>();
        // Restored children are reused in the order the manager returns them. Each one is cast to
        // BoxBaseFragment, so the manager must hold only these pages.
        List<Fragment> oldFragments=getChildFragmentManager().getFragments();
        if(oldFragments==null || oldFragments.isEmpty()) {
            BoxTotalFragment totalFragment = new BoxTotalFragment();
            ProjectBoxFragment projectBoxFragment=new ProjectBoxFragment();
            BoxConferenceFragment conferenceFragment = new BoxConferenceFragment();
            BoxCompetitionFragment competitionFragment = new BoxCompetitionFragment();
            baseFragments.add(totalFragment);
            baseFragments.add(projectBoxFragment);
            baseFragments.add(conferenceFragment);
            baseFragments.add(competitionFragment);
        }else{
            for(Fragment fragment:oldFragments){
                baseFragments.add((BoxBaseFragment)fragment);
            }
        }
        // Titles from activity_box_tabs are paired with the pages by position.
        CustomTabPagerAdapter<BoxBaseFragment> pagerAdapter=new CustomTabPagerAdapter<>(getChildFragmentManager(),baseFragments,tabs);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every page alive, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so an event arriving after the view is destroyed
        // still writes to the old header views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregister is printed and ignored, so onDestroy always finishes.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户登录状态发生改变了
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent changeEvent) {
        // POSTING runs this on the poster's thread, so the event must be posted on the main
        // thread. The nickname follows the event's login flag rather than MemberManager.isLogin.
        ImageLoader.getInstance().displayImage(MemberManager.getInstance().getUser().avatar, avatarView);
        if(changeEvent.isLogin()) {
            nicknameView.setText(String.format(getString(R.string.box_activity_nickname), MemberManager.getInstance().getNickname()));
        }else{
            nicknameView.setText(R.string.user_not_login);
        }
    }
}
