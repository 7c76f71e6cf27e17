/*
 * Turns course alarms on and off. createContentView binds the switches and starts a GET for the
 * current settings. applyAlarmSettings fills the switches and derives the master switch from them.
 * onClick turns a switch on at once, but turning one off goes through a confirm dialog whose
 * result calls closeSwitch. Leaving by back or through base_cancel calls saveAlarmSettings, which
 * packs the switch states into an AlarmSettingBean, hands it to BackgroundWorkService and
 * finishes. settingsLoaded stops an unloaded screen from sending layout defaults.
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
 * Course alarm settings with five sub-alarms and a master switch. The switches start from
 * server data and are saved through BackgroundWorkService when the screen is left.
 */
public class AlarmCourseActivity extends XstTitlebarActivity{
    /**
     * Local operation keys for the two switches that have no ConstantXST key. closeSwitch matches
     * them by string value alongside the ConstantXST keys, so all the values must differ.
     */
    private static final String ONE_HOUR_SWITCH = "one_hour_switch";
    private static final String TEN_MINUTES_SWITCH = "ten_minutes_switch";
    // 总开关
    private DisallowTouchSwitchCompat masterSwitch;
    // 提前开关
    private DisallowTouchSwitchCompat alarm30DaysSwitch;
    private DisallowTouchSwitchCompat alarm10DaysSwitch;
    private DisallowTouchSwitchCompat alarm1DaySwitch;
    private DisallowTouchSwitchCompat alarm1HourSwitch;
    private DisallowTouchSwitchCompat alarm10MinutesSwitch;
    private View contentView;
    // 通知时间设置
    private AppCompatTextView alarmTimeText;
    private LinearLayout baseContainer;
    /**
     * Becomes true only after a successful load; until then a save just finishes.
     */
    private boolean settingsLoaded;

    @Override
    protected String getTitleText() {
        return getString(R.string.alarm_cor);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Kept in a field so the load callback can make it visible later.
        contentView = inflater.inflate(R.layout.activity_xst_alarm_detail_setting, container, false);
        bindViews(contentView);
        // Starts the settings request. The content view is shown only after a successful response.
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
        alarm1HourSwitch = contentView.findViewById(R.id.alarm_1hour);
        alarm10MinutesSwitch = contentView.findViewById(R.id.alarm_10minutes);
        alarmTimeText = contentView.findViewById(R.id.alarm_time);
        baseContainer = contentView.findViewById(R.id.base_container);

        // init content
        masterSwitchName.setText("开启" + "课程闹钟");
        alarmNum.setText("课程共五个闹钟");
        // 课程没有公示闹钟，改为上课前一小时和十分钟
        contentView.findViewById(R.id.rl_alarm_publish).setVisibility(View.GONE);
        contentView.findViewById(R.id.rl_alarm_1hour).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.rl_alarm_10minutes).setVisibility(View.VISIBLE);

