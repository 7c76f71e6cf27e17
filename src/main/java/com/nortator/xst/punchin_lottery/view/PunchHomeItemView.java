/*
 * Drives the home-page check-in card, which shows this week's check-in cells, the streak count and
 * one action button. convert looks up the card's views on each bind and then fills them in one of
 * three ways. With no valid member it uses the undo state. Otherwise it uses cached mission JSON
 * when getValueIfSameDayDefault returns some, or else requests it over the network.
 * requestPunchState and convert both end in showMission, and the tag it leaves on the submit
 * button decides what onClick launches.
 */
package com.nortator.xst.punchin_lottery.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.home.HomePageFragment;
import com.nortator.xst.punchin_lottery.PunchInActivity;
import com.nortator.xst.punchin_lottery.PunchLotteryActivity;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;

/**
 * 主页"签到功能"组件
 */

public class PunchHomeItemView extends MultiItemView<String> implements View.OnClickListener {
    /**
     * Values stored as the submit button's tag; onClick compares the tag against them to pick the
     * action.
     */
    public static final String TYPE_PUNCH_IN="punch_in";
    public static final String TYPE_PUNCH_LOTTERY="punch_lottery";
    public static final String TYPE_LOG_IN="log_in";

    /**
     * Host fragment; it supplies request parameters and starts activities, and its activity is
     * cast to BaseMenuActivity for login checks.
     */
    private HomePageFragment fragment;
    private AppCompatImageView punchIcon;
    private TextView titleText;
    private TextView tipText;
    private TextView descriptionText;
    private TextView submitButton;
    private LinearLayout dateContainer;

    /**
     * Views stay unset until convert runs, so showUndoState and showMission must not be called
     * before the first bind.
     */
    public PunchHomeItemView(HomePageFragment fragment) {
        this.fragment=fragment;
    }

    /**
     * The callback fills whichever views the most recent convert stored in the fields, because
     * they are shared state and not captured per bind.
     */
    private void requestPunchState() {
        RequestParams params=ConstantApi.createRequestParams(fragment);
        HttpRequest.get(ConstantApi.ACTIVE_DETAIL_URL, params, new ApiResponseCallback("签到状态(HomeItemPunchView)") {
            @Override
            public void handleJson(JSONObject dataJson) {
                LoggerUtils.logRaw(dataJson.toJSONString());

                // On a response that is not a success, nothing is cached or shown, so the card
                // keeps whatever the last bind left.
                if (ConstantApi.isSuccess(dataJson)) {
                    JSONObject data=dataJson.getJSONObject("data");
                    PunchAndMission mission=JSON.toJavaObject(data, PunchAndMission.class);
                    // Picks between two MemberManager save helpers by whether today_punchins is
                    // null. Both store the raw data JSON under "punch_mission_data" with date key
                    // "punch_mission_date", which convert reads back through
                    // getValueIfSameDayDefault.
                    if (mission.getPunchin_lists().getToday_punchins() == null) {//今天没打卡
                        MemberManager.getInstance().saveWithYesterdayDate("punch_mission_data", JSON.toJSONString(data), "punch_mission_date", "yyyyMMdd");
                    }
                    else {//今天打卡了
                        MemberManager.getInstance().saveWithYesterdayDefault("punch_mission_data", JSON.toJSONString(data), "punch_mission_date");
                    }
                    // Rendering comes after caching, so the next bind can use the stored JSON
                    // whatever showMission does.
                    showMission(mission);
                }
            }
        });
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.item_xst_home_punch;
    }

