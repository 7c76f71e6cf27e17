/*
 * Lottery wheel page. A single wheel section is created directly inside a scroll view and filled
 * with the fixed prize list and the member's cached coin and card counts. A click on the wheel
 * starts a draw, which is refused while the wheel spins or when no cards are cached. Otherwise the
 * server picks the prize, the wheel is told where to stop, and the new counts are saved and shown
 * next to the previous ones. When the wheel stops it reports back with a second type code, and the
 * page opens the prize's URL or shows its title.
 */
package com.nortator.xst.punchin_lottery;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.adapter.OnItemClickListener;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.activity.XstTitlebarActivity;
import com.nortator.xst.punchin_lottery.entity.PunchLotteryFragmentItem;
import com.nortator.xst.punchin_lottery.view.LotterySpanView;
import com.nortator.xst.punchin_lottery.view.PunchLotterySpanView;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到抽奖页面：转盘的每个扇区是一种奖品，每次抽奖消耗一张抽奖卡
 */
public class PunchLotteryActivity extends XstTitlebarActivity implements OnItemClickListener<PunchItem> {

    /**
     * Each row holds a key and a display title; buildPrizes turns the rows into wheel entries in
     * this order.
     */
    private static final String[][] PRIZES = {
            {"award_coins", "金币"},
            {"award_lotterycard", "抽奖卡"},
            {"award_credits", "成长值"},
            {"award_bills", "现金红包"},
            {"award_nothing", "谢谢参与"},
            {"award_coins_more", "大把金币"},
    };

    /**
     * Created with the activity and used for the whole page, so drawLottery can read its spinning
     * state and update it directly.
     */
    private final PunchLotterySpanView spanSection = new PunchLotterySpanView();

    @Override
    protected String getTitleText() {
        return getString(R.string.punch_lottery_title);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // The wheel is the page's only section; the scroll view gives it the page background.
        ScrollView view = new ScrollView(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.parseColor("#F5F5F5"));
        spanSection.setItemListener(this);
        // Only the holder's item view is kept; it is created before the prizes and counts are set
        // on the section.
        view.addView(spanSection.createViewHolder(inflater, view).itemView);
        spanSection.setLotteries(buildPrizes());
        Member member = MemberManager.getInstance().getMember();
        // At first display there are no earlier counts, so -1 is passed for both; a draw passes
        // the counts from before it.
        spanSection.updateCounts(member.coins, -1, member.lotterycards, -1);
        return view;
    }

    private List<LotterySpanView.LotterySpanData> buildPrizes() {
        List<LotterySpanView.LotterySpanData> prizes = new ArrayList<>();
        for (String[] prize : PRIZES) {
            PunchLotteryFragmentItem item = new PunchLotteryFragmentItem();
            item.setKey(prize[0]);
            item.setTitle(prize[1]);
            prizes.add(item);
        }
        return prizes;
    }

    /**
     * 抽奖：没有抽奖卡时只提示；结果中的 source 决定转盘停在哪个扇区
     */
    private void drawLottery() {
        // A click while the wheel is still spinning is dropped.
        if (spanSection.isSpanRunning()) {
            return;
        }
        final Member member = MemberManager.getInstance().getMember();
        // The check uses the cached member, so a cached count of 0 shows a hint and sends no
        // request.
        if (member.lotterycards <= 0) {
            showToastResource(R.string.punch_lottery_no_cards);
            return;
        }
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.post(ConstantApi.ACTIVE_LOTTERY_URL, params, new ApiResponseCallback("抽奖(PunchLotteryActivity)") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    JSONObject data = json.getJSONObject("data");
                    JSONObject lottery = data.getJSONObject("punchin_lottery");
                    // A missing punchin_lottery object passes a null source together with null
                    // data.
                    spanSection.selectPrize(lottery == null ? null : lottery.getString("source"), lottery);
                    // The old counts are read before the response overwrites them, so updateCounts
                    // gets both. For example, going from 3 cards to 2 passes 2 and 3.
                    int oldCoins = member.coins;
                    int oldCards = member.lotterycards;
                    member.coins = data.getIntValue("coins");
                    member.lotterycards = data.getIntValue("lotterycards");
                    // Saving the member lets other pages read the new counts from MemberManager.
                    MemberManager.getInstance().updateMember(member);
                    spanSection.updateCounts(member.coins, oldCoins, member.lotterycards, oldCards);
                } else {
                    // On an unsuccessful response the wheel is still told to settle on an empty
                    // result before the message appears.
                    spanSection.selectEmptyPrize();
                    showIconToast(json.getString("message"), R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    @Override
    public void onItemClick(View itemView, PunchItem data) {
        switch (data.getType()) {
            // 点击转盘区块开始抽奖
            case 501:
                drawLottery();
                break;
            // 转盘停下：有链接的奖品打开链接，否则提示奖品
            case 502:
                // A URL takes priority over text. With a title and subtitle such as "金币" and "+10"
                // the toast reads "金币 +10", and with neither nothing happens.
                if (!TextUtils.isEmpty(data.getUrl())) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("display_url", data.getUrl());
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(data.getTitle())) {
                    showToast(TextUtils.isEmpty(data.getSubtitle()) ? data.getTitle() : data.getTitle() + " " + data.getSubtitle());
                }
                break;
            default:
                break;
        }
    }
}
