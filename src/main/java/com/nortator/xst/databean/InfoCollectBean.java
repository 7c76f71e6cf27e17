/*
 * Carries the user's collected items, wrapped in one object that holds a list of entries. Each
 * entry has an id, a numeric type, a title, a thumbnail, a time and a category name. There is no
 * logic, only accessors, and @Keep guards the nested classes against code shrinking.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class InfoCollectBean {

    /**
     * Wrapper object around the list; null if absent, so callers reach the entries in two steps.
     */
    private UserCollectionListsBean user_collection_lists;

    public UserCollectionListsBean getUser_collection_lists() {
        return user_collection_lists;
    }

    public void setUser_collection_lists(UserCollectionListsBean user_collection_lists) {
        this.user_collection_lists = user_collection_lists;
    }

    @Keep
    public static class UserCollectionListsBean {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        @Keep
        public static class DataBean {

            private String id;
            /**
             * Item type as a raw int, 0 when unset; nothing here maps it to a kind.
             */
            private int type;
            private String title;
            private String thumbnail;
            /**
             * Time kept as the string received, with no parsing here.
             */
            private String time;
            private String cate_name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getCate_name() {
                return cate_name;
            }

            public void setCate_name(String cate_name) {
                this.cate_name = cate_name;
            }
        }
    }
}
