/*
 * Sends a link to a screen or service, and fetches the user profile into MemberManager. Links
 * holding SCHEME_PREFIX carry JSON after the prefix; its action either starts
 * BackgroundWorkService or opens WebViewActivity, and any other link goes straight to
 * WebViewActivity. handleLink also takes web detail links of a supported type and starts the
 * detail screen with the extracted id. requestUserInfo replaces the stored member, while
 * refreshMemberInfo keeps the local token fields.
 */
package com.nortator.xst.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.finalteam.okhttpfinal.HttpCycleContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.activity.UpgradingActivity;
import com.nortator.xst.databean.HomeIndexBean;
import com.nortator.xst.service.BackgroundWorkService;

import java.util.HashMap;
import java.util.Map;

/**
 * 跳转和路由相关的工具类
 */

public class AppRouterUtil {
    /**
     * openUrl accepts this prefix anywhere in the link, handleLink only at its start, and
     * openScheme removes every occurrence of it.
     */
    public static final String SCHEME_PREFIX = "xueshutong://";

    /**
     * 点击Home页面里面的banner
     */
    public static void openBanner(HomeIndexBean.BannerListsBean banner, Context context) {
        // Banners whose version is greater than "2.0.1" by CharUtils.isVersionGreater open the
        // upgrade screen instead of their link.
        if (CharUtils.isVersionGreater(banner.getVersion(), "2.0.1")) {
            context.startActivity(new Intent(context, UpgradingActivity.class));
        } else {
            openUrl(banner.getBanner_url(), context);
        }
    }

    /**
     * 通过类似 xueshutong://的url前缀来判断是否是内容跳转
     */
    public static void openUrl(String url, Context context) {
        // A null url falls to the web view, which then receives a null display_url.
        if (url != null && url.contains(SCHEME_PREFIX)) {
            openScheme(url, context);
        } else {
            openWebView(url, context);
        }
    }


    private static void openScheme(String url, Context context) {
        // A link that is only the prefix leaves empty data, so it opens the home page instead of
        // parsing JSON.
        String data = url.replace(SCHEME_PREFIX, "");
        if (TextUtils.isEmpty(data)) {
            Intent intent = new Intent(context, HomePageActivity.class);
            // Android needs NEW_TASK to start an activity from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (LoggerUtils.isDebugEnabled())LoggerUtils.logRaw("启动首页------");
            return;
        }

        // Malformed JSON throws here, and a JSON value that is not an object fails the cast; handleLink
        // and OutLinkWakeAppActivity catch it, so a banner's link must be well-formed.
        JSONObject jsonObject = (JSONObject) JSON.parse(data);
        String action = jsonObject.getString("action");
        Intent intent = new Intent(context, BackgroundWorkService.class);

        // Only the open_native branch starts the service, and any action other than open_native or
        // open_url does nothing.
        intent.putExtra("SET_MSG_READ", "empty_token");
        if ("open_native".equals(action)) {
            String webUrl = jsonObject.getString("web_url");
            if (!TextUtils.isEmpty(webUrl)) {
                // web_url is forwarded as native_open_action only when it is non-empty.
                intent.putExtra("native_open_action", webUrl);
            }
            context.startService(intent);
        } else if ("open_url".equals(action)) {
            // Unlike open_native, web_url is passed on even when it is missing, as null.
            openWebView(jsonObject.getString("web_url"), context);
        }
    }

    /**
     * 打开网页
     */
    private static void openWebView(String url, Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("display_url", url);
        context.startActivity(intent);
    }

