/*
 * Provides a base screen with a drop-down menu popup, login and logout toggling, and a
 * phone-binding gate that subclasses reuse. A successful login sets loginRefreshPending, either
 * from the login screen's result or from a WeChat re-login, and the next onResume consumes that
 * flag to clear the cache and refresh member info through the router. checkBindPhone shows a bind
 * dialog whose result codes lead to one of three outcomes: refreshing the bound info, marking the
 * member as checked and logging in again with stored WeChat data, or logging out. State shared
 * across these calls is the popupWindow field and the loginRefreshPending flag. Menu item clicks
 * are routed to this activity's onClick.
 */
package com.nortator.share.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.PackageUtils;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.procalendar.activity.AuthorizedActivity;
import com.nortator.procalendar.dialog.BindPhoneDialog;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.dialog.AuthorizedDialog;
import com.nortator.share.dialog.OfferProjectDialog;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberIn;
import com.nortator.share.member.MemberManager;
import com.nortator.umeng.UmengDeviceUtil;
import com.nortator.xst.R;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.util.AppRouterUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 描述： 带菜单弹窗、登录与绑定手机处理的基础页面
 */

public abstract class BaseMenuActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code for the login screen; onActivityResult needs this code together with result
     * code 3303 before it flags a pending refresh.
     */
    public static final int requestCodeLogin = 0xbbb;
    /**
     * Source tags passed to checkBindPhone as fromPage; showBindPhoneTip maps each tag to its own
     * prompt string.
     */
    public static final String voteNews = "vote_news";
    public static final String enterMine = "enter_mine";
    public static final String enterMineBox = "enter_mine_box";
    public static final String joinProject = "join_project";
    public static final String filterProject = "filter_project";

    /**
     * The menu popup currently on screen, or null when none is shown; the dismiss listener resets
     * it.
     */
    public PopupWindow popupWindow;

    /**
     * Set after a login succeeds; onResume clears it and runs one cache clear and member refresh.
     */
    public boolean loginRefreshPending = false;

    /**
     * The cache is cleared on both branches before the member check. A valid member is logged out
     * and shown a toast; otherwise LoginActivity opens and its result comes back under
     * requestCodeLogin.
     */
    public void toggleLogin()
    {
        CacheUtils.clearCache(this, null);
        if (MemberManager.getInstance().isMemberValid())
        {
            logout();
            showToast(getResources().getString(R.string.already_logout));
        }
        else
        {
            startActivityForResult(new Intent(this, LoginActivity.class), requestCodeLogin);
        }
    }

    public void showOfferProjectDialog() {
        showDialog(new OfferProjectDialog());
    }

    public void openTopicDiscuss() {
        Intent intent = new Intent(this, TopicDiscussActivity.class);
        intent.putExtra("topic_id", "4");
        startActivity(intent);
    }

    /**
     * Result code -20000 from the authorization prompt opens AuthorizedActivity; any other result
     * only closes the prompt.
     */
    public void showAuthorizedDialog()
    {
        AuthorizedDialog authorizedDialog = new AuthorizedDialog();
        authorizedDialog.setResultListener(result -> {
            if(result == -20000) {
                startActivity(new Intent(this, AuthorizedActivity.class));
            }
        });
        showDialog(authorizedDialog);
    }

    /**
     * Copies the bundled QR-code drawable to a temp file and asks the media scanner to index it.
     * On API 23+ without both storage permissions it shows the authorization prompt instead, and
     * onActivityResult retries the save under request code 16061 once the permissions are held.
     */
    private void saveQrCodeImage() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, permissions)) {
            showAuthorizedDialog();
        }else {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_feedback_qrcode);
            String filePath = CacheUtils.saveTempBitmap(bitmap);
            // The success toast comes before the null check, so it appears even when no path was
            // returned.
            showToast(getResources().getString(R.string.save_success));

            // Without a saved path there is no file for the media scanner, so the broadcast is
            // skipped.
            if (filePath == null)
            {
                return;
            }
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
            sendBroadcast(scannerIntent);
        }
    }

    /**
     * Builds a wrap-content popup from the layout for the current login state and sends the item
     * clicks to this activity. showInvite reveals and wires the invite entry; hideLogout hides the
     * login entry and its divider. While the popup is open the window behind it is dimmed to 0.6
     * alpha.
     */
    public void showMenuPopup(View anchorView, boolean showInvite, boolean hideLogout)
    {
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        @LayoutRes int layoutId = getMenuLayoutId();
        View contentView = LayoutInflater.from(this).inflate(layoutId, null);
        contentView.findViewById(R.id.pop_login).setOnClickListener(this);
        if(hideLogout) {
            contentView.findViewById(R.id.line_login).setVisibility(View.INVISIBLE);
            contentView.findViewById(R.id.pop_login).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.pop_feedback).setOnClickListener(this);
        if(showInvite) {
            contentView.findViewById(R.id.pop_invite).setOnClickListener(this);
            contentView.findViewById(R.id.line_invite).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.pop_invite).setVisibility(View.VISIBLE);
        }
        popupWindow.setContentView(contentView);
        // Focusable, outside-touchable and the transparent background below work together so that
        // a tap outside the popup, or the back key, dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        //背景置灰
        PackageUtils.setBackgroundAlpha(this, 0.6f);
        // Restores full alpha and drops the reference. The null guard limits this to one run per
        // popup.
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow != null)
            {
                PackageUtils.setBackgroundAlpha(BaseMenuActivity.this, 1.0f);
                popupWindow = null;
            }
        });
        // The popup's top-left corner sits at the anchor's bottom edge and 120dp to the left of
        // the anchor. Example: an anchor at x=400px on a density-3 screen gives 400 − 360 = 40px.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - CharUtils.dip2px(this, 120f), location[1] + anchorView.getHeight());
    }

    /**
     * Picks the variant with a logout entry when the member is valid, and the plain menu
     * otherwise.
     */
    @LayoutRes
    public int getMenuLayoutId() {
        if(MemberManager.getInstance().isMemberValid())
        {
            return R.layout.popup_home_menu_logout;
        }
        return R.layout.popup_home_menu;
    }

    /**
     * Resets the stored punch mission data, posts the logout request, clears preferences and the
     * member, broadcasts a logged-out UserStateChangeEvent, clears the cache, switches home to tab
     * "0", and revokes the WeChat authorization. None of the local clearing depends on the
     * server's response.
     */
    public void logout()
    {
        MemberManager.getInstance().saveWithYesterdayDefault("punch_mission_data", "", "punch_mission_date");
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.post(ConstantApi.LOGOUT_URL, params, new ApiResponseCallback("退出登录"));
        PreferenceUtils.getInstance().clear2();
        MemberManager.getInstance().clearMember();
        UserStateChangeEvent event = new UserStateChangeEvent();
        event.setLogin(false);
        EventBus.getDefault().post(event);
        clearCacheData();

        HomeTabChange tab = new HomeTabChange();
        tab.setIndex("0");
        EventBus.getDefault().post(tab);

        //注销微信
        UMShareAPI.get(BaseMenuActivity.this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
    }

    public void clearCacheData()
    {
        CacheUtils.clearCache(this, null);
    }

    /**
     * Subclasses that override onResume must call super, or the pending login refresh never runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        routeIfRefreshNeeded();
    }

    /**
     * 登录状态待刷新或应用从后台返回时，清空缓存并重新路由
     */
    private void routeIfRefreshNeeded() {
        // Because of short-circuiting, the preference call is skipped whenever the pending flag is
        // already set.
        if (loginRefreshPending || PreferenceUtils.getInstance().consumeAppBackStage())
        {
            // The flag is reset before the refresh, so one successful login triggers exactly one
            // refresh.
            loginRefreshPending = false;

            CacheUtils.clearCache(this, null);
            AppRouterUtil.refreshMemberInfo(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only sets the flag and clears the cache here; the refresh itself happens in onResume,
        // which Android calls after onActivityResult.
        if (requestCode == requestCodeLogin && resultCode == 3303)
        {
            loginRefreshPending = true;
            clearCacheData();
            return;
        }
        // Retries the QR-code save when this request returns and both storage permissions are now
        // held.
        if(requestCode == 16061) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if(EasyPermissions.hasPermissions(this, permissions)) {
                saveQrCodeImage();
            }
        }
    }

    /**
     * Returns true at once when mobile_checked is 1. Otherwise it shows a prompt chosen by source
     * and the bind dialog, then returns false, so the caller should stop its action. Dialog result
     * -20000 refreshes the bind info. Result -30000 also marks the member as checked locally and
     * logs in again with any stored WeChat info. Result 10 logs out.
     */
    public boolean checkBindPhone(String fromPage) {
        Member member = MemberManager.getInstance().getMember();
        if(member.mobile_checked == 1) {
            return true;
        }else {
            //弹出绑定手机提示与对话框
            showBindPhoneTip(fromPage);
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog();
            bindPhoneDialog.setResultListener(result -> {
                if(result == -20000) {
                    // 绑定成功
                    showIconToastResource(R.string.dialog_bind_phone_success, R.drawable.ic_toast_success);

                    refreshBindInfo();
                }else if(result == -30000){
                    showIconToastResource(R.string.dialog_bind_phone_success, R.drawable.ic_toast_success);

                    Member oldMember = MemberManager.getInstance().getMember();
                    oldMember.mobile_checked = 1;
                    MemberManager.getInstance().updateMember(oldMember);

                    refreshBindInfo();
                    String infoData = UmengDeviceUtil.getInstance().getWechatLoginUserInfo();
                    if(!TextUtils.isEmpty(infoData)) {
                        // The stored WeChat info is parsed as a flat JSON object and passed to
                        // wechatLoginParams.
                        Map<String, String> map = JSON.parseObject(infoData, Map.class);
                        loginWithOauth(map);
                    }
                }else if(result == 10){
                    logout();
                    MemberManager.getInstance().clearMember();
                }
            });
            showDialog(bindPhoneDialog);
            return false;
        }
    }

    /**
     * Parameters of the WeChat sign-in (WECHAT_RELOGIN_URL): the common ones plus the WeChat
     * authorization data.
     */
    protected RequestParams wechatLoginParams(Map<String, String> data) {
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("openid", data.get("openid"));
        params.addFormDataPart("unionid", data.get("unionid"));
        params.addFormDataPart("expires_in", data.get("expires_in"));
        params.addFormDataPart("access_token", data.get("access_token"));
        params.addFormDataPart("refresh_token", data.get("refresh_token"));
        // The share SDK and the server use different field names: gender is sent as sex,
        // profile_image_url as avatar and screen_name as nickname.
        params.addFormDataPart("sex", data.get("gender"));
        params.addFormDataPart("city", data.get("city"));
        params.addFormDataPart("avatar", data.get("profile_image_url"));
        params.addFormDataPart("country", data.get("country"));
        params.addFormDataPart("province", data.get("province"));
        params.addFormDataPart("nickname", data.get("screen_name"));
        return params;
    }

    /**
     * Posts the WeChat data to the re-login endpoint. With code 1 it saves the returned user when
     * a token is present, sets the pending-refresh flag, broadcasts a logged-in event and marks
     * the main page as changed. Any other code only dismisses the dialog.
     */
    private void loginWithOauth(Map<String, String> data) {
        RequestParams params = wechatLoginParams(data);

        HttpRequest.post(ConstantApi.WECHAT_RELOGIN_URL, params, new ApiResponseCallback("重新登录") {
            @Override
            public void handleJson(JSONObject json) {
                dismissDialog();
                if(json.getInteger("code") == 1){
                    JSONObject dataJson = json.getJSONObject("data");
                    MemberIn memberIn = dataJson.toJavaObject(MemberIn.class);
                    if (memberIn != null && !TextUtils.isEmpty(memberIn.getToken())) {
                        MemberManager.getInstance().saveNewMember(memberIn.getUser());
                    }
                    loginRefreshPending = true;
                    UserStateChangeEvent event = new UserStateChangeEvent();
                    event.setLogin(true);
                    EventBus.getDefault().post(event);
                    PreferenceUtils.getInstance().setMainPageChanged();
                }
            }
        });
    }

    /**
     * Fetches the binding state and copies mobile_checked, mobile and security_level into the
     * stored member. An unsuccessful response leaves the member unchanged.
     */
    private void refreshBindInfo() {
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.BIND_INFO_URL, params, new ApiResponseCallback(""){
            @Override
            public void handleJson(JSONObject json) {
                if(ConstantApi.isSuccess(json)) {
                    JSONObject dataJson = json.getJSONObject("data");
                    // fastjson's getIntValue returns 0 when the key is absent, so a missing field
                    // counts as not bound.
                    int mobile_checked = dataJson.getIntValue("mobile_checked");
                    Member member = MemberManager.getInstance().getMember();
                    member.mobile_checked = mobile_checked;
                    member.mobile = dataJson.getString("mobile");
                    member.security_level = dataJson.getString("security_level");
                    MemberManager.getInstance().updateMember(member);
                }
            }
        });
    }

    /**
     * equals is called on the constants, so a null or unknown fromPage keeps the -1 sentinel and
     * no prompt is shown.
     */
    private void showBindPhoneTip(String fromPage) {
        // 按来源页面提示绑定手机
        int srcId = -1;
        if(enterMine.equals(fromPage)) {
            srcId = R.string.dialog_enter_mine_bindphone;
        }else if(enterMineBox.equals(fromPage)) {
            srcId = R.string.dialog_xstenter_mine_box_bindphone;
        }else if(joinProject.equals(fromPage)) {
            srcId = R.string.dialog_xstjoin_project_bindphone;
        }else if(filterProject.equals(fromPage)) {
            srcId = R.string.dialog_xstfilter_project_bindphone;
        }else if(voteNews.equals(fromPage)) {
            srcId = R.string.dialog_vote_news_bindphone;
        }
        if(srcId != -1) {
            showToastResource(srcId);
        }
    }
}
