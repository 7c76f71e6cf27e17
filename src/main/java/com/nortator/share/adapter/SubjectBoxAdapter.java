/*
 * Binds the subject entries of a project box to list rows, and how a row looks depends on the
 * adapter-wide status. Status 0 shows a deadline countdown and an alarm time. Status 1 shows an
 * ended label and either a publicity button or a publish-link entry. Taps on the row body, the
 * button and the link all reach this adapter's onClick, which tells them apart by view id and
 * reads what it needs from the tag set in bindHolder. setStatus does not refresh the list, so a
 * new status shows only on rows bound after it.
 */
package com.nortator.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.Space;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.procalendar.dialog.OfferPublishLinkDialog;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.databean.ProjectBoxBean;
import com.nortator.xst.R;

public class SubjectBoxAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    /**
     * Event id passed to the listener's perform when a row body is tapped; the listener receives
     * the subject id just before.
     */
    public static final int SUBJECT_EVENT = 0x7f;

    private PerformItemListener<String> listener;
    /**
     * Chooses which of the two layouts bindHolder applies. With any value other than 0 or 1, the
     * left label, time, timeline, button and link views keep whatever state the recycled holder
     * had.
     */
    private int status;
    /**
     * Used in onClick to start the web page activity and to check whether the host is a
     * BaseActivity that can show a dialog.
     */
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((SubjectViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SubjectBoxAdapter(Context context, int status, PerformItemListener<String> listener) {
        super(context);
        this.listener = listener;
        this.status = status;
        this.context = context;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    static class SubjectViewHolder extends BaseViewHolder {
        TitleTextView titleView;
        TitleTextView leftView;
        AppCompatTextView rightView;
        AppCompatTextView detailView;
        TitleTextView timelineView;
        AppCompatTextView timeView;
        AppCompatButton buttonView;
        TitleTextView publishLinkView;

        /**
         * Spacer that bindHolder shows only under the last row.
         */
        Space spaceView;

        SubjectViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.adapter_item_title);
            leftView = itemView.findViewById(R.id.adapter_item_left);
            rightView = itemView.findViewById(R.id.adapter_item_right);
            detailView = itemView.findViewById(R.id.adapter_item_detail);
            timelineView = itemView.findViewById(R.id.adapter_item_timeline);
            timeView = itemView.findViewById(R.id.adapter_item_time);
            buttonView = itemView.findViewById(R.id.adapter_item_button);
            spaceView = itemView.findViewById(R.id.adapter_item_textview);
            publishLinkView = itemView.findViewById(R.id.offer_publish_link);

        }
    }

    @NonNull
    public SubjectViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflateView(R.layout.adapter_item_box_subject, parent, false);
        return new SubjectViewHolder(view);
    }

    public void bindHolder(@NonNull SubjectViewHolder holder, int position) {

        holder.titleView.setText(((ProjectBoxBean.SubjectsBean) getItems().get(position)).getTitle());

        int now_status = ((ProjectBoxBean.SubjectsBean) getItems().get(position)).getNow_status();
        String public_location = ((ProjectBoxBean.SubjectsBean) getItems().get(position)).getPublic_location();

        // Starts equal to now_status and is lowered by one in a single case below; it picks which
        // alarm entry's time is shown.
        int alarm_status = now_status;
        if (status == 0) {  //进行中

            int daysLeft = TimeUtil.daysUntilDate(((ProjectBoxBean.SubjectsBean) getItems().get(position)).getDeadline());
            holder.leftView.setTextColor(Color.parseColor("#FFFC7019"));
            holder.leftView.setBackground(null);
            // The countdown appears only for deadlines 1 to 30 days ahead. For example, 12 shows
            // the label, while 0, a negative value or 31 hides it.
            if (daysLeft > 0 && daysLeft <= 30) {
                holder.leftView.setText(String.format(holder.leftView.getResources().getString(R.string.project_box_countdown), daysLeft));
                holder.leftView.setVisibility(View.VISIBLE);
            } else {
                holder.leftView.setVisibility(View.GONE);
            }

            // Any exception here is printed and skipped. Examples are a missing alarm list, an
            // index out of range, or a time string without a space or colon. timeView then keeps
            // whatever text the recycled row had.
            try {
                // When now_status is 5 and the public time is empty or "0", the alarm before it is
                // shown instead.
                if (now_status == 5 && (TextUtils.isEmpty(((ProjectBoxBean.SubjectsBean) getItems().get(position)).getPublic_time()) || "0".equals(((ProjectBoxBean.SubjectsBean) getItems().get(position)).getPublic_time()))) {
                    alarm_status = now_status - 1;
                }
                // The alarm list is indexed from 0 while the status counts from 1. So now_status 3
                // reads entry 2, and the case above turns status 5 into entry 3.
                String alarm = ((ProjectBoxBean.SubjectsBean.AlarmBean) ((ProjectBoxBean.SubjectsBean) getItems().get(position)).getAlarm().get(alarm_status - 1)).getAlarm_time();
                String[] str = alarm.split(" ");
                // Keeps the time part up to its last colon, so 14:30:00 becomes 14:30. The date
                // part before the space and the trimmed time then fill the format string.
                String sub = str[1].substring(0, str[1].lastIndexOf(':'));
                holder.timeView.setText(String.format(holder.timeView.getResources().getString(R.string.project_box_alarm_time), str[0], sub));
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.timelineView.setText(R.string.project_box_alarm_applying_desc);
            holder.timelineView.setTextColor(holder.leftView.getResources().getColor(R.color.base_blue));
            // Both action views are hidden in this state, so a row recycled from the ended layout
            // does not keep its button or link.
            holder.publishLinkView.setVisibility(View.GONE);
            holder.buttonView.setVisibility(View.GONE);
            holder.rightView.setTextColor(holder.itemView.getResources().getColor(R.color.base_black33));
        } else if (status == 1) {  //已结束

            // Default label, overwritten below when the subject has a public location.
            holder.timeView.setText("未公示");
            holder.leftView.setTextColor(Color.parseColor("#FF757575"));
            holder.leftView.setText("已结束");
            holder.leftView.setVisibility(View.VISIBLE);

            holder.timelineView.setText(R.string.project_box_alarm_end_desc);
            holder.timelineView.setTextColor(Color.parseColor("#FFFC7019"));

            // With a public location, the button is shown and tagged with that location for
            // onClick to open. Otherwise the publish-link view is shown and tagged with the
            // subject id for the dialog.
            if (!TextUtils.isEmpty(public_location)) {
                holder.timeView.setText("已公示");
                holder.buttonView.setVisibility(View.VISIBLE);
                holder.buttonView.setTag(public_location);
                holder.buttonView.setOnClickListener(this);
                holder.publishLinkView.setVisibility(View.GONE);
            } else {
                holder.buttonView.setVisibility(View.GONE);
                holder.publishLinkView.setVisibility(View.VISIBLE);
                holder.publishLinkView.setTag(((ProjectBoxBean.SubjectsBean) getItems().get(position)).getId());
                holder.publishLinkView.setOnClickListener(this);

            }
            holder.rightView.setTextColor(holder.itemView.getResources().getColor(R.color.base_color_9e));
        }

        // Applied in every status; the deadline string from the bean is inserted into the format
        // as given.
        holder.rightView.setText(String.format(holder.rightView.getResources().getString(R.string.project_box_deadline), ((ProjectBoxBean.SubjectsBean) getItems().get(position)).getDeadline()));

        // Only the final row shows the spacer, e.g. with 10 items only position 9 does.
        if (position == getItems().size() - 1) {
            holder.spaceView.setVisibility(View.VISIBLE);
        } else {
            holder.spaceView.setVisibility(View.GONE);
        }

        // The row body is found by id on each bind and tagged with the subject id, which onClick
        // hands to the listener.
        holder.itemView.findViewById(R.id.base_linear).setTag(((ProjectBoxBean.SubjectsBean) getItems().get(position)).getId());
        holder.itemView.findViewById(R.id.base_linear).setOnClickListener(this);

        // An empty description clears detailView and returns early.
        if (TextUtils.isEmpty(((ProjectBoxBean.SubjectsBean) getItems().get(position)).getDesc())) {
            holder.detailView.setText("");
            return;
        }
        holder.detailView.setText(((ProjectBoxBean.SubjectsBean) getItems().get(position)).getDesc());
    }

    @Override
    public void onClick(View v) {

        // The view id tells which part was tapped, and each branch casts its own tag: the row body
        // and the link carry the subject id, and the button carries the public location.
        if (R.id.base_linear == v.getId()) {
            listener.setItem((String) v.getTag());
            listener.perform(SUBJECT_EVENT);
        } else if (R.id.adapter_item_button == v.getId()) {

            if (context == null)
                return;

            // The public location is passed as the page address, and the title comes from a string
            // resource.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("display_url", (String) v.getTag());
            intent.putExtra("webview_title", context.getString(R.string.project_state_result_publicity));
            context.startActivity(intent);

        } else if (R.id.offer_publish_link == v.getId()) {

            // The dialog relies on BaseActivity's showDialog and toast methods, so a tap under any
            // other kind of host is ignored.
            if (context == null || !(context instanceof BaseActivity))
                return;

            BaseActivity activity = (BaseActivity) context;

            OfferPublishLinkDialog dialog = new OfferPublishLinkDialog();
            dialog.setSubId((String) v.getTag());
            // Only result code -20000 shows the success toast; any other code does nothing here.
            dialog.setResultListener(resultCode -> {
                if (resultCode == -20000) {
                    activity.showIconToastResource(R.string.dialog_offer_publish_link_success, R.drawable.ic_toast_success);
                }
            });

            activity.showDialog(dialog);
        }
    }
}
