/*
 * Binds a search-history row that shows the entry's title. Its right-hand control reports the row
 * to the listener. Tapping the row itself opens a detail activity chosen by the entry's history
 * type, passing the entry's id. setActivity both stores the activity weakly and builds the
 * type-to-activity table, so it must be called before any row is tapped.
 */
package com.nortator.xst.itemview.search;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.ItemViewHolder;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.activity.ConferenceDetailShareActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索历史
 */

public class SearchHistoryView extends MultiItemView<SearchHistoryBean> {

    private PerformItemListener<Integer> listener;
    private WeakReference<BaseActivity> activityRef;
    public static final String TYPE_SUBJECT = "type_subject";
    public static final String TYPE_CONFERENCE = "type_conference";
    public static final String TYPE_COMPETITION = "type_competition";
    public static final String LABEL_TEXT = "学者";

    /**
     * Built only in setActivity. It is non-null whenever the click handler reaches it, because
     * that handler first checks activityRef, which is set in the same call.
     */
    private Map<String, Class> typeToActivity;


    public void setListener(PerformItemListener<Integer> listener) {
        this.listener = listener;
    }

    public void setActivity(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        // Each call to setActivity builds a new table, replacing the old one.
        typeToActivity = new HashMap<>();
        typeToActivity.put(TYPE_SUBJECT, ProjectDetailShareActivity.class);
        typeToActivity.put(TYPE_CONFERENCE, ConferenceDetailShareActivity.class);
        typeToActivity.put(TYPE_COMPETITION, CompetitionDetailShareActivity.class);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, @NonNull final SearchHistoryBean data, final int position) {
        holder.setText(R.id.adapter_item_center, data.getTitle());
        holder.setOnClickListener(R.id.adapter_item_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position minus one. For a row at adapter position 4 the listener
                    // gets 3, and then onPerformAction(1).
                    listener.onPerformItem(position-1);
                    listener.onPerformAction(1);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityRef == null || activityRef.get() == null) {
                    return ;
                }
                // The history type is the key into the table. TYPE_SUBJECT, for example, opens
                // ProjectDetailShareActivity.
                Intent intent = new Intent(activityRef.get(), typeToActivity.get(data.getHistoryType()));
                intent.putExtra("project_id", data.getId());
                activityRef.get().startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_search_history;
    }
}
