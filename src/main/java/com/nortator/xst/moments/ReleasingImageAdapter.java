/*
 * Shows the picked local image paths in the compose grid, followed by an add tile. Paths are
 * wrapped as file URIs for ImageLoader, and getCount adds one cell past the items, which
 * bindItemView fills with the add icon.
 */
package com.nortator.xst.moments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.baselib.adapter.SimpleListAdapter;
import com.nortator.xst.R;

public class ReleasingImageAdapter extends SimpleListAdapter<String> {
    @Override
    public View createItemView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.moment_timeline_item_images, parent, false);
    }

    @Override
    public void bindItemView(View convertView, int position) {
        ImageView image = convertView.findViewWithTag("moments_item_image");
        // Positions past the last item are the add tile.
        if (position < getItems().size()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_photo_defult)
                    .showImageOnFail(R.drawable.ic_photo_defult)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.ic_photo_defult)
                    .build();

            String internalImage = ImageDownloader.Scheme.FILE.wrap(getItem(position));
            ImageLoader.getInstance().displayImage(internalImage, image, options);
            return;
        }
        image.setImageResource(R.drawable.ic_moments_phots_add);
    }


    @Override
    public int getCount() {
        // One extra cell for the add tile except when the list is empty or full: 3 items give 4
        // cells, 9 give 9 and 0 give 0.
        return getItems().size() != 0 && getItems().size() != 9
                ? getItems().size() + 1 : getItems().size();
    }
}
