/*
 * Opens the project, conference, competition and course details from the home feed by their
 * visible titles. For each, it checks which Activity class was started and waits for text that
 * only appears once the detail's data has loaded. Each test signs in afresh through
 * DetailScreens.home.
 */
package com.nortator.share.activity;

import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.activity.CourseDetailShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Details: the home feed opens the project, conference, competition and course details, filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobTest {

    @Test
    public void projectDetailShowsTheSubjectAndRelatedNews() {
        HomePageActivity home = DetailScreens.home();
        // open returns whatever Activity the tap started, so the instanceof check confirms how the
        // feed routes this kind of item.
        Activity detail = DetailScreens.open(home, "青年人才托举工程项目");
        assertTrue(detail instanceof ProjectDetailShareActivity);
        // Either the 识别码 label or the value 701 shows that the project's data has been bound.
        waitUntil("the project detail", () -> shows(detail, "识别码") || shows(detail, "701"));
        assertTrue(shows(detail, "青年人才托举工程项目"));
        waitUntil("the related news", () -> shows(detail, "相关资讯推荐"));
    }

    @Test
    public void conferenceAndCompetitionDetailsShowTheirItems() {
        HomePageActivity home = DetailScreens.home();
        Activity conference = DetailScreens.open(home, "全国高等教育学术研讨会");
        assertTrue(conference instanceof ConferenceDetailShareActivity);
        waitUntil("the conference detail", () -> shows(conference, "南京"));
        // The second detail is opened from the same home screen; open takes the Activity that home
        // started next.
        Activity competition = DetailScreens.open(home, "全国大学生程序设计竞赛");
        assertTrue(competition instanceof CompetitionDetailShareActivity);
        waitUntil("the competition detail", () -> shows(competition, "报名截止"));
    }

    @Test
    public void courseDetailOpensFromTheSchedules() {
        HomePageActivity home = DetailScreens.home();
        Activity course = DetailScreens.open(home, "线性代数");
        assertTrue(course instanceof CourseDetailShareActivity);
        // The course detail counts as loaded once its note text 带草稿纸 shows.
        waitUntil("the course detail", () -> shows(course, "带草稿纸"));
    }
}
