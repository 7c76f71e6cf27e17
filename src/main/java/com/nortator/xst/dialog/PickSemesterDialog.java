/*
 * Full-width, bottom-anchored dialog for choosing an academic year and a term, which it combines
 * into one label. onAttach loads three term-name arrays from resources. onCreateView wires the
 * close, confirm and three tab views and then builds both pickers, so the arrays must already be
 * loaded by then. The three tabs switch which term-name array the term picker shows, and
 * selectedTab records that choice for getSelectedSemester. On confirm, the chosen year range and
 * the formatted term name are joined with a space and handed to the listener with code -20000;
 * closing dismisses with -10000.
 */
package com.nortator.xst.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.procalendar.customview.NumberPickerView;
import com.nortator.procalendar.customview.StateLinearLayout;
import com.nortator.xst.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 选择课程学期
 */

public class PickSemesterDialog extends BaseDialogLarge implements View.OnClickListener {

    /**
     * Year-range labels in the order startPicker shows them, so a picker value is used directly as
     * an index into this list.
     */
    private List<String> yearRanges;
    private NumberPickerView startPicker, termPicker;
    private StateLinearLayout leftTab, hintTab, rightTab;

    /**
     * Holds 0 until initPickers runs, which is why the first selectTab(TAB_LEFT) call is not
     * skipped by its already-selected check.
     */
    private int selectedTab;
    public static final int TAB_LEFT = 1;
    public static final int TAB_HINT = 2;
    public static final int TAB_RIGHT = 3;

    @Override
    public int getWindowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getAnimStyle() {
        return R.style.DialogBottomAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_pick_semester,
                container, false);

        // 取消
        contentView.findViewById(R.id.dialog_close).setOnClickListener(this);
        // 确定
        contentView.findViewById(R.id.dialog_ensure).setOnClickListener(this);

        // 选项左
        leftTab = contentView.findViewById(R.id.adapter_item_left);
        leftTab.setOnClickListener(this);
        // 选项中
        hintTab = contentView.findViewById(R.id.adapter_item_hint);
        hintTab.setOnClickListener(this);
        // 选项右
        rightTab = contentView.findViewById(R.id.adapter_item_right);
        rightTab.setOnClickListener(this);

        // 年份选择器
        startPicker = contentView.findViewById(R.id.dialog_left);
        // 学期选择器
        termPicker = contentView.findViewById(R.id.dialog_right);
        // 初始化选择器
        initPickers();

