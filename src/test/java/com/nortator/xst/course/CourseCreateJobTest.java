/*
 * Runs the whole create and edit flow through the app's real screens, signed in through openBox,
 * and checks the results in the courses stored through BoxCourseRoutes. The first test creates a
 * course from the home toolbar. It steps through the name search, the week dialog, and one day's
 * sections and room, then saves. It then checks the stored record and that both the box page and
 * the home schedule show the course. The second test opens a seeded course from its detail menu,
 * renames it and checks that the stored record is updated in place. settle and waitUntil let
 * posted work and loads finish between steps.
 */
package com.nortator.xst.course;

import static com.nortator.xst.TestSupport.clickText;
import static com.nortator.xst.TestSupport.find;
import static com.nortator.xst.TestSupport.fragment;
import static com.nortator.xst.TestSupport.settle;
import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static com.nortator.xst.minebox.BoxScreens.openBox;
import static com.nortator.xst.minebox.BoxScreens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.minebox.BoxScreens;
import com.nortator.xst.activity.CourseDetailShareActivity;
import com.nortator.xst.dialog.StringEdittingDialog;
import com.nortator.xst.server.BoxCourseRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Creating and editing a course, as the seeded user 10802 (赵磊, course 803 数据结构). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CourseCreateJobTest {

    /**
     * Runs after every test, pass or fail, so screens opened by one test do not carry over into
     * the next.
     */
    @After
    public void closeScreens() {
        BoxScreens.closeAll();
    }

    /**
     * Returns the first stored course of the user whose name matches exactly, or null when none
     * does.
     */
    private static JSONObject storedCourse(String userId, String name) {
        for (Object o : BoxCourseRoutes.courses(userId)) {
            if (name.equals(((JSONObject) o).getString("name"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void createCourseFromTheBoxShowsInBoxAndHomeSchedules() {
        ActivityController<HomePageActivity> homeController = openBox("wx-box-10802");
        HomePageActivity home = homeController.get();
        home.findViewById(R.id.toolbar_more).performClick();
        // The toolbar's more button opens a popup window, and its dialog_top entry starts course
        // creation.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_top).performClick();
        CourseCreateActivity create = BoxScreens.open(home, CourseCreateActivity.class);
        View root = create.getWindow().getDecorView();
        ListView names = root.findViewWithTag("course_hots_searching");
        // Waits both for three hot names and for one of them to be drawn, since later steps click
        // list children.
        waitUntil("the hot course names", () -> names.getAdapter().getCount() == 3 && find(root, "高等数学") != null);

        // a course without a name is refused
        create.findViewById(R.id.base_ensure).performClick();
        assertEquals("课程名称不能为空", TestSupport.toast());
        assertEquals(View.VISIBLE, root.findViewWithTag("course_name_page").getVisibility());

        // typing searches related names; picking one fills the name
        EditText name = root.findViewWithTag("course_name_area");
        name.setText("线性");
        // Typing replaces the hot names with search results, and this input is expected to match
        // one related name.
        waitUntil("the related names", () -> names.getAdapter().getCount() == 1);
        // settle lays the list out after the adapter change, so getChildAt(0) returns a row rather
        // than null.
        settle();
        names.performItemClick(names.getChildAt(0), 0, 0);
        assertEquals("线性代数", name.getText().toString());
        create.findViewById(R.id.base_ensure).performClick();
        RecyclerView settings = root.findViewWithTag("course_settings");
        // The first settings row is the term section; it appears only after the name step is
        // confirmed.
        waitUntil("the term section", () -> settings.getChildAt(0) != null);

        // weeks: the week dialog, custom (all 25 weeks)
        settings.getChildAt(0).findViewById(R.id.view_top).performClick();
        settle();
        CourseCreateWeeksDialog weeks = fragment(create, CourseCreateWeeksDialog.class);
        weeks.getView().findViewById(R.id.dialog_left).performClick();
        weeks.getView().findViewById(R.id.dialog_ensure).performClick();
        settle();
        // Custom selects all 25 weeks, listed one by one and joined by 、.
        assertTrue(find(settings.getChildAt(0), "第1、2、3、4、5、6、7、8、9、10、11、12、13、14、15、16、17、18、19、20、21、22、23、24、25周") != null);

        // nothing set on any day yet: not saved
        create.findViewById(R.id.base_dead_line).performClick();
        assertEquals("请至少设置一天上课时间", TestSupport.toast());

        // Monday, periods 1 and 2, in a room
        View monday = settings.getChildAt(1);
        ((CheckBox) monday.findViewWithTag("course_period_status")).performClick();
        GridView periods = monday.findViewWithTag("course_period_picker");
        // Grid positions are zero-based, so positions 0 and 1 are periods 1 and 2, stored below as
        // [1,2].
        periods.performItemClick(periods, 0, 0);
        periods.performItemClick(periods, 1, 1);
        monday.findViewById(R.id.adapter_item_button).performClick();
        settle();
        // The row's button opens a text dialog for the room.
        StringEdittingDialog room = fragment(create, StringEdittingDialog.class);
        ((EditText) room.getView().findViewWithTag("string_input")).setText("文史楼 204");
        room.getView().findViewById(R.id.dialog_ensure).performClick();
        settle();
        // After the room is saved, the save button reports enabled.
        assertTrue(create.findViewById(R.id.base_dead_line).isEnabled());

        create.findViewById(R.id.base_dead_line).performClick();
        // Saving finishes the activity, so the test waits on isFinishing before reading the stored
        // course.
        waitUntil("the saved course", create::isFinishing);
        assertEquals("课程添加成功", TestSupport.toast());
        JSONObject saved = storedCourse("10802", "线性代数");
        // The stored weeks are summarised as one range, 1 to 25.
        assertEquals("1-25周", saved.getString("weeks_group"));
        JSONArray days = saved.getJSONArray("days");
        assertEquals(1, days.size());
        assertEquals("周一", days.getJSONObject(0).getString("week_no"));
        assertEquals("[1,2]", days.getJSONObject(0).getString("course_range"));
        assertEquals("文史楼 204", days.getJSONObject(0).getString("address"));

        // back on the home screen: the box and the home schedules show it
        homeController.pause().resume();
        View courses = page(home, 1);
        waitUntil("the course in the box", () -> find(courses, "线性代数") != null);
        home.findViewById(R.id.bottom_nav).findViewById(R.id.base_home).performClick();
        waitUntil("the course in the home schedules", () -> shows(home, "线性代数"));
    }

    @Test
    public void editingFromTheDetailUpdatesTheCourse() {
        HomePageActivity home = openBox("wx-box-10802").get();
        View courses = page(home, 1);
        waitUntil("the course in the box", () -> find(courses, "数据结构") != null);
        // Tapping the course name in its box row opens the detail screen.
        clickText(courses, "数据结构");
        CourseDetailShareActivity detail = BoxScreens.open(home, CourseDetailShareActivity.class);
        // The seeded course spans periods 5 and 6, shown as 5-6节.
        waitUntil("the course detail", () -> shows(detail, "5-6节"));
        detail.findViewById(R.id.base_menu).performClick();
        settle();
        // 编辑课程 in the detail's bottom menu opens CourseCreateActivity filled from the course.
        clickText(fragment(detail, com.nortator.procalendar.dialog.BottomMoreOptionsDialog.class).getView(), "编辑课程");
        CourseCreateActivity create = BoxScreens.open(detail, CourseCreateActivity.class);
        EditText name = create.getWindow().getDecorView().findViewWithTag("course_name_area");
        assertEquals("数据结构", name.getText().toString());
        RecyclerView settings = create.getWindow().getDecorView().findViewWithTag("course_settings");
        // The single term row shows that the edit screen has loaded its terms before the name step
        // is confirmed.
        waitUntil("the terms", () -> settings.getAdapter().getItemCount() == 1);
        name.setText("数据结构与算法");
        create.findViewById(R.id.base_ensure).performClick();
        settle();
        // The day settings come from the stored course untouched, so saving goes straight through.
        create.findViewById(R.id.base_dead_line).performClick();
        waitUntil("the updated course", create::isFinishing);
        assertEquals("课程编辑成功", TestSupport.toast());
        JSONObject updated = storedCourse("10802", "数据结构与算法");
        // The id is unchanged, so editing updates the stored record rather than adding a new one.
        assertEquals("803", updated.getString("id"));
        assertEquals("[5,6]", updated.getJSONArray("days").getJSONObject(0).getString("course_range"));
        assertEquals("计算中心 302", updated.getJSONArray("days").getJSONObject(0).getString("address"));
        // The old name, as a quoted JSON string, no longer appears anywhere in the user's courses.
        assertFalse(BoxCourseRoutes.courses("10802").toJSONString().contains("\"数据结构\""));
    }
}
