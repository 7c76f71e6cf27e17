/*
 * Holds four text values for a new course (name, semester, site and class) with plain getters and
 * setters and no checks.
 */
package com.nortator.xst.fragment.course;

import android.support.annotation.Keep;

/**
 * 添加课程第一步填写的课程信息
 */
@Keep
public class CourseBean {

    /**
     * All four fields start null, so code that reads a value the user skipped must handle null.
     */
    private String courseName;
    private String courseSemester;
    private String courseSite;
    private String courseClass;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseSemester() {
        return courseSemester;
    }

    public void setCourseSemester(String courseSemester) {
        this.courseSemester = courseSemester;
    }

    public String getCourseSite() {
        return courseSite;
    }

    public void setCourseSite(String courseSite) {
        this.courseSite = courseSite;
    }

    public String getCourseClass() {
        return courseClass;
    }

    public void setCourseClass(String courseClass) {
        this.courseClass = courseClass;
    }
}
