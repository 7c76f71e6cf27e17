/*
 * Models a list of conferences, each with begin, registration and end times, a city, counters, and
 * its own list of alarms. Like the competition beans, it flattens from the outer bean into each
 * ConferenceBean and then into each AlarmBean. The outer list uses writeList and readList with a
 * class loader. Each conference's alarms use writeTypedList and createTypedArrayList with
 * AlarmBean.CREATOR. In each class the write order and the read order must stay identical.
 */
package com.nortator.xst.databean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BoxConferenceBean implements Parcelable {

    /**
     * Entry point Android uses to unparcel; it forwards to the protected Parcel constructor.
     */
    public static final Creator<BoxConferenceBean> CREATOR = new Creator<BoxConferenceBean>() {
        @Override
        public BoxConferenceBean createFromParcel(Parcel source) {
            return new BoxConferenceBean(source);
        }

        @Override
        public BoxConferenceBean[] newArray(int size) {
            return new BoxConferenceBean[size];
        }
    };
    /**
     * Null after default construction until set; after unparceling it is at least an empty list.
     */
    private List<ConferenceBean> conferences;

    @Keep
    public static class ConferenceBean implements Parcelable {

        public static final Creator<ConferenceBean> CREATOR = new Creator<ConferenceBean>() {
            @Override
            public ConferenceBean createFromParcel(Parcel source) {
                return new ConferenceBean(source);
            }

            @Override
            public ConferenceBean[] newArray(int size) {
                return new ConferenceBean[size];
            }
        };
        /**
         * Parceled as byte 1 or 0 and restored as true for any nonzero byte.
         */
        private boolean theLast;
        private int isGoing;
        private String id;
        private String title;
        /**
         * begin_time, dead_time and end_time are parceled back to back in that order, which
         * differs from the order of the accessors below.
         */
        private String begin_time;
        private String dead_time;
        private String end_time;
        private String city;
        private int notice_num;
        private int alarm_num;
        /**
         * Raw int status; no range is enforced in this class.
         */
        private int now_status;

        /**
         * May be null, and it stays null after a Parcel round trip because the typed-list calls
         * preserve null.
         */
        private List<AlarmBean> alarm;

        public boolean isTheLast() {
            return theLast;
        }

        public void setTheLast(boolean theLast) {
            this.theLast = theLast;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public int getIsGoing() {
            return isGoing;
        }

        public void setIsGoing(int isGoing) {
            this.isGoing = isGoing;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(String begin_time) {
            this.begin_time = begin_time;
        }

        public String getDead_time() {
            return dead_time;
        }

        public void setDead_time(String dead_time) {
            this.dead_time = dead_time;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getNotice_num() {
            return notice_num;
        }

        public void setNotice_num(int notice_num) {
            this.notice_num = notice_num;
        }

        public int getAlarm_num() {
            return alarm_num;
        }

        public void setAlarm_num(int alarm_num) {
            this.alarm_num = alarm_num;
        }

        public int getNow_status() {
            return now_status;
        }

        public void setNow_status(int now_status) {
            this.now_status = now_status;
        }

        public List<AlarmBean> getAlarm() {
            return alarm;
        }

        public void setAlarm(List<AlarmBean> alarm) {
            this.alarm = alarm;
        }

        @Keep
        public static class AlarmBean implements Parcelable {

            public static final Creator<AlarmBean> CREATOR = new Creator<AlarmBean>() {
                @Override
                public AlarmBean createFromParcel(Parcel source) {
                    return new AlarmBean(source);
                }

                @Override
                public AlarmBean[] newArray(int size) {
                    return new AlarmBean[size];
                }
            };
            private String alarm_time;
            private String alarm_title;

            public String getAlarm_time() {
                return alarm_time;
            }

            public void setAlarm_time(String alarm_time) {
                this.alarm_time = alarm_time;
            }

            public String getAlarm_title() {
                return alarm_title;
            }

            public void setAlarm_title(String alarm_title) {
                this.alarm_title = alarm_title;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Must match the read order in the Parcel constructor, which is time first, then
                // title.
                dest.writeString(this.alarm_time);
                dest.writeString(this.alarm_title);
            }

            public AlarmBean() {
            }

            protected AlarmBean(Parcel in) {
                this.alarm_time = in.readString();
                this.alarm_title = in.readString();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write sequence matches the reads in the Parcel constructor; inserting a field in
            // one place only would shift every later value.
            dest.writeByte(this.theLast ? (byte) 1 : (byte) 0);
            dest.writeInt(this.isGoing);
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeString(this.begin_time);
            dest.writeString(this.dead_time);
            dest.writeString(this.end_time);
            dest.writeString(this.city);
            dest.writeInt(this.notice_num);
            dest.writeInt(this.alarm_num);
            dest.writeInt(this.now_status);
            // The alarm list is written last, so any new field must go before it in both this
            // method and the constructor.
            dest.writeTypedList(this.alarm);
        }

        public ConferenceBean() {
        }

        protected ConferenceBean(Parcel in) {
            // Reads mirror writeToParcel exactly, in the same order and with the same types.
            this.theLast = in.readByte() != 0;
            this.isGoing = in.readInt();
            this.id = in.readString();
            this.title = in.readString();
            this.begin_time = in.readString();
            this.dead_time = in.readString();
            this.end_time = in.readString();
            this.city = in.readString();
            this.notice_num = in.readInt();
            this.alarm_num = in.readInt();
            this.now_status = in.readInt();
            // Uses AlarmBean.CREATOR because writeTypedList stored the elements without class
            // names.
            this.alarm = in.createTypedArrayList(AlarmBean.CREATOR);
        }
    }

    public List<ConferenceBean> getConferences() {
        return conferences;
    }

    public void setConferences(List<ConferenceBean> conferences) {
        this.conferences = conferences;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each conference is written with its class name, so the reader passes ConferenceBean's
        // class loader.
        dest.writeList(this.conferences);
    }

    public BoxConferenceBean() {
    }

    protected BoxConferenceBean(Parcel in) {
        // The list is always allocated before reading, so a list that was null when written comes
        // back empty rather than null.
        this.conferences = new ArrayList<>();
        in.readList(this.conferences, ConferenceBean.class.getClassLoader());
    }
}
