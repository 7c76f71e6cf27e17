/*
 * Supplies subject values for the hooks of AlarmCompeActivity: a title resource, the word 课题,
 * ALARM_SUBJECT as the type, the subject detail URL and the prefix subject_. All other behaviour
 * comes from the parent.
 */
package com.nortator.xst.activity;

import com.nortator.share.ConstantApi;
import com.nortator.xst.ConstantXST;
import com.nortator.xst.R;

/**
 * Subject alarm settings: the competition screen with the subject's title, labels, alarm type,
 * URL and JSON keys.
 */
public class AlarmSubActivity extends AlarmCompeActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.alarm_sub);
    }

    @Override
    protected String getAlarmWord() {
        return "课题";
    }

    @Override
    protected String getAlarmType() {
        return ConstantXST.ALARM_SUBJECT;
    }

    @Override
    protected String getDetailUrl() {
        return ConstantApi.SUBJECT_ALARM_SUBSCRIBE_DETAIL_URL;
    }

    @Override
    protected String getKeyPrefix() {
        return "subject_";
    }
}
