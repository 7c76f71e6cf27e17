/*
 * Exercises the permission walk-through by controlling two things: the NotificationManager shadow
 * and the main looper's clock. Notifications are switched off before the subscription screen is
 * reached, and back on before AuthorizedActivity resumes. Robolectric shows no system permission
 * prompt, so the allow helper answers each request: it grants the permissions in the shadow
 * application and then calls onRequestPermissionsResult itself. The timed idleFor calls move the
 * looper past the screen's delayed steps. The final result is handed back to the subscription
 * screen with receiveResult.
 */
package com.nortator.procalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.nortator.procalendar.activity.AuthorizedActivity;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.dialog.AuthorizedDialog;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.SubscribeConferencePushActivity;
import com.nortator.xst.activity.XstSubscribeNewActiveActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The permission walk-through. With notifications off, leaving a subscription screen offers AuthorizedDialog;
 * AuthorizedActivity then asks for storage, then location, then sends the user to the system settings, and on return
 * reports success, after which the subscription is saved and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizedJobTest {

    @Test
    public void walkThroughStorageLocationAndNotifications() {
        HomePageActivity home = TestSupport.home("wx-mine-11107").get();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are switched off before navigating. With them disabled, leaving the
        // subscription screen offers the permission dialog.
        shadowOf(notifications).setNotificationsEnabled(false);
        TestSupport.mineTab(home).getView().findViewById(R.id.mine_ll_subscribe_project).performClick();
        XstSubscribeNewActiveActivity hub = TestSupport.next(home, XstSubscribeNewActiveActivity.class).get();
        hub.findViewById(R.id.new_conference_push).performClick();
        SubscribeConferencePushActivity subscribe = TestSupport.next(hub, SubscribeConferencePushActivity.class).get();
        // Runs the main-looper tasks posted within the first 500 ms, so the screen has finished
        // starting before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        subscribe.onBackPressed();
        TestSupport.waitUntil("the permission dialog", () -> TestSupport.fragment(subscribe, AuthorizedDialog.class) != null);
        View dialog = TestSupport.fragment(subscribe, AuthorizedDialog.class).getView();
        // push_enable stays hidden in this dialog. The detail row is what starts
        // AuthorizedActivity for a result.
        assertEquals(View.GONE, dialog.findViewById(R.id.push_enable).getVisibility());
        dialog.findViewById(R.id.dialog_detail).performClick();
        // The intent is captured from the shadow and reused to build AuthorizedActivity by hand,
        // since Robolectric only records the start.
        ShadowActivity.IntentForResult toAuth = shadowOf(subscribe).getNextStartedActivityForResult();
        assertEquals(AuthorizedActivity.class.getName(), toAuth.intent.getComponent().getClassName());

        ActivityController<AuthorizedActivity> controller = Robolectric.buildActivity(AuthorizedActivity.class, toAuth.intent).setup();
        AuthorizedActivity auth = controller.get();
        // 600 ms lets the first request, storage, be made. The allow calls then check and grant
        // the requests in order: storage before location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        allow(auth, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allow(auth, Manifest.permission.ACCESS_FINE_LOCATION);
        // Once location is granted, 2100 ms covers the wait before the screen opens this app's
        // details page in the system settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent settings = shadowOf(auth).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // the user turns notifications on in the settings and comes back
        shadowOf(notifications).setNotificationsEnabled(true);
        // A pause followed by a resume plays the return from settings. With notifications now
        // enabled, the screen finishes with RESULT_OK within the 900 ms idle.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // Robolectric does not route the result back automatically, so it is delivered by hand
        // with the same intent and RESULT_OK. The subscription is then saved and the screen
        // finishes.
        shadowOf(subscribe).receiveResult(toAuth.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.waitUntil("the saved subscription", subscribe::isFinishing);
    }

    /** Answers the screen's last permission request with "allow", and checks it asked for the given permission. */
    private static void allow(AuthorizedActivity auth, String permission) {
        // Only the last request is inspected, so each call must directly follow the request it
        // answers. An earlier request left unanswered would be missed.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(auth).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(permission));
        // The permissions are granted in the shadow application first, so later permission checks
        // agree with the result delivered below.
        shadowOf(auth.getApplication()).grantPermissions(request.requestedPermissions);
        // Every requested permission is reported as granted, using an array the same length as the
        // request.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        auth.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }
}
