/*
 * Data classes for a timeline page: a list of moments, each with its author, text, location,
 * optional link or images, upvotes, tags and comments. TimelineItem picks a layout key from its
 * type and image count, and its isEqualsTo compares ids only.
 */
package com.nortator.xst.moments;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.nortator.xst.optimize.MultipleItem;

import java.util.List;

@Keep
public class TimelineMomentStatus {

    @Keep
    public static class TimelineTags {
        public String id;
        public String tag_name;
    }

    @Keep
    public static class TimelineComments {
        public String id;
        public String moments_id;
        public String user_id;
        public String avatar;
        public String nickname;
        public String to_user_id;
        public String to_avatar;
        public String to_nickname;
        public String content;
        public String status;
    }

    @Keep
    public static class TimelineUser {
        public String user_id;
        public String avatar;
        public String nickname;

        @Override
        public boolean equals(Object o) {
            // Equality uses only user_id, so the same user with a changed nickname or avatar still
            // matches.
            if (o == null || getClass() != o.getClass()) return false;
            TimelineUser model = (TimelineUser) o;
            return TextUtils.equals(user_id, model.user_id);
        }
    }

    @Keep
    public static class TimelineItem implements MultipleItem {

        public String type;
        public String id;
        public String user_id;
        public String nickname;
        public String location;
        public String longitude;
        public String latitude;
        public String avatar;
        public String content;


        public String link_url;
        public String link_title;
        public String link_thumb;

        public List<String> images;
        public List<String> thumb_images;

        public String status;
        public int upvote_count;
        public int is_upvoted;
        public List<TimelineUser> upvote_lists;
        public List<TimelineTags> tags;
        public List<TimelineComments> comments;

        public String type_desc;
        public int expanding = 0;

        @Override
        public String getMultipleKeys() {
            // Type 2 with one image gives only_picture, with two or more complex_image; type 3
            // gives news_link; anything else, including type 2 with null or empty images, gives
            // text.
            if ("2".equals(type)
                    && images != null && images.size() == 1) {
                return "only_picture";
            }
            if ("2".equals(type)
                    && images != null && images.size() >= 2) {
                return "complex_image";
            }

            if ("3".equals(type)) {
                return "news_link";
            }
            return "text";
        }

        @Override
        public boolean isEqualsTo(MultipleItem other) {
            if (other != null && other instanceof TimelineItem) {
                TimelineItem compare = (TimelineItem) other;
                // Two items match by id alone, so changed counts, upvotes or comments do not make
                // them unequal.
                return TextUtils.equals(id, compare.id);
            }
            return false;
        }

    }

    public List<TimelineItem> lists;

}
