/*
 * Feeds local image paths to a ViewPager as PhotoViews that loop. With two or more paths the page
 * count is Integer.MAX_VALUE, and each page shows the path at its position modulo the real count.
 */
package com.nortator.share.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.baselib.adapter.PagerableAdapter;
import com.nortator.share.customview.photo.PhotoView;
import com.nortator.xst.R;

import java.util.List;

public class PreviewAdapter extends PagerableAdapter<String> {

    public PreviewAdapter(Context context, List<String> data) {
        super(context);
        getItems().addAll(data);
    }

    public int getRealCount() {
        return getItems().size();
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        // Example: with 3 paths, page 7 shows index 1. With one or zero paths the real count is
        // kept, so a single image does not scroll.
        if ( realCount > 1 ) {
            return Integer.MAX_VALUE;
        }
        return realCount;
    }

    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup container, int position) {
        PhotoView photoView = (PhotoView) inflater.inflate(R.layout.layout_single_photo, container, false);
        String imagePath = getItem(position % getRealCount());
        String uri = ImageDownloader.Scheme.FILE.wrap(imagePath);
        ImageLoader.getInstance().displayImage(uri, photoView);
        return photoView;
    }
}
