/*
 * Unit-tests AuthorizedActivity's permission sequence under Robolectric, starting each screen from
 * an intent with need_result set. In one case every permission is already granted, and the screen
 * is expected to finish with RESULT_OK. In the other, storage is denied, and the dialog that
 * follows is expected to move on to the location request when its negative button is pressed.
 */
package com.nortator.procalendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthorizedActivityTest {

    /**
     * Builds the screen through setup with need_result set to true. Both tests start from this
     * state.
     */
    private static AuthorizedActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizedActivity.class)
                .putExtra("need_result", true);
        return Robolectric.buildActivity(AuthorizedActivity.class, intent).setup().get();
    }

    @Test
    public void grantedPermissionsFinishWithOk() {
        // All four permissions are granted before start, so the screen has nothing to ask. 1500 ms
        // of looper time is then enough for it to finish.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AuthorizedActivity activity = start();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void storageDeniedForGoodAsksToGoToSettingsOrMovesOn() {
        AuthorizedActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // With nothing granted, the first request made within 600 ms uses the storage request
        // code.
        assertEquals(AuthorizedActivity.REQUEST_CODE_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both storage permissions come back denied. The following idle lets the screen show its
        // AlertDialog.
        activity.onRequestPermissionsResult(AuthorizedActivity.REQUEST_CODE_STORAGE, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing the negative button skips the settings page, and the screen goes on to request
        // location.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AuthorizedActivity.REQUEST_CODE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
