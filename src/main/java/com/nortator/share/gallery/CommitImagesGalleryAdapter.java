/*
 * Pages through local image file paths for GalleryPreviewActivity's ViewPager. Each page is one
 * ImageView that the shared ImageLoader fills from the path wrapped as a file URI, with memory and
 * disk caching both turned off.
 */
package com.nortator.share.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.baselib.transformPager.SimplePagerAdapter;
import com.nortator.xst.R;

public class CommitImagesGalleryAdapter extends SimplePagerAdapter<String> {

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(false)
            .cacheInMemory(false)
            .build();

    CommitImagesGalleryAdapter() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, int position) {
        ImageView imageView = (ImageView)inflater.inflate(R.layout.capture_commit_images_gallery, container, false);
        String imgPath = getItem(position);
        String imgUri = ImageDownloader.Scheme.FILE.wrap(imgPath);
        ImageLoader.getInstance().displayImage(imgUri, imageView, imageOptions);
        return imageView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so a deleted
        // path does not leave its old page in place.
        return POSITION_NONE;
    }
}
