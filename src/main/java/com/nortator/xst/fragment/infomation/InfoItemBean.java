/*
 * Models one response of the information list: latest_posts, a bare list of posts, and post_lists,
 * a wrapper whose getData() holds the page's posts. Both use the same PostListsBean.DataBean type,
 * so one row layout can render either. Each post carries text fields, counts and flags as Strings,
 * an int is_repeat and a nested AuthorBean. Every reference field is null until set.
 */
package com.nortator.xst.fragment.infomation;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Information list page: pinned latest posts and one page of the post list.
 */
@Keep
public class InfoItemBean {

    /**
     * A bare List that is not wrapped like post_lists, so it is read directly with
     * getLatest_posts(), while the page list needs one more getData() step.
     */
    private List<PostListsBean.DataBean> latest_posts;
    private PostListsBean post_lists;

    public List<PostListsBean.DataBean> getLatest_posts() {
        return latest_posts;
    }

    public void setLatest_posts(List<PostListsBean.DataBean> latest_posts) {
        this.latest_posts = latest_posts;
    }

    public PostListsBean getPost_lists() {
        return post_lists;
    }

    public void setPost_lists(PostListsBean post_lists) {
        this.post_lists = post_lists;
    }

    /**
     * Wrapper around the page of posts; data is its only content.
     */
    @Keep
    public static class PostListsBean {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One post; voted and is_collected are "0" or "1". The id is also read as a field.
         */
        @Keep
        public static class DataBean {

            /**
             * Public and also reached through getId and setId. Both touch the same field, so a
             * write through either one is seen by the other.
             */
            public String id;
            private String title;
            private String desc;
            /**
             * link and redirect_link are two separate fields, and nothing here picks one over the
             * other.
             */
            private String link;
            private String redirect_link;
            private String thumbnail_url;
            /**
             * cate_id and cate_parent_id are Strings, so match them against category ids with
             * equals, not ==.
             */
            private String cate_id;
            private String cate_parent_id;
            private String recommend_reason;
            /**
             * The counts are Strings, so incrementing one means parsing it: for example "41"
             * becomes 41, adding 1 gives 42, and "42" is stored back.
             */
            private String read_count;
            private String upvote_count;
            private String vote_type;
            /**
             * The flags compare as text. "1".equals(voted) works even when voted is null, unlike
             * voted.equals("1").
             */
            private String voted;
            private String is_collected;
            /**
             * The only int among the flags, so an unset value reads as 0, while the String flags
             * read as null.
             */
            private int is_repeat;
            /**
             * Nested author; it is null until set, so check it before reading the nickname or
             * avatar.
             */
            private AuthorBean author;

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

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public String getRedirect_link() {
                return redirect_link;
            }

            public void setRedirect_link(String redirect_link) {
                this.redirect_link = redirect_link;
            }

            public String getThumbnail_url() {
                return thumbnail_url;
            }

            public void setThumbnail_url(String thumbnail_url) {
                this.thumbnail_url = thumbnail_url;
            }

            public String getCate_id() {
                return cate_id;
            }

            public void setCate_id(String cate_id) {
                this.cate_id = cate_id;
            }

            public String getCate_parent_id() {
                return cate_parent_id;
            }

            public void setCate_parent_id(String cate_parent_id) {
                this.cate_parent_id = cate_parent_id;
            }

            public String getRecommend_reason() {
                return recommend_reason;
            }

            public void setRecommend_reason(String recommend_reason) {
                this.recommend_reason = recommend_reason;
            }

            public String getRead_count() {
                return read_count;
            }

            public void setRead_count(String read_count) {
                this.read_count = read_count;
            }

            public String getUpvote_count() {
                return upvote_count;
            }

            public void setUpvote_count(String upvote_count) {
                this.upvote_count = upvote_count;
            }

            public String getVote_type() {
                return vote_type;
            }

            public void setVote_type(String vote_type) {
                this.vote_type = vote_type;
            }

            public String getVoted() {
                return voted;
            }

            public void setVoted(String voted) {
                this.voted = voted;
            }

            public String getIs_collected() {
                return is_collected;
            }

            public void setIs_collected(String is_collected) {
                this.is_collected = is_collected;
            }

            public int getIs_repeat() {
                return is_repeat;
            }

            public void setIs_repeat(int is_repeat) {
                this.is_repeat = is_repeat;
            }

            public AuthorBean getAuthor() {
                return author;
            }

            public void setAuthor(AuthorBean author) {
                this.author = author;
            }

            /**
             * Author summary shown with a post: avatar, nickname, schoolName and titles, all as
             * text.
             */
            @Keep
            public static class AuthorBean {

                private String avatar;
                private String nickname;
                private String schoolName;
                /**
                 * titles is one String, not a list.
                 */
                private String titles;

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getSchoolName() {
                    return schoolName;
                }

                public void setSchoolName(String schoolName) {
                    this.schoolName = schoolName;
                }

                public String getTitles() {
                    return titles;
                }

                public void setTitles(String titles) {
                    this.titles = titles;
                }
            }
        }
    }
}
