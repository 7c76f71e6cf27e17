/*
 * Builds the check-in streak section: a header with the user's avatar and today's status, a
 * seven-day strip of streak days with credit rewards, a collapsible month calendar with a reminder
 * switch, and a footer action button. createViewHolder must run first, because its bind methods
 * store the views that every later update writes to. After that, onMissionPunched refreshes the
 * status, week strip, calendar grid and footer from a PunchAndMission, and onMissionLotteryChanged
 * opens or collapses the calendar. Every click is turned into a PunchItem carrying a numeric code
 * (101 to 106) and passed to the listener set through setItemListener.
 */
package com.nortator.xst.punchin_lottery.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.adapter.OnItemClickListener;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.nortator.xst.punchin_lottery.PunchItem;
import com.nortator.xst.punchin_lottery.adapter.PunchInKeepAdapter;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;
import com.nortator.xst.punchin_lottery.entity.PunchInDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 签到内容和连续签到视图组件
 */
public class PunchInKeepView implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, PunchSection {

    /**
     * Backs the month GridView; bindCalendar gives it today's index and the list of month days,
     * and updateCalendarGrid later adds the monthly check-in data.
     */
    private PunchInKeepAdapter keepAdapter = new PunchInKeepAdapter();

    private TextView statusText;
    private TextView indicatorText;

    private LinearLayout titleLayout;
    private LinearLayout descriptionLayout;
    private LinearLayout tipLayout;

    private RelativeLayout calendarPager;

    private LinearLayout calendarToggle;

    private TextView submitText;
    private TextView bottomText;

    /**
     * Receives every PunchItem this section emits; it may be null, and each sender checks for that
     * before calling it.
     */
    private OnItemClickListener<PunchItem> listener;

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The bind calls below fill the view fields; each update method depends on them, so none
        // may be called before this method.
        View itemView = inflater
                .inflate(R.layout.punch_in_today_keeps, parent, false);
        bindHeader(itemView);
        bindWeekViews(itemView);
        bindCalendar(itemView, Calendar.getInstance(Locale.getDefault()));
        bindFooter(itemView);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onMissionLoaded(PunchAndMission bean) {
    }

    @Override
    public void onMissionPunched(PunchAndMission content, boolean isPunched) {
        // The status is updated even when getPunchin_lists is null, since updateStatus sets the
        // status text before its own null check.
        updateStatus(content, isPunched);
        if (content.getPunchin_lists() != null) {
            updateWeeklyPunchins(content, isPunched);
            updateCalendarGrid(content);
        }

        updateShareButton(isPunched);
    }

    @Override
    public void onMissionLotteryChanged(PunchAndMission content, boolean done) {
        if (done) {
            // Done: the calendar grid is shown, toggle child 2 is hidden, and the toggle text and
            // arrow change to their "close" form.
            calendarPager.setVisibility(View.VISIBLE);
            calendarToggle.getChildAt(2).setVisibility(View.GONE);
            calendarToggle.setGravity(Gravity.CENTER_HORIZONTAL);
            ((TextView) calendarToggle.getChildAt(0))
                    .setText(R.string.punch_in_today_calendar_close);
            ((ImageView) calendarToggle.getChildAt(1))
                    .setImageResource(R.drawable.punch_in_today_arrow_up);
        } else {
            // Not done: the grid is hidden, the toggle is aligned to the start again, and child 2
            // is shown.
            calendarPager.setVisibility(View.GONE);
            calendarToggle.getChildAt(2).setVisibility(View.VISIBLE);
            calendarToggle.setGravity(Gravity.START);
            // Without check-in data the method returns here, so the toggle keeps whatever text and
            // arrow it showed before.
            if (content == null || content.getPunchin_lists() == null) {
                return;
            }
            Resources resources = calendarPager.getResources();
            String toggle = resources.getString(R.string.punch_in_today_calendar_description);
            ((TextView) calendarToggle.getChildAt(0))
                    .setText(String.format(toggle, String.valueOf(
                            content.getPunchin_lists().getTotal_keep_punchin_days())));
            ((ImageView) calendarToggle.getChildAt(1))
                    .setImageResource(R.drawable.punch_in_today_arrow_down);
        }
    }

    @Override
    public void setItemListener(OnItemClickListener<PunchItem> itemListener) {
        listener = itemListener;
    }

