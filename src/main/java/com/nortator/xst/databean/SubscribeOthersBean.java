/*
 * Holds the subscription options offered to a user: one labelled group of tags, a province and a
 * city, each with an int subscribe flag, plus a school subscribe flag. Each field has a getter and
 * a setter, with no logic beyond get and set. Tag entries reuse TagsBean from another package.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import com.nortator.procalendar.databean.TagsBean;

import java.util.List;

@Keep
public class SubscribeOthersBean {

    /**
     * groups : {"label":"职业兴趣","tags":[{"id":1041,"name":"信息技术","subscribe":0},{"id":1042,"name":"金融财经","subscribe":0},{"id":1043,"name":"医疗健康","subscribe":0},{"id":1044,"name":"公务员","subscribe":0},{"id":1045,"name":"教育培训","subscribe":0},{"id":1046,"name":"文化艺术","subscribe":0},{"id":1047,"name":"生产制造","subscribe":0},{"id":1048,"name":"大数据","subscribe":0},{"id":1049,"name":"互联网","subscribe":0},{"id":1050,"name":"人力资源","subscribe":0}]}
     * province : 四川
     * province_subscribe : 0
     * city : 成都
     * city_subscribe : 0
     * school_subscribe : 1
     */

    private GroupsBean groups;
    /**
     * Plain name string; its subscription state is kept separately in province_subscribe.
     */
    private String province;
    /**
     * Kept as an int, not a boolean; this class does not restrict its value.
     */
    private int province_subscribe;
    /**
     * The only school field; no school name is stored alongside the flag.
     */
    private int school_subscribe;
    /**
     * Paired with city_subscribe in the same way that province is paired with province_subscribe.
     */
    private String city;
    private int city_subscribe;

    public GroupsBean getGroups() {
        return groups;
    }

    public void setGroups(GroupsBean groups) {
        this.groups = groups;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getProvince_subscribe() {
        return province_subscribe;
    }

    public int getSchool_subscribe() {
        return school_subscribe;
    }

    public void setSchool_subscribe(int school_subscribe) {
        this.school_subscribe = school_subscribe;
    }

    /**
     * This setter sits apart from its getter but writes the same field that getProvince_subscribe
     * reads.
     */
    public void setProvince_subscribe(int province_subscribe) {
        this.province_subscribe = province_subscribe;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCity_subscribe() {
        return city_subscribe;
    }

    public void setCity_subscribe(int city_subscribe) {
        this.city_subscribe = city_subscribe;
    }

    @Keep
    public static class GroupsBean {
        /**
         * label : 职业兴趣
         * tags : [{"id":1041,"name":"信息技术","subscribe":0},{"id":1042,"name":"金融财经","subscribe":0},{"id":1043,"name":"医疗健康","subscribe":0},{"id":1044,"name":"公务员","subscribe":0},{"id":1045,"name":"教育培训","subscribe":0},{"id":1046,"name":"文化艺术","subscribe":0},{"id":1047,"name":"生产制造","subscribe":0},{"id":1048,"name":"大数据","subscribe":0},{"id":1049,"name":"互联网","subscribe":0},{"id":1050,"name":"人力资源","subscribe":0}]
         */

        private String label;
        /**
         * Null until set; the getter returns the stored list itself rather than a copy.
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
