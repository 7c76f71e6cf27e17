/*
 * Provides the lottery-wheel section of the check-in screen as a PunchSection. createViewHolder
 * inflates the layout and finds views by tag. It also fills a fake-winner marquee from a bundled
 * JSON asset and starts the lamp animation. The hosting code then drives the wheel through
 * setLotteries, selectPrize or selectEmptyPrize, updateCounts and setSpanScale, all of which need
 * createViewHolder to have run first. Wheel selections and image taps go out as PunchItem objects
 * through the listener set by setItemListener.
 */
package com.nortator.xst.punchin_lottery.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.adapter.OnItemClickListener;
import com.nortator.baselib.transformPager.TransformViewPager;
import com.nortator.baselib.utils.FileUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.xst.R;
import com.nortator.xst.punchin_lottery.PunchItem;
import com.nortator.xst.punchin_lottery.adapter.PunchLotteryMarqueeAdapter;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;
import com.nortator.xst.punchin_lottery.entity.PunchLotteryFragmentItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the wheel's SpanListener and as click listener for the section image.
 */
public class PunchLotterySpanView implements View.OnClickListener, LotterySpanView.SpanListener, PunchSection {

    /**
     * Assigned in createViewHolder; every public wheel method dereferences it.
     */
    private LotterySpanView spanView;
    private TextView coinsText;
    private TextView cardsText;
    private ImageView coinsIcon;
    private ImageView cardsIcon;
    /**
     * Format strings taking one integer, applied in animateCount.
     */
    private String coinsLabel;
    private String cardsLabel;
    /**
     * May be null, in which case taps and wheel selections are dropped.
     */
    private OnItemClickListener<PunchItem> itemListener;
    /**
     * Asset holding the "schools", "titles", "names" and "types" arrays plus the "award" string
     * read by buildMarqueeItems.
     */
    private static final String MARQUEE_FILE = "punch_lottery_marquee.json";

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {

        // ==========初始化视图==========
        View view=inflater.inflate(R.layout.punch_lottery_span, container, false);

        ImageView sectionImage=view.findViewById(R.id.adapter_view_image);
        // The tag carries the PunchItem that onClick forwards, code 501 here against 502 for wheel
        // results.
        sectionImage.setTag(new PunchItem(501));
        sectionImage.setOnClickListener(this);

        // 跑马灯信息
        TransformViewPager marqueeRecycle=view.findViewById(R.id.adapter_view_recycle);
        // User gestures are switched off on the marquee pager; it is stepped by the adapter with
        // interval 3000.
        marqueeRecycle.setViewPagerGestureEnabled(false);  // 禁止滚动
        // The asset is read and parsed on every createViewHolder call, and a fresh set of random
        // lines is generated each time.
        String marqueeText= FileUtils.readAssetText(container.getContext(), MARQUEE_FILE);
        PunchLotteryMarqueeAdapter marqueeAdapter=new PunchLotteryMarqueeAdapter(container.getContext());
        // The 100 generated lines are added to the adapter's own item list before the adapter is
        // attached to the pager.
        marqueeAdapter.getItems().addAll(buildMarqueeItems(JSON.parseObject(marqueeText)));
        marqueeAdapter.setInterval(3000);
        marqueeAdapter.attachToPager(marqueeRecycle);

        // 转盘
        final Resources resources=container.getResources();
        // The wheel, coin and card views are found by tag rather than id, so those tags must stay
        // in the layout.
        spanView=view.findViewWithTag("lottery_span");
        spanView.setSpanListener(this);

        // 金币
        coinsIcon=view.findViewWithTag("lottery_coins_icon");
        // Coin and card icons and counts are kept so updateCounts can animate them later.
        coinsText=view.findViewWithTag("lottery_coins");
        coinsLabel=resources.getString(R.string.lottery_assets_coins);

        // 消消卡
        cardsIcon=view.findViewWithTag("lottery_cards_icon");
        cardsText=view.findViewWithTag("lottery_cards");
        cardsLabel=resources.getString(R.string.lottery_assets_cards);

        // 灯光
        startLampAnimation(view);

        // Empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void setItemListener(OnItemClickListener<PunchItem> itemListener) {
        this.itemListener=itemListener;
    }

    @Override
    public int getSortOrder() {
        // Sort key 500, against 400 for PunchInfoSectionView.
        return 500;
    }

