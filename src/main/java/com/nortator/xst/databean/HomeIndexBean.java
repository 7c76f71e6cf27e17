/*
 * Groups the home page data: banner entries, the latest posts, one latest topic and a hot search
 * keyword. All of it goes through plain accessors with no logic. Posts reuse the post type from
 * the info list by extending it, so both lists hold the same fields. @Keep guards every nested
 * class against code shrinking.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;
import com.nortator.xst.fragment.infomation.InfoItemBean;

import java.util.List;

/**
 * Home page index: banners, hot keyword, latest posts and topics.
 */
@Keep
public class HomeIndexBean {

    private List<BannerListsBean> banner_lists;
    private List<LatestPostListsBean> latest_post_lists;
    private LatestTopicBean latest_topic;
    /**
     * A single keyword string, null when absent.
     */
    private String search_hot_keyword;

    public List<BannerListsBean> getBanner_lists() {
        return banner_lists;
    }

    public void setBanner_lists(List<BannerListsBean> banner_lists) {
        this.banner_lists = banner_lists;
    }

    public List<LatestPostListsBean> getLatest_post_lists() {
        return latest_post_lists;
    }

    public void setLatest_post_lists(List<LatestPostListsBean> latest_post_lists) {
        this.latest_post_lists = latest_post_lists;
    }

    public LatestTopicBean getLatest_topic() {
        return latest_topic;
    }

    public void setLatest_topic(LatestTopicBean latest_topic) {
        this.latest_topic = latest_topic;
    }

    public String getSearch_hot_keyword() {
        return search_hot_keyword;
    }

    public void setSearch_hot_keyword(String search_hot_keyword) {
        this.search_hot_keyword = search_hot_keyword;
    }

    @Keep
    public static class BannerListsBean {

        /**
         * Image and target address kept as strings; nothing here checks or loads them.
         */
        private String banner_img;
        private String banner_url;
        /**
         * Kept as a string, with no comparison or parsing here.
         */
        private String version;

        public String getBanner_img() {
            return banner_img;
        }

        public void setBanner_img(String banner_img) {
            this.banner_img = banner_img;
        }

        public String getBanner_url() {
            return banner_url;
        }

        public void setBanner_url(String banner_url) {
            this.banner_url = banner_url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * A post of the home feed; same fields as an info list post.
     */
    @Keep
    public static class LatestPostListsBean extends InfoItemBean.PostListsBean.DataBean {
    }

    @Keep
    public static class LatestTopicBean {

        private String id;
        private String title;
        private String cover;
        /**
         * Kept as a string, not a number, so any arithmetic needs a parse first.
         */
        private String join_count;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getJoin_count() {
            return join_count;
        }

        public void setJoin_count(String join_count) {
            this.join_count = join_count;
        }
    }
}
