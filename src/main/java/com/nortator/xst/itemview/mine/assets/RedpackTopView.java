/*
 * Builds the cash red-packet header. It shows the total balance, a two-line block for the amount
 * already withdrawn, a two-line block for the amount still available, a withdraw button and a
 * banner. All three amounts are read from MemberManager's current member on every bind and printed
 * with two decimals. The withdraw button goes through showWithdrawDialog, which picks a dialog
 * from the member's mobile_checked flag, and the banner opens a web page in WebViewActivity.
 */
package com.nortator.xst.itemview.mine.assets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.dialog.BindPhoneDialog;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.procalendar.util.CustomTypefaceSpan;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.dialog.AssetsRemindDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * @description: 现金红包的顶部
 */
public class RedpackTopView extends MultiItemView<Integer> {
    private Context context;

    public RedpackTopView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull Integer integer, int position) {
        // %.2f rounds to two decimals using the default locale, for example 8.5 becomes "8.50".
        holder.setText(R.id.bills_total, String.format("%.2f", MemberManager.getInstance().getMember().bills_total));
        AppCompatTextView withdrawView = holder.getView(R.id.history_withdraw);
        String withdraw = String.format("%.2f", MemberManager.getInstance().getMember().bills_withdraw);
        // A newline joins the number and the label so the view shows them on two lines. The spans
        // below style the number range [0, withdraw.length()) and the label range
        // [withdraw.length(), end) differently. Example: "12.50" has length 5, so characters 0 to
        // 4 get the 20sp dark medium-font style, and the newline plus the label get the 14sp grey
        // style.
        SpannableString withdrawString = new SpannableString(withdraw + "\n历史提取(元)");
        withdrawString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, withdraw.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // AbsoluteSizeSpan(int) takes pixels, so the sp sizes are converted for this context's
        // display.
        withdrawString.setSpan(new AbsoluteSizeSpan(CharUtils.spToPx(context, 20)), 0, withdraw.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The font is loaded from the app's assets folder on each bind. That path must exist
        // there, or createFromAsset throws.
        withdrawString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(), "font/NotoMedium.ttf")), 0, withdraw.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        withdrawString.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), withdraw.length(), withdrawString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        withdrawString.setSpan(new AbsoluteSizeSpan(CharUtils.spToPx(context, 14)), withdraw.length(), withdrawString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        withdrawView.setText(withdrawString);
        AppCompatTextView avaliableWithdrawView = holder.getView(R.id.avaliable_withdraw);
        // This uses the same two-line styling as the withdrawn block, built from member.bills,
        // with the same split at the number's length.
        String avaliableWithdraw = String.format("%.2f", MemberManager.getInstance().getMember().bills);
        SpannableString avaliableWithdrawString = new SpannableString(avaliableWithdraw + "\n可提现金额(元)");
        avaliableWithdrawString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, avaliableWithdraw.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        avaliableWithdrawString.setSpan(new AbsoluteSizeSpan(CharUtils.spToPx(context, 20)), 0, avaliableWithdraw.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        avaliableWithdrawString.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(context.getAssets(), "font/NotoMedium.ttf")), 0, avaliableWithdraw.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        avaliableWithdrawString.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), avaliableWithdraw.length(), avaliableWithdrawString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        avaliableWithdrawString.setSpan(new AbsoluteSizeSpan(CharUtils.spToPx(context, 14)), avaliableWithdraw.length(), avaliableWithdrawString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        avaliableWithdrawView.setText(avaliableWithdrawString);
        // The button only forwards to showWithdrawDialog, which does the analytics call and the
        // dialog choice.
        holder.setOnClickListener(R.id.withdraw_bills, v -> {
            showWithdrawDialog();
        });
        holder.setOnClickListener(R.id.banner_pic, v -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            // The page address goes in the "display_url" extra, the same key the search footer row
            // uses when it opens WebViewActivity.
            intent.putExtra("display_url", "http://links.example/paper/referral");
            context.startActivity(intent);
        });
    }

    //提现
    private void showWithdrawDialog() {
        // The click is logged before the dialog is chosen, so it is counted whichever dialog
        // appears.
        MobclickAgent.onEvent(context, "wallet_cash_click");
        // A mobile_checked value of 1 leads to the withdraw reminder dialog, and any other value
        // shows BindPhoneDialog instead. Both branches cast the context to BaseActivity, so this
        // view must be built with a BaseActivity or a click throws ClassCastException.
        if (MemberManager.getInstance().getMember().mobile_checked == 1) {
            AssetsRemindDialog assetsRemindDialog = new AssetsRemindDialog();
            assetsRemindDialog.setReminderType("assets_withdraw");
            ((BaseActivity) context).showDialog(assetsRemindDialog);
        } else {
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog();
            ((BaseActivity) context).showDialog(bindPhoneDialog);
        }
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.assets_redpack_topview;
    }
}