    /**
     * Converts the wheel's chosen slot into a PunchItem with code 502, copying title, url and
     * subtitle, and reports it with the wheel as the clicked view.
     */
    @Override
    public void onSpanSelected(LotterySpanView.LotterySpanData data) {
        if (itemListener != null) {
            PunchItem item=new PunchItem(502);
            item.setTitle(data.getTitle());
            item.setUrl(data.getUrl());
            item.setSubtitle(data.getSubtitle());
            itemListener.onItemClick(spanView, item);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views with a non-null tag are forwarded, and the tag must be a PunchItem or the
        // cast throws.
        if ((this.itemListener != null) && (v.getTag() != null)) {
            this.itemListener.onItemClick(v, (PunchItem) v.getTag());
        }
    }

    /**
     * Builds 100 marquee lines. Each is "·" plus a random school, name and title, then the award
     * text and a space, then a randomly formatted award drawn in a highlight color. Index
     * (int)(Math.random()*size) always falls in 0..size-1 of a non-empty array.
     */
    private List<CharSequence> buildMarqueeItems(JSONObject json) {

        // ==========构建数据==========
        JSONArray schools=json.getJSONArray("schools");
        JSONArray titles=json.getJSONArray("titles");
        JSONArray names=json.getJSONArray("names");
        JSONArray types=json.getJSONArray("types");
        String award=json.getString("award");

        // 随机列表
        List<CharSequence> result=new ArrayList<>();
        // Indices are drawn independently, so the same combination can repeat.
        for (int i=0; i < 100; i++) {
            TextStyleUtils.ColorBuilder builder=new TextStyleUtils.ColorBuilder();
            int schoolIndex=(int) (Math.random() * schools.size());
            builder.append("·").append(schools.getString(schoolIndex));
            int nameIndex=(int) (Math.random() * names.size());
            builder.append(names.getString(nameIndex));
            int titleIndex=(int) (Math.random() * titles.size());
            builder.append(titles.getString(titleIndex));
            builder.append(award).append(" ");
            int typeIndex=(int) (Math.random() * types.size());
            JSONObject type=types.getJSONObject(typeIndex);  // 随机奖项
            // Only the award amount is colored; the rest of the line uses the default color.
            builder.append(formatAward(type), Integer.valueOf(Color.parseColor("#FFBF00")));
            result.add(builder.build());  // 生成对象
        }

        return result;
    }

    /**
     * Replaces every "0" in the type's "value" with a random amount, so the template must carry a
     * "0" where the number goes.
     */
    private String formatAward(JSONObject type) {
        String value=type.getString("value");
        // One draw in [0, 100) decides the amount for both branches below.
        double random=Math.random() * 100.0;

        // 金币或消消卡
        if ("coins".equals(type.getString("key")) || "cards".equals(type.getString("key"))) {
            // For "coins" and "cards" keys, a draw above 7.5 (about 92.5% of cases) gives "10",
            // and anything else gives "1".
            return value.replace("0", random > 7.5 ? "10" : "1");
        }

        // For other keys, a draw above 90 gives "100" (10%) and a draw in (60, 90] gives "10"
        // (30%).
        if (random > 90.0) {
            return value.replace("0", "100");
        }
        else if (random > 60.0) {
            return value.replace("0", "10");
        }
        else {
            // Draws from 0 to 60 give 0.5 + draw/30, from 0.5 up to 2.5 with two decimals; a draw
            // of 45 gives 0.5 + 1.5 = "2.00".
            return value.replace("0", new DecimalFormat("#.00").format(0.5 + (random / 30.0)));
        }
    }

    private void startLampAnimation(View view) {
        ImageView lampImage=view.findViewWithTag("lottery_lamp");
        Drawable drawable=lampImage.getDrawable();
        // Starts the lamp only when its drawable is an AnimationDrawable; any other drawable is
        // left static.
        if ((drawable != null) && (drawable instanceof AnimationDrawable)) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * Writes the new count through the format label, then pulses the text.
     */
    private void animateCount(TextView text, int count, final String label) {

        // 更新文本
        text.setText(String.format(label, count));

        // If the view still holds an animation from an earlier call, it is restarted and no new
        // one is built.
        Animation animation=text.getAnimation();
        if (animation != null) {
            text.startAnimation(animation);
            return;
        }

        // 弹跳动画
        animation=new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Grows the text from 1.0 to 1.5 around its center with overshoot, after a 200 delay and
        // over 270. With no fill-after, it ends at normal size.
        animation.setInterpolator(new OvershootInterpolator(1.5f));
        animation.setStartOffset(200);
        animation.setDuration(270);

        text.startAnimation(animation);
    }

    /**
     * Squeezes the icon horizontally to zero width around its center and back. REVERSE with one
     * repeat makes two 270 passes.
     */
    private void animateIcon(ImageView icon) {
        Animation animation=icon.getAnimation();
        if (animation != null) {
            icon.startAnimation(animation);
            return;
        }

        // 初始化
        animation=new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        animation.setDuration(270);

        icon.startAnimation(animation);
    }

    /**
     * Must follow createViewHolder; selectPrize and selectEmptyPrize later cast each entry to
     * PunchLotteryFragmentItem, so the list must hold that type.
     */
    public void setLotteries(List<LotterySpanView.LotterySpanData> lotteries) {
        spanView.setLotteries(lotteries);
    }

    /**
     * Stops the wheel on the entry whose key equals source, then on the "award_nothing" entry,
     * then at stopAtDefault(-1). An empty or null source goes straight to stopAtDefault(-1).
     */
    public void selectPrize(String source, JSONObject punchinLottery) {
        if (TextUtils.isEmpty(source)) {
            spanView.stopAtDefault(-1);
        }
        else {

            // ==========确定位置==========
            List<LotterySpanView.LotterySpanData> list=spanView.getLotteries();  // 奖品列表
            // lotteryIndex is declared outside the loop only so it can be passed to stopAt on a
            // match.
            int lotteryIndex=0;

            for (; lotteryIndex < list.size(); lotteryIndex++) {
                PunchLotteryFragmentItem prizeItem=(PunchLotteryFragmentItem) list.get(lotteryIndex);

                if (TextUtils.equals(source, prizeItem.getKey())) {  // 格式化本次获奖
                    // On a match the entry's prize text is overwritten with punchinLottery's
                    // "prize" before stopping; punchinLottery is read only here, so it must be
                    // non-null when a key matches.
                    prizeItem.setPrize(punchinLottery.getString("prize"));
                    spanView.stopAt(lotteryIndex);  // 设置停止动画的位置
                    return;
                }
            }

            // ==========无效的奖品==========
            for (lotteryIndex=0; lotteryIndex < list.size(); lotteryIndex++) {

                // 谢谢
                PunchLotteryFragmentItem prizeItem=(PunchLotteryFragmentItem) list.get(lotteryIndex);
                // Reached only when no key equals source; falls back to the first "award_nothing"
                // entry.
                if (TextUtils.equals("award_nothing", prizeItem.getKey())) {
                    spanView.stopAt(lotteryIndex);
                    return;
                }

            }

            // Neither a matching nor an "award_nothing" entry exists.
            spanView.stopAtDefault(-1);
        }
    }

    /**
     * Same fallback as the second half of selectPrize: first "award_nothing" entry, or
     * stopAtDefault(-1) when there is none.
     */
    public void selectEmptyPrize() {
        List<LotterySpanView.LotterySpanData> lotteries=spanView.getLotteries();

        // ==========无效的奖品==========
        for (int itemIndex=0; itemIndex < lotteries.size(); itemIndex++) {

            // 谢谢
            PunchLotteryFragmentItem prizeItem=(PunchLotteryFragmentItem) lotteries.get(itemIndex);
            if (TextUtils.equals("award_nothing", prizeItem.getKey())) {
                spanView.stopAt(itemIndex);  // 设置停止动画的位置
                return;
            }

        }

        spanView.stopAtDefault(-1);
    }

    /**
     * Each counter is animated and rewritten only when its new and old values differ; equal values
     * leave the text as it was.
     */
    public void updateCounts(int newCoins, int oldCoins, int newCards, int oldCards) {

        // 金币动画
        if (newCoins != oldCoins) {
            animateIcon(coinsIcon);
            animateCount(coinsText, newCoins, coinsLabel);
        }

        // 消消卡动画
        if (newCards != oldCards) {
            animateIcon(cardsIcon);
            animateCount(cardsText, newCards, cardsLabel);
        }

    }

    /**
     * Passes the scale straight to the wheel view.
     */
    public void setSpanScale(float markScale) {
        spanView.setMarkScale(markScale);
    }

    /**
     * Delegates to the wheel view; requires createViewHolder to have run.
     */
    public boolean isSpanRunning() {
        return spanView.isRunning();
    }

    /**
     * Mission data does not reach this section through these callbacks; the host uses the public
     * methods above.
     */
    @Override
    public void onMissionLoaded(PunchAndMission data) {
    }

    @Override
    public void onMissionPunched(PunchAndMission data, boolean noInit) {
    }

    @Override
    public void onMissionLotteryChanged(PunchAndMission data, boolean noInit) {
    }
}
