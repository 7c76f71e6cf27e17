package com.nortator.procalendar.event;

/**
 * desc: 表示设置已经改变
 */

public class AlarmSettingEvent {
}
