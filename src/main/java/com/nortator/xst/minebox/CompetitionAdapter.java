/*
 * Binds competition entries into box list rows, with the layout chosen by a status of 0 or 1 given
 * at construction or through setStatus. For status 0 a row shows a countdown and the alarm for the
 * competition's current stage. For status 1 it shows an ended label and either a button for the
 * publish URL or a link to offer one. Each clickable view is tagged with the URL or competition id
 * it needs, and the shared onClick reads that tag: a row click hands the id to the listener with
 * ITEM_CLICK_CODE, the button opens a web view, and the link opens a dialog.
 */
package com.nortator.xst.minebox;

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
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.databean.BoxCompetitionBean;
import com.nortator.xst.dialog.OfferCompetitionPublishLinkDialog;

public class CompetitionAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    /**
     * Code passed to listener.perform after a row click, with the competition id set as the
     * listener's item.
     */
    public static final int ITEM_CLICK_CODE = 127;
    private PerformItemListener<String> listener;
    /**
     * Read only during bind, so rows already shown keep their old layout until they are bound
     * again.
     */
    private int status;
    /**
     * Used to start the web view and, when it is a BaseActivity, to host the dialog.
     */
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder is this class's ViewHolder, since onCreateViewHolder makes no other kind.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public CompetitionAdapter(Context context, int status, PerformItemListener<String> listener) {
        super(context);
        this.listener = listener;
        this.status = status;
        this.context = context;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @NonNull
    public ViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflateView(R.layout.adapter_item_box_competition, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        holder.title.setText(((BoxCompetitionBean.CompetitionsBean) getItems().get(position)).getTitle());
        int nowStatus = ((BoxCompetitionBean.CompetitionsBean) getItems().get(position)).getNow_status();
        String publishUrl = ((BoxCompetitionBean.CompetitionsBean)getItems().get(position)).getPublish_url();
        if (status == 0) {
            // The countdown shows only for 1 to 30 days: 12 days shows, while 0, a negative count
            // or 45 hides it.
            int days = TimeUtil.daysUntilDate(((BoxCompetitionBean.CompetitionsBean) getItems().get(position)).getDead_time());
            holder.statusText.setTextColor(Color.parseColor("#FFFC7019"));
            if (0 < days && days <= 30) {
                holder.statusText.setText(String.format(holder.statusText.getResources().getString(R.string
                        .project_box_countdown), days));
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
            try {
                // Stage 5 with an empty or "0" publish time is treated as stage 4, so the alarm at
                // index 3 is used.
                if (nowStatus == 5 && (TextUtils.isEmpty(((BoxCompetitionBean.CompetitionsBean) getItems().get(position))
                        .getPublish_time()) || "0".equals(((BoxCompetitionBean.CompetitionsBean) getItems().get(position))
                        .getPublish_time()))) {
                    nowStatus = nowStatus - 1;
                }
                // Alarms are indexed by nowStatus - 1, so stage 1 maps to index 0. The alarm time
                // is split on a space into date and time, and the seconds are dropped: "2020-01-02
                // 08:30:00" gives "08:30". A missing alarm or bad format is caught, and imageText
                // is cleared.
                String[] alarm = ((BoxCompetitionBean.CompetitionsBean.AlarmBean) ((BoxCompetitionBean
                        .CompetitionsBean) getItems().get(position)).getAlarm().get(nowStatus - 1))
                        .getAlarm_time().split(" ");
                String times = alarm[1].substring(0, alarm[1].lastIndexOf(':'));
                holder.imageText.setText(String.format(holder.imageText.getResources().getString(R.string
                        .project_box_alarm_time), alarm[0], times));
            } catch (Exception e) {
                e.printStackTrace();
                holder.imageText.setText("");
            }
            // These views are set on every status-0 bind because holders are recycled between
            // statuses.
            holder.timeline.setText(R.string.project_box_alarm_applying_desc);
            holder.timeline.setTextColor(holder.statusText.getResources().getColor(R.color.base_blue));
            holder.actionButton.setVisibility(View.GONE);
            holder.publishLink.setVisibility(View.GONE);
            holder.timeText.setTextColor(holder.itemView.getResources().getColor(R.color.base_black33));
        } else if (status == 1) {
            // imageText starts with one label here and is replaced below when a publish URL
            // exists.
            holder.imageText.setText("未公示");
            holder.statusText.setTextColor(Color.parseColor("#FF757575"));
            holder.statusText.setText("已结束");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.timeline.setText(R.string.project_box_alarm_end_desc);
            holder.timeline.setTextColor(Color.parseColor("#FFFC7019"));

            // A URL tags the action button for the web view. With no URL, the offer link is tagged
            // with the competition id for the dialog. Exactly one of the two is visible.
            if (!TextUtils.isEmpty(publishUrl)) {
                holder.imageText.setText("已公示");
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setTag(publishUrl);
                holder.actionButton.setOnClickListener(this);
                holder.publishLink.setVisibility(View.GONE);
            } else {
                holder.actionButton.setVisibility(View.GONE);
                holder.publishLink.setVisibility(View.VISIBLE);
                holder.publishLink.setTag(((BoxCompetitionBean.CompetitionsBean) getItems().get(position)).getId());
                holder.publishLink.setOnClickListener(this);
            }

            holder.timeText.setTextColor(holder.itemView.getResources().getColor(R.color.base_color_9e));
        }

        // 截止时间
        holder.timeText.setText(String.format(holder.timeText.getResources().getString(R.string.hall_competition_deadline), ((BoxCompetitionBean.CompetitionsBean) getItems().get(position)).getDead_time()));
        // Only the last row shows the spacer: with 3 items, only position 2.
        if (position == getItems().size() - 1) {
            holder.spacer.setVisibility(View.VISIBLE);
        } else {
            holder.spacer.setVisibility(View.GONE);
        }
        // The row tag holds the competition id that onClick reads back.
        holder.itemView.findViewById(R.id.base_linear).setTag(((BoxCompetitionBean.CompetitionsBean) getItems().get(position)).getId());
        holder.itemView.findViewById(R.id.base_linear).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (R.id.base_linear == view.getId()) {
            // The tag is cast to String, so the id set in bindItem must be a String.
            listener.setItem((String) view.getTag());
            listener.perform(ITEM_CLICK_CODE);
        } else if (R.id.adapter_item_button == view.getId() && context != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("display_url", (String) view.getTag());
            intent.putExtra("webview_title", context.getString(R.string.project_state_result_publicity));
            context.startActivity(intent);
        } else if (R.id.offer_publish_link == view.getId() && context != null && context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            OfferCompetitionPublishLinkDialog dialog = new OfferCompetitionPublishLinkDialog();
            dialog.setCompetitionId((String) view.getTag());
            dialog.setResultListener(requestCode -> {
                // Only result code -20000 shows the success toast; other codes do nothing here.
                if (requestCode == -20000) {
                    activity.showIconToastResource(R.string.dialog_offer_publish_link_success, R.drawable.ic_toast_success);
                }
            });
            activity.showDialog(dialog);
        }
    }

    /**
     * Looks up the row's views once per inflation, so binds do not search the layout again.
     */
    static class ViewHolder extends BaseViewHolder {

        TitleTextView title;
        TitleTextView statusText;
        AppCompatTextView timeText;
        TitleTextView timeline;
        AppCompatTextView imageText;
        AppCompatButton actionButton;
        Space spacer;
        TitleTextView publishLink;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.adapter_item_title);
            statusText = itemView.findViewById(R.id.adapter_item_status);
            timeText = itemView.findViewById(R.id.adapter_item_time);
            timeline = itemView.findViewById(R.id.adapter_item_timeline);
            imageText = itemView.findViewById(R.id.adapter_image);
            actionButton = itemView.findViewById(R.id.adapter_item_button);
            // The spacer is found under the adapter_item_textview id.
            spacer = itemView.findViewById(R.id.adapter_item_textview);
            publishLink = itemView.findViewById(R.id.offer_publish_link);
        }
    }
}
