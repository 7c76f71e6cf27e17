/*
 * Walks the user through three checks in a fixed order: storage permissions, then location
 * permissions, then whether notifications are enabled, and finally closes itself. Each step moves
 * straight to the next one when its check already passes, so an app that holds everything goes
 * directly to finishAuthorization. Permission answers come back through EasyPermissions to
 * onPermissionsGranted or onPermissionsDenied, which choose the next step by request code. Trips
 * to the system settings screen store a code in mPendingRequestCode, and onResume reads and clears
 * that code to carry on once the user comes back.
 */
package com.nortator.procalendar.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 依次申请存储、定位权限，并检查通知是否开启
 */
public class AuthorizedActivity extends BaseActivity implements Runnable,
        EasyPermissions.PermissionCallbacks {
    /**
     * 是否需要返回参数
     */
    private boolean needResult;

    /**
     * Serves both as the on-screen hint and as the Handler for every delayed step. onResume resets
     * its text because the notification step overwrites it.
     */
    private AppCompatTextView titleView;

    // 权限申请的请求码
    public static final int REQUEST_CODE_STORAGE = 547;
    public static final int REQUEST_CODE_LOCATION = 548;

    // 从系统设置返回后要继续的动作
    public static final int RESULT_CODE_STORAGE_DENIED = 102;
    public static final int RESULT_CODE_LOCATION_DENIED = 103;

    /**
     * Marks a trip to settings made by the notification step. On return, onResume ends the flow
     * without checking notifications again.
     */
    public static final int RESULT_CODE_SETTINGS = 104;

    /**
     * 需要申请的存储权限
     */
    private String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 需要申请的位置权限
     */
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static final String storageDeniedMessage = "您已经禁止了存储权限，请点击允许前往设置界面修改";
    public static final String locationDeniedMessage = "您已经禁止了定位权限，请点击允许前往设置界面修改";

    // 从系统设置返回时要继续的动作，-1表示没有
    private int mPendingRequestCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 进入的动画，加了个透明度变化
        overridePendingTransition(R.anim.activity_alpha_in, 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorized_runtime);

        titleView = findViewById(R.id.base_title);
        // Starts the chain through run() half a second after creation. needResult, read on the
        // next line, is already set by the time run() executes, because the call is posted rather
        // than made directly.
        titleView.postDelayed(this, 500);

        // When true, finishing reports RESULT_OK to the caller instead of showing the success
        // toast.
        needResult = getIntent().getBooleanExtra("need_result", false);
    }

    @Override
    public void onBackPressed() {
        finish();

        // The exit fade is set after finish() so that it replaces the default closing animation.
        overridePendingTransition(0, R.anim.activity_alpha_out);
    }

    @Override
    public void run() {
        // 先申请存储权限
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        // When both storage permissions are already held, no prompt or hint appears and the flow
        // moves straight on to location.
        if (EasyPermissions.hasPermissions(this, storagePermissions)) {
            requestLocationPermission();

        } else {

            // 300毫秒之后显示提示
            titleView.postDelayed(() -> titleView.setVisibility(View.VISIBLE), 300);

            // The answer comes back through onRequestPermissionsResult, which forwards it to
            // onPermissionsGranted or onPermissionsDenied with REQUEST_CODE_STORAGE.
            EasyPermissions.requestPermissions(this,
                    "允许存储授权后，您可以设置头像、分享以及保存图片等",
                    REQUEST_CODE_STORAGE,
                    storagePermissions);
        }
    }

    private void requestLocationPermission() {
        if (EasyPermissions.hasPermissions(this, locationPermissions)) {
            // If location is already granted, its prompt is skipped and the flow continues with
            // notifications.
            requestNotificationPermission();

        } else {

            // 300毫秒之后显示提示
            titleView.postDelayed(() -> titleView.setVisibility(View.VISIBLE), 300);

            EasyPermissions.requestPermissions(this,
                    "允许位置授权后，可以为您推荐所在地相关课题信息",
                    REQUEST_CODE_LOCATION,
                    locationPermissions);
        }
    }

    private void requestNotificationPermission() {
        // Notifications are only checked, never requested. When they are off, the user is sent to
        // this app's details page in the system settings after two seconds.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            finishAuthorization();

        } else {

            // 300毫秒之后显示提示
            titleView.postDelayed(() -> {
                if ("XST".equals("XST")) {
                    titleView.setText("即将前往设置，请为学术通开启通知");
                } else {
                    titleView.setText("即将前往设置，请为课题日历开启通知");
                }

                titleView.setVisibility(View.VISIBLE);
            }, 300);

            // 2秒之后跳转到系统设置界面
            titleView.postDelayed(() -> {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The pending code is stored only after startActivity returns. If settings
                    // cannot be opened, the toast shows and nothing is left pending for onResume.
                    startActivity(intent);

                    // 跳转到系统设置
                    mPendingRequestCode = RESULT_CODE_SETTINGS;

                } catch (Exception e) {
                    showToast("打开系统设置失败");
                }
            }, 2000);
        }
    }

    private void finishAuthorization() {
        titleView.postDelayed(() -> {
            // Runs 800 ms after the call. With needResult the caller receives RESULT_OK; otherwise
            // a success toast is shown. Both paths close the screen.
            if (needResult) {

                setResult(RESULT_OK);
                finish();
            } else {

                // 显示toast
                showIconToast("权限配置完成", R.drawable.ic_toast_success);

                finish();
            }
        }, 800);
    }

    /**
     * 授权成功
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Hides the hint that the prompt step made visible.
        titleView.setVisibility(View.INVISIBLE);

        // 存储权限成功之后，定位权限授权
        if (requestCode == REQUEST_CODE_STORAGE) {
            requestLocationPermission();

        } else {

            // 定位权限成功之后，跳转到通知权限
            if (requestCode == REQUEST_CODE_LOCATION) {
                requestNotificationPermission();
            }
        }
    }

    /**
     * 授权拒绝
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Each branch below returns after it runs, so at most one next step is started for a
        // single denial.
        titleView.setVisibility(View.INVISIBLE);

        // somePermissionDenied is true when any listed permission can still be requested again,
        // meaning the denial was not permanent. In that case the flow simply moves on to location
        // without asking for storage again.
        if (requestCode == REQUEST_CODE_STORAGE &&
                EasyPermissions.somePermissionDenied(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            requestLocationPermission();
            return;
        }

        if (requestCode == REQUEST_CODE_LOCATION &&
                EasyPermissions.somePermissionDenied(this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION})) {
            requestNotificationPermission();
            return;
        }

        // Reached for a permanent denial. The dialog offers the settings page, and its code tells
        // both the negative button and onResume which step comes next.
        if (requestCode == REQUEST_CODE_STORAGE && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionDeniedDialog(storageDeniedMessage, RESULT_CODE_STORAGE_DENIED);
            return;
        }

        if (requestCode == REQUEST_CODE_LOCATION && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionDeniedDialog(locationDeniedMessage, RESULT_CODE_LOCATION_DENIED);
            return;
        }
    }

    /**
     * Shows a dialog that cannot be cancelled for a permanently denied group. Both buttons
     * continue the chain: the negative one does so at once, and the positive one does so after the
     * user returns from settings, through onResume.
     */
    private void showPermissionDeniedDialog(String denyMessage, int resultCode) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("申请权限");
        builder.setMessage(denyMessage);
        builder.setCancelable(false);

        builder.setOnKeyListener((dialog, keyCode, event) -> (event.getAction() == 4));

        // 点击按钮的监听
        builder.setNegativeButton(
                "拒绝", (dialog, which) -> {
                    dialog.dismiss();

                    // 跳转到下个权限申请
                    if (resultCode == RESULT_CODE_STORAGE_DENIED) {
                        requestLocationPermission();

                    } else {

                        if (resultCode == RESULT_CODE_LOCATION_DENIED) {
                            requestNotificationPermission();
                        }
                    }
                });

        builder.setPositiveButton(
                "允许", (dialog, which) -> {
                    // mPendingRequestCode is set even when settings failed to open, so the next
                    // onResume still advances to the following step.
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast("打开系统设置失败");
                    }

                    // 跳转到系统设置，返回的时候继续申请权限
                    mPendingRequestCode = resultCode;

                    dialog.dismiss();
                });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermissions, which dispatches to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume hides the hint and restores its default text, undoing the text the
        // notification step wrote.
        titleView.setVisibility(View.INVISIBLE);

        titleView.setText(R.string.authorized_activity_always_allow_tip);

        // 从系统设置返回时，继续之前的动作
        switch (mPendingRequestCode) {
            // Returning from settings after a storage denial continues with location, and after a
            // location denial continues with notifications. The permission the user may have just
            // changed is not checked again.
            case RESULT_CODE_STORAGE_DENIED:
                requestLocationPermission();
                break;

            case RESULT_CODE_LOCATION_DENIED:
                requestNotificationPermission();
                break;

            // 如果是打开设置，则完成权限配置
            case RESULT_CODE_SETTINGS:
                finishAuthorization();
                break;

            // On first start and on ordinary resumes the code is -1, so nothing happens. The code
            // is reset to -1 afterwards, so one return from settings triggers exactly one step.
            default:
                break;
        }

        // 申请请求码置为初始值
        mPendingRequestCode = -1;
    }
}
