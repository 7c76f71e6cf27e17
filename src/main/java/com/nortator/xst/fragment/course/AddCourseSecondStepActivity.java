/*
 * Second page of adding a course, which shows the data passed from the first page. During
 * createContentView, which TitleBarActivity.onCreate calls, it reads the JSON extra and rebuilds
 * the CourseBean. It then fills in the title, the semester and a combined site-and-class line.
 */
package com.nortator.xst.fragment.course;

import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.xst.R;

/**
 * 添加课程第二步
 */

public class AddCourseSecondStepActivity extends TitleBarActivity {
    @Override
    protected String getTitleBarTitle() {
        return getString(R.string.add_course_titlebar_title);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.activity_xst_add_course_second,
                container, false);

        fillCourseInfo(rootView);

        return rootView;
    }

    /**
     * 填充课程信息
     *
     * @param rootView 根视图
     */
    private void fillCourseInfo(View rootView) {
        String courseDataString = getIntent().getStringExtra(AddCourseFirstStepActivity.EXTRA_FIRST_STEP_DATA);
        // fastjson parses the string into a JSONObject and maps its fields onto CourseBean,
        // reversing JSON.toJSONString in the first step.
        CourseBean courseBean = JSON.toJavaObject((JSONObject)
                JSON.parse(courseDataString), CourseBean.class);

        AppCompatTextView titleText = rootView.findViewById(R.id.base_title);
        AppCompatTextView posterText = rootView.findViewById(R.id.base_poster);
        AppCompatTextView contentText = rootView.findViewById(R.id.base_content);

        titleText.setText(courseBean.getCourseName());
        posterText.setText(courseBean.getCourseSemester());

        // There are four cases. Both empty hides the line; only a site shows the site, for example
        // "A101"; only a class shows the class; both are combined using the couse_site_and_class
        // format string.
        if (TextUtils.isEmpty(courseBean.getCourseSite())
                && TextUtils.isEmpty(courseBean.getCourseClass())) {
            contentText.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(courseBean.getCourseClass())) {
            contentText.setText(courseBean.getCourseSite());
        } else if (TextUtils.isEmpty(courseBean.getCourseSite())) {
            contentText.setText(courseBean.getCourseClass());
        } else {
            String content = String.format(getString(R.string.couse_site_and_class),
                    courseBean.getCourseSite(), courseBean.getCourseClass());
            contentText.setText(content);
        }
    }
}
