/*
 * Binds the school-calendar correction card. The title shows the current week and the formatted
 * term start and end. The is_corrected value decides whether the calibrate button or the timeline
 * text is visible. Both views use this class as their click listener and carry the bound item on
 * their tag. A click opens CorrectingTimeActivity for that term through the fragment given by
 * setFragment, with request code 100, and logs a tracking event.
 */
package com.nortator.xst.itemview.box;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.member.Member;
import com.nortator.xst.R;
import com.nortator.xst.course.CorrectingTimeActivity;
import com.nortator.xst.course.CourseUtils;

import java.lang.ref.WeakReference;

public class BoxItemCorrectView extends MultiItemView<Member.CorrectInfo> implements View.OnClickListener{
    /**
     * Weak so the item view does not keep the fragment alive; onClick ignores clicks until it is
     * set and while it is alive.
     */
    private WeakReference<BaseFragment> fragmentRef;

    public void setFragment(BaseFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull Member.CorrectInfo bean, int position) {

        // 格式化
        String termStartString = CourseUtils.formatDecimal(bean.term_start);
        String termEndString = CourseUtils.formatDecimal(bean.term_end);
        // For example, current_week 5 gives "第5周 | 学期:<start>~<end>", with both term bounds passed
        // through CourseUtils.formatDecimal.
        String sub = String.format("第%s周 | 学期:%s~%s",
                bean.current_week, termStartString, termEndString);
        holder.setText(R.id.adapter_item_title, sub);

        TextView button = holder.getView(R.id.adapter_item_button);
        TextView time = holder.getView(R.id.adapter_item_timeline);
        // Both views carry the same item so onClick can read the term from whichever was tapped.
        button.setTag(bean);
        time.setTag(bean);
        button.setOnClickListener(this);
        button.setTag(bean);
        time.setOnClickListener(this);
        button.setTag(bean);

        // Any value other than "1", including null, counts as not corrected.
        boolean isCorrected = "1".equals(bean.is_corrected);
        button.setVisibility(isCorrected ? View.GONE: View.VISIBLE);
        time.setVisibility(isCorrected ? View.VISIBLE: View.GONE);

        // The status view is shown only while the calendar is not yet corrected, matching the
        // button.
        holder.setVisible(R.id.adapter_item_status, !isCorrected);
        holder.setText(R.id.adapter_item_hint, isCorrected?
                "校历已校准，请放心使用":
                "校准校历有利闹钟准确");
    }

    @Override
    public @NonNull int getLayoutId() {
        return R.layout.adapter_item_box_course_correct;
    }

    @Override
    public void onClick(View view) {

        // Needs both the fragment and its activity, since the Intent is built from the activity.
        BaseFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
        // 未初始化
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }

        Member.CorrectInfo tag = (Member.CorrectInfo)view.getTag();
        if (tag == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), CorrectingTimeActivity.class);
        intent.putExtra("extra.Correcting.TERM", tag.term_id);
        // Started from the fragment, so the result with code 100 comes back to that fragment.
        fragment.startActivityForResult(intent, 100);
        // The event is logged only after the screen has been started, so clicks that return early
        // above are not tracked.
        LoggerUtils.trackEvent(fragment.getActivity(), "box_course_calibration_click");
    }
}
