/*
 * Carries a list of labelled tag groups, each pairing a label with its TagsBean list, through
 * plain accessors and no logic. @Keep stops code shrinking from removing or renaming these
 * classes.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;
import com.nortator.procalendar.databean.TagsBean;

import java.util.List;

/**
 * Tag groups offered for competition and conference subscriptions.
 */
@Keep
public class FilterCompetitionBean {

    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    /**
     * One labelled group of tags.
     */
    @Keep
    public static class GroupsBean {

        private String label;
        /**
         * Tags in the order given, or null when absent.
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
