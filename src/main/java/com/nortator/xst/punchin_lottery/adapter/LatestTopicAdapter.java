/*
 * Adapter for a list of topic discussions. Each row shows a cover, a title and a participant
 * count, and carries its topic as the view tag. The adapter itself is the click listener of every
 * row: a click opens the discussion by topic id and then records the event name given at
 * construction, so the same adapter used in several places logs each place separately.
 */
package com.nortator.xst.punchin_lottery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.xst.R;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.databean.HomeIndexBean;

/**
 * 横向排列的专题讨论：封面、标题和参与人数，点击进入讨论
 */
public class LatestTopicAdapter extends BaseRecyclerAdapter<HomeIndexBean.LatestTopicBean, LatestTopicAdapter.TopicHolder>
        implements View.OnClickListener {

    /**
     * 打开讨论时记录的事件名，表明从哪里打开
     */
    private final String source;
    /**
     * Built once per adapter. The default banner picture shows while loading, for an empty URI and
     * on failure, and images are cached in memory and on disk.
     */
    private final DisplayImageOptions options;

    public LatestTopicAdapter(Context context, String source) {
        super(context);
        this.source = source;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_banner_default_pic)
                .showImageForEmptyUri(R.drawable.ic_banner_default_pic)
                .showImageOnFail(R.drawable.ic_banner_default_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @NonNull
    @Override
    public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopicHolder(inflateView(R.layout.adapter_item_latest_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
        HomeIndexBean.LatestTopicBean topic = getItem(position);
        holder.titleView.setText(topic.getTitle());
        // The join count fills the people_are_discussing format string; for example, 12 is
        // inserted where the format expects it.
        holder.countView.setText(String.format(getContext().getString(R.string.people_are_discussing), topic.getJoin_count()));
        ImageLoader.getInstance().displayImage(topic.getCover(), holder.coverView, options);
        // The tag is set again on every bind, so a recycled row opens the topic it currently
        // shows.
        holder.itemView.setTag(topic);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tag is cast without a check, so this works only for views tagged in
        // onBindViewHolder.
        HomeIndexBean.LatestTopicBean topic = (HomeIndexBean.LatestTopicBean) v.getTag();
        Intent intent = new Intent(getContext(), TopicDiscussActivity.class);
        intent.putExtra(TopicDiscussActivity.TOPIC_ID, topic.getId());
        getContext().startActivity(intent);
        // The event is recorded after the activity is started, using the source as the event name.
        LoggerUtils.trackEvent(getContext(), source);
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView titleView;
        TextView countView;

        /**
         * The views are looked up once per holder rather than on every bind.
         */
        TopicHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.adapter_item_image);
            titleView = itemView.findViewById(R.id.adapter_item_title);
            countView = itemView.findViewById(R.id.adapter_item_desc);
        }
    }
}
