/*
 * Posts a moment in two phases once a MomentsReleaseEvent arrives on the main thread. For image
 * moments (type "2"), uploadNext reads one image file, sends it as Base64 and appends the returned
 * URL to oss. It calls itself from the success callback until every image is done. submit then
 * sends the text, the image URLs, the link fields or the location as form data. The size of oss
 * doubles as the index of the next image, so oss must start empty. The outcome is shown only as a
 * toast through the application context.
 */
package com.nortator.xst.moments;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.share.ConstantApi;
import com.nortator.share.callback.JsonObjectCallback;
import com.nortator.xst.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学友圈发布：收到 MomentsReleaseEvent 后先逐张上传图片（oss 存上传后的地址），再提交动态。
 * 发布页发出事件后立即关闭，所以由应用进程里唯一的实例接收。
 * (地址在请求时才取 ConstantApi，应用启动注册时不加载它。)
 */
public class MomentsReleasePoster {

    /**
     * There is one instance for the whole process, so the subscriber outlives the screen that
     * posts the event.
     */
    private static final MomentsReleasePoster INSTANCE = new MomentsReleasePoster();

    private Context context;

    /**
     * 注册唯一的接收者（应用启动时调用）。
     */
    public static void register(Context context) {
        // The application context is kept so the singleton holds no screen; a later call replaces
        // it.
        INSTANCE.context = context.getApplicationContext();
        // EventBus throws when the same subscriber registers twice, so repeated calls skip
        // registration.
        if (!EventBus.getDefault().isRegistered(INSTANCE)) {
            EventBus.getDefault().register(INSTANCE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelease(MomentsReleaseEvent event) {
        if (event.mTarget == null) {
            return;
        }
        // A fresh list per event makes the upload start from the first image, and any earlier oss
        // value is discarded.
        event.mTarget.oss = new ArrayList<>();
        uploadNext(event.mTarget);
    }

    /**
     * 图片按顺序上传，全部传完后提交动态。
     */
    private void uploadNext(final MomentsRelease release) {
        // For example, with three images, oss has size 2 after two successes, so images.get(2) is
        // sent next; at size 3 the moment is submitted. Other types, or a null image list, submit
        // at once.
        if (!"2".equals(release.type) || release.images == null || release.oss.size() >= release.images.size()) {
            submit(release);
            return;
        }
        String image;
        try {
            image = readBase64(release.images.get(release.oss.size()));
        } catch (IOException e) {
            toast(context.getString(R.string.moments_release_failure));
            return;
        }
        RequestParams params = ConstantApi.createRequestParams((HttpCycleContext) null);
        params.addFormDataPart("image", image);
        HttpRequest.post(ConstantApi.API_BASE_URL + "/api/v1/inner/moment/app/upload_image", params, new JsonObjectCallback("学友圈图片上传") {
            @Override
            public void onDataObject(JSONObject data) {
                // A response without a url adds null to oss, which still counts toward the image
                // total.
                release.oss.add(data.getString("url"));
                uploadNext(release);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // An upload error ends the chain: earlier URLs stay in oss, but nothing is
                // submitted.
                toast(TextUtils.isEmpty(errMsg) ? context.getString(R.string.moments_release_failure) : errMsg);
            }
        });
    }

    private void submit(MomentsRelease release) {
        RequestParams params = ConstantApi.createRequestParams((HttpCycleContext) null);
        params.addFormDataPart("type", release.type);
        // A null content is sent as an empty string. The link and location fields below are sent
        // as they are.
        params.addFormDataPart("content", release.content == null ? "" : release.content);
        if ("2".equals(release.type)) {
            // The uploaded URLs go as one JSON array string, such as ["u1","u2"], in upload order.
            params.addFormDataPart("images", JSON.toJSONString(release.oss));
        }
        if ("3".equals(release.type)) {
            params.addFormDataPart("link", release.link);
            params.addFormDataPart("link_title", release.link_title);
            params.addFormDataPart("link_description", release.link_description);
            params.addFormDataPart("thumbnail", release.thumbnail);
        }
        // The location is sent only when province is non-empty, and then longitude and latitude go
        // with it.
        if (!TextUtils.isEmpty(release.province)) {
            params.addFormDataPart("province", release.province);
            params.addFormDataPart("longitude", release.longitude);
            params.addFormDataPart("latitude", release.latitude);
        }
        HttpRequest.post(ConstantApi.API_BASE_URL + "/api/v1/inner/moment/app/release", params, new JsonObjectCallback("学友圈发布") {
            @Override
            public void onDataObject(JSONObject data) {
                toast(context.getString(R.string.moments_release_success));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                toast(TextUtils.isEmpty(errMsg) ? context.getString(R.string.moments_release_failure) : errMsg);
            }
        });
    }

    private static String readBase64(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(new File(path), "r")) {
            // The whole file is read into memory at once, and NO_WRAP keeps the Base64 text on a
            // single line.
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
    }

    private void toast(String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
