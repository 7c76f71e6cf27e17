/*
 * Builds a profile screen from the member record held by MemberManager, filling in the nickname,
 * avatar, school, credits, course-week tip and today's punch-in status. Views are inflated and
 * bound in onCreateView, refreshed again in onResume, onHiddenChanged and the EventBus handlers.
 * Taps on the rows go through onClick, which opens other screens or shows dialogs. The
 * schoolChanged flag links a tap on the school row to the next onResume, so the school text is
 * reloaded only after that screen returns. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy, so its handlers can fire for the whole fragment lifetime, even while
 * no view exists.
 */
package com.nortator.share.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.procalendar.util.CustomTypefaceSpan;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.EditWorkSiteActivity;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.PersonalInfoActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.activity.XstAlarmSetActivity;
import com.nortator.xst.activity.XstInfoCollectActivity;
import com.nortator.xst.activity.XstMessageBoxActivity;
import com.nortator.xst.activity.XstMineAssetsActivity;
import com.nortator.xst.activity.XstSubscribeNewActiveActivity;
import com.nortator.xst.course.CorrectingTimeActivity;
import com.nortator.xst.course.CourseCreateActivity;
import com.nortator.xst.course.CourseUtils;
import com.nortator.xst.home.HomeInviteCourseDialog;
import com.nortator.xst.minebox.CourseTipEvent;
import com.nortator.xst.minebox.InviteFriendsEvent;
import com.nortator.xst.punchin_lottery.PunchInActivity;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;
import com.nortator.xst.util.AppRouterUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProjectMineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onClick when the school editor is opened, then read and cleared in onResume so the
     * school text is re-read from MemberManager once per return.
     */
    private boolean schoolChanged;

    private View rootView;

    private AppCompatTextView nicknameView;
    private CircleImage avatarImage;
    private AppCompatTextView schoolDescView;
    private AppCompatTextView courseTipView;
    private AppCompatTextView punchDescView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView means events can arrive before the view
        // fields below are assigned.
        EventBus.getDefault().register(this);

    }

    @Override
    public void lazyLoad() {
        PunchAndMission mPunchAndMission;
        // Yields cached punch-in data only when it was stored on the same day, judged by the
        // second key; otherwise it yields a default that TextUtils.isEmpty treats as empty, so
        // stale data from an earlier day shows as not punched in.
        String punchData = MemberManager.getInstance().getValueIfSameDayDefault("punch_mission_data", "punch_mission_date");
        if (TextUtils.isEmpty(punchData)) {
            mPunchAndMission = null;
        } else {
            mPunchAndMission = JSON.parseObject(punchData, PunchAndMission.class);
        }

        // Both a parsed object and a non-null list of today's punch-ins are needed for the done
        // text; a record parsed from an earlier state without today's entries falls to the
        // highlighted branch.
        if (mPunchAndMission != null && mPunchAndMission.getPunchin_lists().getToday_punchins() != null) {
            punchDescView.setText("今日已签到");
        } else {
            // The not-yet text is built as colored text (#FFBF00), while the done text stays in
            // the view's default style.
            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
            builder.append("今日还未签到", Color.parseColor("#FFBF00"));
            punchDescView.setText(builder.build());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a return from the school editor triggers this reload; other resumes keep the text
        // set in onCreateView.
        if (schoolChanged) {
            schoolChanged = false;
            if (!TextUtils.isEmpty(MemberManager.getInstance().getMember().school_name)) {
                schoolDescView.setText(MemberManager.getInstance().getMember().school_name);
            } else {
                schoolDescView.setText(getString(R.string.mine_school_set_tip));
            }
        }

        // Same same-day cache check as lazyLoad, repeated on every resume so the status reflects a
        // punch-in made on another screen.
        PunchAndMission mPunchAndMission;
        String punchData = MemberManager.getInstance().getValueIfSameDayDefault("punch_mission_data", "punch_mission_date");
        if (TextUtils.isEmpty(punchData)) {
            mPunchAndMission = null;
        } else {
            mPunchAndMission = JSON.parseObject(punchData, PunchAndMission.class);
        }

        if (mPunchAndMission != null && mPunchAndMission.getPunchin_lists().getToday_punchins() != null) {
            punchDescView.setText("今日已签到");
        } else {
            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
            builder.append("今日还未签到", Color.parseColor("#FFBF00"));
            punchDescView.setText(builder.build());
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The credits value is redrawn each time the fragment is shown again, for example when the
        // host switches tabs back to it.
        if (!hidden) {
            refreshGrowthValue();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try/catch so that a failure while unregistering is only printed and does
            // not interrupt destruction.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container; the fragment framework adds
        // the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_xst_project_mine, container, false);
        punchDescView = rootView.findViewById(R.id.punch_desc);
        rootView.findViewById(R.id.mine_ll_punch).setOnClickListener(this);
        rootView.findViewById(R.id.mine_ll_upload_project).setOnClickListener(this);
        rootView.findViewById(R.id.mine_ll_subscribe_project).setOnClickListener(this);
        rootView.findViewById(R.id.mine_ll_school).setOnClickListener(this);
        rootView.findViewById(R.id.mine_ll_assets).setOnClickListener(this);
        rootView.findViewById(R.id.mine_ll_favorite).setOnClickListener(this);
        rootView.findViewById(R.id.mine_ll_alarm_setting).setOnClickListener(this);
        rootView.findViewById(R.id.mine_toolbar).setOnClickListener(this);
        rootView.findViewById(R.id.mine_ll_invite).setOnClickListener(this);
        rootView.findViewById(R.id.mine_ll_course).setOnClickListener(this);

        // Called here while rootView is already set, so the null check inside refreshGrowthValue
        // passes on first display.
        refreshGrowthValue();
        schoolDescView = rootView.findViewById(R.id.school_desc);

        if (!TextUtils.isEmpty(MemberManager.getInstance().getMember().school_name)) {
            schoolDescView.setText(MemberManager.getInstance().getMember().school_name);
        } else {
            schoolDescView.setText(getString(R.string.mine_school_set_tip));
        }

        courseTipView = rootView.findViewById(R.id.mine_course_tip);
        updateCourseTip();
        // Provided by BaseFragment; it runs before the avatar and nickname lookups, which do not
        // depend on it.
        addFakeStatusBar(rootView);
        avatarImage = rootView.findViewById(R.id.mine_avatar);
        nicknameView = rootView.findViewById(R.id.mine_nickname);

        ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar, avatarImage);
        nicknameView.setText(MemberManager.getInstance().getNickname());
        return rootView;
    }

    private void updateCourseTip() {
        // correct_info may be absent from the member record; an empty CorrectInfo is used instead
        // so the field reads below do not fail.
        Member.CorrectInfo correctInfo = MemberManager.getInstance().getMember().correct_info;
        if (correctInfo == null) {
            correctInfo = new Member.CorrectInfo();
        }

        // Comparing with the literal first keeps a null is_corrected safe and sends it to the
        // default tip; only the exact string "1" shows the week and term range.
        if ("1".equals(correctInfo.is_corrected)) {
            String start = CourseUtils.formatDecimal(correctInfo.term_start);
            String end = CourseUtils.formatDecimal(correctInfo.term_end);
            // Term start and end pass through CourseUtils.formatDecimal before being placed in the
            // format string together with current_week.
            courseTipView.setText(String.format("当前第%s周，%s~%s", correctInfo.current_week, start, end));
        } else {
            courseTipView.setText(getString(R.string.mine_course_tip));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks can arrive after the fragment is detached; without a host activity none of the
        // branches below can start a screen.
        if (getActivity() == null) {
            return;
        }

        // Taps that DoubleUtils counts as too close together are dropped, so a double tap does not
        // open the same screen twice.
        if (DoubleUtils.isRapidClick()) {
            return;
        }

        // The cast assumes the host extends BaseActivity; a different host would throw
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) getActivity();
        switch (v.getId()) {
            case R.id.base_top:
                Intent intent = new Intent(activity, XstMessageBoxActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "view_mine_message");
                break;
            case R.id.mine_toolbar:
                intent = new Intent(activity, PersonalInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_ll_punch:
                intent = new Intent(activity, PunchInActivity.class);
                startActivity(intent);
                LoggerUtils.trackEvent(activity, "punchinview_detail_mine");
                break;
            case R.id.mine_ll_upload_project:
                ((HomePageActivity) getActivity()).showOfferProjectDialog();
                LoggerUtils.trackEvent(activity, "mine_upload_activity");
                break;
            case R.id.mine_ll_subscribe_project:
                intent = new Intent(activity, XstSubscribeNewActiveActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_ll_school:
                intent = new Intent(activity, EditWorkSiteActivity.class);
                startActivity(intent);
                // The flag is set after startActivity; the editor only becomes visible once this
                // click returns, so onResume sees the flag when the user comes back.
                schoolChanged = true;
                break;
            case R.id.mine_ll_assets:
                intent = new Intent(getActivity(), XstMineAssetsActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_ll_favorite:
                intent = new Intent(activity, XstInfoCollectActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "mine_collect");
                break;
            case R.id.mine_ll_alarm_setting:
                intent = new Intent(activity, XstAlarmSetActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_ll_invite:
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("display_url", ConstantApi.INVITE_URL);
                startActivity(intent);
                LoggerUtils.trackEvent(getActivity(), "mine_invite");
                break;
            case R.id.mine_ll_course:
                // Despite its name, this call runs the course calibration flow in tryLazyLoad
                // rather than lazyLoad.
                tryLazyLoad();
                LoggerUtils.trackEvent(getActivity(), "mine_calibration");
                break;
        }
    }

    private void tryLazyLoad() {
        // A member whose is_create_course is 0 is offered the create-course screen instead of
        // calibration, and the method returns before reading correct_info.
        if (MemberManager.getInstance().getMember().is_create_course == 0) {
            TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
            dialog.setContent(R.string.text_cancle, R.string.create_course_create_button,
                    "当前还未创建任何课程，无法进行有效校准",
                    R.string.create_course_create_title,
                    getResources().getColor(R.color.base_black21),
                    getResources().getColor(R.color.base_blue),
                    getResources().getColor(R.color.base_black21));
            dialog.setOnChoiceListener(code -> {
                // Only the choice code -20000 opens the create screen; any other code just closes
                // the dialog.
                if (code == -20000) {
                    Intent intent = new Intent(getActivity(), CourseCreateActivity.class);
                    startActivity(intent);
                }
            });
            showDialog(dialog);
            return;
        }

        Member.CorrectInfo correctInfo = MemberManager.getInstance().getMember().correct_info;
        // As in updateCourseTip, a missing correct_info is replaced with an empty one, so the
        // extra carries that object's default term_id.
        if (correctInfo == null) {
            correctInfo = new Member.CorrectInfo();
        }
        Intent intent = new Intent(getActivity(), CorrectingTimeActivity.class);
        intent.putExtra("extra.Correcting.TERM", correctInfo.term_id);
        startActivity(intent);
    }

    private void refreshGrowthValue() {
        // onHiddenChanged can run before onCreateView or after the view is gone, so nothing is
        // drawn while rootView is null.
        if (rootView != null) {
            AppCompatTextView view = rootView.findViewById(R.id.growth_value);
            SpannableString ss = new SpannableString(String.format(getString(R.string.mine_growth_awards), MemberManager.getInstance().getMember().credits));
            // The custom font covers the text from index 5 to the end; for example, a 12-character
            // formatted string gets the font on characters 5 through 11, and the first five keep
            // the default font. The string resource must therefore be longer than five characters.
            ss.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(getActivity().getAssets(), "font/NotoMedium.ttf")), 5, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            view.setText(ss);
        }
    }

    /**
     * POSTING delivers on the poster's thread, so these view updates rely on the event being
     * posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent state) {
        // The avatar is reloaded on both login and logout, using whatever avatar the current
        // member record holds.
        ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar, avatarImage);
        if (state.isLogin()) {
            nicknameView.setText(MemberManager.getInstance().getNickname());
        } else {
            nicknameView.setText(R.string.user_not_login);
        }

        updateCourseTip();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInvitingFriends(InviteFriendsEvent event) {
        // The member record is fetched again, and the course tip is redrawn only when the response
        // arrives; the dialog logic below runs straight away without waiting for it.
        AppRouterUtil.requestUserInfo(this, new ApiResponseCallback("ProjectMineFragment") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                updateCourseTip();
            }
        });

        // The dialog is skipped while the fragment is not visible, or when markOnce returns false
        // for this key. When isVisible() is false, markOnce is not called at all.
        if (!isVisible() || !MemberManager.getInstance().markOnce("course_invite_friends")) {
            return;
        }
        HomeInviteCourseDialog dialog = new HomeInviteCourseDialog();
        dialog.setImageResId(R.drawable.course_invite_picture);
        List<Member.CoAuthor> coAuthors = MemberManager.getInstance().getMember().co_author_lists;
        // Up to two co-author names are highlighted; with three co-authors, the first two are
        // named and the text says "and others", while an empty or null list falls back to the
        // fixed tip.
        if (coAuthors != null && coAuthors.size() > 0) {
            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
            builder.append("邀请").append(coAuthors.get(0).realname, Color.parseColor("#FFFC7019"));
            if (coAuthors.size() > 1) {
                builder.append("、" + coAuthors.get(1).realname, Color.parseColor("#FFFC7019"));
            }
            builder.append("等好友使用「学术通」，领取300元奖励");
            dialog.setTitleAndTip("邀请好友", builder.build());
        } else {
            dialog.setTitleAndTip("邀请好友", "邀请好友使用「学术通」，帮助他们轻松上课，领取300元奖励");
        }

        dialog.setEnsureText("立即邀请");
        dialog.setResultListener(code -> {
            // As with the course dialog, only code -20000 opens the invite web page and logs the
            // click.
            if (-20000 == code) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("display_url", ConstantApi.INVITE_URL);
                startActivity(intent);
                LoggerUtils.trackEvent(getActivity(), "alert_invite_friend_click");
            }
        });
        // The dialog is shown 300 ms later through the root view's message queue rather than
        // inside the event callback.
        rootView.postDelayed(() -> showDialog(dialog), 300);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInvitingFriends(CourseTipEvent event) {
        // This second overload takes CourseTipEvent and only refreshes the member record and the
        // course tip, with no dialog.
        AppRouterUtil.requestUserInfo(this, new ApiResponseCallback("ProjectMineFragment") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                updateCourseTip();
            }
        });
    }
}
