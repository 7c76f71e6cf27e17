/*
 * Bottom sheet for picking a class length from 30 to 60 minutes in 5-minute steps; it returns the
 * length as whole minutes. selectDuration must be called before the dialog is shown, because the
 * stored position is applied 300 ms after the view is created. Confirm parses the chosen label;
 * close returns -30000.
 */
package com.nortator.xst.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.procalendar.customview.NumberPickerView;
import com.nortator.xst.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CorrectingTimeDurationDialog extends BaseDialogLarge implements View.OnClickListener {

    private NumberPickerView picker;
    private int selectedIndex;
    /**
     * Labels are the minutes followed by ":00", so position 3 is "45:00".
     */
    private List<String> durations = Arrays.asList("30:00", "35:00", "40:00", "45:00", "50:00", "55:00", "60:00");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.correcting_time_picker_dialog, container, false);
        rootView.findViewById(R.id.dialog_ensure).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_close).setOnClickListener(this);
        ((TextView) rootView.findViewWithTag("correcting_time_title")).setText("上课时长");

        picker = rootView.findViewById(R.id.dialog_title);
        picker.setDisplayedValues(durations.toArray(new String[durations.size()]));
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
        view.postDelayed(() -> picker.setValue(selectedIndex), 300);
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_ensure == v.getId()) {
            // Example: "50:00" splits to "50", so the result is 50.
            int value = Integer.parseInt(picker.getContentByCurrValue().split(":")[0]);
            dismissWithResult(value);
        } else {
            dismissWithResult(-30000);
        }
    }

    public void selectDuration(int duration) {
        // Example: 45 becomes "45:00", found at position 3; 42 becomes "42:00", which is not in
        // the list.
        String value = String.format(Locale.getDefault(), "%s:00", duration);
        selectedIndex = durations.indexOf(value);
        // Unknown durations fall back to "45:00"
        if (selectedIndex == -1) {
            selectedIndex = 3;
        }
    }
}
