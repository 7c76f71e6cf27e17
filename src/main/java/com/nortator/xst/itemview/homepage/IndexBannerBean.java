/*
 * Carries the data for the banner row at the top of the home feed: the banner list from
 * HomeIndexBean and the hot search keyword. Both are plain fields with unchecked accessors, so
 * either can be null.
 */
package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;
import com.nortator.xst.databean.HomeIndexBean;

import java.util.List;

/**
 * Banner row on top of the home feed, with the hot search keyword.
 */
@Keep
public class IndexBannerBean {

    private List<HomeIndexBean.BannerListsBean> bannerLists;
    private String hotKeyword;

    public List<HomeIndexBean.BannerListsBean> getBannerLists() {
        return bannerLists;
    }

    public void setBannerLists(List<HomeIndexBean.BannerListsBean> bannerLists) {
        this.bannerLists = bannerLists;
    }

    public String getHotKeyword() {
        return hotKeyword;
    }

    public void setHotKeyword(String hotKeyword) {
        this.hotKeyword = hotKeyword;
    }
}
