/*
 * Backs a month grid of day cells. setMonthDays supplies one PunchInDay per day and
 * setMonthlyPunchins supplies the punched dates. Both reapply the punched flag by matching each
 * day's formatted date against a set of those dates, so the two may be called in either order, but
 * only setMonthDays asks the grid to redraw. getView shows a punch-in as the selected state,
 * enables punched, past-and-unpunched and today's cells, and sets today's cell in bold.
 */
package com.nortator.xst.punchin_lottery.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortator.xst.R;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;
import com.nortator.xst.punchin_lottery.entity.PunchInDay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 月度签到日历：每格一天，已签到的日子为选中状态，今天加粗，可补签的日子可点击
 */
public class PunchInKeepAdapter extends BaseAdapter {

    /**
     * Own copy of the days, filled by addAll, so later changes to the caller's list do not reach
     * the grid.
     */
    private final List<PunchInDay> monthDays = new ArrayList<>();
    /**
     * A duplicate date collapses to one entry. A day counts as punched only if its getDate()
     * string is exactly equal, so both sides must use the same date format.
     */
    private final Set<String> punchedDates = new HashSet<>();
    /**
     * -1 matches no position, so no cell is bold or enabled for being today until this is set.
     */
    private int todayIndex = -1;

    public void setMonthDays(List<PunchInDay> days) {
        monthDays.clear();
        if (days != null) {
            monthDays.addAll(days);
        }
        markPunched();
        notifyDataSetChanged();
    }

    /**
     * 本月已签到的日子，按日期与日历中的日子对应
     */
    public void setMonthlyPunchins(List<PunchAndMission.PunchinListsBean.MonthlyPunchinsBean> punchins) {
        punchedDates.clear();
        if (punchins != null) {
            for (PunchAndMission.PunchinListsBean.MonthlyPunchinsBean punchin : punchins) {
                punchedDates.add(punchin.getDate());
            }
        }
        markPunched();
    }

    private void markPunched() {
        for (PunchInDay day : monthDays) {
            day.setPunched(punchedDates.contains(day.getDate()));
        }
    }

    /**
     * @param todayIndex 今天在本月中的序号，从 0 开始
     */
    public void setTodayIndex(int todayIndex) {
        this.todayIndex = todayIndex;
    }

    @Override
    public int getCount() {
        return monthDays.size();
    }

    @Override
    public PunchInDay getItem(int position) {
        return monthDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView dayView = (TextView) convertView;
        if (dayView == null) {
            dayView = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_item_punch_day, parent, false);
        }
        PunchInDay day = getItem(position);
        dayView.setText(String.valueOf(day.getDay()));
        dayView.setSelected(day.isPunched());
        // A future day that is not punched stays disabled. Today is enabled even when unpunched,
        // because isAvailable turns true only after the day has ended.
        dayView.setEnabled(day.isPunched() || day.isAvailable() || position == todayIndex);
        dayView.setTypeface(null, position == todayIndex ? Typeface.BOLD : Typeface.NORMAL);
        return dayView;
    }
}