    /**
     * 展示签到状态，签到描述
     */
    private void updateStatus(PunchAndMission content, boolean isPunched) {
        // Picks the status text first; the footer share description is set only when the user has
        // checked in, and the indicator is updated only when check-in data exists.
        statusText.setText(isPunched ? R.string.punch_in_today_status_done :
                R.string.punch_in_today_status_undo);
        if (isPunched) {
            Resources resources = submitText.getResources();
            String share = resources.getString(R.string.punch_in_today_share_description);
            bottomText.setText(share);
        }
        if (content.getPunchin_lists() == null) {
            return;
        }
        int total_days = content.getPunchin_lists().getWeek_keep_punchin_days();
        // A full week counts as 0 until today's check-in is done, so the indicator looks ahead to
        // the next week.
        total_days = (!isPunched && total_days == 7) ? 0 : total_days;
        // The "full" text is chosen only for a complete seven-day week within a streak greater
        // than zero.
        if (content.getPunchin_lists().getTotal_keep_punchin_days() > 0
                && total_days == 7) {
            indicatorText.setText(R.string.punch_in_today_status_full);
        } else if (total_days < 4) {
            // Fewer than 4 days: shows how many days remain to reach day 4, with a reward of 2
            // cards. For example, total_days 1 gives a highlighted "3" and then "2" followed by
            // the card unit.
            Resources resources = indicatorText.getResources();
            // The description resource is cut at each "s"; pattern[0] and pattern[1] must both
            // exist, and they are placed around the highlighted count.
            String[] pattern = resources.getString(R.string.punch_in_today_status_description)
                    .split("s");
            int drawable = Color.parseColor("#FFBF00");
            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
            builder.append(pattern[0])
                    .append(String.valueOf(4 - total_days), drawable)
                    .append(pattern[1]);
            String retroactive = 2 + resources.getString(R.string.punch_in_today_reward_card);
            builder.append(retroactive, drawable);
            indicatorText.setText(builder.build());
        } else {
            // 4 to 6 days: counts down to day 7 with a reward of 10 cards. For example, total_days
            // 5 shows a highlighted "2".
            Resources resources = indicatorText.getResources();
            String[] pattern = resources.getString(R.string.punch_in_today_status_description)
                    .split("s");
            int drawable = Color.parseColor("#FFBF00");
            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
            builder.append(pattern[0])
                    .append(String.valueOf(7 - total_days), drawable)
                    .append(pattern[1]);
            String retroactive = 10 + resources.getString(R.string.punch_in_today_reward_card);
            builder.append(retroactive, drawable);
            indicatorText.setText(builder.build());
        }
    }

    private void bindHeader(View itemView) {
        // The avatar comes from the current member; the divider view then serves as the header's
        // click target, sending code 101.
        ImageView avatarView = itemView.findViewById(R.id.adapter_function_avatar);
        ImageLoader.getInstance().displayImage(MemberManager.getInstance().getMember().avatar, avatarView);

        statusText = itemView.findViewById(R.id.adapter_function_name);
        indicatorText = itemView.findViewById(R.id.adapter_view_indicator);
        View anchorView = itemView.findViewById(R.id.adapter_view_divider);
        anchorView.setTag(new PunchItem(101));
        anchorView.setOnClickListener(this);
    }

    /**
     * 根据签到的日期信息，展示本周连续签到和奖励。
     */
    private void updateWeeklyPunchins(PunchAndMission content, boolean isPunched) {
        // Chooses which block of seven days the strip shows and how many of them are filled in.
        int total_days = content.getPunchin_lists().getTotal_keep_punchin_days();
        // No streak, or an exact multiple of 7 not yet extended today, starts a fresh empty week.
        // For example, 14 days not yet checked in shows days 15 to 21 with none filled.
        if (total_days == 0 || (total_days % 7 == 0 && !isPunched)) {
            total_days = total_days + 1;
            updateWeekDays(total_days, 0, content.getPunchin_lists().getWeekly_punchins());
        } else {
            // Rounds down to the first day of the current seven-day block. For example, 10 gives
            // (9/7)*7+1 = 8, so days 8 to 14 are shown; 7 days after checking in gives 1.
            int days_offset = (total_days - 1) / 7 * 7 + 1;
            updateWeekDays(days_offset, content.getPunchin_lists().getWeek_keep_punchin_days(),
                    content.getPunchin_lists().getWeekly_punchins());
        }
    }

