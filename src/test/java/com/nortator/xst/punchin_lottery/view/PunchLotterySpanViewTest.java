/*
 * Checks that PunchLotterySpanView, given the prize key the server drew, spins its wheel and stops
 * on the matching slot. It then hands that slot's prize to the item listener. setUp builds the
 * view, registers the listener and sets three prizes before each test. spinToEnd runs the main
 * looper long enough for a spin to finish.
 */
package com.nortator.xst.punchin_lottery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.nortator.xst.punchin_lottery.PunchItem;
import com.nortator.xst.punchin_lottery.entity.PunchLotteryFragmentItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PunchLotterySpanViewTest {

    private PunchLotterySpanView section;
    private final List<PunchItem> selected = new ArrayList<>();
    /**
     * The wheel's slots, in order. The same objects go to setLotteries, so the test can read
     * fields the view writes onto them.
     */
    private final List<LotterySpanView.LotterySpanData> prizes = new ArrayList<>();

    private static PunchLotteryFragmentItem prize(String key, String title) {
        PunchLotteryFragmentItem item = new PunchLotteryFragmentItem();
        item.setKey(key);
        item.setTitle(title);
        return item;
    }

    @Before
    public void setUp() {
        section = new PunchLotterySpanView();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        section.createViewHolder(LayoutInflater.from(parent.getContext()), parent);
        section.setItemListener((view, item) -> selected.add(item));
        prizes.add(prize("coins", "10金币"));
        prizes.add(prize("award_nothing", "谢谢参与"));
        prizes.add(prize("cards", "1张消消卡"));
        section.setLotteries(prizes);
    }

    /**
     * The assertions on both sides catch a wheel that never starts or never stops within five
     * seconds of main-looper time.
     */
    private void spinToEnd() {
        assertTrue(section.isSpanRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(section.isSpanRunning());
    }

    @Test
    public void theWheelStopsOnThePrizeTheServerDrew() {
        JSONObject lottery = new JSONObject();
        lottery.put("prize", "获得1张消消卡");

        // The key picks the "cards" slot, and the prize text from the JSON is copied onto that
        // slot's item.
        section.selectPrize("cards", lottery);
        spinToEnd();

        assertEquals(1, selected.size());
        // The stopped slot is reported with type 502 and its own title.
        assertEquals(502, selected.get(0).getType());
        assertEquals("1张消消卡", selected.get(0).getTitle());
        assertEquals("获得1张消消卡", ((PunchLotteryFragmentItem) prizes.get(2)).getPrize());
    }

    @Test
    public void anUnknownPrizeStopsOnTheEmptySlot() {
        // "bills" matches no slot, so the wheel stops on the award_nothing slot.
        section.selectPrize("bills", new JSONObject());
        spinToEnd();

        assertEquals("谢谢参与", selected.get(0).getTitle());
    }
}
