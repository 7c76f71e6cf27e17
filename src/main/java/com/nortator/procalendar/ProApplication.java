/*
 * Sets up the app in each of its processes. onCreate finds the current process name by pid. In the
 * main process it stores the static instance and runs the full setup: preferences, HTTP client,
 * member data, Umeng analytics and push, image loader, X5, Bugly, LitePal, the moments poster and
 * app-state tracking. In the channel process only Umeng analytics and push are set up, and any
 * other process does nothing.
 */
package com.nortator.procalendar;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.PackageUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.procalendar.net.CacheInterceptor;
import com.nortator.procalendar.util.UMengUtils;
import com.nortator.share.callback.ProMessageHandler;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.moments.MomentsReleasePoster;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

import org.litepal.LitePal;

public class ProApplication extends Application {

    // 应用 Application 的自身引用
    public static ProApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs in every process of the app, so the process name decides which
        // setup runs.
        String processName = getCurrentProcessName(this);
        // If no name is found, no setup runs and instance stays null.
        if (processName == null) {
            return;
        }
        // These literals equal APPLICATION_ID and CHANNEL_PROCESS_NAME in BuildConfig.
        if (processName.equals("com.nortator.xst")) {
            // Assigned before initMainProcess, so getContext already returns this during that
            // setup.
            instance = this;
            initMainProcess();
        } else if (processName.equals("com.nortator.xst:channel")) {
            initPushProcess();
        }
    }

    /**
     * 获取应用的全局 Context.
     *
     * @return 全局 Context.
     */
    public static Context getContext() {
        // Returns null in the channel process, because only the main-process branch assigns
        // instance.
        return instance;
    }

    /**
     * 初始化主进程.
     */
    private void initMainProcess() {
        // 初始化友盟配置
        PreferenceUtils.getInstance(this);
        // These context-taking getInstance calls come before the no-argument ones used further
        // down and in the push registration callback.
        UmengDeviceUtil.getInstance(this);

        // 关闭日志开关
        LoggerUtils.setDebugEnabled(BuildConfig.ENABLE_LOG_OUTPUT);

        // Runs after the logging switch is set, because initHttpClient reads
        // LoggerUtils.isDebugEnabled().
        initHttpClient();
        MemberManager.init(this);

        // The main process repeats the same analytics and push setup that the channel process runs
        // on its own.
        initPushProcess();

        // android - universal-image-loader 全局初始化图片加载器
        initImageLoader(this);

        if (PackageUtils.shouldInitX5(this)) {
            QbSdk.initX5Environment(this, null);
        }

        // 设置版本升级工具包样式
        Beta.upgradeDialogLayoutId = R.layout.dialog_app_update;
        // The dialog layout is assigned on the line before, ahead of this init; false turns off
        // Bugly debug mode.
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);

        LitePal.initialize(this);

        // 学友圈发布页发出的 MomentsReleaseEvent 由它上传并提交
        MomentsReleasePoster.register(this);

        // The tracker is registered before the listener is added; on each move to the background
        // the listener records the back-stage state.
        AppStateManager.register(this);
        AppStateManager.getInstance().addListener(new AppStateManager.AppStateListener() {
            @Override
            public void onForeground() {
            }

            @Override
            public void onBackground() {
                PreferenceUtils.getInstance().setAppBackStage();
            }
        });
        // Also records the back-stage state once at startup, without waiting for a background
        // event.
        PreferenceUtils.getInstance().setAppBackStage();
    }

    private String getCurrentProcessName(Context context) {
        // Looks for the running process whose pid matches ours. It returns null if the list is
        // null or no matching entry has a name.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                if (appProcess.processName != null) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * 初始化友盟统计与推送.
     */
    private void initPushProcess() {
        // 初始化友盟
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, BuildConfig.UMENG_APP_KEY);
        UMengUtils.initSdk(this, BuildConfig.ENABLE_LOG_OUTPUT);

        // Umeng neither catches crashes nor tracks activity durations automatically.
        MobclickAgent.setCatchUncaughtExceptions(false);
        MobclickAgent.openActivityDurationTrack(false);

        // 初始化推送模块
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationPlaySound(0);
        // Up to 9 push notifications are kept on display.
        mPushAgent.setDisplayNotificationNumber(9);
        mPushAgent.setMessageHandler(new ProMessageHandler());
        // Push notifications are shown even while the app is in the foreground.
        mPushAgent.setNotificaitonOnForeground(true);
        // The resource package is the one holding R, which differs from the application id.
        mPushAgent.setResourcePackageName("com.nortator.procalendar");
        mPushAgent.register(new IUmengRegisterCallback() {
            // Stores the token for later use.
            @Override
            public void onSuccess(String deviceToken) {
                // 注册成功会返回 device token
                UmengDeviceUtil.getInstance().setUmengDeviceToken(deviceToken);
            }

            // Failures are ignored, so no token is stored.
            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Secondary dex files are installed only on API level 21 or lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            android.support.multidex.MultiDex.install(base);
        }
        super.attachBaseContext(base);
    }

    /**
     * 初始化网络请求工具库
     */
    private void initHttpClient() {
        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
        // 设置超时时间
        builder.setTimeout(15 * 1000);
        if (!LoggerUtils.isDebugEnabled()) {
            // With logging off, the log tag is set to an empty string.
            builder.setLogTag("");
        }

        // 初始化拦截器
        List<Interceptor> interceptors = new ArrayList<>();
        // CacheInterceptor is the only interceptor in the list.
        interceptors.add(new CacheInterceptor(this));
        builder.setInterceptors(interceptors);

        // 设置代理模式
        builder.setProxy(Proxy.NO_PROXY);

        // 执行最终初始化操作
        OkHttpFinal.getInstance().init(builder.build());
    }

    /**
     * 全局初始化图片下载框架.
     *
     * @param context Application 的 Context.
     */
    private void initImageLoader(Context context) {
        // The same avatar drawable stands in while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_uploader_avatar)
                .showImageForEmptyUri(R.drawable.ic_default_uploader_avatar)
                .showImageOnFail(R.drawable.ic_default_uploader_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Uses 3 threads and a memory cache of 30 * 1024 * 1024 = 31457280 bytes. The disk cache
        // is four times that, 125829120 bytes. Disk files get MD5 names and tasks run first in,
        // first out.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(4)
                .memoryCacheSize(30 * 1024 * 1024)   // 30M
                .diskCacheSize(30 * 1024 * 1024 * 4)  // 120M
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // Must run before any ImageLoader display call.
        ImageLoader.getInstance().init(configuration);
    }
}
