/*
 * Hosts the app's five main tabs as fragments in one container and switches between them from
 * bottom-bar clicks or HomeTabChange events, always showing exactly one fragment and marking the
 * matching bottom-bar child as selected. On creation it styles the status bar, registers for
 * EventBus, refreshes an aging login token, reports a once-per-day activity event and starts a
 * 20-second loop that asks MemberManager for new messages. The loop keeps running until onDestroy,
 * and the back key only sends the task to the background. EventBus handlers also retry failed
 * saves through a background service and show or hide the unread-moments badge.
 */
package com.nortator.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.badgeview.BGABadgeImageView;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.ActivityStack;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.util.RefreshUtil;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.fragment.ProjectMineFragment;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.nortator.xst.activity.AlarmWechatActivity;
import com.nortator.xst.dialog.AssetsRemindDialog;
import com.nortator.xst.event.MessageEvent;
import com.nortator.xst.event.SubscribeFailedEvent;
import com.nortator.xst.fragment.hall.HallMainFragment;
import com.nortator.xst.fragment.infomation.InfoMainContainerFragment;
import com.nortator.xst.home.HomePageFragment;
import com.nortator.xst.minebox.BoxMainContainerFragment;
import com.nortator.xst.service.BackgroundWorkService;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageActivity extends BaseMenuActivity implements View.OnClickListener,
        Runnable {
    public static final String tagPlaceholder = "frament_placeholder";
    /**
     * Tags under which each tab fragment is added, so initFragments can look up the same instances
     * after the activity is recreated.
     */
    public static final String tagHomePage = "fragment_home_page";
    public static final String tagActivityBox = "fragment_activity_box";
    public static final String tagInfo = "fragment_info";
    public static final String tagHall = "fragment_hall";
    public static final String tagMine = "fragment_mine";

    /**
     * Posts this activity (as a Runnable) every 20000 ms; created in onCreate and cleared in
     * onDestroy.
     */
    private Handler handler = null;

    /**
     * One instance per tab; all five are added to R.id.base_frame and toggled with show/hide
     * rather than replaced.
     */
    private HomePageFragment homeFragment;
    private ProjectMineFragment mineFragment;
    private BoxMainContainerFragment boxFragment;
    private InfoMainContainerFragment infoFragment;
    private HallMainFragment hallFragment;

    public ImageView mineTabImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, content is laid out under a transparent status bar; older versions
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_xst_home_page);
        // Registered before any event can arrive, so the three @Subscribe methods below receive
        // events for the life of the activity.
        EventBus.getDefault().register(this);
        // Only attaches this activity as the click listener for the five bottom-bar views handled
        // in onClick.
        refreshBindInfo();
        // Runs before the fragments exist; its network replies arrive asynchronously and only
        // touch the toast and member state.
        reportDailyActive();

        initFragments(savedInstanceState);

        // Clears every stored WebView cookie, then sets a single flag cookie for the portal host,
        // so web pages start from that one cookie.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.setCookie("https://portal.example", "fc_keti_app=1");

        mineTabImage = findViewById(R.id.tab_img_mine);

        // Starts the polling loop; the first message fetch happens 20 seconds after creation, not
        // immediately.
        handler = new Handler();
        handler.postDelayed(this, 20000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device-token upload is gated by RefreshUtil, so resuming does not always hit the
        // network.
        if (RefreshUtil.shouldRefreshMember()) {
            routeIfRefreshNeeded();
        }
    }

    @Override
    public void run() {
        MemberManager.getInstance().fetchNewMessages(this);
        handler.postDelayed(this, 20000);
    }

    /**
     * Returns the mine-tab ImageView looked up in onCreate; it is null if called before onCreate
     * assigns it.
     */
    public ImageView saveQrCodeImage() {
        return mineTabImage;
    }

    private void routeIfRefreshNeeded() {
        // Uploads the push-device token only when the member is valid and the Umeng token is
        // non-empty; otherwise nothing is sent.
        if (MemberManager.getInstance().isMemberValid() && !TextUtils.isEmpty(UmengDeviceUtil.getInstance().getUmengDeviceToken())) {
            RequestParams params = ConstantApi.createRequestParams(this);
            HttpRequest.post(ConstantApi.UPDATE_DEVICE_TOKEN_URL, params, new ApiResponseCallback("refresh device token"));
        }
    }

    @Override
    public void logout() {
        super.logout();
    }


    @Override
    public void showMenuPopup(View v, boolean useLeftBack, boolean useRightClose) {
        super.showMenuPopup(v, true, true);
    }


    private void refreshBindInfo() {
        findViewById(R.id.base_home).setOnClickListener(this);
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.home_info).setOnClickListener(this);
        findViewById(R.id.base_right).setOnClickListener(this);
        findViewById(R.id.ll_mine).setOnClickListener(this);
    }

    /**
     * On a restore, fragments re-created by the framework are fetched by tag first, so the isAdded
     * checks skip them and no duplicate fragment is added to the container.
     */
    private void initFragments(Bundle savedState) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (null != savedState) {
            homeFragment = (HomePageFragment) getSupportFragmentManager().findFragmentByTag(tagHomePage);
            hallFragment = (HallMainFragment) getSupportFragmentManager().findFragmentByTag(tagHall);
            boxFragment = (BoxMainContainerFragment) getSupportFragmentManager().findFragmentByTag(tagActivityBox);
            mineFragment = (ProjectMineFragment) getSupportFragmentManager().findFragmentByTag(tagMine);
            infoFragment = (InfoMainContainerFragment) getSupportFragmentManager().findFragmentByTag(tagInfo);
        }

        if (null == homeFragment) {
            homeFragment = new HomePageFragment();
        }
        if (!homeFragment.isAdded()) {
            ft.add(R.id.base_frame, homeFragment, tagHomePage);
        }

        if (null == hallFragment) {
            hallFragment = new HallMainFragment();
        }
        if (!hallFragment.isAdded()) {
            ft.add(R.id.base_frame, hallFragment, tagHall);
        }

        if (null == infoFragment) {
            infoFragment = new InfoMainContainerFragment();
        }
        if (!infoFragment.isAdded()) {
            ft.add(R.id.base_frame, infoFragment, tagInfo);
        }

        if (null == boxFragment) {
            boxFragment = new BoxMainContainerFragment();
        }
        if (!boxFragment.isAdded()) {
            ft.add(R.id.base_frame, boxFragment, tagActivityBox);
        }

        if (null == mineFragment) {
            mineFragment = new ProjectMineFragment();
        }
        if (!mineFragment.isAdded()) {
            ft.add(R.id.base_frame, mineFragment, tagMine);
        }
        // All adds and the visibility setup go into one transaction, so the home tab is the only
        // one visible after the first commit; tab 0 is then marked selected.
        ft.show(homeFragment).hide(hallFragment).hide(infoFragment).hide(boxFragment).hide(mineFragment).commit();
        selectBottomTab(0);
    }

    @Override
    protected void onDestroy() {
        // Stops the polling loop so the handler no longer holds and calls this activity after
        // destruction.
        handler.removeCallbacks(this);

        // Unregister is wrapped so a failure there is only logged and super.onDestroy still runs.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction ft;
        // Closes any open menu popup before handling a tab click.
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.base_home:
                selectBottomTab(0);
                ft = getSupportFragmentManager().beginTransaction();
                ft.show(homeFragment).hide(hallFragment).hide(infoFragment)
                        .hide(boxFragment).hide(mineFragment).commit();
                break;
            case R.id.base_left:
                selectBottomTab(1);
                ft = getSupportFragmentManager().beginTransaction();
                ft.show(hallFragment).hide(homeFragment).hide(infoFragment)
                        .hide(boxFragment).hide(mineFragment).commit();
                MobclickAgent.onEvent(this, "home_hall");
                break;
            case R.id.home_info:
                selectBottomTab(2);
                ft = getSupportFragmentManager().beginTransaction();
                ft.show(infoFragment).hide(homeFragment).hide(hallFragment)
                        .hide(boxFragment).hide(mineFragment).commit();
                MobclickAgent.onEvent(this, "enter_infomation_list_page");
                break;

            case R.id.base_right:
                // If login is required and not present, the method returns before switching tabs
                // or logging the analytics event.
                if (!MemberManager.getInstance().requireLogin(this, "enter_mine_box")) {
                    return;
                }
                // When the phone check fails the tab does not change, but the analytics event
                // below is still recorded.
                if (checkBindPhone("enter_mine_box")) {
                    selectBottomTab(3);
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.show(boxFragment).hide(homeFragment).hide(infoFragment)
                            .hide(hallFragment).hide(mineFragment).commit();
                }
                MobclickAgent.onEvent(this, "home_info");
                break;

            case R.id.ll_mine:
                if (!MemberManager.getInstance().requireLogin(this, "enter_mine")) {
                    return;
                }
                if (checkBindPhone("enter_mine")) {
                    selectBottomTab(4);
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.show(mineFragment).hide(homeFragment).hide(infoFragment)
                            .hide(boxFragment).hide(hallFragment).commit();
                    // The mine fragment loads its content only after it has been shown, not when
                    // it was added in initFragments.
                    mineFragment.lazyLoad();
                }
                MobclickAgent.onEvent(this, "home_info_mine");
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the activity is never finished by Back; the task goes to the
        // background and the polling loop keeps running.
        moveTaskToBack(true);
        // Tells the analytics SDK to save its session data, since the process may be killed while
        // in the background.
        MobclickAgent.onKillProcess(this);
    }

    private void reportDailyActive() {
        // The refresh request is asynchronous, so the token check below still sees the token
        // stored before any refresh reply.
        refreshTokenIfExpired();
        if (TextUtils.isEmpty(MemberManager.getInstance().getMember().token)) {
            return;
        }

        // The date string is year, month and day as eight digits in the default locale, so the
        // check below is per calendar day on the device.
        DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String date = df.format(new Date(System.currentTimeMillis()));

        // The report and the reward toast happen only when PreferenceUtils accepts today's date
        // string; a false result skips the network call entirely.
        if (PreferenceUtils.getInstance().updateDailyLauncherAction(date)) {
            JSONArray records = new JSONArray();
            JSONObject extraData = new JSONObject();
            // Sends a single event record with an empty extra object and a Unix timestamp in
            // seconds (milliseconds divided by 1000).
            records.add(
                    ConstantApi.buildEvent(
                            "xst_per_day_active",
                            System.currentTimeMillis() / 1000,
                            extraData));

            RequestParams params = ConstantApi.createRequestParams(this);
            params.addFormDataPart("records", JSON.toJSONString(records));
            HttpRequest.post(ConstantApi.UPDATE_USER_AWARDS_URL, params, new ApiResponseCallback("日活") {
                @Override
                public void handleJson(JSONObject json) {
                    if (ConstantApi.isSuccess(json)) {
                        json = json.getJSONObject("data");
                        // A toast is shown only for a positive award_total; zero or negative
                        // totals are silent.
                        int awardTotal = json.getInteger("award_total");
                        if (awardTotal > 0) {
                            showToast(String.format(getString(R.string.reward_daily_launcher), awardTotal));
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                }
            });
        }
    }

    /**
     * Selection is by child index in R.id.bottom_nav, so position must match the order of the
     * bar's children: 0 home, 1 hall, 2 info, 3 box, 4 mine, as the switch code passes them.
     */
    private void selectBottomTab(int position) {
        LinearLayout ll = findViewById(R.id.bottom_nav);

        for (int i = 0; i < ll.getChildCount(); i++) {
            View v = ll.getChildAt(i);
            v.setSelected(i == position);
        }
        // Selecting tab 3 may also show a one-time reminder dialog to members with
        // is_create_course equal to 1; markOnce gates it so later visits skip it.
        if (position == 3) {
            if (MemberManager.getInstance().getMember().is_create_course == 1) {
                if (MemberManager.getInstance().markOnce("course_reminder_wechat")) {
                    AssetsRemindDialog ensureDialog = new AssetsRemindDialog();
                    ensureDialog.setReminderType("course_reminder");
                    ensureDialog.setResultListener(resultCode -> {
                        // Only result code -20000 opens AlarmWechatActivity; any other result just
                        // closes the dialog.
                        if (-20000 == resultCode) {
                            startActivity(new Intent(HomePageActivity.this, AlarmWechatActivity.class));
                        }

                    });
                    showDialog(ensureDialog);
                }
            }
        }
    }

    private void refreshTokenIfExpired() {
        if (TextUtils.isEmpty(MemberManager.getInstance().getToken())) {
            return;
        }
        // Refreshes when expire_sec is more than five days (432000 seconds) before the current
        // Unix time; e.g. with now at 1000000, the limit is 568000, so expire_sec 500000 triggers
        // a refresh and 600000 does not.
        if (MemberManager.getInstance().getMember().expire_sec < (System.currentTimeMillis() / 1000 - 5 * 24 * 3600)) {
            RequestParams params = ConstantApi.createRequestParams(this);
            params.addFormDataPart("refresh_token", MemberManager.getInstance().getMember().refresh_token);
            params.addFormDataPart("token", MemberManager.getInstance().getToken());
            HttpRequest.post(ConstantApi.REFRESH_USER_URL, params, new ApiResponseCallback("刷新Token") {
                @Override
                public void handleJson(JSONObject json) {
                    // A success reply stores the new login data; any other reply logs the user
                    // out, switches the UI to the logged-out state and shows the expiry message.
                    if (ConstantApi.isSuccess(json)) {
                        JSONObject userJson = json.getJSONObject("data");
                        MemberManager.getInstance().saveLoginResult(userJson);
                    } else {
                        logout();
                        toggleLogin();
                        showToastResource(R.string.login_state_expire);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    // Network or server failures keep the current login and only show a failure
                    // toast.
                    showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                }
            });
        }

    }

    /**
     * Runs on the main thread; commits use commitAllowingStateLoss so a switch arriving after the
     * state is saved does not throw, though such a switch may not survive recreation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChangedEvent(HomeTabChange event) {
        FragmentTransaction ft;

        // Index "0" is checked on its own, then "1" to "4" in an else-if chain; any other index
        // string changes nothing.
        if ("0".equals(event.getIndex())) {
            selectBottomTab(Integer.parseInt("0"));
            ft = getSupportFragmentManager().beginTransaction();
            ft.show(homeFragment).hide(hallFragment).hide(infoFragment)
                    .hide(boxFragment).hide(mineFragment).commitAllowingStateLoss();
        }

        if ("1".equals(event.getIndex())) {
            selectBottomTab(Integer.parseInt("1"));
            ft = getSupportFragmentManager().beginTransaction();
            ft.hide(homeFragment).show(hallFragment).hide(infoFragment)
                    .hide(boxFragment).hide(mineFragment).commitAllowingStateLoss();
        } else if ("2".equals(event.getIndex())) {
            selectBottomTab(Integer.parseInt("2"));
            ft = getSupportFragmentManager().beginTransaction();
            ft.hide(homeFragment).show(infoFragment).hide(hallFragment)
                    .hide(boxFragment).hide(mineFragment).commitAllowingStateLoss();
        } else if ("3".equals(event.getIndex())) {
            selectBottomTab(Integer.parseInt("3"));
            ft = getSupportFragmentManager().beginTransaction();
            ft.hide(homeFragment).hide(infoFragment).hide(hallFragment)
                    .show(boxFragment).hide(mineFragment).commitAllowingStateLoss();
        } else if ("4".equals(event.getIndex())) {
            selectBottomTab(Integer.parseInt("4"));
            ft = getSupportFragmentManager().beginTransaction();
            ft.hide(homeFragment).hide(infoFragment).hide(hallFragment)
                    .hide(boxFragment).show(mineFragment).commitAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeFailedEvent(SubscribeFailedEvent event) {
        // An empty message means no save type to retry, so no dialog is shown.
        if (TextUtils.isEmpty(event.getMessage())) {
            return;
        }
        Activity curActivity = ActivityStack.getInstance().getCurrentActivity();
        // The dialog is shown only when this activity is the current one in ActivityStack, so it
        // does not pop up behind another screen.
        if (!curActivity.equals(this)) {
            return;
        }

        String type = event.getMessage();
        TwoChoiceEnsureDialog ensureDialog = new TwoChoiceEnsureDialog();
        ensureDialog.setContent(R.string.text_cancle,
                R.string.dialog_save_fail_retry,
                R.string.dialog_save_fail_desc,
                R.string.dialog_save_fail_title,
                getResources().getColor(R.color.base_black33),
                getResources().getColor(R.color.base_blue),
                getResources().getColor(R.color.base_black33));
        // On result -20000 the failed save type from the event is passed as the "type" extra to
        // BackgroundWorkService to run again.
        ensureDialog.setResultListener(i -> {
            if (-20000 == i) {
                Intent intent = new Intent(HomePageActivity.this, BackgroundWorkService.class);
                intent.putExtra("type", type);
                startService(intent);
            }

        });
        showDialog(ensureDialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMomentsMessage(MessageEvent event) {
        // Missing badge view or a negative count leaves the badge unchanged; a positive count
        // shows the number as text, and zero hides it.
        final BGABadgeImageView momentsBadge = findViewById(R.id.home_info_badge);
        if (momentsBadge == null) {
            return;
        }
        if (event.unread_moment_message_count < 0) {
            return;
        }
        if (event.unread_moment_message_count > 0) {
            momentsBadge.showTextBadge(String.valueOf(event.unread_moment_message_count));
        } else if (event.unread_moment_message_count == 0) {
            momentsBadge.hiddenBadge();
        }
    }

}
