/*
 * Bottom dialog for choosing teaching weeks 1 to 25 in a five-column grid. The first radio child
 * is the custom choice, and the two others load odd or even weeks. Tapping a week cell toggles it
 * and switches to custom. The ensure button hands the adapter's list to the result listener.
 * restoreSelection must run before the view is created for earlier weeks to preselect custom.
 */
package com.nortator.xst.course;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.baselib.listener.ItemListener;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.xst.R;

import java.util.ArrayList;
import java.util.List;

public class CourseCreateWeeksDialog extends BaseDialogLarge implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private WeekPickerAdapter weekAdapter;
    private PerformItemListener<List<Integer>> resultListener;
    private RadioGroup typeGroup;
    /**
     * Weeks of the custom choice; odd and even presets go straight to the adapter and leave it
     * unchanged.
     */
    private List<Integer> selectedWeeks = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.course_create_weeks_dialog, container, false);
        dialogView.findViewById(R.id.dialog_ensure).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_close).setOnClickListener(this);

        RecyclerView weeksRecycler = dialogView.findViewWithTag("course_weeks_recycler");   //周数范围展示
        weeksRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        // A zero change duration stops the cross-fade when notifyItemChanged redraws one week.
        weeksRecycler.getItemAnimator().setChangeDuration(0);
        weeksRecycler.setAdapter(weekAdapter);

        typeGroup = dialogView.findViewWithTag("course_weeks_type");    //周数范围选择
        // Tapping unchecked custom first runs onCheckedChanged, setting this tag to true and
        // filling weeks 1 to 25 if none were chosen, then this listener resets it to null; a tap
        // while checked finds null, unchecks the group and clears every week.
        typeGroup.getChildAt(0).setOnClickListener((View v) -> {
            Boolean tag = (Boolean) v.getTag();
            if (tag == null || tag) {
                if (tag == null) {
                    typeGroup.clearCheck();
                    selectedWeeks.clear();
                    weekAdapter.setItems(selectedWeeks);
                } else {
                    v.setTag(null);
                }
            }
        });
        // Done before the change listener is attached, so the restored weeks stay and the tag
        // stays unset.
        if (selectedWeeks.size() > 0) {
            RadioButton customLabel = (RadioButton) typeGroup.getChildAt(0);
            customLabel.setChecked(true);
        }
        typeGroup.setOnCheckedChangeListener(this);
        return dialogView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weekAdapter = new WeekPickerAdapter(getActivity());
        weekAdapter.setItems(selectedWeeks);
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
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // True only when custom was just checked; false for the presets and for -1 from
        // clearCheck.
        group.getChildAt(0).setTag(checkedId == group.getChildAt(0).getId());
        if (R.id.dialog_right == checkedId) {
            fillWeeks(2);
        } else if (R.id.dialog_center == checkedId) {
            fillWeeks(1);
        } else {
            // Custom with nothing chosen starts from all 25 weeks.
            if (selectedWeeks.isEmpty()) {
                for (int index = 1; index <= 25; ++index) {
                    selectedWeeks.add(index);
                }
            }
            weekAdapter.setItems(selectedWeeks);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_ensure == v.getId()) {
            if (resultListener != null) {
                resultListener.setItem(weekAdapter.getItems());
            }
            dismissWithResult(-20000);
        } else if (R.id.dialog_close == v.getId()) {
            dismissWithResult(-30000);
        } else {
            List<Integer> newWeeks = weekAdapter.getItems();
            // The tag holds the week number; as an Integer, remove(data) removes that value rather
            // than an index.
            Integer data = (Integer) v.getTag();
            if (newWeeks.contains(data)) {
                newWeeks.remove(data);
            } else {
                newWeeks.add(data);
            }
            selectedWeeks.clear();
            selectedWeeks.addAll(newWeeks);
            RadioButton customLabel = (RadioButton) typeGroup.getChildAt(0);
            // If custom is already checked only cell week - 1 is redrawn; otherwise checking it
            // lets onCheckedChanged reload the adapter, and the null tag lets the next custom tap
            // clear.
            if (customLabel.isChecked()) {
                weekAdapter.notifyItemChanged(data - 1);
            } else {
                customLabel.setChecked(true);
                customLabel.setTag(null);
            }
        }
    }

    /**
     * Adds to any weeks already held; null or empty input changes nothing.
     */
    public void restoreSelection(List<Integer> weeks) {
        if (weeks != null && weeks.size() > 0) {
            this.selectedWeeks.addAll(weeks);
        }
    }

    private void fillWeeks(int mode) {    //奇偶填充

        List<Integer> newWeeks = new ArrayList<>();
        // Steps by two from mode, so mode 1 gives odd weeks 1 to 25 and mode 2 even weeks 2 to 24.
        for (int index = mode; index <= 25; index += 2) {
            newWeeks.add(index);
        }
        weekAdapter.setItems(newWeeks);
    }

    public void setResultListener(PerformItemListener<List<Integer>> resultListener) {
        // Also registered with the base dialog as a plain ItemListener.
        setResultListener((ItemListener) resultListener);
        this.resultListener = resultListener;
    }

    private class WeekPickerAdapter extends BaseRecyclerAdapter<Integer, RecyclerView.ViewHolder> {

        public WeekPickerAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_create_weeks_range, parent, false);
            newView.setOnClickListener(CourseCreateWeeksDialog.this);
            return new RecyclerView.ViewHolder(newView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The week number, position + 1, read back in onClick.
            holder.itemView.setTag(position + 1);
            TextView week = holder.itemView.findViewWithTag("course_weeks_range");
            week.setText(String.valueOf(position + 1));
            week.setSelected(getItems().contains(position + 1));
        }

        @Override
        public int getItemCount() {
            return 25;
        }
    }
}