    /**
     * Each bind overwrites the view fields and re-registers this object as the listener for both
     * the card and its button.
     */
    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull String valueBean, int position) {
        // ==========初始化视图==========
        punchIcon=holder.itemView.findViewById(R.id.punch_img);
        titleText=holder.itemView.findViewById(R.id.adapter_function_title);
        tipText=holder.itemView.findViewById(R.id.adapter_function_tip);
        submitButton=holder.itemView.findViewById(R.id.adapter_function_submit);
        // The same listener serves the whole card; onClick tells the button from the card by view
        // id.
        submitButton.setOnClickListener(this);
        // 事件
        holder.itemView.setOnClickListener(this);
        // The card's own tag is never one of the TYPE values; card clicks take the else branch in
        // onClick.
        holder.itemView.setTag("");
        descriptionText=holder.itemView.findViewById(R.id.adapter_function_description);
        dateContainer=holder.itemView.findViewById(R.id.adapter_function_date);

        // When the member check fails, no cache read or request happens and the card shows its
        // reset state.
        if (!MemberManager.getInstance().isMemberValid()) {
            showUndoState();
        }
        else {
            // 查看缓存
            String missionJson=MemberManager.getInstance().getValueIfSameDayDefault("punch_mission_data", "punch_mission_date");
            // An empty cache value triggers a network request. Otherwise the cached JSON is parsed
            // straight into a PunchAndMission, with no request.
            if (TextUtils.isEmpty(missionJson)) {
                requestPunchState();
            }
            else {
                PunchAndMission mission=JSON.toJavaObject((JSONObject) JSON.parse(missionJson), PunchAndMission.class);
                showMission(mission);
            }
        }
    }

    /**
     * Renders the not-logged-in card: icon unselected, all seven day cells disabled, the first six
     * cells numbered, and a login action on the button.
     */
    private void showUndoState() {
        // 初始化
        punchIcon.setSelected(false);
        final Resources resources=titleText.getResources();

        // 提示
        tipText.setText(R.string.main_index_punch_undo_description);
        titleText.setText(R.string.main_index_punch_undo);

        // 按钮
        submitButton.setSelected(false);
        submitButton.setTag(TYPE_LOG_IN);
        submitButton.setText(R.string.main_index_punch_immediately);

        // 日期
        for (int index=0; index < 7; index++) {
            // Day cells sit at even child indices 0, 2, …, 12 of dateContainer; only those are
            // touched.
            dateContainer.getChildAt(2 * index).setEnabled(false);
        }
        // Only six labels are written (children 0 to 10), so the seventh cell, child 12, keeps the
        // text set in the layout.
        for (int index=0; index < 6; index++) {
            ((TextView) dateContainer.getChildAt(2 * index)).setText(String.valueOf(index + 1));
        }

        // 描述
        String[] contents=resources.getString(R.string.main_index_punch_keeps).split("0");
        // The streak text is split at "0", which must appear in the string so contents has at
        // least two parts; text before and after the first "0" surrounds the highlighted number.
        final TextStyleUtils.ColorBuilder builder=new TextStyleUtils.ColorBuilder();
        builder.append(contents[0]);
        // In the undo state the highlighted number is the literal "0".
        builder.append("0", Integer.valueOf(Color.parseColor("#FFFFA519"))).append(contents[1]);
        descriptionText.setText(builder.build());
    }

    /**
     * Branches only on whether today_punchins is null; both branches also rewrite the title, tip,
     * button, day cells and streak text.
     */
    private void showMission(PunchAndMission mission) {
        // The total streak is shown in the description in both branches; it sets the cell count
        // only in the not-checked-in branch.
        int totalPunchins=mission.getPunchin_lists().getTotal_keep_punchin_days();
        punchIcon.setSelected(mission.getPunchin_lists().getToday_punchins() != null);
        // =======================打卡了===========================
        if (mission.getPunchin_lists().getToday_punchins() != null) {
            final Resources resources=titleText.getResources();

            // 发放积分
            titleText.setText(R.string.main_index_punch_done);
            String rewardFormat=resources.getString(R.string.punch_in_today_done_reward);
            // The reward format string takes the award_credits of today's check-in as its single
            // argument.
            tipText.setText(String.format(rewardFormat, mission.getPunchin_lists().getToday_punchins().getAward_credits()));

            // 抽奖按钮
            submitButton.setSelected(true);
            // The lottery tag makes the next button click open PunchLotteryActivity.
            submitButton.setTag(TYPE_PUNCH_LOTTERY);
            submitButton.setText(R.string.main_index_punch_lottery);

            // 日期
            final int punches=mission.getPunchin_lists().getWeek_keep_punchin_days();
            // Here the filled cells come from the week count, not the total. With 3, children 0, 2
            // and 4 are enabled and children 6 to 12 disabled, so punches is expected to lie in
            // 0..7.
            for (int index=0; index < punches; index++) {
                dateContainer.getChildAt(2 * index).setEnabled(true);
            }
            for (int index=punches; index < 7; index++) {
                dateContainer.getChildAt(2 * index).setEnabled(false);
            }
            // Filled cells get empty text; the rest show their day number. With punches 3, the
            // labels are "", "", "", "4", "5", "6".
            for (int index=0; index < 6; index++) {
                ((TextView) dateContainer.getChildAt(2 * index)).setText(index < punches ? "" : String.valueOf(index + 1));
            }

            String[] contents=resources.getString(R.string.main_index_punch_keeps).split("0");
            final TextStyleUtils.ColorBuilder builder=new TextStyleUtils.ColorBuilder();
            builder.append(contents[0]);
            // The total streak number, not the week count, goes between the two halves of the
            // split string.
            builder.append(String.valueOf(totalPunchins), Integer.valueOf(Color.parseColor("#FFFFA519"))).append(contents[1]);
            descriptionText.setText(builder.build());
        }
        // =======================没打卡===========================
        else {

            // ==========提示==========
            final Resources resources=titleText.getResources();

            // 未打卡
            tipText.setText(R.string.main_index_punch_undo_description);
            titleText.setText(R.string.main_index_punch_undo);

            // 打卡按钮
            submitButton.setSelected(false);
            // The check-in tag makes the next button click open PunchInActivity.
            submitButton.setTag(TYPE_PUNCH_IN);
            submitButton.setText(R.string.main_index_punch_immediately);

            // 日期
            final int punches=totalPunchins % 7;
            // Without a check-in today, the filled cells are the total streak modulo 7. A total of
            // 9 gives 2 enabled cells, a total of 14 gives 0, so the count stays within 0..6.
            for (int index=0; index < punches; index++) {
                dateContainer.getChildAt(2 * index).setEnabled(true);
            }
            for (int index=punches; index < 7; index++) {
                dateContainer.getChildAt(2 * index).setEnabled(false);
            }

            // With punches 2, the labels read "", "", "3", "4", "5", "6".
            for (int index=0; index < 6; index++) {
                ((TextView) dateContainer.getChildAt(2 * index)).setText(index < punches ? "" : String.valueOf(index + 1));
            }

            // 描述
            String[] contents=resources.getString(R.string.main_index_punch_keeps).split("0");
            final TextStyleUtils.ColorBuilder builder=new TextStyleUtils.ColorBuilder();
            builder.append(contents[0]);
            builder.append(String.valueOf(totalPunchins), Integer.valueOf(Color.parseColor("#FFFFA519"))).append(contents[1]);
            descriptionText.setText(builder.build());
        }
    }

    /**
     * Every branch that opens a screen first requires requireLogin to return true. The host
     * activity must be a BaseMenuActivity, or the cast throws.
     */
    @Override
    public void onClick(View view) {
        // The submit button acts on its tag; any other clicked view, which in practice is the
        // whole card, falls to the else branch.
        if (view.getId() == R.id.adapter_function_submit) {
            if (TYPE_PUNCH_IN.equals(view.getTag())) {
                if (MemberManager.getInstance().requireLogin((BaseMenuActivity) fragment.getActivity(), "")) {
                    fragment.startActivity(new Intent(fragment.getActivity(), PunchInActivity.class));
                    LoggerUtils.trackEvent(fragment.getActivity(), "punchinview_detail_main");
                }
            }
            else if (TYPE_PUNCH_LOTTERY.equals(view.getTag())) {
                if (MemberManager.getInstance().requireLogin((BaseMenuActivity) fragment.getActivity(), "")) {
                    fragment.startActivity(new Intent(fragment.getActivity(), PunchLotteryActivity.class));
                    LoggerUtils.trackEvent(fragment.getActivity(), "punchinview_detail_main");
                }
            }
            else if (TYPE_LOG_IN.equals(view.getTag())) {
                // The login tag only calls requireLogin; its result opens nothing here.
                MemberManager.getInstance().requireLogin((BaseMenuActivity) fragment.getActivity(), "");
            }
        }
        else {
            // Tapping the card outside the button always aims at PunchInActivity, whatever state
            // the button shows.
            if (MemberManager.getInstance().requireLogin((BaseMenuActivity) fragment.getActivity(), "")) {
                fragment.startActivity(new Intent(fragment.getActivity(), PunchInActivity.class));
                LoggerUtils.trackEvent(fragment.getActivity(), "punchinview_detail_main");
            }
        }
    }
}
