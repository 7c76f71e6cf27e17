/*
 * Fetches a list of image URLs, then downloads each missing image into the background folder,
 * counting the downloads still running. The service stops itself once the list fails, is empty,
 * needs nothing new, or the last download ends. The working flag and the counter are its only
 * state. They are changed from the request and download callbacks, and finishWork resets the flag
 * before stopping.
 */
package com.nortator.procalendar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;

import java.io.File;

/**
 * 启动时在后台下载打卡卡片的背景图, 存入缓存目录的 "打卡背景图/" (打卡卡片从这里随机取背景).
 * 已下载过的图片不再重复下载; 全部完成或失败后服务自行停止.
 */
public class DownloadResourceService extends Service implements HttpCycleContext {

    /**
     * Set when a run starts and cleared by finishWork, so a start command during a run is ignored.
     */
    private boolean working;
    /**
     * Downloads started but not yet ended. Each start adds one and each done or failure callback
     * takes one away.
     */
    private int pendingDownloads;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 正在下载时再次启动不重复请求
        if (!working) {
            working = true;
            loadResourceList();
        }
        // If the process is killed, the system does not restart the service; the next start
        // command begins a new run.
        return START_NOT_STICKY;
    }

    private void loadResourceList() {
        // Passing this service as the owner ties the list request to getHttpTaskKey, which
        // onDestroy uses to cancel it.
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.PUNCH_BACKGROUNDS_URL, params, new ApiResponseCallback("下载资源列表") {
            @Override
            public void handleJson(JSONObject response) {
                if (ConstantApi.isSuccess(response)) {
                    // The data field is expected to be an array of image URL strings.
                    downloadAll(response.getJSONArray("data"));
                } else {
                    // A response that is not a success ends the run without downloading anything.
                    finishWork();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The super call keeps the failure log from ApiResponseCallback.
                finishWork();
            }
        });
    }

    private void downloadAll(JSONArray urls) {
        String dir = getBackgroundDir();
        if (urls == null || urls.isEmpty() || dir == null) {
            finishWork();
            return;
        }
        File folder = new File(dir);
        // Stops if the folder is missing and cannot be created.
        if (!folder.exists() && !folder.mkdirs()) {
            finishWork();
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.getString(i);
            // Empty entries are skipped and never counted.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            File target = new File(folder, fileNameOf(url));
            // 已下载过的图片跳过
            if (target.exists() && target.length() > 0) {
                continue;
            }
            // Counted before the download starts, so an ending callback always has a matching
            // increment.
            pendingDownloads++;
            HttpRequest.download(url, target, new FileDownloadCallback() {
                @Override
                public void onFailure() {
                    onDownloadEnd();
                }

                @Override
                public void onDone() {
                    onDownloadEnd();
                }
            });
        }
        // When every file was already present, nothing is pending and the service stops right
        // away. For example, 3 URLs with 1 file on disk leave pending at 2, and the run ends after
        // two callbacks.
        if (pendingDownloads == 0) {
            finishWork();
        }
    }

    private void onDownloadEnd() {
        pendingDownloads--;
        // Both success and failure count as an end, so one failed image never keeps the service
        // running.
        if (pendingDownloads <= 0) {
            finishWork();
        }
    }

    private void finishWork() {
        working = false;
        // Stopping triggers onDestroy, which also cancels any list request still open.
        stopSelf();
    }

    /**
     * 缓存目录下的 "打卡背景图/", 取不到缓存目录时为 null
     */
    private String getBackgroundDir() {
        String root = CacheUtils.getCacheRootDir(this);
        if (root == null) {
            return null;
        }
        // Concatenated without adding a separator, so the result depends on how the root and the
        // folder name are written.
        return root + CacheUtils.CHECK_IN_BG_DIR;
    }

    /**
     * 本地文件名取地址的最后一段, 如 http://host/bg/1.png 为 1.png; 取不到时用地址的哈希值
     */
    static String fileNameOf(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Empty names, names with characters outside letters, digits, '_', '.' and '-', and names
        // starting with '.' fall back to the hex hash of the full URL, including its query.
        if (TextUtils.isEmpty(name) || !name.matches("[\\w.-]+") || name.startsWith(".")) {
            name = Integer.toHexString(url.hashCode());
        }
        return name;
    }

    @Override
    public void onDestroy() {
        // 取消还未完成的列表请求
        HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
        super.onDestroy();
    }

    @Override
    public String getHttpTaskKey() {
        // Including hashCode gives each service instance its own key.
        return "download_resource_" + hashCode();
    }
}
