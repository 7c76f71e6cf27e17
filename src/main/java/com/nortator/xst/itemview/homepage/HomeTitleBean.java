/*
 * Holds one section title row for the home feed: the title text, a tag and an action string for
 * its "more" entry, and four flags. HomeTitleItemView reads the flags to show or hide the divider,
 * the space, the "more" label and the arrow. The object is filled through setters and read on each
 * bind. All flags default to false, so a title built with no setters shows only its text.
 */
package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;

/**
 * Section title row of the home feed; the flags choose the divider, the space and the "more" entry.
 */
@Keep
public class HomeTitleBean {

    private CharSequence title;
    private String moreTag;
    private String moreAction;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public String getMoreTag() {
        return moreTag;
    }

    public void setMoreTag(String moreTag) {
        this.moreTag = moreTag;
    }

    public String getMoreAction() {
        return moreAction;
    }

    public void setMoreAction(String moreAction) {
        this.moreAction = moreAction;
    }

    private boolean showDivider;
    /**
     * In HomeTitleItemView showMore also makes the arrow visible, so arrowVisible only matters
     * when showMore is false.
     */
    private boolean showMore;
    private boolean arrowVisible;
    private boolean spaceVisible;

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
    }

    public boolean isSpaceVisible() {
        return spaceVisible;
    }

    public void setSpaceVisible(boolean spaceVisible) {
        this.spaceVisible = spaceVisible;
    }
}