    /**
     * 根据新的签到内容更新一周的展示内容。
     *
     * @param indexOffset          首个日期索引数字
     * @param total_keep_punchins  本周连续签到天数
     * @param weekly_punchins      一周的签到情况
     */
    private void updateWeekDays(int indexOffset, int total_keep_punchins,
                                List<PunchAndMission.PunchinListsBean.WeeklyPunchinsBean> weekly_punchins) {
        if (weekly_punchins != null) {
            // Reverses the caller's list in place, so the list held in content changes order on
            // every call.
            Collections.reverse(weekly_punchins);
        }
        Resources resources = titleLayout.getResources();
        String[] range = resources.getString(R.string.punch_in_today_day_range).split("s");
        // The first total_keep_punchins slots show earned credits and are enabled, and the
        // remaining slots up to 7 are disabled. This assumes each of the three layouts has at
        // least seven children.
        for (int i = 0; i < total_keep_punchins; i++) {
            setDayCredit(indexOffset, i, weekly_punchins, true);
            setDayLabel(indexOffset, i, range);
            descriptionLayout.getChildAt(i).setEnabled(true);
        }
        for (int i = total_keep_punchins; i < 7; i++) {
            setDayCredit(indexOffset, i, null, false);
            setDayLabel(indexOffset, i, range);
            descriptionLayout.getChildAt(i).setEnabled(false);
        }
    }

    private void setDayCredit(int indexOffset, int index, List<PunchAndMission.PunchinListsBean
            .WeeklyPunchinsBean> weekly_punchins, boolean isPunched) {
        // The credit view is enabled only for slots that have been checked in.
        TextView creditView = (TextView) tipLayout.getChildAt(index);
        creditView.setEnabled(isPunched);
        // A day with a filled gap shows the retroactive text, and a day with data shows its
        // awarded credits. Otherwise the default is +5 for day 1, +10 for days 2 and 3, and +20
        // for later days or for any week after the first (indexOffset greater than 1).
        if (weekly_punchins != null && weekly_punchins.size() > index &&
                weekly_punchins.get(index).getIs_fill_gap() == 1) {
            creditView.setText(R.string.punch_in_today_credit_retroactive);
        } else if (weekly_punchins != null && weekly_punchins.size() > index) {
            creditView.setText(String.format(Locale.getDefault(), "+%d",
                    weekly_punchins.get(index).getAward_credits()));
        } else if (index > 2 || indexOffset > 1) {
            creditView.setText(String.format(Locale.getDefault(), "+%d", 20));
        } else if (index > 0) {
            creditView.setText(String.format(Locale.getDefault(), "+%d", 10));
        } else {
            creditView.setText(String.format(Locale.getDefault(), "+%d", 5));
        }
    }