        return contentView;
    }

    /**
     * Term names for the left, middle and right tab respectively; they are read by index using the
     * term picker's value.
     */
    String[] semesterTwoNames, semesterThreeNames, semesterFourNames;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Loaded here because onAttach runs before onCreateView, where initPickers shows
        // semesterTwoNames straight away.
        semesterTwoNames = getResources().getStringArray(
                R.array.course_semester_two);
        semesterThreeNames = getResources().getStringArray(
                R.array.course_semester_three);
        semesterFourNames = getResources().getStringArray(
                R.array.course_semester_four);
    }


    private PerformItemListener<String> performItemListener;

    public void setPerformItemListener(PerformItemListener<String> performItemListener) {
        this.performItemListener = performItemListener;
    }

    /**
     * 初始化年份和学期选择器
     */
    private void initPickers() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 below. A date in March 2021 gives month 3,
        // which is before 9, so the academic year is taken to start in 2020.
        int currentMonth = calendar.get(Calendar.MONTH);

        // 九月之前仍属于上一学年
        if (currentMonth + 1 < 9) {
            currentYear -= 1;
        }

        yearRanges = new ArrayList<>();
        String range;

        // The first loop adds YearIntervals - 1 earlier ranges and the second adds YearIntervals
        // ranges, five in all. Each earlier range is inserted at index 0, so the list stays in
        // ascending order.
        int YearIntervals = 3;
        // 当前学年之前的学年，插入到列表头部
        for (int i = 1; i < YearIntervals; i++) {
            // Ranges step by one year. For currentYear 2020 the list reads 2018—2019, 2019—2020,
            // 2020—2021, 2021—2022, 2022—2023.
            int temp = currentYear - i;
            range = temp + "—" + (temp + 1);
            yearRanges.add(0, range);
        }
        // 当前学年及之后的学年
        for (int i = 0; i < YearIntervals; i++) {
            int temp = currentYear + i;
            range = temp + "—" + (temp + 1);
            yearRanges.add(range);
        }

        startPicker.setDisplayedValues(yearRanges.toArray(new String[yearRanges.size()]));
        // Index 2 is the current academic year, since exactly two earlier ranges come before it.
        startPicker.setValue(2);

        termPicker.setDisplayedValues(semesterTwoNames);

        // Runs the full tab switch: selection states, the left term list and value 0. The
        // assignment after it repeats what selectTab has already stored.
        selectTab(TAB_LEFT);
        selectedTab = TAB_LEFT;
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_close == v.getId()) {
            // A quick repeat tap on close is ignored, so dismissWithResult is not called twice.
            if (!DoubleUtils.isDoubleClick()) {
                dismissWithResult(-10000);
            }
            return;
        }
        if (R.id.adapter_item_left == v.getId()) {
            selectTab(TAB_LEFT);
            return;
        }
        if (R.id.adapter_item_hint == v.getId()) {
            selectTab(TAB_HINT);
            return;
        }
        if (R.id.adapter_item_right == v.getId()) {
            selectTab(TAB_RIGHT);
            return;
        }

        // 确定
        if (R.id.dialog_ensure == v.getId()) {
            // The year is taken from yearRanges rather than from the picker text, relying on the
            // picker value being the index into the values set in initPickers.
            int yearIndex = startPicker.getValue();
            String year = yearRanges.get(yearIndex);
            String semester = String.format(
                    getString(R.string.course_the_semester),
                    getSelectedSemester()
            );

            // Without a listener, a confirm tap does nothing. This method does not dismiss the
            // dialog; AddCourseFirstStepActivity closes it from its listener.
            if (null != performItemListener) {
                performItemListener.setItem(year + " " + semester);
                performItemListener.perform(-20000);
            }
        }
    }

    /**
     * 获得选中的学期
     *
     * @return 学期
     */
    private String getSelectedSemester() {
        // The picker value indexes the array of whichever tab is active. Any other selectedTab,
        // such as 0 before initPickers, yields an empty string.
        switch (selectedTab) {
            case TAB_LEFT:
                return semesterTwoNames[termPicker.getValue()];
            case TAB_HINT:
                return semesterThreeNames[termPicker.getValue()];
            case TAB_RIGHT:
                return semesterFourNames[termPicker.getValue()];
            default:
                return "";
        }
    }

    private void selectTab(int tab) {
        switch (tab) {
            case TAB_LEFT:
                // Tapping the active tab again returns early, so the term picker keeps its current
                // value instead of being reset.
                if (selectedTab == TAB_LEFT) return;

                leftTab.setSelected(true);
                hintTab.setSelected(false);
                rightTab.setSelected(false);

                termPicker.setDisplayedValues(semesterTwoNames);
                termPicker.setValue(0);

                selectedTab = TAB_LEFT;
                break;
            case TAB_HINT:
                if (selectedTab == TAB_HINT) return;

                leftTab.setSelected(false);
                hintTab.setSelected(true);
                rightTab.setSelected(false);

                termPicker.setDisplayedValues(semesterThreeNames);
                // The middle and right tabs start at their second entry, while the left tab starts
                // at index 0.
                termPicker.setValue(1);

                selectedTab = TAB_HINT;
                break;
            case TAB_RIGHT:
                if (selectedTab == TAB_RIGHT) return;

                leftTab.setSelected(false);
                hintTab.setSelected(false);
                rightTab.setSelected(true);

                termPicker.setDisplayedValues(semesterFourNames);
                termPicker.setValue(1);

                selectedTab = TAB_RIGHT;
                break;
            // Values other than the three TAB constants change nothing.
            default:
                break;
        }
    }
}
