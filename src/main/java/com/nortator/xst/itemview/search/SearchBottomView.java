/*
 * Builds the footer row of a search result section and handles its button. The tip and button text
 * are chosen from the Integer type. The type is also saved as the button's tag, and the click
 * lambda reads it back from the clicked view. The activity is held through a WeakReference set by
 * setActivity; before that call, or once the activity is gone, clicks do nothing. The information
 * type opens a web page, and every other type, unknown ones included, shows OfferProjectDialog.
 */
package com.nortator.xst.itemview.search;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.activity.ProjectSearchActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.dialog.OfferProjectDialog;
import com.nortator.xst.R;

import java.lang.ref.WeakReference;

public class SearchBottomView extends MultiItemView<Integer> {

    public static final int TYPE_PROJECT = 1;//没有项目
    public static final int TYPE_CONFERENCE = 2;//没有会议
    public static final int TYPE_COMPETITION = 3;//没有竞赛
    public static final int TYPE_INFORMATION = 4;//没有资讯

    /**
     * Held weakly so a row kept by the adapter does not keep the search activity reachable.
     */
    private WeakReference<ProjectSearchActivity> activityRef;

    public void setActivity(ProjectSearchActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull Integer type, int position) {
        // An Integer outside 1 to 4 sets no text, so a recycled row keeps its old texts, but it
        // still gets the tag and click handling below.
        if (type == TYPE_PROJECT) {
            holder.setText(R.id.adapter_upload_tip, holder.itemView.getResources().getString(R.string.nomore_project_tip));
            holder.setText(R.id.adapter_upload__btn, holder.itemView.getResources().getString(R.string.nomore_project_btn));
        } else if (type == TYPE_CONFERENCE) {
            holder.setText(R.id.adapter_upload_tip, holder.itemView.getResources().getString(R.string.nomore_conference_tip));
            holder.setText(R.id.adapter_upload__btn, holder.itemView.getResources().getString(R.string.nomore_conference_btn));
        } else if (type == TYPE_COMPETITION) {
            holder.setText(R.id.adapter_upload_tip, holder.itemView.getResources().getString(R.string.nomore_competition_tip));
            holder.setText(R.id.adapter_upload__btn, holder.itemView.getResources().getString(R.string.nomore_competition_btn));
        } else if (type == TYPE_INFORMATION) {
            holder.setText(R.id.adapter_upload_tip, holder.itemView.getResources().getString(R.string.nomore_information_tip));
            holder.setText(R.id.adapter_upload__btn, holder.itemView.getResources().getString(R.string.nomore_information_btn));
        }
        // The tag is written on every bind, so the handler always sees the type this row was last
        // bound with, even after recycling.
        holder.setTag(R.id.adapter_upload__btn, type);
        holder.setOnClickListener(R.id.adapter_upload__btn, v -> {
            // Both checks are needed: setActivity may never have been called, or the referenced
            // activity may already be collected.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            Integer tag = (Integer) v.getTag();
            // The null check covers a button without a tag; only TYPE_INFORMATION opens the web
            // page with its title extra.
            if (tag != null && tag == TYPE_INFORMATION) {
                ProjectSearchActivity context = activityRef.get();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("display_url", "http://links.example/paper/information");
                intent.putExtra("webview_title", "推荐资讯");
                context.startActivity(intent);
                LoggerUtils.trackEvent(context, "search_publish_information");
            } else {
                // Project, conference, competition and any unknown or missing tag all end here, on
                // the same dialog.
                activityRef.get().showDialog(new OfferProjectDialog());
            }
        });
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_item_search_bottom;
    }
}
