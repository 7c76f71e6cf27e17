/*
 * Signs in as user 11101 and goes from the mine tab to personal info, then to the nickname editor.
 * A blank name brings a toast and no confirm dialog, and the editor stays open. A real name brings
 * a TwoChoiceEnsureDialog. Confirming it saves the name on the ApiServer, sets confirm_name to 1
 * and finishes the editor with RESULT_OK. Handing that result back to the info screen updates the
 * mine tab.
 */
package com.nortator.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.nortator.procalendar.activity.EditNickNameActivity;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.PersonalInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The mine tab -> personal info -> nickname editor; an empty name is refused, a real one is kept once. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoJobTest {

    @Test
    public void newNicknameIsSavedAndShownOnTheMineTab() {
        HomePageActivity home = TestSupport.home("wx-mine-11101").get();
        Fragment mine = TestSupport.mineTab(home);
        TextView nickname = mine.getView().findViewById(R.id.mine_nickname);
        // The seeded nickname of 11101 is 刘洋; the editor starts from it, as checked below.
        assertEquals("刘洋", nickname.getText().toString());

        mine.getView().findViewById(R.id.mine_toolbar).performClick();
        PersonalInfoActivity info = TestSupport.next(home, PersonalInfoActivity.class).get();
        info.findViewById(R.id.info_ll_nickname).performClick();
        // The info screen starts the editor for a result. The recorded intent both builds the
        // editor and later carries the result back.
        ShadowActivity.IntentForResult toEdit = shadowOf(info).getNextStartedActivityForResult();
        EditNickNameActivity edit = Robolectric.buildActivity(EditNickNameActivity.class, toEdit.intent).setup().get();
        TextView input = edit.findViewById(R.id.base_center);
        assertEquals("刘洋", input.getText().toString());

        // blank: refused on the screen, nothing asked, nothing sent
        input.setText("   ");
        // Three spaces count as blank, so the check trims the text before testing for empty.
        edit.findViewById(R.id.base_ensure).performClick();
        // Idling runs the posted work, so any toast or dialog the tap caused is already showing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("姓名不能为空", TestSupport.toast());
        // No confirm dialog fragment was added.
        assertTrue(TestSupport.fragment(edit, TwoChoiceEnsureDialog.class) == null);
        assertFalse(edit.isFinishing());

        input.setText("刘晓洋");
        edit.findViewById(R.id.base_ensure).performClick();
        // The dialog appears asynchronously, so the test polls for the fragment before using it.
        TestSupport.waitUntil("the confirm dialog", () -> TestSupport.fragment(edit, TwoChoiceEnsureDialog.class) != null);
        // dialog_right is the confirming button, and tapping it starts the save.
        TestSupport.fragment(edit, TwoChoiceEnsureDialog.class).getView().findViewById(R.id.dialog_right).performClick();
        TestSupport.waitUntil("the saved name", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("刘晓洋", ApiServer.user("11101").getString("nickname"));
        assertEquals(1, ApiServer.user("11101").getIntValue("confirm_name"));

        // The editor's result is handed to the info screen by hand. The nickname view read from
        // the mine tab at the start then shows the new name.
        shadowOf(info).receiveResult(toEdit.intent, Activity.RESULT_OK, null);
        assertEquals("刘晓洋", nickname.getText().toString());
    }
}
