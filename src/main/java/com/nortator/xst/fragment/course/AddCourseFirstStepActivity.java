/*
 * First page of adding a course, where the user enters a course name, a semester chosen through
 * PickSemesterDialog, a site and a class. The next button is enabled only when both the name and
 * the semester are non-empty. This state is kept in step by the name field's text watcher and by
 * the dialog callback. Submitting checks the same two fields again, packs all four trimmed values
 * into a CourseBean, serializes it to JSON with fastjson and starts AddCourseSecondStepActivity
 * with it as an extra.
 */
package com.nortator.xst.fragment.course;

import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.xst.R;
import com.nortator.xst.dialog.PickSemesterDialog;

/**
 * 添加课程第一步
 */

public class AddCourseFirstStepActivity extends TitleBarActivity implements TextWatcher {

    /**
     * Intent extra key under which the JSON course data is passed; AddCourseSecondStepActivity
     * reads it with this same constant.
     */
    public static final String EXTRA_FIRST_STEP_DATA = "first_step_data";

    private AppCompatEditText titleEdit, centerEdit, bottomEdit;
    // 学期
    private AppCompatTextView semesterText;
    // 下一步
    private AppCompatButton ensureButton;

    @Override
    protected String getTitleBarTitle() {
        return getString(R.string.add_course_titlebar_title);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.activity_xst_add_course_first,
                container, false);

        // 课程名称
        titleEdit = rootView.findViewById(R.id.base_title);
        // 学期
        semesterText = rootView.findViewById(R.id.base_end);
        // 上课地点
        centerEdit = rootView.findViewById(R.id.base_center);
        // 上课班级
        bottomEdit = rootView.findViewById(R.id.base_bottom);

        // 弹出学期选择菜单
        rootView.findViewById(R.id.base_right).setOnClickListener(this);

        // 进行下一步
        ensureButton = rootView.findViewById(R.id.base_ensure);
        ensureButton.setOnClickListener(this);

        // 课程名称文本监听
        titleEdit.addTextChangedListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (R.id.base_right == view.getId()) {
            // 弹出学期选择菜单
            showSemesterPicker();
            return;
        }

        if (R.id.base_ensure == view.getId()) {
            // 进行下一步
            submitFirstStep();
            return;
        }
        // Passes other clicks, including the title bar's cancel button, to TitleBarActivity so it
        // can finish the page.
        super.onClick(view);
    }

    /**
     * 选择学期
     */
    private void showSemesterPicker() {
        PickSemesterDialog semesterDialog = new PickSemesterDialog();
        semesterDialog.setPerformItemListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int type, String item) {
                // Only the confirm code -20000 with a non-empty label is accepted; any other
                // callback leaves the semester text and the dialog as they are.
                if (-20000 == type && !TextUtils.isEmpty(item)) {
                    semesterText.setText(item);

                    // 课程名称和学期都已填写才能进行下一步
                    if (!TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                        ensureButton.setEnabled(true);
                    } else {
                        ensureButton.setEnabled(false);
                    }

                    // The dialog does not dismiss itself on confirm, so the page closes it once
                    // the label is stored.
                    dismissDialog();
                }
            }
        });
        showDialog(semesterDialog);
    }

    /**
     * 暂存初步添加课程数据，跳转到下一步添加页面
     */
    private void submitFirstStep() {
        String title = titleEdit.getText().toString().trim();
        String semester = semesterText.getText().toString().trim();
        String center = centerEdit.getText().toString().trim();
        String bottom = bottomEdit.getText().toString().trim();

        // Name and semester are required and are checked again here. Site and class may be empty,
        // in which case they are stored as empty strings.
        if (TextUtils.isEmpty(title)) {
            showToast("课程名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(semester)) {
            showToast("学期不能为空");
            return;
        }

        CourseBean courseBean = new CourseBean();
        courseBean.setCourseName(title);
        courseBean.setCourseSemester(semester);
        courseBean.setCourseSite(center);
        courseBean.setCourseClass(bottom);

        Intent intent = new Intent(this, AddCourseSecondStepActivity.class);
        // The bean travels as a JSON string, which the second step parses back into a CourseBean.
        intent.putExtra(EXTRA_FIRST_STEP_DATA, JSON.toJSONString(courseBean));
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // 课程名称和学期都已填写才能进行下一步
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())
                || TextUtils.isEmpty(semesterText.getText().toString().trim())) {
            ensureButton.setEnabled(false);
        } else {
            ensureButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
