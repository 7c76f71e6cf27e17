/*
 * Lets the user choose which of three kinds of new-activity pushes to set up, and shows the
 * current subscription text for each kind. Tapping a card goes through chooseSubscribeType, which
 * first requires a school on the member and otherwise opens the settings screen for that kind. The
 * activity listens on EventBus for SubscribeFailedEvent. An empty message refreshes the
 * descriptions, while a non-empty one names a type and offers a retry through
 * BackgroundWorkService. Closing with the cancel button or back finishes every activity in
 * ActivityStack.
 */
package com.nortator.xst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.ActivityStack;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.activity.EditWorkSiteActivity;
import com.nortator.share.activity.SubscribePushActivity;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.event.SubscribeFailedEvent;
import com.nortator.xst.service.BackgroundWorkService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class XstSubscribeNewActiveActivity extends XstTitlebarActivity {
    /**
     * Extra key under which the chosen type is passed to EditWorkSiteActivity when no school is
     * set.
     */
    public static String EXTRA_CHOOSE_SCHOOL = "choose_school_before_subscribe";
    /**
     * These three values are put into the no-school dialog text and compared with equals in
     * chooseSubscribeType, so they must stay distinct.
     */
    public static String subjectType = "课题";
    public static String conferenceType = "会议";
    public static String competitionType = "竞赛";
    private AppCompatTextView subjectDescView;
    private AppCompatTextView conferenceDescView;
    private AppCompatTextView competitionDescView;

    @Override
    protected String getTitleText() {
        return getString(R.string.subscribe_new_active_push);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.activity_subscribe_new_active, parent, false);
        // Passes the activity itself, whose onClick override below routes the three cards.
        view.findViewById(R.id.new_subject_push).setOnClickListener(this);
        view.findViewById(R.id.new_conference_push).setOnClickListener(this);
        view.findViewById(R.id.new_competition_push).setOnClickListener(this);
        TitleTextView titleTextView = view.findViewById(R.id.base_top);
        AppCompatTextView descTextView = view.findViewById(R.id.base_tip);
        String beforeSpan = getString(R.string.subscribe_new_active_title);
        // Colors the range 2 to 5 of the title string, so the string resource must be at least
        // that long.
        titleTextView.setText(TextStyleUtils.foregroundColorRange(beforeSpan, getResources().getColor(R.color.yellow_fc7019), 2, 5));
        descTextView.setText(getString(R.string.subscribe_new_active_desc));
        subjectDescView = view.findViewById(R.id.new_subject_push_desc);
        conferenceDescView = view.findViewById(R.id.new_conference_push_desc);
        competitionDescView = view.findViewById(R.id.new_competition_push_desc);
        // Runs while the base onCreate builds the content, after the three description views have
        // been found.
        refreshDescriptions();
        return view;
    }

    private void refreshDescriptions() {
        // With no subscribe record the views keep their layout text; otherwise each field below
        // that is empty shows the not-allowed notice instead.
        if (MemberManager.getInstance().getMember().subscribe == null)
            return;
        String subject = MemberManager.getInstance().getMember().subscribe.subject;
        String conference = MemberManager.getInstance().getMember().subscribe.conference;
        String competition = MemberManager.getInstance().getMember().subscribe.competition;
        subjectDescView.setText(TextUtils.isEmpty(subject)?getString(R.string.not_allow_the_notification):subject);
        conferenceDescView.setText(TextUtils.isEmpty(conference)?getString(R.string.not_allow_the_notification):conference);
        competitionDescView.setText(TextUtils.isEmpty(competition)?getString(R.string.not_allow_the_notification):competition);
    }

    private void chooseSubscribeType(final String type) {
        Member member = MemberManager.getInstance().getMember();
        // An empty school name blocks every type and asks the user to set a school first.
        if (TextUtils.isEmpty(member.school_name)) {
            TwoChoiceEnsureDialog notBindDialog = new TwoChoiceEnsureDialog();
            String content = String.format(getString(R.string.dialog_subscribe_set_school_desc), type);
            notBindDialog.setContent(R.string.dialog_ensure_name_leftbutton,
                    R.string.dialog_ensure_go_setting,
                    content,
                    R.string.dialog_set_school_title,
                    getResources().getColor(R.color.base_black21),
                    getResources().getColor(R.color.base_blue),
                    getResources().getColor(R.color.base_black21));
            // Button values other than -20000 do nothing here.
            notBindDialog.setResultListener(buttonAction -> {
                switch (buttonAction) {
                    // confirm button
                    case -20000:
                        Intent intent = new Intent(this, EditWorkSiteActivity.class);
                        intent.putExtra(EXTRA_CHOOSE_SCHOOL, type);
                        startActivity(intent);
                        break;
                }
            });
            showDialog(notBindDialog);
        } else {
            if (type.equals(subjectType)) {
                startActivity(new Intent(this, SubscribePushActivity.class));
            } else if (type.equals(conferenceType)) {
                startActivity(new Intent(this, SubscribeConferencePushActivity.class));
            } else {
                startActivity(new Intent(this, SubscribeCompetitionPushActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This replaces XstTitlebarActivity.onClick, so the cancel button is handled in the
        // default branch.
        switch (v.getId()) {
            case R.id.new_subject_push:
                chooseSubscribeType(subjectType);
                break;
            case R.id.new_conference_push:
                chooseSubscribeType(conferenceType);
                break;
            case R.id.new_competition_push:
                chooseSubscribeType(competitionType);
                break;
            default:
                if (R.id.base_cancel == v.getId()) {
                    // Closes every activity that ActivityStack tracks and then this one, not just
                    // this screen.
                    ActivityStack.getInstance().finishAllActivities();
                    finish();
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button instead of returning to the previous screen.
        ActivityStack.getInstance().finishAllActivities();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the description views exist before any event can
        // reach refreshDescriptions.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is caught and printed so that destruction goes on.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeFailedEvent(final SubscribeFailedEvent event) {
        // An empty message means the stored subscriptions should be shown again, and it is handled
        // even when another screen is on top.
        if (TextUtils.isEmpty(event.getMessage())) {
            refreshDescriptions();
            return;
        }
        // The retry dialog is shown only while ActivityStack reports this activity as the current
        // one.
        if (!ActivityStack.getInstance().getCurrentActivity().equals(this))
            return;
        final String type = event.getMessage();
        TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
        dialog.setContent(R.string.text_cancle,
                R.string.dialog_save_fail_retry,
                R.string.dialog_save_fail_desc,
                R.string.dialog_save_fail_title,
                getResources().getColor(R.color.base_black33),
                getResources().getColor(R.color.base_blue),
                getResources().getColor(R.color.base_black33));
        dialog.setResultListener(buttonAction -> {
            switch (buttonAction) {
                // confirm button
                case -20000:
                    // The failed type from the event is handed to BackgroundWorkService under the
                    // type extra.
                    Intent intent = new Intent(XstSubscribeNewActiveActivity.this, BackgroundWorkService.class);
                    intent.putExtra("type", type);
                    startService(intent);
                    break;
            }
        });
        showDialog(dialog);
    }
}
