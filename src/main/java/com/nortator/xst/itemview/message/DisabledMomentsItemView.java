/*
 * Renders a moments message whose post is no longer available and routes taps on it.
 * createViewHolder inflates the disabled layout and attaches one click listener that reads the
 * message back from the row's tag, which bindViewHolder sets on every bind, so a row must be bound
 * before a tap can be handled. bindViewHolder finds child views by string tags, shows either a
 * thumbnail or a status text depending on the post's kind, and switches between the like icon and
 * the action text by whether action equals "3". Taps are passed on through dispatchChange or
 * dispatchReset from BaseItemDelegate.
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
 * 我的商圈动态内容已经过期的消息类型
 */
public class DisabledMomentsItemView extends BaseItemDelegate {

    public DisabledMomentsItemView(ItemActionListener<Operations> listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.message_moments_item_disable, parent, false);
        view.setOnClickListener(v -> {
            // The listener is created once per view holder, so it reads the current tag, which is
            // the message stored by the latest bindViewHolder, instead of capturing a message.
            MomentsMessageBean.MomentsMessageItem message = (MomentsMessageBean.MomentsMessageItem)v.getTag();

            // Action "3" or a missing moment leads to dispatchReset(1) instead of
            // dispatchChange(200, ...); for example, a comment with action "1" on a moment that is
            // null resets.
            if (!"3".equals(message.action) && message.moment != null){
                dispatchChange(200, new Operations(message));
            }else {
                dispatchReset(1);
            }
        });
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, MultipleItem multipleItem) {
        MomentsMessageBean.MomentsMessageItem message = (MomentsMessageBean.MomentsMessageItem)multipleItem;
        // isStar decides whether the action text or the like icon is visible, whether the delete
        // label and summary can appear, and how long a title may be before it is cut.
        boolean isStar = "3".equals(message.action);

        TextView titles = holder.itemView.findViewWithTag("message_moments_titles");
        TextView title = holder.itemView.findViewWithTag("message_moments_action");
        title.setVisibility(isStar ? View.GONE : View.VISIBLE);

        TextView disableText = holder.itemView.findViewWithTag("moments_status");
        ImageView imageView = holder.itemView.findViewWithTag("moments_status_image");

        // Other action values do not set the action text, so a recycled view keeps its earlier
        // text; for action "3" it is hidden anyway.
        if ("1".equals(message.action)){
            title.setText("评论了您的动态");
        }else if ("2".equals(message.action)){
            title.setText("回复了您的评论");
        }

        // Both picture kinds load the first entry of images with the same placeholder for loading
        // and failure, and hide the status text.
        if (message.moment != null && "only_picture".equals(message.moment.getMultipleKeys())){
            imageView.setVisibility(View.VISIBLE);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_photo_defult)
                    .showImageOnFail(R.drawable.ic_photo_defult)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoader.getInstance().displayImage(message.moment.images.get(0), imageView, options);

            disableText.setVisibility(View.GONE);
        }else if (message.moment != null && "complex_image".equals(message.moment.getMultipleKeys())){
            imageView.setVisibility(View.VISIBLE);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_photo_defult)
                    .showImageOnFail(R.drawable.ic_photo_defult)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoader.getInstance().displayImage(message.moment.images.get(0), imageView, options);

            disableText.setVisibility(View.GONE);
        }else if (message.moment != null && "news_link".equals(message.moment.getMultipleKeys())){
            imageView.setVisibility(View.VISIBLE);
            // For link posts the placeholder is also shown when link_thumb is empty.
            DisplayImageOptions optionsLink = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_moment_default_link)
                    .showImageOnFail(R.drawable.ic_moment_default_link)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .showImageForEmptyUri(R.drawable.ic_moment_default_link)
                    .build();

            ImageLoader.getInstance().displayImage(message.moment.link_thumb, imageView, optionsLink);
            disableText.setVisibility(View.GONE);
        }else{
            // Any other kind, or no moment at all, hides the image and shows text: "已删除" when
            // moment is null, otherwise the moment's content.
            imageView.setVisibility(View.GONE);
            disableText.setVisibility(View.VISIBLE);
            disableText.setText(message.moment == null ? "已删除" : message.moment.content);
        }

        // Titles that are not stars and longer than 9 characters keep the first 8 plus "…", so a
        // 12-character title becomes 8 characters and the ellipsis. Star titles longer than 16
        // keep 15. A null title falls through to setText(null).
        if (!isStar && message.title != null && message.title.length() > 9){
            titles.setText(message.title.substring(0, 8) + "…");
        }else if (isStar && message.title != null && message.title.length() > 16){
            titles.setText(message.title.substring(0, 15) + "…");
        } else{
            titles.setText(message.title);
        }

        // This tag is what the click listener set up in createViewHolder reads.
        holder.itemView.setTag(message);
        ImageView star = holder.itemView.findViewWithTag("message_moments_thumbs");
        TextView content = holder.itemView.findViewWithTag("message_moments_content");
        TextView delete = holder.itemView.findViewWithTag("message_moments_delete");
        star.setVisibility(isStar ? View.VISIBLE : View.GONE);
        content.setVisibility(isStar ? View.GONE : View.VISIBLE);
        content.setText(message.summary);

        // For titles that are not stars, comment_status "0" shows the delete label and hides the
        // summary. The second content visibility call below overrides the earlier one.
        delete.setVisibility(isStar ? View.GONE :
                ("0".equals(message.comment_status) ? View.VISIBLE : View.GONE));
        content.setVisibility(isStar ? View.GONE :
                ("0".equals(message.comment_status) ? View.GONE : View.VISIBLE));
    }
}
