/*
 * Shows one of four prompts in a single shared layout, picking the title, body text, top image and
 * button action from the reminder type string. The type is read only once, in onCreateView, so the
 * caller must set it before the view is created. A type that matches none of the constants,
 * including null, falls through to the withdrawal prompt. Every exit goes through
 * dismissWithResult: the course-reminder details button returns -20000, and every other close or
 * button path returns -10000.
 */
package com.nortator.xst.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.activity.AccountSafeActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;

/**
 * 资产模块相关提示对话框
 */
public class AssetsRemindDialog extends BaseDialog {

    /**
     * 未绑定账户
     */
    public static final String REMIND_BIND_ACCOUNT = "remind_bind_account";
    
    /**
     * 资产提现提示
     */
    public static final String ASSETS_WITHDRAW = "assets_withdraw";
    
    /**
     * 上课提醒
     */
    public static final String COURSE_REMINDER = "course_reminder";
    
    /**
     * 发送到邮箱
     */
    public static final String BIND_EMAIL = "bind_email";

    /**
     * 提醒类型
     */
    private String reminderType = REMIND_BIND_ACCOUNT;

    /**
     * Must be called before the view is built; a later call does not change the texts already set
     * in onCreateView.
     */
    public void setReminderType(String reminderType) {
        this.reminderType = reminderType;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All four variants inflate the same bind-remind layout; only the texts, image and click
        // handler differ.
        View view = inflater.inflate(R.layout.dialog_account_bind_remind, container, false);
        AppCompatButton ensureButton = view.findViewById(R.id.dialog_bottom);
        AppCompatTextView titleTextView = view.findViewById(R.id.dialog_title);
        AppCompatTextView centerTextView = view.findViewById(R.id.dialog_center);
        AppCompatImageView topImageView = view.findViewById(R.id.dialog_top);

        //关闭监听器
        view.findViewById(R.id.dialog_close).setOnClickListener((View v) -> dismissWithResult(-10000));

        // equals is called on the constant, so a null type does not throw and instead reaches the
        // final else branch.
        if (REMIND_BIND_ACCOUNT.equals(reminderType)) {
            titleTextView.setText("账户安全绑定未完成");
            centerTextView.setText("有未绑定的账户安全项，为了您的资产安全，请先完成绑定");
            ensureButton.setText("立即去绑定");
            // Opens the account safety screen, then dismisses with -10000, the same code as a
            // plain close.
            ensureButton.setOnClickListener((View v) -> {
                startActivity(new Intent(getActivity(), AccountSafeActivity.class));
                dismissWithResult(-10000);
            });
        } else if (BIND_EMAIL.equals(reminderType)) {
            //发送到邮箱
            if (TextUtils.isEmpty(MemberManager.getInstance().getMember().email)) {
                //未绑定邮箱
                titleTextView.setText("请先绑定邮箱");
                // An empty or null email means no email is bound; the else branch treats any
                // non-empty email as bound but not yet verified.
                centerTextView.setText("绑定邮箱后,才能使用\"发送至我的邮箱功能\"");
                ensureButton.setText("立即去绑定");
            } else {
                //已绑定,未验证
                titleTextView.setText("邮箱未验证");
                centerTextView.setText("验证邮箱后,才能使用\"发送至我的邮箱功能\"");
                ensureButton.setText("立即去验证");
            }
            //立即验证or绑定
            ensureButton.setOnClickListener((View v) -> {
                // Both email cases share one action, because the account safety screen is used for
                // binding and for verifying alike.
                startActivity(new Intent(getActivity(), AccountSafeActivity.class));
                dismissWithResult(-10000);
            });
        } else if (COURSE_REMINDER.equals(reminderType)) {
            // Only this branch and the withdrawal branch replace the top image; the other two keep
            // the layout's default.
            topImageView.setImageResource(R.drawable.ic_course_reminder_tip);
            titleTextView.setText("收不到上课提醒？");
            centerTextView.setText("关注「学术通」公众号，即可在微信中收到上课提醒");
            ensureButton.setText("查看详情");
            ensureButton.setOnClickListener((View v) -> {
                // -20000 is the only result here that differs from a close, so the result listener
                // can tell a details tap apart from a dismissal.
                dismissWithResult(-20000);
            });
        } else {
            //提现提示
            topImageView.setImageResource(R.drawable.ic_copy_gzh_dialog_pic);
            titleTextView.setText("请前往公众号提取话费");
            // ColorBuilder joins the pieces into one CharSequence, and only the middle segment is
            // orange; the body reads the first line, then '点击 ', the colored '更多-提取话费', then '
            // 提现'.
            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
            builder.append("微信搜索关注「学术通」公众号\n" +
                    "点击 ").append("更多-提取话费", Color.parseColor("#FC7019"));
            CharSequence charSequence = builder.append(" 提现").build();
            centerTextView.setText(charSequence);
            ensureButton.setText("复制公众号名称");
            ensureButton.setOnClickListener((View v) -> {
                // Unlike the other buttons, this one dismisses only when the copy succeeds.
                copyAccountName();
            });
        }
        return view;
    }

    /**
     * 复制公众号名称
     */
    private void copyAccountName() {
        // Copies a fixed plain-text name to the clipboard, confirms with a toast and closes with
        // -10000; if the clipboard service is unavailable it returns with no toast and the dialog
        // stays open.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("data", "example_official_account");
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(data);
        showToast("已成功复制到剪贴板");
        dismissWithResult(-10000);
    }
}
