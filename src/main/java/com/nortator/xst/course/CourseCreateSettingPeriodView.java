/*
 * Shows one weekday row of the course setting list, with a checkbox for the day, a grid of class
 * sections and an address button, and keeps the choice in the shared CourseBuilder. The
 * constructor restores the day from builder.period. Checkbox changes and grid taps write the day
 * back under its number as a string key. collect later copies each checked day that has sections
 * into the settings object. builder.mLaster and builder.mLocate carry the last sections and the
 * last address over to days checked later.
 */
package com.nortator.xst.course;

import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.adapter.SimpleListAdapter;
import com.nortator.baselib.listener.ItemListener2;
import com.nortator.xst.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 星期数据填充，包括上课地点
 */

public class CourseCreateSettingPeriodView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SettingSection {

    /**
     * 分节课时间的时间结构
     */
    @Keep
    public static class CoursePeriodItem {
        /**
         * Section numbers counting from 1; taps append them unsorted, so collect sorts first.
         */
        public List<Integer> class_no = new ArrayList<>();
        public String address = "";

        /**
         * Ascending numeric order, e.g. [5, 2, 9] becomes [2, 5, 9].
         */
        public void sort() {
            Collections.sort(class_no, (o1, o2) -> {
                if (o1 < o2) {
                    return -1;
                } else if (o1 > o2) {
                    return 1;
                }
                return 0;
            });
        }
    }

    /**
     * 1 for Monday to 7 for Sunday; indexes weekNames as dayIndex - 1 and is this day's key in
     * builder.period and in the collected settings.
     */
    private int dayIndex;
    private GridView periodGrid;    //分节数据
    private TextView addressView;   //地点
    private TextView emptyView;     //分节为空的提示
    /**
     * Set together with adding the day's entry to builder.period, and cleared when the entry is
     * removed.
     */
    private boolean periodChecked = false;  //是否选择上课时间

    private CourseBuilder builder;  //课程数据

    private String[] weekNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private CoursePeriodItem periodItem = new CoursePeriodItem();     //当前时段数据
    private PeriodGridAdapter gridAdapter = new PeriodGridAdapter();  //分节网格适配器
    private ItemListener2<String> listener;

