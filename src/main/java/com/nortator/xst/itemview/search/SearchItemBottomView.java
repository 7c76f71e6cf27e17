/*
 * Binds the footer shown at the end of search results. The Integer item picks the tip and button
 * text for projects (1), conferences (2) or competitions (3). Whichever type is shown, the button
 * opens an OfferProjectDialog on the ProjectSearchActivity held weakly through setActivity.
 */
package com.nortator.xst.itemview.search;

import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.procalendar.mutitype.ItemViewHolder;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.share.activity.ProjectSearchActivity;
import com.nortator.share.dialog.OfferProjectDialog;
import com.nortator.xst.R;

import java.lang.ref.WeakReference;

/**
 * 查询所有的页尾提示
 */

public class SearchItemBottomView extends MultiItemView<Integer> {

    /**
     * Held weakly, so the footer does not keep the search activity from being collected.
     */
    private WeakReference<ProjectSearchActivity> activityRef;

    public static final int TYPE_PROJECT = 1;
    public static final int TYPE_CONFERENCE = 2;
    public static final int TYPE_COMPETITION = 3;
    public void setActivity(ProjectSearchActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, @NonNull Integer data, int position) {
        // The Integer is unboxed and compared with the int constants. Any value other than 1, 2 or
        // 3 sets no text, so the layout's own text or a recycled row's text stays.
        if (data == TYPE_PROJECT) {
            holder.setText(R.id.adapter_upload_tip, holder.itemView.getResources().getString(R.string.nomore_project_tip));
            holder.setText(R.id.adapter_upload__btn, holder.itemView.getResources().getString(R.string.nomore_project_btn));
        } else if (data == TYPE_CONFERENCE) {
            holder.setText(R.id.adapter_upload_tip, holder.itemView.getResources().getString(R.string.nomore_conference_tip));
            holder.setText(R.id.adapter_upload__btn, holder.itemView.getResources().getString(R.string.nomore_conference_btn));
        } else if (data == TYPE_COMPETITION) {
            holder.setText(R.id.adapter_upload_tip, holder.itemView.getResources().getString(R.string.nomore_competition_tip));
            holder.setText(R.id.adapter_upload__btn, holder.itemView.getResources().getString(R.string.nomore_competition_btn));
        }
        // The same dialog opens for every type; the type only changes the wording.
        holder.setOnClickListener(R.id.adapter_upload__btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the reference and its referent are checked, because setActivity may never
                // have been called or the activity may have been collected.
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().showDialogFragment(new OfferProjectDialog());
                }
            }
        });
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_search_bottom;
    }


}
