/*
 * Binds one article row (title, description, thumbnail, author line, read count) and opens the
 * article screen on tap. The constructor loads an array of author titles that must not be
 * displayed. convert uses that array to choose between a "name plus title, school" line and a
 * plain "name 推荐" line. The tap handler passes the whole item as JSON to the detail screen, logs
 * the event named by source, then calls the optional expand listener with the row position.
 */
package com.nortator.xst.itemview.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.listener.ItemListener;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.databean.HomeIndexBean;

import java.util.Arrays;

/**
 * 首页与资讯详情底部的资讯条目：点开资讯详情，按 source 打点，再通知展开监听器。
 */
public class InfoItemView extends MultiItemView<HomeIndexBean.LatestPostListsBean> {

    private Context context;
    /**
     * 打点用的来源，如 "post_detail_info_expand_home"。
     */
    private String source;
    private ItemListener expandListener;
    private String[] hideTitles;

    /**
     * Built once per instance. The same placeholder covers loading, failure and an empty URL, and
     * loaded images are cached both in memory and on disk.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_info_placeholder)
            .showImageForEmptyUri(R.drawable.ic_info_placeholder)
            .showImageOnLoading(R.drawable.ic_info_placeholder)
            .cacheOnDisk(true)
            .cacheInMemory(true).build();

    public InfoItemView(Context context, String source) {
        this.context = context;
        this.source = source;
        hideTitles = context.getResources().getStringArray(R.array.research_news_hide_titles);
    }

    public void setExpandListener(ItemListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * Has the same effect as setExpandListener; whichever of the two is called last sets the
     * listener.
     */
    public void setListener(ItemListener listener) {
        setExpandListener(listener);
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull HomeIndexBean.LatestPostListsBean item, int position) {
        holder.setText(R.id.adapter_item_title, item.getTitle());
        holder.setText(R.id.adapter_item_desc, item.getDesc());
        ImageLoader.getInstance().displayImage(item.getThumbnail_url(), (ImageView) holder.getView(R.id.adapter_image), imageOptions);
        // With no author, neither the avatar nor the author line is set in this bind.
        if (item.getAuthor() != null) {
            ImageLoader.getInstance().displayImage(item.getAuthor().getAvatar(), (ImageView) holder.getView(R.id.adapter_item_left));
            String titles = item.getAuthor().getTitles();
            // A title is shown only when it is non-empty and not an exact entry of hideTitles. The
            // title is appended to the nickname with no separator, so nickname "Ann" and titles "
            // PhD" give "Ann PhD" as the first format argument.
            if (!TextUtils.isEmpty(titles) && !Arrays.asList(hideTitles).contains(titles)) {
                holder.setText(R.id.adapter_item_center, String.format(context.getString(R.string.home_hall_news_provider),
                        item.getAuthor().getNickname() + titles, item.getAuthor().getSchoolName()));
            } else {
                holder.setText(R.id.adapter_item_center, String.format("%s 推荐", item.getAuthor().getNickname()));
            }
        }
        // A null read count shows "0"; an empty string is shown as it is.
        holder.setText(R.id.adapter_item_right, item.getRead_count() == null ? "0" : item.getRead_count());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ResearchInfoActivity.class);
            intent.putExtra(ResearchInfoActivity.EXTRA_DISPLAY_URL, JSON.toJSONString(item));
            intent.putExtra(ResearchInfoActivity.EXTRA_NEWS_INFO_ID, item.getId());
            context.startActivity(intent);
            LoggerUtils.trackEvent(context, source);
            // The listener is read at tap time, so a listener set after binding still gets the
            // call. It receives the position captured when the row was bound.
            if (expandListener != null) {
                expandListener.perform(position);
            }
        });
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_xst_info_item;
    }
}
