/*
 * Lists image folders in a vertical RecyclerView, showing each folder's name, image count and
 * cover, and marks one row as selected. A click finds its row through the position stored in the
 * row's tag. It then moves the selection, redraws the old and new rows, and passes the folder to
 * the item listener. Until the first click, row 0 counts as selected.
 */
package com.nortator.share.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.listener.RecyclerItemListener;
import com.nortator.xst.R;

public class FolderAdapter extends BaseRecyclerAdapter
        implements View.OnClickListener {

    /**
     * 监听选择存在
     */
    private RecyclerItemListener<GalleryFolder> itemListener;

    /**
     * 当前选中的位置
     */
    private Integer selectedPosition;

    /**
     * Filled with the folder's image count in bindHolder; read from resources once, in the
     * constructor.
     */
    private String countFormat;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((FolderViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FolderAdapter(Context context) {
        super(context);
        this.countFormat = context.getString(R.string.gallery_folder_count);
    }

    public void setItemListener(RecyclerItemListener<GalleryFolder> itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position that bindHolder sets on itemView; a row with no tag yet
        // ignores the click.
        Integer position = (Integer) v.getTag();
        if (position != null) {
            // Before any click, row 0 was drawn as selected, so row 0 is the one that must be
            // redrawn to clear its mark.
            if (selectedPosition == null) {
                notifyItemChanged(0);
            } else {
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
            // setItemListener must have been called before the first click, since the listener is
            // used here without a null check.
            itemListener.onItemClick((GalleryFolder) getItem(position), v);
        }
    }

    @NonNull
    public FolderViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflateView(R.layout.adapter_gallery_folder, parent, false);
        return new FolderViewHolder(view, this);
    }

    public void bindHolder(@NonNull FolderViewHolder holder, int position) {
        // Example: with no click yet only position 0 is selected; after a click on row 3 only row
        // 3 is. Comparing the Integer with the int unboxes it, so the check is by value.
        boolean selected = (selectedPosition != null && selectedPosition == position) ||
                (selectedPosition == null && position == 0);
        holder.checkView.setEnabled(selected);
        Integer tagPosition = (Integer) holder.itemView.getTag();
        // Name, count and cover are reloaded only when the holder now shows a different position
        // than last time. The check mark above is set on every bind, so selection changes always
        // show.
        if (tagPosition == null || tagPosition != position) {
            holder.itemView.setTag(position);
            GalleryFolder folder = (GalleryFolder) getItem(position);
            holder.nameView.setText(folder.getName());
            holder.countView.setText(String.format(countFormat, folder.getImages().size()));
            String cover = ImageDownloader.Scheme.FILE.wrap(folder.getCover());
            ImageLoader.getInstance().displayImage(cover, holder.coverView);
        }
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public TextView countView;

        public ImageView checkView;

        public ImageView coverView;

        /**
         * Every row shares the adapter as its click listener; the tag set in bindHolder tells
         * which folder was hit.
         */
        public FolderViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            this.nameView = itemView.findViewById(R.id.base_title);
            this.countView = itemView.findViewById(R.id.base_summary);
            this.checkView = itemView.findViewById(R.id.base_poster);
            this.coverView = itemView.findViewById(R.id.base_image);
        }

    }

}
