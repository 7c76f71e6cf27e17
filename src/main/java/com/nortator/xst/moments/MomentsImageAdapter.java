/*
 * Supplies pager pages for a list of image URLs, showing each in a PhotoView loaded through
 * ImageLoader and cached in memory and on disk. A default drawable shows while loading, on failure
 * and for an empty URI. Each page carries its position as a tag, plus the long-click listener that
 * was current when the page was created, so setLongClickListener must be called before pages are
 * built.
 */
package com.nortator.xst.moments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.adapter.PagerableAdapter;
import com.nortator.share.customview.photo.PhotoView;
import com.nortator.xst.R;

import java.util.List;

public class MomentsImageAdapter extends PagerableAdapter<String> {

    private View.OnLongClickListener longClickListener;

    public MomentsImageAdapter(Context context, List<String> objects) {
        super(context);
        // The URLs are appended to the adapter's item list, and getItem(position) reads them back.
        getItems().addAll(objects);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup group, int position) {
        PhotoView photoView = (PhotoView) inflater.inflate(R.layout.layout_single_photo,
                group,
                false);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_photo_defult)
                .showImageForEmptyUri(R.drawable.ic_photo_defult)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_photo_defult)
                .build();
        ImageLoader.getInstance().displayImage(getItem(position),
                photoView,
                options);
        photoView.setOnLongClickListener(longClickListener);
        // The position tag lets the long-click handler tell which image was pressed.
        photoView.setTag(position);
        return photoView;
    }
}
