/*
 * Holds the filter choices as a list of labelled groups, each with its own list of TagsBean.
 * Callers find a group by its position in groups, so the order of the list decides which group is
 * which. Nothing here checks that all three groups are present.
 */
package com.nortator.procalendar.databean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Project filter tags: group 0 countries, group 1 provinces, group 2 the other tags.
 */
@Keep
public class ProjectFilterTagBean {

    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    /**
     * One labelled group; its tags list is null until set.
     */
    @Keep
    public static class GroupsBean {

        private String label;
        /**
         * Tag objects are shared: changing subscribed on one changes it wherever that object is
         * held.
         */
        private List<TagsBean> tags;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }
    }
}
