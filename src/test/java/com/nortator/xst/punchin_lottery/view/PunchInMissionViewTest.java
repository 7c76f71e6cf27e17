/*
 * Checks how PunchInMissionView fills its four mission panels from a PunchAndMission. The progress
 * text counts completed missions out of four. A done mission shows a disabled button, and an open
 * one stays tappable and reports its PunchItem type to the item listener. With fewer than four
 * missions, only the progress text changes. The view holder is created before data is loaded, and
 * its views are read afterwards.
 */
package com.nortator.xst.punchin_lottery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.xst.R;
import com.nortator.xst.punchin_lottery.PunchItem;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PunchInMissionViewTest {

    /**
     * Each argument is one mission's completed flag, 1 for done and 0 for open. Every mission is
     * worth 20 credits.
     */
    private static PunchAndMission missions(int... completed) {
        List<PunchAndMission.ActiveListsBean> list = new ArrayList<>();
        for (int done : completed) {
            PunchAndMission.ActiveListsBean bean = new PunchAndMission.ActiveListsBean();
            bean.setCredits(20);
            bean.setCompleted(done);
            list.add(bean);
        }
        PunchAndMission mission = new PunchAndMission();
        mission.setActive_lists(list);
        return mission;
    }

    /**
     * Takes the child at a fixed index inside a panel as that panel's button. The top panel uses
     * child 7 and the others child 3, so a change to the panels' layouts moves these buttons.
     */
    private static TextView button(View root, int panelId, int index) {
        return (TextView) ((RelativeLayout) root.findViewById(panelId)).getChildAt(index);
    }

    @Test
    public void missionsShowTheirProgressAndOnlyOpenOnesCanBeTapped() {
        PunchInMissionView section = new PunchInMissionView();
        List<Integer> tapped = new ArrayList<>();
        // Records the PunchItem type of every tap, in order.
        section.setItemListener((view, item) -> tapped.add(item.getType()));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = section.createViewHolder(LayoutInflater.from(parent.getContext()), parent);
        View root = holder.itemView;

        // top, left, right, bottom
        section.onMissionLoaded(missions(1, 0, 1, 0));

        // Two of four missions done gives 2/4.
        assertEquals("2/4", ((TextView) root.findViewById(R.id.adapter_function_tip)).getText().toString());
        TextView top = button(root, R.id.adapter_position_top, 7);
        TextView left = button(root, R.id.adapter_position_left, 3);
        TextView right = button(root, R.id.adapter_position_right, 3);
        TextView bottom = button(root, R.id.adapter_position_bottom, 3);
        // The done top mission is disabled and labelled as finished, while the open left mission
        // stays enabled.
        assertFalse(top.isEnabled());
        assertEquals("已完成", top.getText().toString());
        assertTrue(left.isEnabled());
        assertEquals("去签到", left.getText().toString());
        assertEquals("已完成", right.getText().toString());
        assertEquals("去分享", bottom.getText().toString());
        TextView description = (TextView) root.findViewById(R.id.adapter_position_top).findViewWithTag("mission_description");
        assertEquals("+20 成长值", description.getText().toString());

        // Only open missions are tapped. The left one reports type 303 and the bottom one 304, in
        // tap order.
        left.performClick();
        bottom.performClick();
        assertEquals(303, (int) tapped.get(0));
        assertEquals(304, (int) tapped.get(1));
    }

    @Test
    public void fewerThanFourMissionsOnlyUpdateTheProgress() {
        PunchInMissionView section = new PunchInMissionView();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View root = section.createViewHolder(LayoutInflater.from(parent.getContext()), parent).itemView;

        // Three missions with two done still read 2/4. The left button keeps its empty text, so
        // the panels are not filled.
        section.onMissionLoaded(missions(1, 1, 0));

        assertEquals("2/4", ((TextView) root.findViewById(R.id.adapter_function_tip)).getText().toString());
        assertEquals("", button(root, R.id.adapter_position_left, 3).getText().toString());
    }
}
