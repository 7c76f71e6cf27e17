/*
 * Holds one image path and a selected flag for the picker. Two instances are equal when their
 * paths are equal, which is how ImageAdapter matches picks across folders.
 */
package com.nortator.share.gallery;

import android.support.annotation.Keep;

/**
 * 图片选择器内部的展示数据项
 */
@Keep
public class GalleryImage {

    /**
     * 图片的路径
     */
    private String mImagePath = null;

    /**
     * 图片是否被选择
     */
    private boolean mSelected = false;

    public GalleryImage() {

    }

    public GalleryImage(String mImagePath) {
        this.mImagePath = mImagePath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An instance with a null path equals only itself.
        if ( mImagePath == null ) {
            return false;
        }
        // The exact class is compared, so a subclass instance never equals a GalleryImage.
        if ( o == null || getClass() != o.getClass()) {
            return false;
        }
        return mImagePath.equals(((GalleryImage)o).getImagePath());
    }

}
