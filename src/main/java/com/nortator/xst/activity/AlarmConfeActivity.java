/*
 * Shows the conference alarm screen: a master switch and three reminder switches (30 days, 10
 * days, 1 day) on the same layout as the competition screen, with the publish row hidden.
 * createContentView binds the views and fetches the current settings; a successful reply fills the
 * switches, marks the settings as loaded and shows the content. Turning a switch on happens at
 * once, while turning it off goes through a confirm dialog and closeSwitch. Back press or
 * base_cancel saves the states into an AlarmSettingBean for BackgroundWorkService under
 * ALARM_CONFERENCE and then finishes.
 */
package com.nortator.xst.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.ConstantXST;
import com.nortator.xst.R;
import com.nortator.xst.customview.DisallowTouchSwitchCompat;
import com.nortator.xst.databean.AlarmSettingBean;
import com.nortator.xst.service.BackgroundWorkService;

/**
 * 会议的闹钟设置，没有公示闹钟
 */
public class AlarmConfeActivity extends XstTitlebarActivity {
    // 总开关
    private DisallowTouchSwitchCompat masterSwitch;
    // 提前开关
    private DisallowTouchSwitchCompat alarm30DaysSwitch;
    private DisallowTouchSwitchCompat alarm10DaysSwitch;
    private DisallowTouchSwitchCompat alarm1DaySwitch;
    private View contentView;
    // 通知时间设置
    private AppCompatTextView alarmTimeText;
    /**
     * Holds the reminder rows; it is shown only while the master switch is on.
     */
    private LinearLayout baseContainer;
    // 服务器设置是否已加载
    private boolean settingsLoaded;

