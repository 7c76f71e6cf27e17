/*
 * Drives term calibration for a seeded user whose term is not calibrated, starting from the course
 * page of the box. The card opens the calibration screen for term "2". The first press of ensure
 * applies week 7 and shows the periods, and the duration dialog rebuilds them at 50 minutes. The
 * second press saves and finishes. Afterwards the server holds the calibrated week and the new end
 * time, and the course card, once home resumes, shows week 7. A second test opens the screen with
 * no intent and gets the default periods.
 */
package com.nortator.xst.course;

import static com.nortator.xst.TestSupport.find;
import static com.nortator.xst.TestSupport.fragment;
import static com.nortator.xst.TestSupport.settle;
import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static com.nortator.xst.minebox.BoxScreens.openBox;
import static com.nortator.xst.minebox.BoxScreens.page;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.minebox.BoxScreens;
import com.nortator.xst.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Term calibration, as the seeded user 10803 (孙丽), whose term is not calibrated yet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CorrectingTimeJobTest {

    /**
     * Tears down the screens opened through openBox so the next test starts from none.
     */
    @After
    public void closeScreens() {
        BoxScreens.closeAll();
    }

    @Test
    public void calibratingTheTermShowsTheWeekInTheTimetable() {
        ActivityController<HomePageActivity> homeController = openBox("wx-box-10803");
        HomePageActivity home = homeController.get();
        View courses = page(home, 1);
        waitUntil("the calibration card", () -> find(courses, "校准校历有利闹钟准确") != null);
        courses.findViewById(R.id.adapter_item_button).performClick();
        CorrectingTimeActivity correcting = BoxScreens.open(home, CorrectingTimeActivity.class);
        // The card passes the user's term, "2", to the screen as an extra.
        assertEquals("2", correcting.getIntent().getStringExtra(CorrectingTimeActivity.EXTRA_TERM));

        // The screen starts at week 0; with the week picker set to 7, the first ensure press
        // applies the week and moves on to the periods.
        waitUntil("the term's periods", () -> shows(correcting, "已选择第0周，下周为本学期第1周"));
        ((NumberPicker) correcting.getWindow().getDecorView().findViewWithTag("course_week_picker")).setValue(7);
        correcting.findViewById(R.id.base_ensure).performClick();
        settle();
        // Default periods are 45 minutes from 08:00.
        waitUntil("the periods", () -> shows(correcting, "08:00 - 08:45"));

        // the duration dialog rebuilds the periods: 50 minutes each
        correcting.getWindow().getDecorView().findViewWithTag("correcting_item_duration").performClick();
        settle();
        CorrectingTimeDurationDialog duration = fragment(correcting, CorrectingTimeDurationDialog.class);
        ((NumberPicker) duration.getView().findViewById(R.id.dialog_title)).setValue(4);
        duration.getView().findViewById(R.id.dialog_ensure).performClick();
        settle();
        // The rebuilt periods keep the defaults' 10-minute gap: the defaults run 08:00–08:45 then
        // 08:55–09:40, and at 50 minutes they run 08:00–08:50 then 09:00–09:50.
        waitUntil("the new periods", () -> shows(correcting, "08:00 - 08:50") && shows(correcting, "09:00 - 09:50"));

        // This second ensure press saves the calibration and closes the screen.
        correcting.findViewById(R.id.base_ensure).performClick();
        waitUntil("the calibration saved", correcting::isFinishing);
        JSONObject info = ApiServer.user("10803").getJSONObject("correct_info");
        assertEquals("1", info.getString("is_corrected"));
        assertEquals("7", info.getString("current_week"));
        // The first stored period's end time must reflect the 50-minute duration.
        assertEquals("08:50", ApiServer.user("10803").getJSONArray("course_schedule").getJSONObject(0).getString("end_time"));

        // back in the box: the timetable's card shows the corrected week
        homeController.pause().resume();
        waitUntil("the corrected week", () -> find(courses, "校历已校准，请放心使用") != null
                && ((android.widget.TextView) courses.findViewById(R.id.adapter_item_title)).getText().toString().startsWith("第7周 | 学期:"));
    }

    @Test
    public void withoutATermTheScreenShowsTheDefaultPeriods() {
        // the mine tab opens it so for a member whose term was never calibrated
        CorrectingTimeActivity correcting = Robolectric.buildActivity(CorrectingTimeActivity.class).setup().get();
        correcting.findViewById(R.id.base_ensure).performClick();
        waitUntil("the default periods", () -> shows(correcting, "08:00 - 08:45") && shows(correcting, "08:55 - 09:40"));
    }
}
