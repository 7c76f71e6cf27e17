/*
 * Setting row for the course name, the term choice and the teaching weeks. Terms come from
 * builder.terms or, when that is empty, from two defaults built from the current month. Button
 * taps go to the listener as EVENT_TERM or EVENT_WEEKS, and refresh redraws the summary from
 * builder.weeks. collect writes nothing.
 */
package com.nortator.xst.course;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.ItemListener2;
import com.nortator.xst.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TermSection implements View.OnClickListener, SettingSection {

    private ItemListener2<String> listener;
    private CourseBuilder builder;
    private List<CourseTerms> terms = new ArrayList<>();
    private TextView weekSummaryView;  //周数范围描述
    private TextView weekTimeView;     //周数范围

    public TermSection(ItemListener2<String> listener, CourseBuilder builder) {
        this.listener = listener;
        this.builder = builder;

        if (builder.terms != null && builder.terms.size() > 0) {
            this.terms = builder.terms;
        } else {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            // Months 2 to 7 pick the term starting in month 3; other months pick the one starting
            // in month 9.
            int foundFeet = (currentMonth >= 2 && currentMonth < 8 ? 3 : 9);
            // In January the September term began in the previous year.
            if (currentMonth < 2) {
                currentYear--;
            }

            // For year Y: in month 5 the terms are "Y.3 - Y.8" (term_no "2") then "Y.9 - Y+1.2"
            // ("1"); in month 10, "Y.9 - Y+1.2" then "Y+1.3 - Y+1.8"; in month 1, "Y-1.9 - Y.2"
            // then "Y.3 - Y.8".
            CourseTerms item1 = new CourseTerms();
            item1.start_year = currentYear;
            item1.end_year = (foundFeet == 3 ? currentYear : (currentYear + 1));
            item1.term_no = (foundFeet == 3 ? "2" : "1");
            item1.name = "当前学期课程";
            item1.selected = "1";   //是否选择，"1"选择，"0"没选择
            item1.range = item1.start_year + (foundFeet == 3 ? ".3 - " : ".9 - ") + item1.end_year + (foundFeet == 3 ? ".8" : ".2");
            terms.add(item1);

            CourseTerms item2 = new CourseTerms();
            item2.start_year = (foundFeet == 3 ? currentYear : (currentYear + 1));
            item2.end_year = currentYear + 1;
            item2.term_no = (foundFeet == 3 ? "1" : "2");
            item2.name = "下一学期课程";
            item2.selected = "0";
            item2.range = item2.start_year + (foundFeet == 3 ? ".9 - " : ".3 - ") + item2.end_year + (foundFeet == 3 ? ".2" : ".8");
            terms.add(item2);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View newView = inflater.inflate(R.layout.course_create_setting_term, parent, false);

        newView.findViewById(R.id.view_top).setOnClickListener(this);   //周数范围选择

        View termLeft = newView.findViewById(R.id.view_left);   //本学期
        termLeft.setOnClickListener(this);
        // At least two terms are required; a term marked "1" is shown disabled.
        termLeft.setEnabled(!"1".equals(terms.get(0).selected));
        TextView leftTime = termLeft.findViewWithTag("current_semester_time");
        leftTime.setText(terms.get(0).range);

        View termRight = newView.findViewById(R.id.view_right);//下学期
        termRight.setOnClickListener(this);
        termRight.setEnabled(!"1".equals(terms.get(1).selected));
        TextView rightTime = termRight.findViewWithTag("next_semester_time");
        rightTime.setText(terms.get(1).range);

        weekTimeView = newView.findViewWithTag("course_weeks_time"); //上课周数范围
        weekSummaryView = newView.findViewWithTag("course_term_weeks"); //上课周数描述

        refresh();
        return new RecyclerView.ViewHolder(newView) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        TextView nameView = holder.itemView.findViewWithTag("course_setting_name");
        nameView.setText(builder.name);
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Weeks go out as a JSON array string such as "[1,2]", or null when builder.weeks is null.
        if (R.id.view_top == v.getId()) {  //周数范围
            String summary = null;
            if (builder.weeks != null) {
                summary = JSON.toJSONString(builder.weeks);
            }
            listener.onItem(SettingAdapter.EVENT_WEEKS, summary);
        } else if (R.id.view_right == v.getId()) {  //下学期
            listener.onItem(SettingAdapter.EVENT_TERM, "2");
        } else {    //本学期
            listener.onItem(SettingAdapter.EVENT_TERM, "1");
        }
    }

    @Override
    public void refresh() {
        // Calls before createViewHolder do nothing.
        if (weekSummaryView == null || weekTimeView == null) {
            return;
        }
        if (builder.weeks == null || builder.weeks.size() == 0) {
            weekTimeView.setVisibility(View.GONE);
            weekSummaryView.setEnabled(true);
            weekSummaryView.setText(R.string.create_course_setting_week_hint);
        } else {
            // E.g. weeks [1, 3, 5] give "第1、3、5周", with the trailing 、 deleted before 周 is added.
            StringBuilder summary = new StringBuilder("第");
            for (Integer weeks : builder.weeks) {
                summary.append(weeks);
                summary.append("、");
            }
            summary.deleteCharAt(summary.length() - 1);
            summary.append("周");
            weekSummaryView.setText(summary.toString());
            weekTimeView.setVisibility(View.VISIBLE);
            weekSummaryView.setEnabled(false);
        }
    }

    @Override
    public void collect(JSONObject params) {

    }

}
