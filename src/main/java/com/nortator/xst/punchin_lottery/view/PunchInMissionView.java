/*
 * Shows today's four tasks and a completed-count progress label, and turns taps on each task's
 * button into PunchItem codes 301 to 304 for the listener. createViewHolder stores the four slot
 * layouts and the progress view. onMissionLoaded then fills them from the first four entries of
 * the active list, and the other section callbacks do nothing here.
 */
package com.nortator.xst.punchin_lottery.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.baselib.adapter.OnItemClickListener;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.xst.R;
import com.nortator.xst.punchin_lottery.PunchItem;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;

/**
 * 今日签到任务组件
 */
public class PunchInMissionView implements View.OnClickListener, PunchSection {

    /**
     * Slot layouts; each one holds a description view tagged "mission_description", a done icon
     * tagged "mission_done" and a button at a fixed child index.
     */
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;

    private TextView progressText;

    private OnItemClickListener<PunchItem> listener;

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.punch_in_today_mission, parent, false);
        topLayout = itemView.findViewById(R.id.adapter_position_top);
        // The top slot's button is child 7 and the others use child 3; codes are top 301, right
        // 302, left 303, bottom 304.
        View textButton = topLayout.getChildAt(7);
        textButton.setTag(new PunchItem(301));
        textButton.setOnClickListener(this);

        bottomLayout = itemView.findViewById(R.id.adapter_position_bottom);
        textButton = bottomLayout.getChildAt(3);
        textButton.setTag(new PunchItem(304));
        textButton.setOnClickListener(this);

        leftLayout = itemView.findViewById(R.id.adapter_position_left);
        textButton = leftLayout.getChildAt(3);
        textButton.setTag(new PunchItem(303));
        textButton.setOnClickListener(this);

        rightLayout = itemView.findViewById(R.id.adapter_position_right);
        textButton = rightLayout.getChildAt(3);
        textButton.setTag(new PunchItem(302));
        textButton.setOnClickListener(this);

        progressText = itemView.findViewById(R.id.adapter_function_tip);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onMissionLoaded(PunchAndMission bean) {
        TextStyleUtils.ColorBuilder colorBuilder = new TextStyleUtils.ColorBuilder();
        // Shows the completed sum highlighted, followed by "/4". For example, completed values 1,
        // 0, 1, 0 give "2/4".
        colorBuilder.append(String.valueOf(countCompleted(bean)), Color.parseColor("#FF1F8EFA"))
                .append("/4");
        progressText.setText(colorBuilder.build());

        Resources resources = progressText.getResources();
        // The slots are filled only when there are at least four entries: index 0 goes to top, 1
        // to left, 2 to right and 3 to bottom.
        if (bean.getActive_lists().size() > 3) {
            bindTopMission(resources, bean.getActive_lists().get(0));
            bindLeftMission(resources, bean.getActive_lists().get(1));
            bindRightMission(resources, bean.getActive_lists().get(2));
            bindBottomMission(resources, bean.getActive_lists().get(3));
        }
    }

    private int countCompleted(PunchAndMission bean) {
        int complete_count = 0;
        // Adds up getCompleted for every entry in the list, including any beyond the fourth.
        for (PunchAndMission.ActiveListsBean item : bean.getActive_lists()){
            complete_count += item.getCompleted();
        }
        return complete_count;
    }

    /**
     * Check-in and lottery changes do not affect this section.
     */
    @Override
    public void onMissionPunched(PunchAndMission content, boolean isPunched) {
    }

    @Override
    public void onMissionLotteryChanged(PunchAndMission content, boolean done) {
    }

    @Override
    public void setItemListener(OnItemClickListener<PunchItem> itemListener) {
        listener = itemListener;
    }

    /**
     * 绑定顶部的任务提示文案和任务完成情况。
     */
    private void bindTopMission(Resources resources, PunchAndMission.ActiveListsBean bean) {
        TextView descriptionView = topLayout.findViewWithTag("mission_description");
        // The credits last shown are cached in the layout's tag, so the description is rebuilt
        // only when they change.
        Integer tag = (Integer) topLayout.getTag();
        if (tag == null || tag != bean.getCredits()) {
            TextStyleUtils.ColorBuilder colorBuilder = new TextStyleUtils.ColorBuilder();
            int drawable = Color.parseColor("#FFBF00");
            colorBuilder.append("+" + bean.getCredits() + " ", drawable);
            colorBuilder.append(resources.getString(R.string.app_unit_growth));
            descriptionView.setText(colorBuilder.build());
            topLayout.setTag(bean.getCredits());
        }

        ImageView doneView = topLayout.findViewWithTag("mission_done");
        doneView.setSelected(bean.getCompleted() == 1);
        TextView textButton = (TextView) topLayout.getChildAt(7);
        // The icon is selected only when completed is 1, and the button is enabled only when it is
        // 0; the button text reads isEnabled, so setEnabled must come first.
        textButton.setEnabled(bean.getCompleted() == 0);
        textButton.setText(textButton.isEnabled() ?
                R.string.punch_in_today_mission_register_todo : R.string.punch_in_today_mission_done);
    }

    private void bindLeftMission(Resources resources, PunchAndMission.ActiveListsBean bean) {
        TextView descriptionView = leftLayout.findViewWithTag("mission_description");
        // Fixed text, built only once while the description is still empty.
        if (TextUtils.isEmpty(descriptionView.getText())) {
            TextStyleUtils.ColorBuilder colorBuilder = new TextStyleUtils.ColorBuilder();
            int drawable = Color.parseColor("#FFBF00");
            colorBuilder.append("翻倍", drawable);
            colorBuilder.append("签到成长值,");
            colorBuilder.append("+2 ", drawable);
            colorBuilder.append(resources.getString(R.string.app_unit_coins));
            descriptionView.setText(colorBuilder.build());
        }

        ImageView doneView = leftLayout.findViewWithTag("mission_done");
        doneView.setSelected(bean.getCompleted() == 1);
        TextView textButton = (TextView) leftLayout.getChildAt(3);
        textButton.setEnabled(bean.getCompleted() == 0);
        textButton.setText(textButton.isEnabled() ?
                R.string.punch_in_today_mission_punch_todo : R.string.punch_in_today_mission_done);
    }

    private void bindRightMission(Resources resources, PunchAndMission.ActiveListsBean bean) {
        TextView descriptionView = rightLayout.findViewWithTag("mission_description");
        if (TextUtils.isEmpty(descriptionView.getText())) {
            TextStyleUtils.ColorBuilder colorBuilder = new TextStyleUtils.ColorBuilder();
            int drawable = Color.parseColor("#FFBF00");
            colorBuilder.append("+10 ", drawable);
            colorBuilder.append(resources.getString(R.string.app_unit_growth));
            descriptionView.setText(colorBuilder.build());
        }

        ImageView doneView = rightLayout.findViewWithTag("mission_done");
        doneView.setSelected(bean.getCompleted() == 1);
        TextView textButton = (TextView) rightLayout.getChildAt(3);
        textButton.setEnabled(bean.getCompleted() == 0);
        textButton.setText(textButton.isEnabled() ?
                R.string.punch_in_today_mission_read_todo : R.string.punch_in_today_mission_done);
    }

    private void bindBottomMission(Resources resources, PunchAndMission.ActiveListsBean bean) {
        TextView descriptionView = bottomLayout.findViewWithTag("mission_description");
        if (TextUtils.isEmpty(descriptionView.getText())) {
            TextStyleUtils.ColorBuilder colorBuilder = new TextStyleUtils.ColorBuilder();
            int drawable = Color.parseColor("#FFBF00");
            colorBuilder.append("+5 ", drawable);
            colorBuilder.append(resources.getString(R.string.app_unit_growth)).append("，");
            colorBuilder.append("+1", drawable);
            colorBuilder.append(resources.getString(R.string.app_unit_cards));
            descriptionView.setText(colorBuilder.build());
        }

        ImageView doneView = bottomLayout.findViewWithTag("mission_done");
        doneView.setSelected(bean.getCompleted() == 1);
        TextView textButton = (TextView) bottomLayout.getChildAt(3);
        textButton.setEnabled(bean.getCompleted() == 0);
        textButton.setText(textButton.isEnabled() ?
                R.string.punch_in_today_mission_share_todo : R.string.punch_in_today_mission_done);
    }


    @Override
    public void onClick(View v) {
        // Untagged views are ignored; tagged ones are cast to PunchItem and forwarded.
        if (listener == null || v.getTag() == null) {
            return;
        }
        listener.onItemClick(v, (PunchItem) v.getTag());
    }

    @Override
    public int getSortOrder() {
        // Returns 200, which is higher than the 100 returned by PunchInKeepView.
        return 200;
    }
}
