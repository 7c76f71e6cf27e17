/*
 * Record of one course as text fields; @Keep stops code shrinking from removing or renaming them.
 */
package com.nortator.xst.course;

import android.support.annotation.Keep;

@Keep
public class CourseItem {
    public String id;
    public String course_name;      // 课程名字
    public String created_at;       // 时间
    public String updated_at;
    public String used_count;       // 使用该课程的人数
}
