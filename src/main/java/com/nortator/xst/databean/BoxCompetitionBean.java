/*
 * Models a list of competitions, each with its own list of alarm entries, and makes the whole tree
 * Parcelable. Flattening runs from the outer bean into each CompetitionsBean, and from there into
 * each AlarmBean. The outer list is written with writeList, which tags each element with its
 * class. The alarm list is written with writeTypedList, so its reader must supply
 * AlarmBean.CREATOR. Every writeToParcel here must keep the same field order as its matching
 * Parcel constructor.
 */
package com.nortator.xst.databean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BoxCompetitionBean implements Parcelable {

    /**
     * Used by Android to unparcel; delegates to the protected Parcel constructor.
     */
    public static final Creator<BoxCompetitionBean> CREATOR = new Creator<BoxCompetitionBean>() {
        @Override
        public BoxCompetitionBean createFromParcel(Parcel source) {
            return new BoxCompetitionBean(source);
        }

        @Override
        public BoxCompetitionBean[] newArray(int size) {
            return new BoxCompetitionBean[size];
        }
    };
    /**
     * Null on a default-constructed bean until set, but never null after unparceling, because the
     * Parcel constructor always allocates a list.
     */
    private List<CompetitionsBean> competitions;

    @Keep
    public static class CompetitionsBean implements Parcelable {

        public static final Creator<CompetitionsBean> CREATOR = new Creator<CompetitionsBean>() {
            @Override
            public CompetitionsBean createFromParcel(Parcel source) {
                return new CompetitionsBean(source);
            }

            @Override
            public CompetitionsBean[] newArray(int size) {
                return new CompetitionsBean[size];
            }
        };
        /**
         * Only set or read through its accessors; it goes through the Parcel as a single byte.
         */
        private boolean theLast;
        private int isGoing;
        private String id;
        private String title;
        /**
         * 报名时间
         */
        private String dead_time;
        /**
         * 发布时间
         */
        private String publish_time;
        private String publish_url;
        /**
         * 提醒数量
         */
        private int notice_num;
        /**
         * 闹钟数量
         */
        private int alarm_num;
        /**
         * Stored and parceled as a raw int; no allowed range is checked here.
         */
        private int now_status;

        /**
         * May be null; writeTypedList and createTypedArrayList keep a null list null across a
         * Parcel round trip.
         */
        private List<AlarmBean> alarm;

        public boolean isTheLast() {
            return theLast;
        }

        public void setTheLast(boolean theLast) {
            this.theLast = theLast;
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

        public String getPublish_time() {
            return publish_time;
        }

        public void setPublish_time(String publish_time) {
            this.publish_time = publish_time;
        }

        public String getDead_time() {
            return dead_time;
        }

        public void setDead_time(String dead_time) {
            this.dead_time = dead_time;
        }

        public String getPublish_url() {
            return publish_url;
        }

        public void setPublish_url(String publish_url) {
            this.publish_url = publish_url;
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
                // Time is written before title, and the Parcel constructor reads them back in that
                // order.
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
            // The boolean is written as byte 1 or 0, and the reader treats any nonzero byte as
            // true.
            dest.writeByte(this.theLast ? (byte) 1 : (byte) 0);
            dest.writeInt(this.isGoing);
            // Strings may be null; writeString records null so that readString returns null again.
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeString(this.dead_time);
            dest.writeString(this.publish_time);
            dest.writeString(this.publish_url);
            dest.writeInt(this.notice_num);
            dest.writeInt(this.alarm_num);
            dest.writeInt(this.now_status);
            // Written last, so the typed list must also be the last thing the constructor reads.
            dest.writeTypedList(this.alarm);
        }

        public CompetitionsBean() {
        }

        protected CompetitionsBean(Parcel in) {
            // Mirrors writeToParcel field by field; the order of each read must match the order of
            // each write.
            this.theLast = in.readByte() != 0;
            this.isGoing = in.readInt();
            this.id = in.readString();
            this.title = in.readString();
            this.dead_time = in.readString();
            this.publish_time = in.readString();
            this.publish_url = in.readString();
            this.notice_num = in.readInt();
            this.alarm_num = in.readInt();
            this.now_status = in.readInt();
            // Rebuilds each AlarmBean through AlarmBean.CREATOR; this matches how writeTypedList
            // wrote the elements.
            this.alarm = in.createTypedArrayList(AlarmBean.CREATOR);
        }
    }

    public List<CompetitionsBean> getCompetitions() {
        return competitions;
    }

    public void setCompetitions(List<CompetitionsBean> competitions) {
        this.competitions = competitions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes the size and then each element with its class name, so the reader needs
        // a class loader that can find CompetitionsBean.
        dest.writeList(this.competitions);
    }

    public BoxCompetitionBean() {
    }

    protected BoxCompetitionBean(Parcel in) {
        // A fresh list is filled in place. A null list was written with a negative size, which
        // makes readList add nothing, so null comes back as an empty list.
        this.competitions = new ArrayList<CompetitionsBean>();
        in.readList(this.competitions, CompetitionsBean.class.getClassLoader());
    }
}
