/*
 * Holds one course's editable settings (id, name, status, teaching weeks, term choices and a
 * period object keyed by weekday) and checks whether they are complete. The two translate methods
 * fill it from server beans, turning each day's weekday label into an index key, so the period
 * object looks like {"3": day}. The create screen reads isEnable to enable saving, getTerm to pick
 * the term to submit, and status to choose between adding and updating.
 */
package com.nortator.xst.course;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.xst.databean.BoxCourseBean;
import com.nortator.xst.databean.CourseDetailBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class CourseBuilder {

    public String id;

    public String name;

    /**
     * Defaults to "1"; the create screen treats "1" as a new course to add and any other value as
     * an existing course to update.
     */
    public String status="1"; //课程状态

    public List<Integer> weeks; //课程周次。
    public List<CourseTerms> terms; //学期列表

    /**
     * Keyed by the weekday index as a string, "1" for the first weekday label through "7" for the
     * last; the values are the day entries placed there by translate.
     */
    public JSONObject period;
    public List<Integer> mLaster = new ArrayList<>();
    public String mLocate = null;

    //课程设置是否完整
    public boolean isEnable() {
        // Settings count as complete only with at least one week, at least one period entry, and
        // every entry's string form non-empty; weeks [] fails before the loop, while weeks [1,2]
        // with one filled entry passes.
        if (weeks == null || weeks.size() == 0 || period == null || period.size() == 0) {
            return false;
        }

        for (String key : period.keySet()) {
            String field=period.getString(key);
            if (TextUtils.isEmpty(field)) {
                return false;
            }
        }
        return true;
    }


    public boolean isPerioding(){
        // Unlike isEnable, a null or empty period counts as true here, and weeks are not checked;
        // only a present entry whose string form is empty gives false.
        if (period == null || period.size() == 0) {
            return true;
        }

        for (String key : period.keySet()) {
            String field=period.getString(key);
            if (TextUtils.isEmpty(field)) {
                return false;
            }
        }
        return true;
    }

    public CourseTerms getTerm() {
        // Returns null when no terms were loaded; otherwise the first term wins if its selected
        // flag is "1", and the second term is returned without checking its flag.
        if (terms == null)
            return null;

        CourseTerms selectTerm;

        CourseTerms term = terms.get(0);
        if ("1".equals(term.selected)) {
            selectTerm = term;
        } else {
            term = terms.get(1);
            selectTerm = term;
        }

        return selectTerm;
    }

    /**
     * build 无效
     * 直接作为数据存在
     */
    public static CourseBuilder translate(CourseDetailBean courseBean) {
        // Position in this list is the weekday key: "周一" is 1 and "周日" is 7, with index 0 held by
        // the leading label; a label not in the list gives -1 and so the key "-1".
        List<String> days = Arrays.asList("周始", "周一", "周二", "周三", "周四", "周五", "周六", "周日");
        CourseBuilder builder = new CourseBuilder();
        builder.status = courseBean.status;
        builder.id = courseBean.id;
        builder.name = courseBean.name;
        builder.weeks = JSON.parseArray(courseBean.weeks, Integer.class);
        builder.period = new JSONObject();
        for (BoxCourseBean.CourseDays item : courseBean.days) {
            CourseCreateSettingPeriodView.CoursePeriodItem period = new CourseCreateSettingPeriodView.CoursePeriodItem();
            period.address = item.address;
            period.class_no = JSON.parseArray(item.course_range, Integer.class);

            // For example, week_no "周三" gives 3 and the entry is stored under "3"; a later day
            // with the same label replaces the earlier one.
            int w = days.indexOf(item.week_no);
            builder.period.fluentPut(String.valueOf(w), item);
        }
        return builder;
    }

    public static CourseBuilder translate(BoxCourseBean.CourseList course) {
        List<String> days = Arrays.asList("周始", "周一", "周二", "周三", "周四", "周五", "周六", "周日");
        CourseBuilder builder = new CourseBuilder();
        // The going flag is stored in its string form, so a flag printing as "1" marks the builder
        // the same way a new course is marked.
        builder.status = String.valueOf(course.isGoing);
        builder.id = course.id;
        builder.name = course.name;
        builder.weeks = JSON.parseArray(course.weeks, Integer.class);
        builder.period = new JSONObject();
        for (BoxCourseBean.CourseDays item : course.days) {
            CourseCreateSettingPeriodView.CoursePeriodItem period = new CourseCreateSettingPeriodView.CoursePeriodItem();
            period.address = item.address;
            period.class_no = JSON.parseArray(item.course_range, Integer.class);

            int w = days.indexOf(item.week_no);
            builder.period.fluentPut(String.valueOf(w), item);
        }
        return builder;
    }

}