        // listener
        masterSwitch.setOnClickListener(this);
        alarm30DaysSwitch.setOnClickListener(this);
        alarm10DaysSwitch.setOnClickListener(this);
        alarm1DaySwitch.setOnClickListener(this);
        alarm1HourSwitch.setOnClickListener(this);
        alarm10MinutesSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A checked switch asks for confirmation before it is turned off; an unchecked switch is
        // checked directly.
        switch (v.getId()) {
            // base_cancel saves and closes exactly as back does.
            case R.id.base_cancel:
                // 保存闹钟配置
                saveAlarmSettings();
                break;
            case R.id.master_switch:
                if (masterSwitch.isChecked()) {
                    // The operation key tells closeSwitch which switch to turn off once the user
                    // confirms.
                    showCloseConfirm(ConstantXST.MASTER_SWITCH);
                } else {
                    masterSwitch.setChecked(true);
                    // Turning the master switch on shows the sub-switches again with whatever
                    // states they last held.
                    baseContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.alarm_30days:
                if (alarm30DaysSwitch.isChecked()) {
                    // The 30-day, 10-day and 1-day switches reuse the COUNTRY, PROVINCE and CITY
                    // keys, and closeSwitch maps those keys back to the same switches.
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
            case R.id.alarm_1hour:
                if (alarm1HourSwitch.isChecked()) {
                    showCloseConfirm(ONE_HOUR_SWITCH);
                } else {
                    alarm1HourSwitch.setChecked(true);
                }
                break;
            case R.id.alarm_10minutes:
                if (alarm10MinutesSwitch.isChecked()) {
                    showCloseConfirm(TEN_MINUTES_SWITCH);
                } else {
                    alarm10MinutesSwitch.setChecked(true);
                }
                break;
        }
    }

    private void saveAlarmSettings() {
        // Without loaded settings the switches hold layout defaults, so nothing is sent and the
        // screen just closes.
        if (!settingsLoaded) {
            finish();
            return;
        }
        AlarmSettingBean alarmSettingBean = new AlarmSettingBean();
        // Each switch maps to a bean field by position: 30 days to mode, 10 days to hour, 1 day to
        // minute, 1 hour to repeat days and 10 minutes to snooze minutes. Each field holds 1 when
        // its switch is on and 0 when it is off.
        if (!masterSwitch.isChecked()) {
            // 如果总开关关了，则所有子开关都是关的
            alarmSettingBean.setAlarmMode(0);
            alarmSettingBean.setAlarmHour(0);
            alarmSettingBean.setAlarmMinute(0);
            alarmSettingBean.setRepeatDays(0);
            alarmSettingBean.setSnoozeMinutes(0);
        } else {
            // Example: with the master switch on and only the 1-day and 10-minute switches
            // checked, this gives mode 0, hour 0, minute 1, repeat 0 and snooze 1.
            alarmSettingBean.setAlarmMode(alarm30DaysSwitch.isChecked() ? 1 : 0);
            alarmSettingBean.setAlarmHour(alarm10DaysSwitch.isChecked() ? 1 : 0);
            alarmSettingBean.setAlarmMinute(alarm1DaySwitch.isChecked() ? 1 : 0);
            alarmSettingBean.setRepeatDays(alarm1HourSwitch.isChecked() ? 1 : 0);
            alarmSettingBean.setSnoozeMinutes(alarm10MinutesSwitch.isChecked() ? 1 : 0);
        }
        // The bean is sent as an intent extra. The type key tells the service which alarm group
        // the values belong to.
        Intent startService = new Intent(this, BackgroundWorkService.class);
        startService.putExtra("alarm_set_type", ConstantXST.ALARM_COURSE);
        startService.putExtra("alarm_set_extra", alarmSettingBean);
        // The save is handed off, and this method neither waits for nor checks any result.
        startService(startService);
        // Every save closes the screen.
        finish();
    }

    private void showCloseConfirm(final String operation) {
        TwoChoiceEnsureDialog ensureDialog = new TwoChoiceEnsureDialog();
        // Every switch uses the same texts and colors; only the operation key passed to
        // closeSwitch differs.
        ensureDialog.setContent(R.string.text_cancle, R.string.text_close,
                R.string.dialog_close_alarm_push_desc, R.string.dialog_close_alarm_push_title,
                getResources().getColor(R.color.base_black33),
                getResources().getColor(R.color.base_red_04134),
                getResources().getColor(R.color.base_black33));
        ensureDialog.setOnChoiceListener(result -> {
            // Only this result code turns the switch off. Any other result leaves it on.
            if (result == -20000) {
                closeSwitch(operation);
            }
        });
        showDialog(ensureDialog);
    }

    private void closeSwitch(final String operation) {
        // Matches on the string values of the ConstantXST keys. An unknown key changes nothing.
        switch (operation) {
            case ConstantXST.MASTER_SWITCH:
                masterSwitch.setChecked(false);
                // Hides the sub-switches while the master switch is off.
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
            case ONE_HOUR_SWITCH:
                alarm1HourSwitch.setChecked(false);
                break;
            case TEN_MINUTES_SWITCH:
                alarm10MinutesSwitch.setChecked(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 保存闹钟配置
        saveAlarmSettings();
    }

    private void loadAlarmSettings() {
        // The progress dialog stays up until the callback dismisses it on either path.
        showDialog(new DefaultProgressDialog());
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.COURSE_ALARM_SUBSCRIBE_DETAIL_URL, params,
                new ApiResponseCallback("") {
                    @Override
                    public void handleJson(JSONObject jsonObject) {
                        dismissDialog();
                        // On an unsuccessful response, the dialog closes but the content is not
                        // made visible.
                        if (ConstantApi.isSuccess(jsonObject)) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            applyAlarmSettings(data);
                            // Set after applying, so a save only ever sends states that started
                            // from server data.
                            settingsLoaded = true;
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // On a network failure, a toast is shown and the switches keep their
                        // layout defaults.
                        dismissDialog();
                        showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
                    }
                });
    }

    private void applyAlarmSettings(JSONObject data) {
        // A missing field reads as 0, so that switch starts off.
        int alarm30Days = data.getIntValue("course_thirty_days");
        int alarm10Days = data.getIntValue("course_ten_days");
        int alarm1Day = data.getIntValue("course_one_days");
        int alarm1Hour = data.getIntValue("course_one_hour");
        int alarm10Minutes = data.getIntValue("course_ten_minutes");
        // A missing alarm_time gives null, which shows as empty text.
        alarmTimeText.setText(data.getString("alarm_time"));
        // Only exactly 1 checks a switch. Any other value, such as 2, reads as off and is later
        // saved as 0.
        alarm30DaysSwitch.setChecked(alarm30Days == 1);
        alarm10DaysSwitch.setChecked(alarm10Days == 1);
        alarm1DaySwitch.setChecked(alarm1Day == 1);
        alarm1HourSwitch.setChecked(alarm1Hour == 1);
        alarm10MinutesSwitch.setChecked(alarm10Minutes == 1);
        // The master switch is not read from the server. It is on when any sub-alarm is 1. For
        // example, 0,0,1,0,0 gives on, and all zeros gives off with the sub-switches hidden.
        boolean isMasterOn = alarm30Days == 1 ||
                alarm10Days == 1 || alarm1Day == 1 || alarm1Hour == 1 || alarm10Minutes == 1;
        masterSwitch.setChecked(isMasterOn);
        baseContainer.setVisibility(isMasterOn ? View.VISIBLE : View.GONE);
    }
}