    /**
     * Everything after the first '=' is rejoined, so "id=5&t=a=b" gives {id=5, t=a=b}. "k=" and
     * "k" are dropped, because split discards trailing empty strings. A repeated key keeps its
     * last value, and a null query throws.
     */
    public static Map<String, String> parseQuery(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            String[] kv = param.split("=");
            if (kv.length >= 2) {
                String key = kv[0];
                StringBuilder builder = new StringBuilder(kv[1]);
                for (int i = 2; i < kv.length; i++) {
                    builder.append("=").append(kv[i]);
                }
                map.put(key, builder.toString());
            }
        }
        return map;
    }

    /**
     * The member is replaced only on success, token fields included, and callback is told only
     * then.
     */
    public static void requestUserInfo(HttpCycleContext requestInfo, final ApiResponseCallback callback) {
        RequestParams params = ConstantApi.createRequestParams(requestInfo);
        HttpRequest.get(ConstantApi.USER_INFO_URL, params, new ApiResponseCallback("拉取用户信息") {
            @Override
            public void handleJson(JSONObject object) {
                if (ConstantApi.isSuccess(object)) {
                    Member member = JSON.toJavaObject(object.getJSONObject("data"), Member.class);
                    MemberManager.getInstance().updateMember(member);
                    callback.handleJson(object);
                }
            }
        });
    }

    /**
     * 刷新用户信息
     */
    public static void refreshMemberInfo(HttpCycleContext requestInfo) {
        RequestParams params = ConstantApi.createRequestParams(requestInfo);
        HttpRequest.get(ConstantApi.USER_INFO_URL, params, new ApiResponseCallback("拉取用户信息") {
            @Override
            public void handleJson(JSONObject object) {
                if (ConstantApi.isSuccess(object)) {
                    JSONObject dataObject = object.getJSONObject("data");
                    // Expects a member to be stored already, because a null local member throws
                    // here.
                    Member local = MemberManager.getInstance().getMember();
                    String token = local.token;
                    String refresh_token = local.refresh_token;
                    long expire_sec = local.expire_sec;
                    // The parsed profile keeps the local token, refresh_token and expire_sec, so a
                    // refresh never logs the user out.
                    Member member = JSON.toJavaObject(dataObject, Member.class);
                    // 刷新时，不去替换Token信息
                    member.token = token;
                    member.refresh_token = refresh_token;
                    member.expire_sec = expire_sec;
                    MemberManager.getInstance().updateMember(member);
                }
            }
        });
    }

    /**
     * For example, "id=42" gives "42" and "id=42&x=1" gives "42", while a query with '&' but no id
     * key gives null.
     */
    public static String extractId(String id_url){
        if (id_url.contains("&")) {
            Map<String, String> stringMap = parseQuery(id_url);
            return stringMap.get("id");
        } else {
            return id_url.replace("id=", "");
        }
    }

    public static boolean isSupportedType(String type){
        // A null type throws, and handleLink catches that as an unhandled link.
        return type.equals("subject") || type.equals("conference") || type.equals("competition") || type.equals("post") || type.equals("topic");

    }

    /**
     * 处理链接跳转，已处理时返回true
     */
    public static boolean handleLink(Context context, String url) {
        LoggerUtils.logRaw(url);
        // Unlike openUrl, this requires the prefix at the start; a null url, or a scheme link whose
        // data is no JSON object, throws inside the try, so it returns false.
        try {
            if (url != null && url.startsWith(SCHEME_PREFIX)) {
                openScheme(url, context);
                return true;
            }
            // A null url reaches this line and throws, which the catch turns into false.
            if (url.contains("mobile.router.example/m/") && url.contains("?")) {
                // For example, a tail of "subject?id=7" splits into type "subject" and id_url
                // "id=7".
                String target = url.substring(url.indexOf("mobile.router.example/m/") + "mobile.router.example/m/".length());
                String[] arr = target.split("\\?");
                String type, id_url;
                type = arr[0];
                if (isSupportedType(type)) {
                    // If the '?' lies only before the marker, arr has no second element and the
                    // throw is caught.
                    id_url = arr[1];
                    BackgroundWorkService.startDetailActivity(context, type, extractId(id_url));
                    return  true;
                }
            }
        } catch (Exception e) {
            // The exception is logged and the link counts as unhandled.
            e.printStackTrace();
        }
        return false;
    }

}
