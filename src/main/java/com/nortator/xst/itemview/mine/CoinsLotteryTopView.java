/*
 * Builds the header row of an assets list for one of two asset kinds, chosen by the Integer item:
 * TYPE_COINS or TYPE_LOTTERY_CARDS. Each bind reads the current member from MemberManager's
 * singleton, so the totals show whatever it holds at that moment. For the chosen kind the bind
 * sets the icon and title, the total, the subtitle, the tip, the banner image and a banner click
 * that opens the matching punch-in or lottery screen. Any other Integer sets nothing, so a
 * recycled row keeps its earlier content.
 */
package com.nortator.xst.itemview.mine;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.punchin_lottery.PunchInActivity;
import com.nortator.xst.punchin_lottery.PunchLotteryActivity;

/**
 * @description: 金币和抽奖卡的顶部
 */
public class CoinsLotteryTopView extends MultiItemView<Integer> {
    /**
     * Item values picked up by convert; the adapter must supply one of these two Integers for the
     * row to be filled.
     */
    public static final int TYPE_COINS = 2;
    public static final int TYPE_LOTTERY_CARDS = 3;
    /**
     * Used to format string resources and to start the activities opened from banner clicks.
     */
    private Context context;

    public CoinsLotteryTopView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull Integer integer, int position) {
        ImageTextView imageTextView = holder.getView(R.id.assets_type_name);
        Member member = MemberManager.getInstance().getMember();
        if (integer == TYPE_COINS) {
            imageTextView.setDrawableAndText(R.drawable.punch_lottery_asset_coins, R.string.coins_total_num);
            holder.setText(R.id.bills_total, String.valueOf(member.coins));
            // The subtitle shows member.credits formatted into the resource's placeholder, while
            // the big total above shows member.coins.
            holder.setText(R.id.subtitle_text, String.format(context.getString(R.string.current_growth_value_num), member.credits));
            holder.setTextRes(R.id.assets_tips, R.string.growth_value_tip);
            holder.setImageResource(R.id.banner_pic, R.drawable.ic_assets_coins_banner);
            // Each bind sets this listener again and replaces the old one, so a recycled row
            // always opens the screen for its current type; only the coins banner also logs a
            // tracking event.
            holder.setOnClickListener(R.id.banner_pic, v -> {
                Intent intent = new Intent(context, PunchInActivity.class);
                context.startActivity(intent);
                LoggerUtils.trackEvent(context,"punchinview_detail_wallet");
            });
        } else if (integer == TYPE_LOTTERY_CARDS) {
            imageTextView.setDrawableAndText(R.drawable.punch_lottery_asset_cards, R.string.lottery_card_num);
            holder.setTextRes(R.id.subtitle_text, R.string.lottery_subtitle);
            holder.setText(R.id.bills_total, String.valueOf(member.lotterycards));
            holder.setTextRes(R.id.assets_tips, R.string.lottery_card_tip);
            holder.setImageResource(R.id.banner_pic, R.drawable.ic_assets_lottery_banner);
            holder.setOnClickListener(R.id.banner_pic, v -> {
                Intent intent = new Intent(context, PunchLotteryActivity.class);
                context.startActivity(intent);
            });
        }
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.assets_coins_lottery_topview;
    }
}
