// Paths of my box and courses jobs, registered from ApiServer.routes().
// The box is built from the user's joined lists (Store.joined, written by the join paths) and the user's courses.
// An item has ended when it says so (is_end) or its last date is past; a course when its end_date is past.
package com.nortator.xst.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class BoxCourseRoutes {

    /** The last date of an item, per kind: once past, the item has ended. */
    private static final String[] END_KEYS = {"deadline", "end_time", "publish_time"};
    private static final List<String> WEEKDAYS = Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日");

    private static int nextCourseId = 9001;

    private BoxCourseRoutes() {
    }

    static void register(ApiServer server, Store store) {
        server.on("active/box", c -> box(store, c.requireUser(), c.param("status")));                       // ACTIVE_BOX_URL
        server.on("subject/my_subjects", c -> mine(store, c.requireUser(), 0, c.param("subject_status")));        // MY_SUBJECT_URL
        server.on("conference/my_conferences", c -> mine(store, c.requireUser(), 1, c.param("conference_status"))); // MY_CONFERENCE_URL
        server.on("competition/my_competitions", c -> mine(store, c.requireUser(), 2, c.param("competition_status"))); // MY_COMPETITION_URL
        server.on("course/my_courses", c -> myCourses(store, c.requireUser(), c.param("course_status")));     // MY_COURSE_URL
        server.on("course/school_terms", c -> store.list("terms"));                                          // SCHOOL_TERM_URL
        server.on("course/hot_course_names", c -> courseNames(store, ""));                                  // HOT_COURSE_NAME_LISTS_URL
        server.on("course/course_name_relation_search", c -> courseNames(store, c.param("keyword")));       // COURSE_NAME_RELATION_SEARCH_URL
        server.on("course/select_course_name", c -> selectCourseName(store, c.param("id")));                // SELECT_COURSE_NAME_URL
        server.on("course/save", c -> saveCourse(store, c, null));                                          // SAVE_COURSE_URL
        server.on("course/update", c -> saveCourse(store, c, ownCourse(store, c, c.param("id"))));          // UPDATE_COURSE_URL
        server.on("course/delete", c -> {                                                                  // DELETE_COURSE_URL
            store.list("courses").remove(ownCourse(store, c, c.param("id")));
            return null;
        });
        server.on("course/detail", c -> courseDetail(ownCourse(store, c, c.param("course_id"))));          // COURSE_DETAIL_URL
        server.on("course/subscribe_alarm", c -> courseAlarm(store, c));                                  // COURSE_SUBSCRIBE_ALARM_URL
        server.on("course/update_remark", c -> {                                                           // UPDATE_COURSE_REMARK_URL
            ownCourse(store, c, c.param("id")).put("remark", c.param("remark"));
            return null;
        });
        server.on("course/term_correct_info", c -> termCorrectInfo(store, c.requireUser()));              // TERM_CORRECT_INFO_URL
        server.on("course/term_correct", c -> termCorrect(store, c));                                     // TERM_CORRECT_URL
    }

    /** A copy of the stored courses of this user (for tests). */
    public static JSONArray courses(String userId) {
        return ApiServer.rowsOf("courses", userId);
    }

    // ---------------------------------------------------------------- box

    private static boolean ended(int kind, JSONObject item) {
        return item.getIntValue("is_end") == 1 || before(item.getString(END_KEYS[kind]), Store.day(0));
    }

    private static boolean wantEnded(String status) {
        return "1".equals(status);
    }

    private static JSONArray box(Store store, JSONObject user, String status) {
        JSONArray out = new JSONArray();
        for (int k = 0; k < ApiServer.KINDS.length; k++) {
            for (JSONObject view : joinedViews(store, user, k, status)) {
                out.add(typed(ApiServer.KINDS[k], view.getString(ApiServer.TIME_KEYS[k]), view));
            }
        }
        for (JSONObject course : userCourses(store, user, status)) {
            JSONObject view = courseView(course);
            out.add(typed("course", view.getString("start_date"), view));
        }
        out.sort((a, b) -> String.valueOf(((JSONObject) a).getString("time")).compareTo(String.valueOf(((JSONObject) b).getString("time"))));
        return out;
    }

    private static JSONObject typed(String type, String time, JSONObject data) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("time", time);
        o.put("data", data);
        return o;
    }

    private static List<JSONObject> joinedViews(Store store, JSONObject user, int kind, String status) {
        List<JSONObject> out = new ArrayList<>();
        for (Object id : Store.joined(user, ApiServer.KINDS[kind])) {
            JSONObject item = store.find(ApiServer.KINDS[kind] + "s", "id", String.valueOf(id));
            if (item != null && ended(kind, item) == wantEnded(status)) {
                out.add(store.activityView(ApiServer.KINDS[kind], item, user));
            }
        }
        out.sort((a, b) -> String.valueOf(a.getString(ApiServer.TIME_KEYS[kind])).compareTo(String.valueOf(b.getString(ApiServer.TIME_KEYS[kind]))));
        return out;
    }

    private static JSONObject mine(Store store, JSONObject user, int kind, String status) {
        JSONObject d = new JSONObject(true);
        d.put(ApiServer.KINDS[kind] + "s", joinedViews(store, user, kind, status));
        return d;
    }

    // ---------------------------------------------------------------- courses

    private static List<JSONObject> userCourses(Store store, JSONObject user, String status) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : store.list("courses")) {
            JSONObject course = (JSONObject) o;
            if (user.getString("id").equals(course.getString("user_id"))
                    && before(course.getString("end_date"), Store.day(0)) == wantEnded(status)) {
                out.add(course);
            }
        }
        return out;
    }

    private static JSONObject ownCourse(Store store, ApiServer.Call c, String id) {
        JSONObject user = c.requireUser();
        JSONObject course = store.find("courses", "id", id);
        if (course == null || !user.getString("id").equals(course.getString("user_id"))) {
            throw new ApiServer.ApiError(0, "课程不存在", null);
        }
        return course;
    }

    /** A course as the box lists it: its fields, "status" from its end date, and the next class as next_alarm. */
    private static JSONObject courseView(JSONObject course) {
        JSONObject view = new JSONObject(true);
        for (String k : new String[]{"id", "name", "department", "start_date", "end_date", "start_year", "end_year",
                "weeks", "weeks_group", "remark", "days"}) {
            view.put(k, course.get(k));
        }
        view.put("status", before(course.getString("end_date"), Store.day(0)) ? "1" : "0");
        JSONArray alarms = course.getJSONArray("alarms");
        if (alarms != null && !alarms.isEmpty()) {
            view.put("next_alarm", nextAlarm(course));
        }
        return view;
    }

    /** The course's alarm (of its next class) with alarm_info: the weekday, periods and address of its first day. */
    static JSONObject nextAlarm(JSONObject course) {
        JSONObject alarm = (JSONObject) course.getJSONArray("alarms").getJSONObject(0).clone();
        JSONObject day = course.getJSONArray("days").getJSONObject(0);
        alarm.put("alarm_info", day.getString("week_no") + " " + day.getString("course_range_group") + " " + day.getString("address"));
        return alarm;
    }

    private static JSONObject myCourses(Store store, JSONObject user, String status) {
        JSONObject d = new JSONObject(true);
        d.put("correct_info", user.getJSONObject("correct_info"));
        JSONArray list = new JSONArray();
        for (JSONObject course : userCourses(store, user, status)) {
            list.add(courseView(course));
        }
        d.put("course_lists", list);
        return d;
    }

    private static JSONObject courseDetail(JSONObject course) {
        JSONObject d = courseView(course);
        JSONArray alarms = new JSONArray();
        for (Object o : course.getJSONArray("alarms")) {
            JSONObject a = (JSONObject) ((JSONObject) o).clone();
            a.put("is_subscribed", a.getIntValue("is_subscribed"));
            alarms.add(a);
        }
        d.put("alarms", alarms);
        d.put("alarm_status", 1);
        return d;
    }

    /** A course is the user's own, so its alarm keeps the switch itself (is_subscribed, which course/detail reads). */
    private static Object courseAlarm(Store store, ApiServer.Call c) {
        for (Object o : ownCourse(store, c, c.param("course_id")).getJSONArray("alarms")) {
            JSONObject a = (JSONObject) o;
            if (c.param("alarm_id").equals(a.getString("id"))) {
                a.put("is_subscribed", "1".equals(c.param("operator_clock")) ? 1 : 0);
                return null;
            }
        }
        throw new ApiServer.ApiError(0, "提醒不存在", new JSONObject());
    }

    private static JSONArray courseNames(Store store, String keyword) {
        List<JSONObject> names = new ArrayList<>();
        for (Object o : store.list("course_names")) {
            JSONObject n = (JSONObject) o;
            if (keyword.isEmpty() || n.getString("course_name").contains(keyword)) {
                names.add(n);
            }
        }
        names.sort((a, b) -> b.getIntValue("used_count") - a.getIntValue("used_count"));
        return new JSONArray(new ArrayList<>(names));
    }

    private static Object selectCourseName(Store store, String id) {
        JSONObject name = store.find("course_names", "id", id);
        if (name == null) {
            throw new ApiServer.ApiError(0, "课程名称不存在", null);
        }
        name.put("used_count", String.valueOf(name.getIntValue("used_count") + 1));
        return null;
    }

    /** SAVE_COURSE_URL (course == null) and UPDATE_COURSE_URL: name, term, weeks and days {"1":{class_no,address}}. */
    private static Object saveCourse(Store store, ApiServer.Call c, JSONObject course) {
        JSONObject user = c.requireUser();
        String name = (course == null ? c.param("name") : c.param("course_name")).trim();
        if (name.isEmpty()) {
            throw new ApiServer.ApiError(0, "课程名称不能为空", null);
        }
        List<Integer> weeks = JSON.parseArray(c.param("course_weeks").isEmpty() ? "[]" : c.param("course_weeks"), Integer.class);
        JSONObject days = JSON.parseObject(c.param("course_days").isEmpty() ? "{}" : c.param("course_days"));
        if (weeks == null || weeks.isEmpty()) {
            throw new ApiServer.ApiError(0, "请选择上课周数", null);
        }
        if (days == null || days.isEmpty()) {
            throw new ApiServer.ApiError(0, "请至少设置一天上课时间", null);
        }
        Collections.sort(weeks);
        JSONArray dayList = new JSONArray();
        for (int w = 1; w <= 7; w++) {
            JSONObject day = days.getJSONObject(String.valueOf(w));
            if (day == null) {
                continue;
            }
            List<Integer> classNo = day.getJSONArray("class_no").toJavaList(Integer.class);
            Collections.sort(classNo);
            JSONObject d = new JSONObject(true);
            d.put("week_no", WEEKDAYS.get(w - 1));
            d.put("course_range", JSON.toJSONString(classNo));
            d.put("course_range_group", ranges(classNo) + "节");
            d.put("address", day.getString("address") == null ? "" : day.getString("address"));
            dayList.add(d);
        }
        if (course == null) {
            course = new JSONObject(true);
            course.put("id", String.valueOf(nextCourseId++));
            course.put("user_id", user.getString("id"));
            course.put("remark", "");
            course.put("status", "0");
            store.list("courses").add(course);
        }
        course.put("name", name);
        course.put("department", user.getString("school_name"));
        course.put("term_no", c.param("term_no"));
        course.put("start_year", c.param("term_start_year"));
        course.put("end_year", c.param("term_end_year"));
        course.put("weeks", JSON.toJSONString(weeks));
        course.put("weeks_group", ranges(weeks) + "周");
        course.put("days", dayList);
        // The term's first Monday: from the user's calibration (current week), else this week is week 1.
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String currentWeek = user.getJSONObject("correct_info").getString("current_week");
        if (currentWeek != null && currentWeek.matches("\\d+") && Integer.parseInt(currentWeek) > 0) {
            monday.add(Calendar.DAY_OF_MONTH, -7 * (Integer.parseInt(currentWeek) - 1));
        }
        Calendar start = (Calendar) monday.clone();
        start.add(Calendar.DAY_OF_MONTH, 7 * (weeks.get(0) - 1));
        Calendar end = (Calendar) monday.clone();
        end.add(Calendar.DAY_OF_MONTH, 7 * (weeks.get(weeks.size() - 1) - 1) + 6);
        course.put("start_date", date(start));
        course.put("end_date", date(end));
        JSONArray alarms = nextClass(store, monday, weeks, dayList, course.getString("id"));
        JSONArray old = course.getJSONArray("alarms");
        if (old != null && !old.isEmpty()) {
            // an edit keeps the alarm switch the user set
            alarms.getJSONObject(0).put("is_subscribed", old.getJSONObject(0).getIntValue("is_subscribed"));
        }
        course.put("alarms", alarms);
        return null;
    }

    /** The next class (or the last one, when all are past) as the course's alarm. */
    private static JSONArray nextClass(Store store, Calendar monday, List<Integer> weeks, JSONArray days, String courseId) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
        String found = null;
        for (int week : weeks) {
            for (Object o : days) {
                JSONObject day = (JSONObject) o;
                Calendar c = (Calendar) monday.clone();
                c.add(Calendar.DAY_OF_MONTH, 7 * (week - 1) + WEEKDAYS.indexOf(day.getString("week_no")));
                int first = JSON.parseArray(day.getString("course_range"), Integer.class).get(0);
                String time = date(c) + " " + classStart(store, first) + ":00";
                if (found == null || (found.compareTo(now) < 0 && time.compareTo(found) > 0)
                        || (time.compareTo(now) >= 0 && time.compareTo(found) < 0)) {
                    found = time;
                }
            }
        }
        JSONObject alarm = new JSONObject(true);
        alarm.put("id", "co" + courseId + "-1");
        alarm.put("alarm_title", "上课提醒");
        alarm.put("alarm_type", "1");
        alarm.put("alarm_time", found);
        JSONArray alarms = new JSONArray();
        alarms.add(alarm);
        return alarms;
    }

    private static String classStart(Store store, int courseNo) {
        for (Object o : store.list("course_schedule")) {
            if (((JSONObject) o).getIntValue("course_no") == courseNo) {
                return ((JSONObject) o).getString("start_time");
            }
        }
        return "08:00";
    }

    /** [1,2,3,5] -> "1-3、5". */
    static String ranges(List<Integer> numbers) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < numbers.size(); i++) {
            int from = numbers.get(i);
            while (i + 1 < numbers.size() && numbers.get(i + 1) == numbers.get(i) + 1) {
                i++;
            }
            out.append(out.length() > 0 ? "、" : "").append(from);
            if (numbers.get(i) != from) {
                out.append('-').append(numbers.get(i));
            }
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- term calibration

    private static JSONObject termCorrectInfo(Store store, JSONObject user) {
        JSONObject d = new JSONObject(true);
        JSONArray schedule = user.getJSONArray("course_schedule");
        d.put("course_schedule", schedule != null ? schedule : store.list("course_schedule"));
        String week = user.getJSONObject("correct_info").getString("current_week");
        d.put("week_now", week != null && week.matches("\\d+") ? Integer.parseInt(week) : 0);
        return d;
    }

    /** Keeps the user's period times and current week; the term starts on the Monday of week 1. */
    private static Object termCorrect(Store store, ApiServer.Call c) {
        JSONObject user = c.requireUser();
        String week = c.param("current_week");
        if (!week.matches("\\d+") || Integer.parseInt(week) > 25) {
            throw new ApiServer.ApiError(0, "请选择当前周", null);
        }
        JSONObject days = JSON.parseObject(c.param("course_days").isEmpty() ? "{}" : c.param("course_days"));
        JSONArray schedule = new JSONArray();
        for (int no = 1; no <= 10; no++) {
            JSONObject slot = days.getJSONObject(String.valueOf(no));
            if (slot == null) {
                throw new ApiServer.ApiError(0, "请设置第" + no + "节课时间", null);
            }
            JSONObject s = new JSONObject(true);
            s.put("course_no", no);
            s.put("start_time", slot.getString("start_time"));
            s.put("end_time", slot.getString("end_time"));
            schedule.add(s);
        }
        user.put("course_schedule", schedule);
        int current = Integer.parseInt(week);
        // Week 0: the term starts next Monday.
        Calendar monday = Calendar.getInstance();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        monday.add(Calendar.DAY_OF_MONTH, current == 0 ? 7 : -7 * (current - 1));
        Calendar end = (Calendar) monday.clone();
        end.add(Calendar.DAY_OF_MONTH, 7 * 20 - 1);
        JSONObject info = user.getJSONObject("correct_info");
        String termId = c.param("school_term_id");
        if (!termId.isEmpty()) {
            info.put("term_id", termId);
        }
        info.put("is_corrected", "1");
        info.put("current_week", String.valueOf(current));
        info.put("term_start", date(monday));
        info.put("term_end", date(end));
        return null;
    }

    // ---------------------------------------------------------------- dates

    private static String date(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** True when the date (yyyy-MM-dd...) is before the day; an empty date never is. */
    private static boolean before(String date, String day) {
        return date != null && date.length() >= 10 && date.substring(0, 10).compareTo(day) < 0;
    }
}
