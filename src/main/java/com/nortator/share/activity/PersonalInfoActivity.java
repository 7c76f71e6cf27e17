/*
 * Shows the signed-in member's avatar, nickname, school and mobile, and opens an edit page for
 * each row. The views are filled in onResume from MemberManager, so whatever an edit page saved
 * appears when the user comes back. Only the nickname page is started for a result. When it
 * returns RESULT_OK, a login-state event is posted so other screens refresh the name as well.
 */
package com.nortator.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.procalendar.activity.AccountSafeActivity;
import com.nortator.procalendar.activity.BaseToolBarActivity;
import com.nortator.procalendar.activity.EditNickNameActivity;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人信息：头像、昵称、学校、账号与安全；点击各项进入对应的编辑页，返回时重新显示
 */
public class PersonalInfoActivity extends BaseToolBarActivity {

    /**
     * Lets onActivityResult recognise a return from EditNickNameActivity.
     */
    private static final int REQUEST_NICKNAME = 0x91;

    private CircleImage avatarView;
    private AppCompatTextView nicknameView;
    private AppCompatTextView schoolView;
    private AppCompatTextView mobileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.personal_info_title);
        projectBoxButton.setVisibility(View.GONE);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.activity_personal_info, parent, false);
        avatarView = rootView.findViewById(R.id.info_avatar);
        nicknameView = rootView.findViewById(R.id.info_nickname);
        schoolView = rootView.findViewById(R.id.info_school);
        mobileView = rootView.findViewById(R.id.info_mobile);
        rootView.findViewById(R.id.info_ll_nickname).setOnClickListener(this);
        rootView.findViewById(R.id.info_ll_school).setOnClickListener(this);
        rootView.findViewById(R.id.info_ll_account).setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Member member = MemberManager.getInstance().getMember();
        // This reads fields straight off the result of getMember(). The code expects a member to
        // be available whenever this page is shown.
        ImageLoader.getInstance().displayImage(member.avatar, avatarView);
        nicknameView.setText(member.nickname);
        // An empty school shows the "unset" text and an empty mobile shows the "unbind" text, so a
        // row is never left blank.
        schoolView.setText(TextUtils.isEmpty(member.school_name) ? getString(R.string.personal_info_unset) : member.school_name);
        mobileView.setText(TextUtils.isEmpty(member.mobile) ? getString(R.string.personal_info_unbind) : member.mobile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 姓名已改：通知我的页、我的盒子等处重新显示
        if (requestCode == REQUEST_NICKNAME && resultCode == RESULT_OK) {
            UserStateChangeEvent event = new UserStateChangeEvent();
            // A login event with the flag set to true is reused here to signal a profile change,
            // not a new sign-in.
            event.setLogin(true);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.info_ll_nickname == v.getId()) {
            // Only this row uses a request code. The school and account pages return without
            // posting any event, and their changes appear through onResume alone.
            startActivityForResult(new Intent(this, EditNickNameActivity.class), REQUEST_NICKNAME);
        } else if (R.id.info_ll_school == v.getId()) {
            startActivity(new Intent(this, EditWorkSiteActivity.class));
        } else if (R.id.info_ll_account == v.getId()) {
            startActivity(new Intent(this, AccountSafeActivity.class));
        } else {
            super.onClick(v);
        }
    }
}
