/*
 * Renders a moments message whose post still exists and passes taps on. createViewHolder registers
 * this object as the click listener of every row; bindViewHolder stores the message as the row's
 * tag, and onClick passes that tag to dispatchChange(200, ...). A bind fills the title, the action
 * text, the summary and the like icon according to action, then previews the post as text, link
 * thumbnail or first image depending on the moment's getMultipleKeys value.
 */
package com.nortator.xst.itemview.message;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.xst.R;
import com.nortator.xst.databean.MomentsMessageBean;
import com.nortator.xst.optimize.BaseItemDelegate;
import com.nortator.xst.optimize.ItemActionListener;
import com.nortator.xst.optimize.MultipleItem;
import com.nortator.xst.optimize.Operations;

/**
 * 创建我的商圈的消息
 */
public class MomentsItemView extends BaseItemDelegate implements View.OnClickListener {

    private String keyword;

    public MomentsItemView(ItemActionListener<Operations> listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.message_moments_item, parent, false);
        // One listener serves all rows; the row's tag tells onClick which message was tapped.
        view.setOnClickListener(this);
        return new RecyclerView.ViewHolder(view) {
        };
    }



    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MultipleItem multipleItem) {
        MomentsMessageBean.MomentsMessageItem message = (MomentsMessageBean.MomentsMessageItem)multipleItem;
        // Clears any selected state a recycled row may still have.
        holder.itemView.setSelected(false);
        holder.itemView.setTag(message);
        boolean isStar = "3".equals(message.action);

        TextView titles = holder.itemView.findViewWithTag("message_moments_titles");
        TextView title = holder.itemView.findViewWithTag("message_moments_action");
        title.setVisibility(isStar ? View.GONE : View.VISIBLE);

        if ("1".equals(message.action)){
            title.setText("评论了您的动态");
        }else if ("2".equals(message.action)){
            title.setText("回复了您的评论");
        }

        // Titles longer than 9 characters keep the first 8 plus "…", so a 10-character title shows
        // 8 characters and the ellipsis. Unlike the disabled view, star messages do not get a
        // longer limit.
        if (message.title != null && message.title.length() > 9){
            titles.setText(message.title.substring(0, 8) + "…");
        }else {
            titles.setText(message.title);
        }

        ImageView star = holder.itemView.findViewWithTag("message_moments_thumbs");
        TextView content = holder.itemView.findViewWithTag("message_moments_content");
        star.setVisibility(isStar ? View.VISIBLE : View.GONE);
        content.setVisibility(isStar ? View.GONE : View.VISIBLE);
        content.setText(message.summary);

        TextView textViewContent = holder.itemView.findViewWithTag("message_moments_texts");
        ImageView imageViewContent = holder.itemView.findViewWithTag("message_moments_image");

        // moment must be non-null here; DisabledMomentsItemView covers the case where it is
        // missing.
        String type = message.moment.getMultipleKeys();
        if ("text".equals(type)) {
            //纯文本
            textViewContent.setVisibility(View.VISIBLE);
            textViewContent.setText(message.moment.content);
            imageViewContent.setVisibility(View.GONE);
        } else if ("news_link".equals(type)) {
            //链接
            imageViewContent.setVisibility(View.VISIBLE);
            // The link placeholder also covers an empty link_thumb and a failed load.
            DisplayImageOptions optionsLink = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_moment_default_link)
                    .showImageForEmptyUri(R.drawable.ic_moment_default_link)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(R.drawable.ic_moment_default_link)
                    .build();
            ImageLoader.getInstance().displayImage(message.moment.link_thumb, imageViewContent, optionsLink);
            textViewContent.setVisibility(View.GONE);
        } else {
            //纯图片
            if (message.moment.images != null && message.moment.images.size() > 0){
                imageViewContent.setVisibility(View.VISIBLE);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_banner_default_pic)
                        .showImageForEmptyUri(R.drawable.ic_banner_default_pic)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnFail(R.drawable.ic_banner_default_pic)
                        .build();

                ImageLoader.getInstance().displayImage(message.moment.images.get(0), imageViewContent, options);
                textViewContent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A row that has no tag yet is ignored.
        if (v.getTag() != null){
            dispatchChange(200, new Operations(v.getTag()));
        }
    }
    public void setKeyword(String key){
        this.keyword = key;
    }
}
