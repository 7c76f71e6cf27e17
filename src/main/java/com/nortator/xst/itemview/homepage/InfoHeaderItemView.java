/*
 * Renders one topic header card in a multi-type list. The constructor builds the image options
 * once, and convert fills in the title, the cover image and the join count from the bean. It also
 * makes a tap on the cover open the topic discussion screen, while getLayoutId names the layout
 * that each holder is inflated from.
 */
package com.nortator.xst.itemview.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.databean.HomeIndexBean;
import com.umeng.analytics.MobclickAgent;

/**
 * 资讯头文件
 */
public class InfoHeaderItemView extends MultiItemView<HomeIndexBean.LatestTopicBean> {

    private Context context;
    private DisplayImageOptions imageOptions;

    public InfoHeaderItemView(Context context) {
        this.context = context;
        // One default banner drawable covers the loading, failure and empty-URI cases, so the
        // cover slot never stays blank; disk and memory caching are set here once and reused for
        // every row this item view binds.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_banner_default_pic)
                .showImageForEmptyUri(R.drawable.ic_banner_default_pic)
                .showImageOnLoading(R.drawable.ic_banner_default_pic)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();

    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull HomeIndexBean.LatestTopicBean bean, int position) {
        holder.setText(R.id.info_head_title, (CharSequence) bean.getTitle());
        holder.loadImageWithOptions(R.id.info_head_pic, bean.getCover(), imageOptions);
        // The join count goes through String.format with the people_are_discussing resource, so
        // that string must hold one placeholder that matches the count's type.
        holder.setText(R.id.info_head_right, (CharSequence) String.format(holder.itemView.getResources().getString(R.string.people_are_discussing), bean.getJoin_count()));
        holder.setOnClickListener(R.id.info_head_pic, v -> {
            Intent intent = new Intent(context, TopicDiscussActivity.class);
            // The discussion screen learns which topic to show only from the "topic_id" extra.
            intent.putExtra("topic_id", bean.getId());
            context.startActivity(intent);
            MobclickAgent.onEvent(context,"home_detail_topic_expand");
        });
        // Both "more" views are hidden on every bind, so this header never shows a more link.
        holder.setVisible(R.id.info_head_more,false);
        holder.setVisible(R.id.info_head_more_arrow,false);
        
    }
    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_xst_info_header;
    }
}
