/*
 * Kept record of one school term, built by TermSection or held in CourseBuilder.terms.
 */
package com.nortator.xst.course;

import android.support.annotation.Keep;

@Keep
public class CourseTerms {
    public String id;
    public String term_no;      // 学期
    public String name;         // 范围描述
    public String selected;     // 是否选中
    public String range;        // 学期范围
    public int start_year;      // 开始年份
    public int end_year;       // 结束年份
}
