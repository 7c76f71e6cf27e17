package com.nortator.share.member;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.List;

@Keep
public class Member {

    public String id;
    public String username;
    public String nickname;
    public String school_id;
    public String school_name;
    public int admin;
    public String titles;
    public String avatar;
    public String mobile;
    public String sex;
    public int mobile_checked;
    public int email_checked;
    public int has_password;
    public String email;
    public int wechat_binded;
    public String wechat_nickname;
    public int qq_binded;
    public String qq_nickname;
    public int confirm_name;
    public String security_level;
    public String timeline_on;
    public CorrectInfo correct_info;
    public int credits;
    public List<CoAuthor> co_author_lists;
    public int is_create_course;
    public int is_activated;
    public String invite_code;
    public InviteInfo invite_info;
    public int lotterycards;
    public Subscribe subscribe;
    public int coins;

    public float bills;
    public float bills_total;
    public float bills_withdraw;

    public AlarmSubscribe alarm_subscribe;




    public long expire_sec;

    public String token;
    public String refresh_token;

    public String device_token;


    @Keep
    public static class CorrectInfo {
        public String is_corrected;
        public String term_id;
        public String term_start;
        public String term_end;
        public String current_week;

    }

    @Keep
    public static class CoAuthor {
        public String realname;
    }

    @Keep
    public static class InviteInfo {
        public String nickname;
        public String avatar;
        public String invite_code;
        public int is_finished;
        public String user_id;
    }

    @Keep
    public static class Subscribe {
        public String subject;
        public String conference;
        public String competition;
    }



    @Keep
    public static class AlarmSubscribe {
        public int subject_alarm_subscribe_count;
        public int course_alarm_subscribe_count;
        public int conference_alarm_subscribe_count;
        public int competition_alarm_subscribe_count;

    }

    public Member() {

    }

    public boolean valid() {
        return !TextUtils.isEmpty(username) || !TextUtils.isEmpty(nickname);
    }

}
