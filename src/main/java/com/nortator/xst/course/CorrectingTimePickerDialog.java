/*
 * Bottom sheet for choosing a class slot's start time from a fixed list, where each candidate
 * carries the end time that follows from the class length. setup must run before the dialog is
 * shown. It fills the candidate list and records which entry matches the slot's current start. The
 * view then shows those start times and moves the picker to that entry 300 ms after creation.
 * Confirm copies the chosen start and end into the object passed to setup and returns -20000;
 * close returns -30000 and leaves that object unchanged.
 */
package com.nortator.xst.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.procalendar.customview.NumberPickerView;
import com.nortator.xst.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CorrectingTimePickerDialog extends BaseDialogLarge implements View.OnClickListener {

    /**
     * Start and end in HH:mm plus a position. index doubles as the picker position of the current
     * start, and toString supplies the labels the picker displays.
     */
    public static class CorrectingTime {
        public int index;
        public String startTime;
        public String endTime;

        @Override
        public String toString() {
            return startTime;
        }
    }

    private CorrectingTime selected;
    private NumberPickerView picker;
    private List<CorrectingTime> times = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.correcting_time_picker_dialog, container, false);
        rootView.findViewById(R.id.dialog_ensure).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_close).setOnClickListener(this);

        String[] data = new String[times.size()];
        for (int i = 0; i < times.size(); i++) {
            data[i] = times.get(i).toString();
        }

        picker = rootView.findViewById(R.id.dialog_title);
        picker.setDisplayedValues(data);
        return rootView;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getAnimStyle() {
        return R.style.DialogAnim_Bottom;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.postDelayed(() -> picker.setValue(selected.index), 300);
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_ensure == v.getId()) {
            // The picker value is used as a position in times, matching the order in which
            // onCreateView built the labels.
            CorrectingTime time = times.get(picker.getValue());
            selected.startTime = time.startTime;
            selected.endTime = time.endTime;
            dismissWithResult(-20000);
        } else {
            dismissWithResult(-30000);
        }
    }

    /**
     * Example with duration 45: entry 0 is 07:00-07:45, entry 12 is 08:00-08:45, and entry 167,
     * the last, is 20:55-21:40. If no entry starts at selected.startTime, as with 08:03,
     * selected.index keeps whatever the caller set.
     */
    public void setup(CorrectingTime selected, int duration) {
        this.selected = selected;

        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

        Calendar startCalendar = Calendar.getInstance(Locale.getDefault());
        startCalendar.set(Calendar.HOUR_OF_DAY, 7);
        startCalendar.set(Calendar.MINUTE, 0);

        Calendar endCalendar = Calendar.getInstance(Locale.getDefault());
        endCalendar.set(Calendar.HOUR_OF_DAY, 7);
        // Setting MINUTE to the duration relies on the lenient Calendar rolling over, so 60 gives
        // 08:00.
        endCalendar.set(Calendar.MINUTE, duration);

        // Start times in 5-minute steps from 07:00
        for (int i = 0; i < 168; i++) {
            CorrectingTime time = new CorrectingTime();
            time.startTime = format.format(startCalendar.getTime());
            time.endTime = format.format(endCalendar.getTime());

            startCalendar.add(Calendar.MINUTE, 5);
            endCalendar.add(Calendar.MINUTE, 5);
            times.add(time);
            // The match compares formatted HH:mm text, so only a start on the 5-minute grid is
            // found.
            if (this.selected.startTime.equals(time.startTime)) {
                this.selected.index = i;
            }
        }
    }
}
