/*
 * Groups picked images under one name with an optional cover path. A folder built from a File only
 * accepts images whose directory equals that File. A folder built from a name has no directory, so
 * it refuses every addImages call and takes images only through addItem.
 */
package com.nortator.share.gallery;

import android.support.annotation.Keep;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器的文件夹：一个目录下的图片，或者没有目录的"所有图片"
 */
@Keep
public class GalleryFolder {

    /**
     * 图片所在的目录，"所有图片"没有目录
     */
    private File folder;

    private String name;

    /**
     * 封面图片的路径
     */
    private String cover;

    private List<GalleryImage> images;

    public GalleryFolder(File folder) {
        // The name comes from the directory's last path segment and the list starts empty. folder
        // is assigned after delegating because the other constructor leaves it null.
        this(folder.getName(), null, new ArrayList<>());
        this.folder = folder;
    }

    public GalleryFolder(String name, String cover, ArrayList<GalleryImage> images) {
        this.name = name;
        this.cover = cover;
        this.images = images;
    }

    /**
     * 图片属于这个目录时加进来
     * @param image 图片
     * @param imageFolder 图片所在的目录
     * @return 是否加入了
     */
    public boolean addImages(GalleryImage image, File imageFolder) {
        // File.equals compares path names, so a differently written path to the same directory
        // does not match.
        if (folder == null || !folder.equals(imageFolder)) {
            return false;
        }
        images.add(image);
        return true;
    }

    /**
     * Adds the image with no directory check.
     */
    public void addItem(GalleryImage image) {
        images.add(image);
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<GalleryImage> getImages() {
        // Returns the live list, so changes made through it appear in this folder.
        return images;
    }
}
