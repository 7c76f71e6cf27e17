/*
 * Holds the settings for one alarm as five plain ints and makes them Parcelable, so Android can
 * pass them in an Intent or Bundle. writeToParcel writes the ints in a fixed order, and the Parcel
 * constructor reads them back in that same order. Adding, removing or reordering a field therefore
 * means changing both methods together. No value is range-checked, so hour and minute hold
 * whatever the caller stored.
 */
package com.nortator.xst.databean;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmSettingBean implements Parcelable {

    /**
     * Android calls this through the Parcelable contract to rebuild instances; createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Creator<AlarmSettingBean> CREATOR = new Creator<AlarmSettingBean>() {
        @Override
        public AlarmSettingBean createFromParcel(Parcel source) {
            return new AlarmSettingBean(source);
        }

        @Override
        public AlarmSettingBean[] newArray(int size) {
            return new AlarmSettingBean[size];
        }
    };

    private int alarmMode;
    private int alarmHour;
    private int alarmMinute;
    private int repeatDays;
    private int snoozeMinutes;

    public int getAlarmMode() {
        return alarmMode;
    }

    public void setAlarmMode(int alarmMode) {
        this.alarmMode = alarmMode;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(int repeatDays) {
        this.repeatDays = repeatDays;
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is alarmMode, alarmHour, alarmMinute, repeatDays, snoozeMinutes; a mismatch
        // with the reader would shift every later value into the wrong field.
        dest.writeInt(this.alarmMode);
        dest.writeInt(this.alarmHour);
        dest.writeInt(this.alarmMinute);
        dest.writeInt(this.repeatDays);
        dest.writeInt(this.snoozeMinutes);
    }

    public AlarmSettingBean() {
    }

    /**
     * Reads the five ints in exactly the order writeToParcel wrote them.
     */
    protected AlarmSettingBean(Parcel in) {
        this.alarmMode = in.readInt();
        this.alarmHour = in.readInt();
        this.alarmMinute = in.readInt();
        this.repeatDays = in.readInt();
        this.snoozeMinutes = in.readInt();
    }
}