    public CourseCreateSettingPeriodView(ItemListener2<String> listener, CourseBuilder builder, int index) {
        this.listener = listener;
        this.builder = builder;
        this.dayIndex = index;
        // A stored entry marks the day checked: CourseBuilder.translate stores an object holding
        // "address" and "course_range", this view stores the sections as an array, or "" while the
        // day has none.
        if (builder.period != null && builder.period.containsKey(String.valueOf(index))) {
            String stored = builder.period.getString(String.valueOf(index));
            if (stored.startsWith("{")) {
                JSONObject day = JSON.parseObject(stored);
                this.periodItem.address = day.getString("address");
                // The object form keeps sections under "course_range", converted here to Integer
                // values.
                this.periodItem.class_no = day.getJSONArray("course_range").toJavaList(Integer.class);
            } else if (!TextUtils.isEmpty(stored)) {
                this.periodItem.class_no = JSON.parseArray(stored, Integer.class);
            }
            this.gridAdapter.setItems(this.periodItem.class_no);
            // Even an empty "" entry marks the day checked, which makes refresh show the
            // empty-sections hint.
            this.periodChecked = true;
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View newView = inflater.inflate(R.layout.course_create_weeks_period, parent, false);
        CheckBox weeksCheck = newView.findViewWithTag("course_period_status");   //星期数选择
        weeksCheck.setChecked(periodChecked);
        weeksCheck.setText(weekNames[dayIndex - 1]);
        weeksCheck.setOnCheckedChangeListener(this);

        periodGrid = newView.findViewWithTag("course_period_picker");   //分节课时选择
        periodGrid.setOnItemClickListener((AdapterView<?> parent1, View view, int position, long id) -> {
            // A string resource for a toast, or 0 when the tap changed the selection.
            int toastRes = gridAdapter.toggleDay(position);
            if (toastRes > 0) {
                String toast = view.getResources().getString(toastRes);
                listener.onItem(SettingAdapter.EVENT_TOAST, toast);
            }
            emptyView.setVisibility(View.GONE);
            // The adapter's list is stored as a JSON array string such as "[1,3]" under the day
            // number, and copied into builder.mLaster so the next day checked starts with the same
            // sections.
            periodItem.class_no = gridAdapter.getItems();
            builder.period.fluentPut(String.valueOf(dayIndex), JSON.toJSONString(periodItem.class_no));
            builder.mLaster.clear();
            builder.mLaster.addAll(periodItem.class_no);
            listener.onItem(SettingAdapter.EVENT_REFRESH, null);
        });
        periodGrid.setAdapter(gridAdapter);

        addressView = newView.findViewById(R.id.adapter_item_button);   //地点选择
        addressView.setOnClickListener(this);

        emptyView = newView.findViewWithTag("course_period_empty");   //为空提示
        if (!TextUtils.isEmpty(periodItem.address)) {
            addressView.setText(periodItem.address);
        }
        return new RecyclerView.ViewHolder(newView) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        refresh();
    }

    @Override
    public void refresh() {
        // The views stay null until createViewHolder has run.
        if (periodGrid != null) {
            periodGrid.setVisibility(periodChecked ? View.VISIBLE : View.GONE);
        }

        if (addressView != null && !TextUtils.isEmpty(periodItem.address)) {
            addressView.setText(periodItem.address);
        }
        if (addressView != null) {
            addressView.setVisibility(periodChecked ? View.VISIBLE : View.GONE);
        }

        if (emptyView != null) {
            // Shown only for a checked day without sections, such as one restored from a "" entry.
            boolean emptyShow = (periodChecked && gridAdapter.getItems().size() == 0);
            emptyView.setVisibility(emptyShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void collect(JSONObject settings) {
        if (periodChecked && periodItem.class_no != null && periodItem.class_no.size() > 0) {
            periodItem.sort();
            // The item itself is stored, so sorted class_no and address go out together under keys
            // such as "3" for 周三.
            settings.fluentPut(String.valueOf(dayIndex), periodItem);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A refused check sends the toast, and setChecked(false) runs this method again with
        // isChecked false, which removes the day entry and refreshes.
        if (!builder.isPerioding() && isChecked) {
            String toast = buttonView.getResources().getString(R.string.create_course_setting_period_least);
            listener.onItem(SettingAdapter.EVENT_TOAST, toast);
            buttonView.setChecked(false);
            return;
        }

        if (builder.period == null) {
            builder.period = new JSONObject();
        }
        // A newly checked day takes the default address in builder.mLocate and, if it has no
        // sections yet, a copy of builder.mLaster.
        if (isChecked && TextUtils.isEmpty(periodItem.address)) {
            periodItem.address = builder.mLocate;
        }
        if (isChecked && gridAdapter.getItems().size() == 0) {
            periodItem.class_no = new ArrayList<>();
            periodItem.class_no.addAll(builder.mLaster);
            gridAdapter.setItems(periodItem.class_no);
        }
        if (isChecked) {
            // No sections are stored as "" so the day still counts as checked when rebuilt;
            // unchecking keeps periodItem, so checking again restores the earlier sections.
            builder.period.fluentPut(String.valueOf(dayIndex), periodItem.class_no.size() > 0 ? JSON.toJSONString(periodItem.class_no) : "");
        } else {
            builder.period.remove(String.valueOf(dayIndex));
        }
        periodChecked = isChecked;
        refresh();
        listener.onItem(SettingAdapter.EVENT_REFRESH, null);
    }

    @Override
    public void onClick(View v) {
        listener.onItem(SettingAdapter.EVENT_PERIOD, String.valueOf(dayIndex));
    }

    /**
     * Falls back to the shared builder.mLocate.
     */
    public String getAddress() {
        if (!TextUtils.isEmpty(periodItem.address)) {
            return periodItem.address;
        }
        return builder.mLocate;
    }

    /**
     * Also sets the default for days checked later; needs createViewHolder to have run, and an
     * empty address shows the placeholder text.
     */
    public void setAddress(String address) {
        builder.mLocate = address;
        periodItem.address = address;
        addressView.setText(address);
        if (TextUtils.isEmpty(address)) {
            addressView.setText(R.string.create_course_setting_location);
        }
    }

    public void setLocate(String address) {
        builder.mLocate = address;
    }

    /**
     * 星期分节的选择
     */
    private static class PeriodGridAdapter extends SimpleListAdapter<Integer> {
        /**
         * Section cells; one extra cell after them is the add cell.
         */
        private int fixedCount = 10;

        @Override
        public View createItemView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.course_create_period_time_item, parent, false);
        }

        @Override
        public void bindItemView(View view, int position) {
            // The first child is the number text and the second the icon; a cell is selected when
            // position + 1 is in the list.
            FrameLayout parent = (FrameLayout) view;
            ImageView icon = (ImageView) parent.getChildAt(1);
            TextView nameView = (TextView) parent.getChildAt(0);
            icon.setVisibility(position < fixedCount ? View.GONE : View.VISIBLE);
            nameView.setText(position < fixedCount ? String.valueOf(position + 1) : "");
            nameView.setSelected(getItems().contains(position + 1));
        }

        @Override
        public int getCount() {
            return fixedCount + 1;
        }

        /**
         * E.g. with [2], cell 1 returns the least-one message and keeps [2], cell 4 adds 5 giving
         * [2, 5] and returns 0, and cell 10 only returns the insert message.
         */
        int toggleDay(int position) {
            if (position == fixedCount) {
                return R.string.create_course_setting_period_insert;
            }
            int day = position + 1;
            int index = getItems().indexOf(day);
            if (index >= 0 && getItems().size() == 1) {
                return R.string.create_course_setting_period_least;
            }
            if (index >= 0) {
                getItems().remove(index);
                notifyDataSetChanged();
                return 0;
            }
            getItems().add(day);
            notifyDataSetChanged();
            return 0;
        }
    }
}
