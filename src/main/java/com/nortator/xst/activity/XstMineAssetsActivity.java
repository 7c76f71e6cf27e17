/*
 * Shows the user's assets on three tabs, each backed by a fragment in a ViewPager linked to a
 * TabLayout, and refreshes the stored member profile from the server at the same time. The content
 * view is built during the base onCreate, which is when the profile request is sent. Its result
 * only updates MemberManager and does not touch the tabs. An optional Part extra picks the
 * starting tab.
 */
package com.nortator.xst.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.adapter.CustomTabPagerAdapter;
import com.nortator.xst.fragment.mine.assets.AssetsCoinsFragment;
import com.nortator.xst.fragment.mine.assets.AssetsLotteryFragment;
import com.nortator.xst.fragment.mine.assets.AssetsRedpackFragment;

import java.util.ArrayList;
import java.util.List;

public class XstMineAssetsActivity extends XstTitlebarActivity implements View.OnClickListener {
    @Override
    protected String getTitleText() {
        return getString(R.string.mine_assets_title);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {

        fetchMemberInfo();
        View view = inflater.inflate(R.layout.activity_xst_assets_activity,parent,false);
        TabLayout tabLayout = view.findViewById(R.id.base_bar_title);
        // Fragment order must match the order of titles in the assets_tab_bar array, because both
        // are passed to the adapter by position.
        List items = new ArrayList<>();
        items.add(new AssetsRedpackFragment());
        items.add(new AssetsCoinsFragment());
        items.add(new AssetsLotteryFragment());
        String[] titles = getResources().getStringArray(R.array.assets_tab_bar);
        ViewPager pager = view.findViewById(R.id.base_pager);
        pager.setAdapter(new CustomTabPagerAdapter(getSupportFragmentManager(),items,titles));
        // With three pages, a limit of 2 keeps every tab's fragment alive while the user switches
        // tabs.
        pager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(pager);
        // Part must be a decimal tab index from 0 to 2, for example 1 opens the second tab
        // (AssetsCoinsFragment); an empty or missing extra leaves the first tab selected.
        String part = getIntent().getStringExtra("Part");
        if (!TextUtils.isEmpty(part))
            pager.setCurrentItem(Integer.valueOf(Integer.parseInt(part)));
        return view;
    }

    private void fetchMemberInfo(){
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.USER_INFO_URL, params, new ApiResponseCallback("拉取用户信息") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                // Only a response that ConstantApi.isSuccess accepts changes anything; any other
                // response is ignored without notice.
                if (ConstantApi.isSuccess(jsonObject)) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Member oldMember = MemberManager.getInstance().getMember();
                    // The session values are read from the current member before the profile is
                    // replaced and then copied onto the new object, so whatever data holds for
                    // them is overwritten and the stored credentials stay the same.
                    String token = oldMember.token;
                    String refresh_token = oldMember.refresh_token;
                    long expire_sec = oldMember.expire_sec;
                    Member member = JSON.toJavaObject(data, Member.class);
                    member.token = token;
                    member.refresh_token = refresh_token;
                    member.expire_sec = expire_sec;
                    MemberManager.getInstance().updateMember(member);
                }
            }
        });
    }
}