    @Override
    protected String getTitleText() {
        return getString(R.string.alarm_con);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.activity_xst_alarm_detail_setting, container, false);
        bindViews(contentView);
        // The fetch starts after bindViews because its callback writes to the switches and the
        // time text bound there.
        loadAlarmSettings();
        return contentView;
    }

    private void bindViews(View contentView) {
        AppCompatTextView masterSwitchName = contentView.findViewById(R.id.master_switch_name);
        masterSwitch = contentView.findViewById(R.id.master_switch);
        AppCompatTextView alarmNum = contentView.findViewById(R.id.alarm_num);
        alarm30DaysSwitch = contentView.findViewById(R.id.alarm_30days);
        alarm10DaysSwitch = contentView.findViewById(R.id.alarm_10days);
        alarm1DaySwitch = contentView.findViewById(R.id.alarm_1day);
        alarmTimeText = contentView.findViewById(R.id.alarm_time);
        baseContainer = contentView.findViewById(R.id.base_container);

        // 隐藏公示闹钟
        contentView.findViewById(R.id.rl_alarm_publish).setVisibility(View.GONE);

        // init content
        masterSwitchName.setText("开启" + "会议闹钟");
        alarmNum.setText("会议共三个闹钟");

        // listener
        masterSwitch.setOnClickListener(this);
        alarm30DaysSwitch.setOnClickListener(this);
        alarm10DaysSwitch.setOnClickListener(this);
        alarm1DaySwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each switch case reads the current state: if the switch is on, a confirm dialog is shown
        // before turning it off; if it is off, it is turned on at once.
        switch (v.getId()) {
            case R.id.base_cancel:
                // 保存闹钟配置
                saveAlarmSettings();
                break;
            case R.id.master_switch:
                if (masterSwitch.isChecked()) {
                    // The tag names the switch for closeSwitch; COUNTRY, PROVINCE and CITY stand
                    // here for the 30-day, 10-day and 1-day switches.
                    showCloseConfirm(ConstantXST.MASTER_SWITCH);
                } else {
                    masterSwitch.setChecked(true);
                    // Turning the master on shows the rows again with their earlier states.
                    baseContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.alarm_30days:
                if (alarm30DaysSwitch.isChecked()) {
                    showCloseConfirm(ConstantXST.COUNTRY_SWITCH);
                } else {
                    alarm30DaysSwitch.setChecked(true);
                }
                break;
            case R.id.alarm_10days:
                if (alarm10DaysSwitch.isChecked()) {
                    showCloseConfirm(ConstantXST.PROVINCE_SWITCH);
                } else {
                    alarm10DaysSwitch.setChecked(true);
                }
                break;
            case R.id.alarm_1day:
                if (alarm1DaySwitch.isChecked()) {
                    showCloseConfirm(ConstantXST.CITY_SWITCH);
                } else {
                    alarm1DaySwitch.setChecked(true);
                }
                break;
        }
    }

    private void saveAlarmSettings() {
        // Before a successful load nothing is known from the server, so leaving only closes the
        // screen.
        if (!settingsLoaded) {
            finish();
            return;
        }
        AlarmSettingBean alarmSettingBean = new AlarmSettingBean();
        // alarmMode, alarmHour and alarmMinute carry the 30-day, 10-day and 1-day flags as 1 or 0;
        // repeatDays is not set in either branch.
        if (!masterSwitch.isChecked()) {
            // 如果总开关关了，则所有子开关都是关的
            alarmSettingBean.setAlarmMode(0);
            alarmSettingBean.setAlarmHour(0);
            alarmSettingBean.setAlarmMinute(0);
        } else {
            // Example: with the master on and only the 30-day row on, the bean gets 1, 0, 0.
            alarmSettingBean.setAlarmMode(alarm30DaysSwitch.isChecked() ? 1 : 0);
            alarmSettingBean.setAlarmHour(alarm10DaysSwitch.isChecked() ? 1 : 0);
            alarmSettingBean.setAlarmMinute(alarm1DaySwitch.isChecked() ? 1 : 0);
        }
        Intent startService = new Intent(this, BackgroundWorkService.class);
        // The group name tells the service which alarm group these three flags belong to.
        startService.putExtra("alarm_set_type", ConstantXST.ALARM_CONFERENCE);
        startService.putExtra("alarm_set_extra", alarmSettingBean);
        startService(startService);
        // The screen closes right after the service is started, without waiting for the save.
        finish();
    }

    private void showCloseConfirm(final String operation) {
        TwoChoiceEnsureDialog ensureDialog = new TwoChoiceEnsureDialog();
        ensureDialog.setContent(R.string.text_cancle, R.string.text_close,
                R.string.dialog_close_alarm_push_desc, R.string.dialog_close_alarm_push_title,
                getResources().getColor(R.color.base_black33),
                getResources().getColor(R.color.base_red_04134),
                getResources().getColor(R.color.base_black33));
        ensureDialog.setOnChoiceListener(result -> {
            // Only the result -20000 closes the switch; any other result leaves it on.
            if (result == -20000) {
                closeSwitch(operation);
            }
        });
        showDialog(ensureDialog);
    }

    private void closeSwitch(final String operation) {
        // Only four tags have a case here; SCHOOL_SWITCH or any other tag changes nothing.
        switch (operation) {
            case ConstantXST.MASTER_SWITCH:
                masterSwitch.setChecked(false);
                // The hidden rows keep their checked states; saveAlarmSettings writes zeros for
                // them while the master is off.
                baseContainer.setVisibility(View.GONE);
                break;
            case ConstantXST.COUNTRY_SWITCH:
                alarm30DaysSwitch.setChecked(false);
                break;
            case ConstantXST.PROVINCE_SWITCH:
                alarm10DaysSwitch.setChecked(false);
                break;
            case ConstantXST.CITY_SWITCH:
                alarm1DaySwitch.setChecked(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 保存闹钟配置
        saveAlarmSettings();
    }

    private void loadAlarmSettings() {
        // The progress dialog stays up until one of the callbacks dismisses it.
        showDialog(new DefaultProgressDialog());
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.CONFERENCE_ALARM_SUBSCRIBE_DETAIL_URL, params,
                new ApiResponseCallback("") {
                    @Override
                    public void handleJson(JSONObject jsonObject) {
                        dismissDialog();
                        // A reply that is not a success leaves settingsLoaded false, so a later
                        // exit just finishes without saving.
                        if (ConstantApi.isSuccess(jsonObject)) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            applyAlarmSettings(data);
                            // Set only after the switches hold the server's states, so a later
                            // save sends those states or the user's changes.
                            settingsLoaded = true;
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        dismissDialog();
                        // On failure only a toast is shown, and leaving afterwards will not save.
                        showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
                    }
                });
    }

    private void applyAlarmSettings(JSONObject data) {
        // Keys are fixed with the conference_ prefix; fastjson's getIntValue reads a missing key
        // as 0, which shows that reminder as off.
        int alarm30Days = data.getIntValue("conference_thirty_days");
        int alarm10Days = data.getIntValue("conference_ten_days");
        int alarm1Day = data.getIntValue("conference_one_days");
        alarmTimeText.setText(data.getString("alarm_time"));
        alarm30DaysSwitch.setChecked(alarm30Days == 1);
        alarm10DaysSwitch.setChecked(alarm10Days == 1);
        alarm1DaySwitch.setChecked(alarm1Day == 1);
        // The master state is derived: on if any of the three is 1, e.g. 1, 0, 0 gives on, and all
        // zeros gives off with the rows hidden.
        boolean isMasterOn = alarm30Days == 1 || alarm10Days == 1 || alarm1Day == 1;
        masterSwitch.setChecked(isMasterOn);
        baseContainer.setVisibility(isMasterOn ? View.VISIBLE : View.GONE);
    }
}
