/*
 * Shows a settings screen with subject, conference, competition and course alarm rows. Tapping a
 * row opens that category's own screen, and each row shows how many alarms the current member has
 * subscribed in that category. The counts come from the member held by MemberManager. They are
 * written once while the content view is built and again whenever an AlarmSettingEvent is
 * delivered through EventBus. refreshAlarmCounts writes into the four description fields, so
 * bindViews must assign those fields before it is called.
 */
package com.nortator.xst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.procalendar.event.AlarmSettingEvent;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XstAlarmSetActivity extends XstTitlebarActivity {

    /**
     * Only the description views are kept as fields, because refreshAlarmCounts rewrites them
     * after setup; the other row views are set once in bindViews and then dropped.
     */
    private AppCompatTextView subjectDesc;
    private AppCompatTextView conferenceDesc;
    private AppCompatTextView competitionDesc;
    private AppCompatTextView courseDesc;

    @Override
    protected String getTitleText() {
        return getString(R.string.alarm_setting_title);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_subscribe_new_active, container, false);

        bindViews(view);

        // Every row sends its clicks to this activity's onClick, which tells the rows apart by
        // view id.
        view.findViewById(R.id.new_subject_push).setOnClickListener(this);
        view.findViewById(R.id.new_conference_push).setOnClickListener(this);
        view.findViewById(R.id.new_competition_push).setOnClickListener(this);
        view.findViewById(R.id.new_course_push).setOnClickListener(this);
        // The course row is made visible here, so it shows whatever visibility the layout gives
        // it.
        view.findViewById(R.id.new_course_push).setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each matched id starts its screen and returns at once. Ids not matched here fall through
        // to super.onClick, so the parent class still gets its own clicks.
        if (R.id.new_subject_push == id) {
            startActivity(new Intent(this, AlarmSubActivity.class));
            return;
        }

        if (R.id.new_conference_push == id) {
            startActivity(new Intent(this, AlarmConfeActivity.class));
            return;
        }

        if (R.id.new_competition_push == id) {
            startActivity(new Intent(this, AlarmCompeActivity.class));
            return;
        }

        if (R.id.new_course_push == id) {
            startActivity(new Intent(this, AlarmCourseActivity.class));
            return;
        }

        super.onClick(v);
    }

    private void bindViews(final View view) {
        AppCompatImageView topImageView = view.findViewById(R.id.base_image);
        topImageView.setImageResource(R.drawable.ic_setting_alarm_top);

        final TitleTextView topTitleTextView = view.findViewById(R.id.base_top);
        final AppCompatTextView topTipTextView = view.findViewById(R.id.base_tip);
        // TextStyleUtils colours the range 0 to 3 of the summary string with base_yellow_7019; the
        // tip line below keeps its plain style.
        topTitleTextView.setText(TextStyleUtils.foregroundColorRange(getString(R.string.alarm_setting_top1_summary), getResources().getColor(R.color.base_yellow_7019), 0, 3));
        topTipTextView.setText(R.string.alarm_setting_top2_summary);

        AppCompatImageView subjectImageView = view.findViewById(R.id.iv_new_subject_push);
        TitleTextView subjectTitleTextView = view.findViewById(R.id.new_subject_push_title);
        subjectDesc = view.findViewById(R.id.new_subject_push_desc);

        AppCompatImageView conferenceImageView = view.findViewById(R.id.iv_new_conference_push);
        TitleTextView conferenceTitleTextView = view.findViewById(R.id.new_conference_push_title);
        conferenceDesc = view.findViewById(R.id.new_conference_push_desc);

        AppCompatImageView competitionImageView = view.findViewById(R.id.iv_new_competition_push);
        TitleTextView competitionTitleTextView = view.findViewById(R.id.new_competition_push_title);
        competitionDesc = view.findViewById(R.id.new_competition_push_desc);

        AppCompatImageView courseImageView = view.findViewById(R.id.iv_new_course_push);
        TitleTextView courseTitleTextView = view.findViewById(R.id.new_course_push_title);
        courseDesc = view.findViewById(R.id.new_course_push_desc);

        subjectImageView.setImageResource(R.drawable.icon_alarm_subject);
        conferenceImageView.setImageResource(R.drawable.icon_alarm_conference);
        competitionImageView.setImageResource(R.drawable.icon_alarm_competition);
        courseImageView.setImageResource(R.drawable.notification_course);

        subjectTitleTextView.setText(R.string.alarm_sub);
        conferenceTitleTextView.setText(R.string.alarm_con);
        competitionTitleTextView.setText(R.string.alarm_com);
        courseTitleTextView.setText(R.string.alarm_cor);

        // Runs last because it writes into subjectDesc and the other description fields assigned
        // above.
        refreshAlarmCounts();
    }

    private void refreshAlarmCounts() {
        // A member without alarm_subscribe data leaves the description views with whatever text
        // the layout gives them.
        if (MemberManager.getInstance().getMember().alarm_subscribe == null) {
            return;
        }

        int subject_alarm_subscribe_count = MemberManager.getInstance().getMember().alarm_subscribe.subject_alarm_subscribe_count;
        int conference_alarm_subscribe_count = MemberManager.getInstance().getMember().alarm_subscribe.conference_alarm_subscribe_count;
        int competition_alarm_subscribe_count = MemberManager.getInstance().getMember().alarm_subscribe.competition_alarm_subscribe_count;
        int course_alarm_subscribe_count = MemberManager.getInstance().getMember().alarm_subscribe.course_alarm_subscribe_count;

        // A count of zero shows the fixed literal. Any other count fills the alarm_set_tip format
        // string, so a count of 3 is substituted into that tip.
        subjectDesc.setText(subject_alarm_subscribe_count == 0 ? "未开启闹钟" : String.format(getString(R.string.alarm_set_tip), subject_alarm_subscribe_count));
        conferenceDesc.setText(conference_alarm_subscribe_count == 0 ? "未开启闹钟" : String.format(getString(R.string.alarm_set_tip), conference_alarm_subscribe_count));
        competitionDesc.setText(competition_alarm_subscribe_count == 0 ? "未开启闹钟" : String.format(getString(R.string.alarm_set_tip), competition_alarm_subscribe_count));
        courseDesc.setText(course_alarm_subscribe_count == 0 ? "未开启闹钟" : String.format(getString(R.string.alarm_set_tip), course_alarm_subscribe_count));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering is what lets onAlarmSettingChanged receive events. onDestroy unregisters, so
        // the destroyed screen gets no more updates.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the setText calls in
     * refreshAlarmCounts are valid even if the event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmSettingChanged(AlarmSettingEvent event) {
        refreshAlarmCounts();
    }
}
