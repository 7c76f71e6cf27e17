/*
 * Walks the course detail flow for a seeded user. A remark added from the box row is saved to the
 * stored course and shown on the detail page along with the room and related posts. The detail's
 * menu then deletes the course through a confirmation dialog. Each step waits on the screen or on
 * BoxCourseRoutes before going on.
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
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.procalendar.dialog.CancelJoinedProDialog;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.minebox.BoxScreens;
import com.nortator.xst.activity.CourseDetailShareActivity;
import com.nortator.xst.server.BoxCourseRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Course detail: remark, the latest posts, and delete, as the seeded user 10804 (周敏, course 804 计算机网络). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CourseDetailJobTest {

    @After
    public void closeScreens() {
        BoxScreens.closeAll();
    }

    @Test
    public void remarkFromTheBoxThenDeleteFromTheDetail() {
        HomePageActivity home = openBox("wx-box-10804").get();
        View courses = page(home, 1);
        waitUntil("the course in the box", () -> find(courses, "计算机网络") != null);

        // remark: the box row opens the remark dialog, which saves it
        clickText(courses, "添加班次等备注信息");
        CourseRemarksDialog remark = fragment(home, CourseRemarksDialog.class);
        ((EditText) remark.getView().findViewById(R.id.dialog_title)).setText("周三单周在机房");
        remark.getView().findViewById(R.id.dialog_ensure).performClick();
        waitUntil("the remark in the row", () -> find(courses, "周三单周在机房") != null);
        // Besides the row on screen, the stored record is read through the routes until the remark
        // appears there.
        waitUntil("the stored remark", () -> "周三单周在机房".equals(BoxCourseRoutes.courses("10804").getJSONObject(0).getString("remark")));

        // the detail shows it; its menu deletes the course
        clickText(courses, "计算机网络");
        CourseDetailShareActivity detail = BoxScreens.open(home, CourseDetailShareActivity.class);
        // The detail prefixes the remark with 备注： and also shows the room stored with the course.
        waitUntil("the course detail", () -> shows(detail, "备注：周三单周在机房") && shows(detail, "信息楼 110"));
        waitUntil("the latest posts", () -> shows(detail, "相关资讯推荐") && shows(detail, "国家自然科学基金委发布年度项目指南"));
        detail.findViewById(R.id.base_menu).performClick();
        settle();
        clickText(fragment(detail, BottomMoreOptionsDialog.class).getView(), "删除课程");
        // dialog_right confirms the delete in the confirmation dialog.
        fragment(detail, CancelJoinedProDialog.class).getView().findViewById(R.id.dialog_right).performClick();
        waitUntil("the deleted course", detail::isFinishing);
        // The user held only this course, so the list is empty after the delete.
        assertTrue(BoxCourseRoutes.courses("10804").isEmpty());
    }
}
