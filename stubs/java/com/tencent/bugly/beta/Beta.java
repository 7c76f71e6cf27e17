// Stand-in for Tencent Bugly's upgrade module (com.tencent.bugly.beta): asks no server. There is no upgrade unless a
// test sets one with setUpgradeInfo; checkUpgrade then offers it in a dialog on the screen in front (in the app's
// upgradeDialogLayoutId when set; the confirm button opens apkUrl), and otherwise says the app is up to date.
package com.tencent.bugly.beta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class Beta {

    /** Layout of the upgrade dialog, set by the app before Bugly.init. */
    public static int upgradeDialogLayoutId;

    private static UpgradeInfo upgradeInfo;
    private static Context appContext;
    private static WeakReference<Activity> front = new WeakReference<>(null);

    /** Test hook: the upgrade the next checkUpgrade offers; null for none. */
    public static synchronized void setUpgradeInfo(UpgradeInfo info) {
        upgradeInfo = info;
    }

    public static synchronized UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public static void checkUpgrade() {
        final UpgradeInfo info = getUpgradeInfo();
        Activity activity = front.get();
        if (info == null) {
            Context c = activity != null ? activity : appContext;
            if (c != null) {
                Toast.makeText(c, "已是最新版本", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Activity host = activity;
        if (upgradeDialogLayoutId != 0) {
            showInLayout(host, info);
            return;
        }
        new AlertDialog.Builder(host)
                .setTitle(TextUtils.isEmpty(info.title) ? "发现新版本 " + info.versionName : info.title)
                .setMessage(info.newFeature)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    if (!TextUtils.isEmpty(info.apkUrl)) {
                        // Opens apkUrl for whatever app handles it, unlike Bugly's Beta, which
                        // downloads the package itself.
                        host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * The app's own upgrade layout (upgradeDialogLayoutId), bound as Bugly binds it: the views tagged beta_title,
     * beta_upgrade_feature, beta_confirm_button and beta_cancel_button.
     */
    private static void showInLayout(final Activity host, final UpgradeInfo info) {
        View view = LayoutInflater.from(host).inflate(upgradeDialogLayoutId, null);
        final AlertDialog dialog = new AlertDialog.Builder(host).setView(view).create();
        View title = view.findViewWithTag("beta_title");
        if (title instanceof TextView && !TextUtils.isEmpty(info.title)) {
            ((TextView) title).setText(info.title);
        }
        View feature = view.findViewWithTag("beta_upgrade_feature");
        if (feature instanceof TextView && !TextUtils.isEmpty(info.newFeature)) {
            ((TextView) feature).setText(info.newFeature);
        }
        View confirm = view.findViewWithTag("beta_confirm_button");
        if (confirm != null) {
            confirm.setOnClickListener(v -> {
                dialog.dismiss();
                if (!TextUtils.isEmpty(info.apkUrl)) {
                    // As with the plain dialog, the confirm button only hands apkUrl to another
                    // app; Bugly downloads it itself.
                    host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl)));
                }
            });
        }
        View cancel = view.findViewWithTag("beta_cancel_button");
        if (cancel != null) {
            cancel.setOnClickListener(v -> dialog.dismiss());
        }
        dialog.show();
    }

    /** Called by Bugly.init: follows which activity is in front. */
    public static synchronized void attach(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (app == appContext) {
            return;
        }
        appContext = app;
        front = new WeakReference<>(null);
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    front = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (front.get() == activity) {
                        front = new WeakReference<>(null);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }
}
