/*
 * Binds a user's collected entries to rows showing a title, a thumbnail and a line built from time
 * and category, on top of the app's own BaseRecyclerAdapter, which drives createViewHolder,
 * bindItemViewHolder, getExtraItemCount and getItemType. Tapping a row opens the detail screen
 * chosen by the entry's type.
 */
package com.nortator.xst.fragment.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.adapter.BaseRecyclerAdapter;
import com.nortator.xst.databean.InfoCollectBean;

public class CollectAdapter extends BaseRecyclerAdapter<InfoCollectBean.UserCollectionListsBean.DataBean> {

    /**
     * Thumbnails show the placeholder drawable while loading, on failure and for an empty URI, and
     * are cached in memory and on disk.
     */
    private DisplayImageOptions thumbnailOptions =
            new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.ic_info_placeholder)
                    .showImageForEmptyUri(R.drawable.ic_info_placeholder)
                    .showImageOnLoading(R.drawable.ic_info_placeholder)
                    .cacheOnDisk(true).cacheInMemory(true)
                    .build();

    public CollectAdapter(Context context) {
        super(context);
        // Kept for starting activities from row clicks; the click handler returns early while it
        // is null.
        this.context = context;
    }

    private Context context;

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new CollectViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CollectViewHolder collectViewHolder = (CollectViewHolder) holder;
        collectViewHolder.titleText.setText(
                getItems().get(position).getTitle());
        ImageLoader.getInstance().displayImage(getItems().get(position).getThumbnail(),
                collectViewHolder.thumbnailView,
                thumbnailOptions);
        // Time and category name fill the info_collect_desc format; the view looked up under
        // adapter_item_left holds this line.
        collectViewHolder.descText.setText(String.format(
                collectViewHolder.itemView.getResources().getString(R.string.info_collect_desc),
                getItems().get(position).getTime(),
                getItems().get(position).getCate_name()));

        // The lambda reads the entry at the position captured during this bind when the row is
        // tapped.
        collectViewHolder.container.setOnClickListener(view -> {
            if (context == null) {
                return;
            }
            // 1: 资讯，2：话题
            if (1 == getItems().get(position).getType()) {
                // Article entries pass the whole entry serialized to JSON, plus its list position
                // and id; a type other than 1 or 2 ignores the tap.
                Intent intent = new Intent(context, ResearchInfoActivity.class);
                intent.putExtra("artical_display_url", JSON.toJSONString((Object) getItems().get(position)));
                intent.putExtra("news_position", position);
                intent.putExtra("news_info_id", getItems().get(position).getId());
                context.startActivity(intent);
            } else if (2 == getItems().get(position).getType()) {
                Intent intent = new Intent(context, TopicDiscussActivity.class);
                intent.putExtra("topic_id", getItems().get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getExtraItemCount() {
        // Reports one row beyond the collection entries to the base adapter.
        return 1;
    }

    @Override
    public int getItemType() {
        // Layout inflated for every collection row.
        return R.layout.adapter_item_info_collect;
    }

    static class CollectViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleText, descText;
        AppCompatImageView thumbnailView;
        RelativeLayout container;

        CollectViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.adapter_item_title);
            thumbnailView = itemView.findViewById(R.id.adapter_image);
            descText = itemView.findViewById(R.id.adapter_item_left);
            container = itemView.findViewById(R.id.base_container);
        }
    }
}
