/*
 * Helpers every test uses to drive the app under Robolectric: starting the API server, signing in
 * through the login screen, following Intents from screen to screen, finding fragments and visible
 * texts, tapping, and waiting. The waits mix two clocks. The main looper's clock is moved on by
 * settle. The wall clock bounds waitUntil to fifteen seconds, because answers come from OkHttp's
 * threads in real time. settle first awaits InFlightRequests so that those answers are queued
 * before the looper idles, and every text lookup goes through collect, which skips any subtree
 * under a view that is not VISIBLE.
 */
package com.nortator.xst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.LoginActivity;
import com.nortator.xst.server.ApiServer;
import com.nortator.xst.service.BackgroundWorkService;

import cn.finalteam.okhttpfinal.InFlightRequests;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts the API stand-in once and drives the app's screens: sign-in, the screens it starts, taps, and waits. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in (once) and points ConstantApi at it; call before any app class loads. */
    public static String server() {
        // Returns the server's base address; tests append paths to it, as in server() + "/m/a".
        return ApiServer.start();
    }

    /**
     * Signs in through the app's own login screen with the Umeng stand-in's WeChat identity (system properties
     * xst.test.wechat.uid / name; the default uid is the seeded user 10001) and returns once the screen has finished.
     */
    public static void signInWithWechat() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click only starts the sign-in; waiting for isFinishing covers the whole round trip
        // to the server.
        login.findViewById(R.id.login_wechat).performClick();
        waitUntil("the WeChat sign-in", login::isFinishing);
    }

    /** Signs in as above with the WeChat identity of this uid (a seeded user's, or a new one). */
    public static void signInWithWechat(String uid) {
        // The property is set only for this one sign-in; finally clears it even when the wait
        // fails, so later tests get the default uid.
        System.setProperty("xst.test.wechat.uid", uid);
        try {
            signInWithWechat();
        } finally {
            System.clearProperty("xst.test.wechat.uid");
        }
    }

    /** Signs in with the WeChat identity of this uid, then builds the home screen; its controller. */
    public static ActivityController<HomePageActivity> home(String wechatUid) {
        signInWithWechat(wechatUid);
        // setup takes the activity through create, start, postCreate, resume and visible, as a
        // launch would.
        return Robolectric.buildActivity(HomePageActivity.class).setup();
    }

    /** Opens the home screen's mine tab and waits until it shows and takes a tap (see pauseBeforeTap); the tab. */
    public static Fragment mineTab(HomePageActivity home) {
        home.findViewById(R.id.ll_mine).performClick();
        // Found by the tag HomePageActivity uses; if it is absent, mine is null and the method
        // reference on the next line throws NullPointerException.
        Fragment mine = home.getSupportFragmentManager().findFragmentByTag(HomePageActivity.tagMine);
        waitUntil("the mine tab", mine::isVisible);
        pauseBeforeTap();
        return mine;
    }

    /** The mine tab drops a tap that comes within a second (of the wall clock) of the one before: wait as a user would. */
    public static void pauseBeforeTap() {
        long start = System.currentTimeMillis();
        // The lambda reads the wall clock, so this spends about one real second in 20 ms sleeps,
        // idling the looper each round.
        waitUntil("a second's pause", () -> System.currentTimeMillis() - start > 1000);
    }

    /**
     * Builds the screen the app started last from this one, with the app's own Intent, once it is sure that screen is
     * of this class (Activity.class takes whichever it is), and lets it settle; its controller.
     */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent from Robolectric's queue, so a second call for
        // the same start returns null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        String started = intent.getComponent().getClassName();
        // Passing Activity.class skips the name check; the asSubclass call below still throws
        // ClassCastException if the started class is not an Activity.
        if (type != Activity.class) {
            assertEquals("the screen started from " + from.getClass().getSimpleName(), type.getName(), started);
        }
        try {
            @SuppressWarnings("unchecked")
            ActivityController<T> screen = (ActivityController<T>) Robolectric.buildActivity(
                    Class.forName(started).asSubclass(type), intent).setup();
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The added fragment of this class in the activity or, nearest first, in its fragments' child managers, or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The list is copied so that child fragments can be appended during the loop. The index
        // loop reads the growing list, which gives breadth-first order: top-level fragments first,
        // then their children, then grandchildren.
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            // A fragment that is not added is neither matched nor searched, so dialogs already
            // dismissed are skipped.
            if (f.isAdded()) {
                fragments.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    /**
     * Runs BackgroundWorkService, as the system would, with the Intent the app last started a service with (which
     * must name it); returns that Intent.
     */
    public static Intent runWorkService() {
        Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", work);
        assertEquals(BackgroundWorkService.class.getName(), work.getComponent().getClassName());
        // The service is created first, as the system calls onCreate before onStartCommand;
        // startCommand then passes flags 0 and startId 1.
        Robolectric.buildIntentService(BackgroundWorkService.class, work).create().startCommand(0, 1);
        return work;
    }

    /** Waits until the app starts a screen (as BackgroundWorkService does); that screen's Intent. */
    public static Intent startedScreen(String what) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand the Intent out. The assignment inside the
        // condition both polls for it and keeps it.
        Intent[] opened = new Intent[1];
        // This reads the application's shadow, not an activity's, because the service starts the
        // screen from the application context.
        waitUntil(what, () -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        return opened[0];
    }

    /** Idles the main looper until the condition holds, or fails after fifteen seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, 0, condition);
    }

    /**
     * Like waitUntil, but moves the app's clock on by stepMs each round (frames, layout, delayed steps), while the
     * wall clock bounds the wait as there: answers arrive on OkHttp's threads in real time.
     */
    public static void waitUntil(String what, long stepMs, BooleanSupplier condition) {
        // The deadline is on the wall clock. Each round costs at least a 20 ms sleep plus settle,
        // so the number of rounds in fifteen seconds varies with the machine and stepMs.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The loop settles before checking, so even a condition that is already true gets one
            // round of answers and looper time.
            settle(stepMs);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets frames, layouts and short animations run. */
    public static void settle() {
        settle(400);
    }

    /**
     * Lets the requests on their way answer, then frames, layouts, animations and delayed steps up to ms run (answers
     * arrive in real time, later on a loaded machine).
     */
    public static void settle(long ms) {
        // Requests go first because their answers are posted to the main looper, and idleFor runs
        // only what is queued or falls due within ms; with ms 0, only what is due now runs.
        InFlightRequests.await();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the nearest view around this shown one that takes taps, and lets the screen settle. */
    public static void click(View shown) {
        assertNotNull("nothing shown to tap", shown);
        View v = shown;
        // The walk climbs the parent chain, so tapping a label inside a row taps the row; if the
        // shown view has a listener of its own, it is tapped itself.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** Taps, as click does, the shown view under root whose text is exactly this. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        click(v);
    }

    /** The shown TextView under root whose text is exactly this, or null. */
    public static TextView find(View root, String text) {
        for (TextView t : shownTextViews(root)) {
            // contentEquals compares characters only, so a styled Spanned text still matches its
            // plain string.
            if (text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    /** The shown TextView under root whose text contains this, or null. */
    public static TextView findContaining(View root, String text) {
        for (TextView t : shownTextViews(root)) {
            // Returns the first match in layout order, so a short fragment may hit an earlier,
            // longer text.
            if (t.getText().toString().contains(text)) {
                return t;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * True when any shown text contains this text, so "4.30" matches inside a longer label; tests
     * that need a whole text use texts(...).contains instead.
     */
    public static boolean shows(Activity activity, String text) {
        for (String t : texts(activity)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text of the latest toast: that of its view's TextViews (the app's own toasts), else the text it was made
     * with; "" when none was shown.
     */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        // With no custom view, the method falls back to the text the shadow recorded; null becomes
        // "" so that callers can use contains on the result.
        if (toast.getView() == null) {
            String text = ShadowToast.getTextOfLatestToast();
            return text == null ? "" : text;
        }
        // The visible texts of the toast's view are joined with spaces, so a title "A" and a
        // message "B" give "A B".
        return String.join(" ", texts(toast.getView()));
    }

    /**
     * Empty texts are left out, so counts such as AppStart's "more than eight" count only texts
     * that show something.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView t : shownTextViews(root)) {
            CharSequence text = t.getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        return out;
    }

    /** The TextViews under root that show (a hidden view hides all under it), in layout order. */
    private static List<TextView> shownTextViews(View root) {
        List<TextView> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        // A view that is INVISIBLE or GONE ends the walk for its whole subtree; a null view is
        // skipped.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as Button are TextViews too, so button labels are collected.
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so the results follow the layout depth first.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
