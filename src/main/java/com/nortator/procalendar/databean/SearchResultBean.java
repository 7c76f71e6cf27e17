/*
 * Search result that can be passed between Android components as a Parcelable: a total count plus
 * a list of SubjectsBean entries, which are themselves Parcelable. For both the outer bean and
 * SubjectsBean, writeToParcel and the Parcel constructor must write and read the same values in
 * the same order, because a Parcel holds no field names. The static CREATOR objects are what the
 * platform uses to rebuild each type from a Parcel. Each nested entry holds only strings.
 */
package com.nortator.procalendar.databean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SearchResultBean implements Parcelable{

    /**
     * Stored on its own and not computed from subjects, so it may differ from the number of
     * entries in the list.
     */
    private int total_count;
    private List<SubjectsBean> subjects;

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public List<SubjectsBean> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectsBean> subjects) {
        this.subjects = subjects;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors, and both classes return it.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is total_count and then subjects, and the Parcel constructor reads them back
        // in that order.
        dest.writeInt(this.total_count);
        // writeList writes each element with its type, so SubjectsBean entries go through their
        // own writeToParcel, and a null list is written as a null marker.
        dest.writeList(this.subjects);
    }

    /**
     * Empty constructor for building a bean in code; fields start at 0 and null.
     */
    public SearchResultBean() {
    }

    protected SearchResultBean(Parcel in) {
        this.total_count = in.readInt();
        // A fresh list is created first because readList appends into an existing list, so a null
        // list written by writeToParcel comes back empty rather than null.
        this.subjects = new ArrayList<SubjectsBean>();
        // The class loader lets the Parcel find SubjectsBean by name when it rebuilds each
        // element.
        in.readList(this.subjects, SubjectsBean.class.getClassLoader());
    }

    /**
     * The platform calls createFromParcel to rebuild a bean and newArray to size arrays of them;
     * the field must be public, static and named CREATOR.
     */
    public static final Creator<SearchResultBean> CREATOR = new Creator<SearchResultBean>() {
        @Override
        public SearchResultBean createFromParcel(Parcel source) {
            return new SearchResultBean(source);
        }

        @Override
        public SearchResultBean[] newArray(int size) {
            return new SearchResultBean[size];
        }
    };

    /**
     * Entry type for the subjects list; it repeats many of the fields of ProjectHallBean's
     * SubjectsBean but is a separate class, so the two are not interchangeable.
     */
    @Keep
    public static class SubjectsBean implements Parcelable{
        private String id;
        private String title;
        private String begin_time;
        private String deadline;
        private String is_end;
        private String created;
        private String updated;
        private String is_draft;
        private String is_removed;
        private String removed;
        private String sub_level;
        private String logo;
        private String public_time;
        private String public_location;
        private String province;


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

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public String getIs_end() {
            return is_end;
        }

        public void setIs_end(String is_end) {
            this.is_end = is_end;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getUpdated() {
            return updated;
        }

        public void setUpdated(String updated) {
            this.updated = updated;
        }

        public String getIs_draft() {
            return is_draft;
        }

        public void setIs_draft(String is_draft) {
            this.is_draft = is_draft;
        }

        public String getIs_removed() {
            return is_removed;
        }

        public void setIs_removed(String is_removed) {
            this.is_removed = is_removed;
        }

        public String getRemoved() {
            return removed;
        }

        public void setRemoved(String removed) {
            this.removed = removed;
        }

        public String getSub_level() {
            return sub_level;
        }

        public void setSub_level(String sub_level) {
            this.sub_level = sub_level;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getPublic_time() {
            return public_time;
        }

        public void setPublic_time(String public_time) {
            this.public_time = public_time;
        }

        public String getPublic_location() {
            return public_location;
        }

        public void setPublic_location(String public_location) {
            this.public_location = public_location;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fifteen strings in a fixed order, id first and province last; the Parcel constructor
            // below must read them in exactly this order, so a new field has to go in at the same
            // spot in both.
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeString(this.begin_time);
            dest.writeString(this.deadline);
            dest.writeString(this.is_end);
            dest.writeString(this.created);
            dest.writeString(this.updated);
            dest.writeString(this.is_draft);
            dest.writeString(this.is_removed);
            dest.writeString(this.removed);
            dest.writeString(this.sub_level);
            dest.writeString(this.logo);
            dest.writeString(this.public_time);
            dest.writeString(this.public_location);
            dest.writeString(this.province);
        }

        public SubjectsBean() {
        }

        protected SubjectsBean(Parcel in) {
            // Reads back in the order written above; a swapped pair would put values into the
            // wrong fields without any error, since every field is a string.
            this.id = in.readString();
            this.title = in.readString();
            this.begin_time = in.readString();
            this.deadline = in.readString();
            this.is_end = in.readString();
            this.created = in.readString();
            this.updated = in.readString();
            this.is_draft = in.readString();
            this.is_removed = in.readString();
            this.removed = in.readString();
            this.sub_level = in.readString();
            this.logo = in.readString();
            this.public_time = in.readString();
            this.public_location = in.readString();
            this.province = in.readString();
        }

        /**
         * Parcel's readList uses this to rebuild each entry, while newArray only allocates an
         * array for the caller to fill.
         */
        public static final Creator<SubjectsBean> CREATOR = new Creator<SubjectsBean>() {
            @Override
            public SubjectsBean createFromParcel(Parcel source) {
                return new SubjectsBean(source);
            }

            @Override
            public SubjectsBean[] newArray(int size) {
                return new SubjectsBean[size];
            }
        };
    }
}
