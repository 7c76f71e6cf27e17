/*
 * Backs the picker's image grid and owns the selection: a list of picked GalleryImages in tap
 * order, capped at maxSelect. A tap on a cell's image finds the item through the position tag that
 * bindHolder sets. It then toggles the item in or out of the list and redraws the affected cells.
 * In multi-pick mode it also reports the new count or the reached limit to the select listener.
 * GalleryActivity reads the outcome through getSelected, getFirstPath and getSelectedPathsJson.
 */
package com.nortator.share.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.listener.EventValueListener;
import com.nortator.xst.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseRecyclerAdapter
        implements View.OnClickListener {

    /**
     * 监听意味着选择改变了
     */
    public static final int EVENT_SELECTION_CHANGED = 0x0a;

    /**
     * 意味着达到了选择的上线
     */
    public static final int EVENT_LIMIT_REACHED = 0x14;

    /**
     * Gets EVENT_SELECTION_CHANGED with the new pick count after every removal and after each
     * multi-pick add. It gets EVENT_LIMIT_REACHED with maxSelect when a multi-pick add is refused.
     * Single-pick adds send nothing, and the listener may stay null.
     */
    private EventValueListener<Integer> selectListener;

    /**
     * Last position picked in single-pick mode, kept so its cell can be redrawn when a new pick
     * replaces it; null before the first pick.
     */
    private Integer selectedPosition;

    /**
     * Matched through GalleryImage.equals, that is by path, so the same file stays picked when the
     * grid switches folders.
     */
    private List<GalleryImage> selected = new ArrayList<>();

    /**
     * A value of 1 means single-pick, where a new pick replaces the old one instead of being
     * refused.
     */
    private int maxSelect;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImageAdapter(Context context, int maxSelect) {
        super(context);
        this.maxSelect = maxSelect;
    }

    public void setSelectListener(EventValueListener<Integer> selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag that bindHolder puts on the image view; an untagged view
        // ignores the tap.
        Integer position = (Integer) v.getTag();
        if (position != null) {
            GalleryImage image = (GalleryImage) getItem(position);
            // A picked image is unpicked in both modes, so in single-pick mode a second tap clears
            // the choice.
            if (selected.contains(image)) {
                selected.remove(image);
                if (selectListener != null) {
                    selectListener.onEvent(EVENT_SELECTION_CHANGED, selected.size());
                }
                notifyItemChanged(position);
            } else {
                // Single-pick example: with A picked, tapping B clears A, adds B, and redraws A's
                // cell through selectedPosition and then B's cell.
                if (maxSelect == 1) {
                    // 单选模式
                    selected.clear();
                    selected.add(image);
                    if (selectedPosition != null) {
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                } else {
                    // Multi-pick example with max 3: a fourth tap on an unpicked image adds
                    // nothing and sends EVENT_LIMIT_REACHED with 3.
                    if (selected.size() < maxSelect) {
                        selected.add(image);
                        if (selectListener != null) {
                            selectListener.onEvent(EVENT_SELECTION_CHANGED, selected.size());
                        }
                        notifyItemChanged(position);
                    } else {
                        if (selectListener != null) {
                            selectListener.onEvent(EVENT_LIMIT_REACHED, maxSelect);
                        }
                    }
                }
            }
        }
    }

    public int getMaxSelect() {
        return maxSelect;
    }

    /**
     * 获取已经选中的数据
     * @return 选中的项目
     */
    public List<GalleryImage> getSelected() {
        // Returns the field itself, not a copy, so a caller's changes to it change the adapter's
        // selection.
        return selected;
    }

    public String getFirstPath() {
        // First in tap order; null when nothing is picked.
        if (!selected.isEmpty()) {
            return selected.get(0).getImagePath();
        }
        return null;
    }

    /**
     * 获取Json格式的
     * @return
     */
    public String getSelectedPathsJson() {
        // Example: picking a.jpg and then b.jpg gives a JSON array of those two paths in that
        // order; no picks give an empty array.
        List<String> images = new ArrayList<>();
        for (GalleryImage ti : selected) {
            images.add(ti.getImagePath());
        }
        return JSON.toJSONString(images);
    }

    @NonNull
    public ImageViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflateView(R.layout.adapter_gallery_image, parent, false);
        return new ImageViewHolder(view, this);
    }

    public void bindHolder(@NonNull ImageViewHolder holder, int position) {
        Integer tagPosition = (Integer) holder.imageView.getTag();
        GalleryImage image = (GalleryImage) getItem(position);
        // A placeholder is shown while loading and on failure; the options are rebuilt on each
        // bind.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_banner_default_pic)
                .showImageOnFail(R.drawable.ic_banner_default_pic)
                .build();
        // The image is only reloaded when the cell's position or image changes; the selection state below
        // is refreshed on every bind.
        String uri = ImageDownloader.Scheme.FILE.wrap(image.getImagePath());
        // The uri check also catches a holder at the same position after setItems has swapped in
        // another folder's list.
        if (tagPosition == null || tagPosition != position || !uri.equals(holder.imageUri)) {
            holder.imageView.setTag(position);
            holder.imageUri = uri;
            ImageLoader.getInstance().displayImage(uri, holder.imageView, options);
        }
        boolean isSelected = selected.contains(image);
        holder.tipView.setEnabled(isSelected);
        holder.emptyView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView tipView;

        public ImageView imageView;

        public View emptyView;

        /**
         * Last uri sent to ImageLoader for this holder, compared in bindHolder to skip a reload.
         */
        String imageUri;

        ImageViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            this.tipView = itemView.findViewById(R.id.base_tip);
            this.imageView = itemView.findViewById(R.id.base_image);
            this.emptyView = itemView.findViewById(R.id.base_empty);
            // Only the image view takes taps, and it is also the view that carries the position
            // tag.
            imageView.setOnClickListener(listener);
        }

    }

}