    private void setDayLabel(int indexOffset, int index, String[] range) {
        // Slots 3 and 6 are left unchanged, so their layout text is kept.
        if ((index % 7 == 3) || (index % 7 == 6)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (index + 1 < 100) {
            builder.append(range[0]);
        }
        // The label is the day number wrapped in the two range pieces. For example, indexOffset 8
        // with index 2 gives day 10.
        builder.append(indexOffset + index).append(range[1]);
        ((TextView) titleLayout.getChildAt(index)).setText(builder.toString());
    }

    private void bindWeekViews(View itemView) {
        titleLayout = itemView.findViewById(R.id.adapter_function_title);
        descriptionLayout = itemView.findViewById(R.id.adapter_function_description);
        tipLayout = itemView.findViewById(R.id.adapter_function_tip);
    }

    /**
     * 更新月度签到日历的签到状态信息
     *
     * @param content 签到任务总体信息
     */
    private void updateCalendarGrid(PunchAndMission content) {
        // Replaces the adapter's monthly check-in data and redraws the whole grid.
        keepAdapter.setMonthlyPunchins(content.getPunchin_lists().getMonthly_punchins());
        keepAdapter.notifyDataSetChanged();
    }

    private void bindCalendar(View itemView, Calendar instance) {
        calendarPager = itemView.findViewById(R.id.adapter_view_pager);
        // Reads today's day of month (zero-based) and formats the month title before
        // buildMonthDays moves this same Calendar.
        keepAdapter.setTodayIndex(instance.get(Calendar.DAY_OF_MONTH) - 1);
        TextView monthText = itemView.findViewById(R.id.adapter_function_date);
        Resources resources = itemView.getResources();
        String format = resources.getString(R.string.punch_in_today_format_year_month);
        SimpleDateFormat year_month = new SimpleDateFormat(format, Locale.getDefault());
        monthText.setText(year_month.format(new Date(instance.getTimeInMillis())));
        SwitchCompat switchView = itemView.findViewById(R.id.adapter_view_text);
        switchView.setChecked(UmengDeviceUtil.getInstance().isPunchRemind());
        // The listener is attached after setChecked, so restoring the saved state does not fire
        // onCheckedChanged.
        switchView.setOnCheckedChangeListener(this);
        buildMonthDays(instance);

        GridView calendarView = calendarPager.findViewById(R.id.adapter_view_recycle);
        calendarView.setOnItemClickListener(this);
        calendarView.setAdapter(keepAdapter);
        calendarToggle = itemView.findViewById(R.id.adapter_view_linear);
        calendarToggle.setTag(new PunchItem(103));
        calendarToggle.setOnClickListener(this);
    }

    private void buildMonthDays(Calendar instance) {
        // Moves to day 1 with HOUR, minute, second and millisecond set to 0, then on to the next
        // month to take its start time.
        instance.set(Calendar.DAY_OF_MONTH, 1);
        instance.set(Calendar.HOUR, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.MILLISECOND, 0);
        instance.set(Calendar.SECOND, 0);
        instance.add(Calendar.MONTH, 1);
        long monthTimestamp = instance.getTimeInMillis();
        // Stepping back one day lands on the last day of the current month, which gives the day
        // count. For example, a month of 30 days gives 30.
        instance.add(Calendar.DAY_OF_MONTH, -1);
        int daysOfMonth = instance.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        List<PunchInDay> punchins = new ArrayList<>();
        for (int i = 0; i < daysOfMonth; i++) {
            // Each day receives the same next-month start timestamp along with its zero-based
            // index and the month's length.
            PunchInDay day = new PunchInDay(format, monthTimestamp, i, daysOfMonth);
            punchins.add(day);
        }
        keepAdapter.setMonthDays(punchins);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PunchInDay item = keepAdapter.getItem(position);
        // Taps on unavailable days are ignored; an available day sends code 104 with its date as
        // the subtitle.
        if (!item.isAvailable() || listener == null) {
            return;
        }
        PunchItem punchItem = new PunchItem(104);
        punchItem.setSubtitle(item.getDate());
        listener.onItemClick(view, punchItem);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The reminder setting is saved before the listener check, so it persists even when no
        // listener is set; code 102 carries the toast text.
        UmengDeviceUtil.getInstance().setPunchRemind(isChecked);
        PunchItem item = new PunchItem(102);
        int remind_toast = isChecked ? R.string.punch_in_today_reminder_on
                : R.string.punch_in_today_reminder_off;
        item.setSubtitle(buttonView.getResources().getString(remind_toast));
        if (listener != null) {
            listener.onItemClick(buttonView, item);
        }
    }

    /**
     * 更新底部提醒View的展示内容
     *
     * @param isPunched 是否已签到
     */
    private void updateShareButton(boolean isPunched) {
        // Runs at most once per check-in, because a visible bottomText blocks any repeat.
        if (! isPunched || bottomText.getVisibility() == View.VISIBLE) {
            return;
        }
        // The footer button's code changes from 105 to 106, so later clicks ask for sharing
        // instead.
        submitText.setTag(new PunchItem(106));
        submitText.setText(R.string.punch_in_today_share_cards);
        bottomText.setVisibility(View.VISIBLE);
    }

    private void bindFooter(View itemView) {
        submitText = itemView.findViewById(R.id.adapter_function_submit);
        // Starts with code 105 until updateShareButton swaps it.
        submitText.setTag(new PunchItem(105));
        submitText.setOnClickListener(this);
        bottomText = itemView.findViewById(R.id.adapter_position_bottom);
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; any other tag must be a PunchItem, or the cast throws.
        if (listener == null || v.getTag() == null) {
            return;
        }
        listener.onItemClick(v, (PunchItem) v.getTag());
    }

    @Override
    public int getSortOrder() {
        // Returns 100, which is lower than the 200 returned by PunchInMissionView.
        return 100;
    }
}
