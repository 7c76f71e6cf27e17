/*
 * Pager adapter that shows one image page per banner, loads each image with Universal Image Loader
 * and opens the banner's target through AppRouterUtil when a page is tapped. Each page view is
 * added to the container and also returned as the page key. That is why isViewFromObject compares
 * by identity and destroyItem removes the key as a view. The banner list is held by reference.
 */
package com.nortator.xst.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.xst.R;
import com.nortator.xst.databean.HomeIndexBean;
import com.nortator.xst.util.AppRouterUtil;

import java.util.List;

public class HomeBannerPicAdapter extends PagerAdapter {
    private List<HomeIndexBean.BannerListsBean> banners;

    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private Context context;

    public HomeBannerPicAdapter(Context context, List<HomeIndexBean.BannerListsBean> banners) {
        this.banners = banners;
        inflater = LayoutInflater.from(context);
        this.context = context;
        // One placeholder drawable stands in while loading, on failure and for an empty URL.
        // Images are cached both in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_banner_default_pic).showImageForEmptyUri(R.drawable.ic_banner_default_pic)
                .showImageOnLoading(R.drawable.ic_banner_default_pic).cacheOnDisk(true).cacheInMemory(true).build();
    }

    @Override
    public int getCount() {
        // An empty banner list reports a page count of zero.
        return banners.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        AppCompatImageView child = (AppCompatImageView) inflater.inflate(R.layout.item_xst_home_banner_pic, container, false);
        ImageLoader.getInstance().displayImage(banners.get(position).getBanner_img(), child, displayOptions);
        container.addView(child);
        // The index is read when the tap happens, so the banner routed is whatever the list holds
        // at that position then.
        child.setOnClickListener(v->{
            AppRouterUtil.openBanner(banners.get(position),context);
        });
        return child;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
