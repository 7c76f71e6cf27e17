/*
 * Calibrates a school term in two steps: a week picker that sets the current term week, then a
 * list of ten daily class slots whose times can be edited. Slot state lives in items, keyed 1 to
 * 10. fillSlots builds default times, loadSchedule overlays the server's schedule, refreshAdapter
 * turns items into list rows, and submitCorrection reads the rows back through each row's collect.
 * The confirm button moves from the week step to the list and then submits; the cancel button
 * steps back or closes. The header row changes the class length and rebuilds all slots, and
 * tapping a slot opens a start-time picker.
 */
package com.nortator.xst.course;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.SimpleAnimateListener;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.customview.NumberPickerView;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;
import com.nortator.xst.minebox.InviteFriendsEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CorrectingTimeActivity extends BaseActivity implements View.OnClickListener, NumberPickerView.OnValueChangedListener {

    /**
     * Intent extra holding the school term id. When it is missing or empty, no term info is
     * requested and default slots are shown.
     */
    public static final String EXTRA_TERM = "extra.Correcting.TERM";

    private TextView cancelButton;
    private TextView ensureButton;
    private TextView tipText;
    private RecyclerView recyclerView;
    private RelativeLayout bottomLayout;

    private String termId;
    private CourseSectionAdapter adapter;
    /**
     * Slots keyed by class number 1 to 10. fillSlots replaces all ten entries with new objects, so
     * refreshAdapter must run afterwards for the list to show them.
     */
    private SparseArray<SlotAdapterItem> items = new SparseArray<>();
    /**
     * Minutes per class, 45 until fillSlots stores another value. The header label, both picker
     * dialogs and the shift of the next slot after an edit all read it.
     */
    private int durationMinutes = 45;
    private NumberPickerView weekPicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_correcting_time_activity);

        termId = getIntent().getStringExtra(EXTRA_TERM);

        tipText = findViewById(R.id.base_share);

        ensureButton = findViewById(R.id.base_ensure);
        ensureButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.base_cancel);
        cancelButton.setOnClickListener(this);

        bottomLayout = findViewById(R.id.base_bottom);

        weekPicker = bottomLayout.findViewWithTag("course_week_picker");
        // Positions and labels match from 0 to 25, so the picker value is the week number itself.
        // setValue(3) shows "3", and getContentByCurrValue sends that label on submit.
        weekPicker.setDisplayedValues(new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
                "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25"});
        weekPicker.setOnValueChangedListener(this);


        adapter = new CourseSectionAdapter(this);
        recyclerView = findViewById(R.id.base_top);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Without a term id the default slots are built locally before refreshAdapter runs.
        if (!TextUtils.isEmpty(termId)) {
            RequestParams params = ConstantApi.createRequestParams(this);
            params.addFormDataPart("school_term_id", termId);
            HttpRequest.get(ConstantApi.TERM_CORRECT_INFO_URL, params, new ApiResponseCallback("学期校准信息(CorrectingTimeActivity)") {
                @Override
                public void onFailure(int code, String msg) {
                    fillSlots(8, durationMinutes);
                    refreshAdapter();
                    // Passes week 0 only to write the tip text for the default selection; the
                    // picker position is not changed here.
                    onValueChanged(weekPicker, 0, 0);
                }

                @Override
                public void handleJson(JSONObject jsonObject) {
                    if (!ConstantApi.isSuccess(jsonObject)) {
                        // A non-success body falls back to the same defaults as a failed request:
                        // 45-minute slots and the week 0 tip.
                        onFailure(0, "");
                        return;
                    }
                    loadSchedule(jsonObject.getJSONObject("data"));
                }
            });
        } else {
            fillSlots(8, durationMinutes);
            refreshAdapter();
            onValueChanged(weekPicker, 0, 0);
        }
    }

    /**
     * Expects data.course_schedule entries with course_no, start_time and end_time in HH:mm. The
     * first entry sets the class length and rebuilds the defaults. Every entry then overwrites the
     * slot whose key is its course_no, looked up among the keys 1 to 10 that fillSlots created.
     * Example: a first entry of 08:10-08:50 gives 40-minute defaults, and slot 1 becomes
     * 08:10-08:50.
     */
    private void loadSchedule(JSONObject data) {
        JSONArray array = data.getJSONArray("course_schedule");
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            if (i == 0) {
                // The first course's length becomes the default duration of all slots
                try {
                    String[] startSplit = object.getString("start_time").split(":");
                    int start = Integer.parseInt(startSplit[0]) * 60 + Integer.parseInt(startSplit[1]);

                    String[] endSplit = object.getString("end_time").split(":");
                    int end = Integer.parseInt(endSplit[0]) * 60 + Integer.parseInt(endSplit[1]);
                    // Example: 08:00 to 08:45 gives 480 and 525 minutes, so each slot lasts 45
                    // minutes.
                    fillSlots(8, end - start);
                } catch (Exception e) {
                    // Missing or malformed times fall back to 45 minutes.
                    fillSlots(8, 45);
                }
            }
            int index = object.getIntValue("course_no");
            items.get(index).setTime(object.getString("start_time"), object.getString("end_time"));
        }
        // An empty schedule never reaches the i == 0 branch, so the defaults are built here
        // instead.
        if (items.size() == 0) {
            fillSlots(8, 45);
        }
        refreshAdapter();
        // Because the picker position equals the week number, this selects the current week. The
        // tip is then written by the explicit onValueChanged call that follows.
        weekPicker.setValue(data.getIntValue("week_now"));
        onValueChanged(weekPicker, 0, data.getIntValue("week_now"));
    }

    @Override
    public void onValueChanged(NumberPickerView numberPickerView, int oldValue, int newValue) {
        if (newValue > 0) {
            tipText.setText(String.format(Locale.getDefault(), "已选择第%d周，本周为本学期第%d周", newValue, newValue));
        } else {
            tipText.setText("已选择第0周，下周为本学期第1周");
        }
    }

    @Override
    public void onClick(View v) {
        // What confirm does depends on the step: switchStep submits when the slot list is already
        // visible and otherwise moves to the list.
        if (R.id.base_ensure == v.getId()) {
            switchStep(recyclerView.getVisibility());
            return;
        }
        // Any other click, from the cancel button, returns from the slot list to the week step, or
        // closes the screen while on the week step. bottomLayout becomes GONE only when its 270 ms
        // slide-out ends, so a tap during that animation still closes the screen.
        if (bottomLayout.getVisibility() == View.GONE) {
            showBasicStep();
            ensureButton.setText("下一步");
            cancelButton.setText("返回");
            RadioGroup group = findViewById(R.id.base_progress);
            (((RadioButton) group.getChildAt(0))).setChecked(true);
        } else {
            finish();
        }
    }

    /**
     * Builds the ten default slots: four from the given hour, four from 14:00 and two from 19:00,
     * with 10-minute breaks and a 20-minute break after every second slot.
     */
    private void fillSlots(int start, int num) {
        // start is an hour of the day and num is the minutes per slot. With num 45 the slots are
        // 08:00-08:45, 08:55-09:40, 10:00-10:45 and 10:55-11:40, then 14:00-14:45 through
        // 16:55-17:40, then 19:00-19:45 and 19:55-20:40. Each call replaces keys 1 to 10 with new
        // items, so times edited by hand are lost.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, start);
        calendar.set(Calendar.MINUTE, 0);

        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String startTime;
        String endTime;

        startTime = format.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, num);
        endTime = format.format(calendar.getTime());
        items.put(1, new SlotAdapterItem(1, startTime, endTime));

        calendar.add(Calendar.MINUTE, 10);
        startTime = format.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, num);
        endTime = format.format(calendar.getTime());
        items.put(2, new SlotAdapterItem(2, startTime, endTime));

        calendar.add(Calendar.MINUTE, 20);
        startTime = format.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, num);
        endTime = format.format(calendar.getTime());
        items.put(3, new SlotAdapterItem(3, startTime, endTime));

        calendar.add(Calendar.MINUTE, 10);
        startTime = format.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, num);
        endTime = format.format(calendar.getTime());
        items.put(4, new SlotAdapterItem(4, startTime, endTime));

        // The afternoon block restarts at a fixed 14:00 and the evening block at 19:00, whatever
        // start and num are.
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 0);

        startTime = format.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, num);
        endTime = format.format(calendar.getTime());
        items.put(5, new SlotAdapterItem(5, startTime, endTime));

        calendar.add(Calendar.MINUTE, 10);
        startTime = format.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, num);
        endTime = format.format(calendar.getTime());
        items.put(6, new SlotAdapterItem(6, startTime, endTime));

        calendar.add(Calendar.MINUTE, 20);
        startTime = format.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, num);
        endTime = format.format(calendar.getTime());
        items.put(7, new SlotAdapterItem(7, startTime, endTime));

        calendar.add(Calendar.MINUTE, 10);
        startTime = format.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, num);
        endTime = format.format(calendar.getTime());
        items.put(8, new SlotAdapterItem(8, startTime, endTime));

        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);

        startTime = format.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, num);
        endTime = format.format(calendar.getTime());
        items.put(9, new SlotAdapterItem(9, startTime, endTime));

        calendar.add(Calendar.MINUTE, 10);
        startTime = format.format(calendar.getTime());
        calendar.add(Calendar.MINUTE, num);
        endTime = format.format(calendar.getTime());
        items.put(10, new SlotAdapterItem(10, startTime, endTime));

        // Stored after all slots are built, so the header and the pickers then read the new
        // length.
        durationMinutes = num;
    }

    /**
     * Builds the rows in display order: the header, slots 1 to 10 with a divider after every
     * second slot, then the footer, 16 rows in all. It reads items 1 to 10 directly, so fillSlots
     * must have run first.
     */
    private void refreshAdapter() {
        List<CourseSection> sections = new ArrayList<>();

        sections.add(new HeaderAdapterItem());

        sections.add(items.get(1));
        sections.add(items.get(2));
        sections.add(new DividerAdapterItem());
        sections.add(items.get(3));
        sections.add(items.get(4));
        sections.add(new DividerAdapterItem());

        sections.add(items.get(5));
        sections.add(items.get(6));
        sections.add(new DividerAdapterItem());
        sections.add(items.get(7));
        sections.add(items.get(8));
        sections.add(new DividerAdapterItem());

        sections.add(items.get(9));
        sections.add(items.get(10));


        sections.add(new FooterAdapterItem());
        adapter.setItems(sections);
    }

    /**
     * Each row adds itself through collect; dividers, the header and the footer add nothing. The
     * result looks like {"1":{"start_time":"08:00","end_time":"08:45"}, ...} for all ten slots. It
     * is sent as course_days, with the picker's label sent as current_week.
     */
    private void submitCorrection() {
        JSONObject courseDays = new JSONObject();
        List<CourseSection> sections = adapter.getItems();
        for (int i = 0; i < sections.size(); i++) {
            CourseSection section = sections.get(i);
            section.collect(courseDays);
        }

        // An outside tap cannot dismiss the progress dialog; onFinish closes it.
        DefaultProgressDialog dialog = new DefaultProgressDialog();
        dialog.setMessage(getString(R.string.network_executing));
        dialog.setOutsideCancelable(false);
        showDialog(dialog);

        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("school_term_id", termId);
        params.addFormDataPart("week_correct_type", "1");
        params.addFormDataPart("current_week", weekPicker.getContentByCurrValue());
        params.addFormDataPart("course_days", courseDays.toJSONString());
        HttpRequest.post(ConstantApi.TERM_CORRECT_URL, params, new ApiResponseCallback("学期时间校准(CorrectingTimeActivity)") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                // On success, an InviteFriendsEvent goes to subscribers and the screen closes.
                // Otherwise the screen stays open with the entered times intact.
                if (ConstantApi.isSuccess(jsonObject)) {
                    showIconToast("课程时间校准成功", R.drawable.ic_toast_success);
                    EventBus.getDefault().post(new InviteFriendsEvent());
                    finish();
                }
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * correctingTime is a copy of the slot's times. The dialog writes the chosen start and end
     * into it before reporting -20000, and only then are they applied to the slot.
     */
    private void showTimePicker(final SlotAdapterItem item, final CorrectingTimePickerDialog.CorrectingTime correctingTime) {
        final CorrectingTimePickerDialog dialog = new CorrectingTimePickerDialog();
        dialog.setResultListener(dialogResult -> {
            // -20000: the chosen time was confirmed
            if (-20000 == dialogResult) {

                // An odd slot also moves the following slot to start 10 minutes after it ends
                if (item.index % 2 == 1) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        Date date = format.parse(correctingTime.endTime);
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar.setTime(date);

                        // Example: setting slot 1 to 08:30-09:15 with 45-minute classes moves slot
                        // 2 to 09:25-10:10. Odd indexes run from 1 to 9, so index + 1 is an
                        // existing key.
                        calendar.add(Calendar.MINUTE, 10);
                        String startTime = format.format(calendar.getTime());

                        calendar.add(Calendar.MINUTE, durationMinutes);
                        String endTime = format.format(calendar.getTime());

                        items.get(item.index + 1).setTime(startTime, endTime);

                    } catch (ParseException e) {
                        // If the end time cannot be parsed, the next slot keeps its times, but
                        // this slot is still updated below.
                        e.printStackTrace();
                    }
                }

                item.setTime(correctingTime.startTime, correctingTime.endTime);
            }
        });
        dialog.setup(correctingTime, durationMinutes);
        showDialog(dialog);
    }

    /**
     * visible is the slot list's visibility. When it is VISIBLE the user is on the last step, and
     * this submits. Otherwise the list slides in from the right while the week step slides out to
     * the left and is set GONE when that 270 ms animation ends.
     */
    private void switchStep(int visible) {
        if (visible == View.VISIBLE) {
            submitCorrection();
        } else {
            int width = getResources().getDisplayMetrics().widthPixels;
            TranslateAnimation animationIn = new TranslateAnimation(width, 0f, 0f, 0f);
            animationIn.setDuration(270);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.startAnimation(animationIn);

            TranslateAnimation animationOut = new TranslateAnimation(0f, -width, 0f, 0f);
            animationOut.setDuration(270);
            animationOut.setAnimationListener(new SimpleAnimateListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.setVisibility(View.GONE);
                }
            });
            bottomLayout.startAnimation(animationOut);
            cancelButton.setText("上一步");
            ensureButton.setText("完成");

            // Child 2 of the progress row marks the slot step, as child 0 marks the week step.
            RadioGroup group = findViewById(R.id.base_progress);
            (((RadioButton) group.getChildAt(2))).setChecked(true);
        }
    }

    /**
     * Reverses switchStep's transition: the week step slides back in from the left and the list
     * slides out to the right, becoming GONE only when the animation ends. Once the list is no
     * longer VISIBLE, confirm moves forward again.
     */
    private void showBasicStep() {
        int width = getResources().getDisplayMetrics().widthPixels;
        TranslateAnimation animationIn = new TranslateAnimation(-width, 0f, 0f, 0f);
        animationIn.setDuration(270);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.startAnimation(animationIn);

        TranslateAnimation animationOut = new TranslateAnimation(0f, width, 0f, 0f);
        animationOut.setDuration(270);
        animationOut.setAnimationListener(new SimpleAnimateListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                recyclerView.setVisibility(View.GONE);
            }
        });
        recyclerView.startAnimation(animationOut);
    }


    /**
     * One class-slot row. index is its key both in items and in the submitted JSON, and the times
     * are HH:mm strings. titleView and timeView point at the views of the last holder bound to
     * this item.
     */
    private class SlotAdapterItem implements CourseSection, View.OnClickListener {

        private int index;
        private String startTime;
        private String endTime;

        private TextView titleView;
        private TextView timeView;

        SlotAdapterItem(int index, String startTime, String endTime) {
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public void setTime(String startTime, String endTime) {
            // The view from the latest bind is kept, so a row still showing this item updates
            // immediately; otherwise the new times appear on the next bind.
            if (timeView != null && timeView.getTag() == this) {
                timeView.setText(String.format(Locale.getDefault(), "%s - %s", startTime, endTime));
            }
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * Writes start_time and end_time under the slot number as a string; slot 3 writes key "3".
         */
        @Override
        public void collect(JSONObject result) {
            JSONObject section = new JSONObject();
            section.fluentPut("start_time", startTime);
            section.fluentPut("end_time", endTime);
            result.fluentPut(String.valueOf(index), section);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.course_correcting_time_item, parent, false);
            // This listener is replaced on every bind, because a recycled holder can move to
            // another slot.
            linearLayout.findViewById(R.id.adapter_item_title).setOnClickListener(this);
            return new RecyclerView.ViewHolder(linearLayout) {
            };
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            // Views are looked up on every bind, since holders are recycled between items.
            LinearLayout group = (LinearLayout) holder.itemView;
            titleView = (TextView) group.getChildAt(0);
            timeView = (TextView) group.getChildAt(1);
            timeView.setTag(this);
            group.findViewById(R.id.adapter_item_title).setOnClickListener(this);
            titleView.setText(String.format(Locale.getDefault(), "第%d节课", index));
            timeView.setText(String.format(Locale.getDefault(), "%s - %s", startTime, endTime));
        }

        /**
         * Opens the picker with a copy of the current times, so cancelling leaves the slot
         * unchanged, and records a tracking event.
         */
        @Override
        public void onClick(View v) {
            CorrectingTimePickerDialog.CorrectingTime correctingTime = new CorrectingTimePickerDialog.CorrectingTime();
            correctingTime.index = index;
            correctingTime.startTime = startTime;
            correctingTime.endTime = endTime;

            showTimePicker(this, correctingTime);

            LoggerUtils.trackEvent(CorrectingTimeActivity.this, "calibration_set_time_click");
        }
    }

    /**
     * Spacer row between pairs of slots. Its empty collect keeps it out of the submitted data.
     */
    private class DividerAdapterItem implements CourseSection {

        @Override
        public void collect(JSONObject result) {

        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.course_correcting_time_divider, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
        }
    }

    /**
     * Top row showing the minutes per class and a label to change them. A new length rebuilds
     * every slot from 08:00.
     */
    private class HeaderAdapterItem implements CourseSection, View.OnClickListener {


        @Override
        public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.course_correcting_time_header, parent, false);
            view.findViewWithTag("correcting_item_duration").setOnClickListener(this);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {
            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
            builder.append(durationMinutes + "分钟/节 | ", Color.parseColor("#FF999999"));
            TextView text = holder.itemView.findViewWithTag("correcting_item_duration");
            text.setText(builder.append("修改").build());
        }

        @Override
        public void collect(JSONObject result) {

        }

        /**
         * The duration dialog returns minutes on confirm and -30000 on close, so only positive
         * results apply. Example: picking 50 rebuilds the slots as 08:00-08:50, 09:00-09:50 and so
         * on, discarding hand-set times. It then updates the tapped label directly and refreshes
         * the list.
         */
        @Override
        public void onClick(final View v) {
            CorrectingTimeDurationDialog dialog = new CorrectingTimeDurationDialog();
            dialog.selectDuration(durationMinutes);
            dialog.setResultListener(dialogResult -> {
                if (dialogResult > 0) {
                    fillSlots(8, dialogResult);
                    TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
                    builder.append(dialogResult + "分钟/节 | ", Color.parseColor("#FF999999"));
                    ((TextView) v).setText(builder.append("修改").build());
                    showToast("修改成功");
                    refreshAdapter();
                }
            });
            showDialog(dialog);
        }
    }

    /**
     * Bottom row whose tap only shows a message and logs a tracking event. It adds no slot and
     * nothing to the submitted data.
     */
    private class FooterAdapterItem implements CourseSection, View.OnClickListener {


        @Override
        public void collect(JSONObject result) {

        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.course_correcting_time_footer, parent, false);
            view.findViewById(R.id.adapter_item_title).setOnClickListener(this);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onClick(View v) {
            showToastResource(R.string.create_course_setting_period_insert);
            LoggerUtils.trackEvent(CorrectingTimeActivity.this, "calibration_add_course_click");
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder) {

        }
    }

}
