/*
 * Hosts the compose screen for a new moment, which holds text plus either picked images or one
 * shared link, and optionally a province and coordinates. Images and link exclude each other: the
 * image button opens the picker only while both the grid and the link card are gone, and a
 * clipboard link is loaded only while the grid is hidden. A link is previewed by loading it in the
 * embedded web view and passing the page HTML to linkHelper through a JavaScript bridge.
 * Publishing fills the release object, posts it on the EventBus as a MomentsReleaseEvent and
 * finishes the activity.
 */
package com.nortator.xst.moments;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.website.WebSiteFragment;
import com.nortator.baselib.website.WebSiteView;
import com.nortator.procalendar.activity.AuthorizedActivity;
import com.nortator.procalendar.dialog.TwoChoiceConfirmDialog;
import com.nortator.share.ConstantApi;
import com.nortator.share.callback.JsonObjectCallback;
import com.nortator.share.dialog.AuthorizedDialog;
import com.nortator.share.gallery.GalleryActivity;
import com.nortator.share.gallery.GalleryPreviewActivity;
import com.nortator.xst.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Description : 动态发布页面
 */
public class MomentsReleaseFragment extends WebSiteFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView leftButton;
    private BGABadgeImageView rightButton;
    private TextView releaseButton = null;
    private EditText contentEdit;
    private TextView tipView;


    private GridView imageGrid;
    /**
     * Backs the image grid with local file paths returned by the gallery; its count includes an
     * extra add tile, which onItemClick tells apart by position.
     */
    private ReleasingImageAdapter imageAdapter = new ReleasingImageAdapter();
    private View linkView;
    /**
     * Receives page HTML through the bridge registered in setupWebView; when it reports the page
     * parsed, the card's title and thumbnail are refreshed from its values.
     */
    private LinkHelper linkHelper = new LinkHelper() {
        @Override
        void onParsed() {
            refreshLinkPreview();
        }
    };

    /**
     * Filled in stages: the location listener writes coordinates and province as fixes arrive, and
     * publishRelease fills content, type and link or image fields just before posting it.
     */
    private MomentsRelease release = new MomentsRelease();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.moments_release, container, false);
        releaseButton = root.findViewById(R.id.moments_release);
        releaseButton.setOnClickListener(this);
        root.findViewById(R.id.moments_cancel).setOnClickListener(this);
        root.findViewById(R.id.base_cancel).setOnClickListener(this);
        linkView = root.findViewWithTag("moments_link_views");

        // setupWebView registers linkHelper as the JavaScript interface, so the web view must be
        // wired before any link is loaded.
        WebSiteView scHcrCircleWebView = root.findViewById(R.id.base_pager);
        this.setupWebView(scHcrCircleWebView);
        this.contentEdit = root.findViewById(R.id.base_title);
        // Every edit re-evaluates publish, so clearing the text can disable the button again when
        // no images or link are shown.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePublishEnabled();
            }
        });

        leftButton = root.findViewById(R.id.base_left);
        leftButton.setOnClickListener(this);
        rightButton = root.findViewById(R.id.base_right);
        rightButton.setOnClickListener(this);
        tipView = root.findViewWithTag("moments_release_tip");
        this.linkView = root.findViewWithTag("moments_link_views");
        this.imageGrid = root.findViewWithTag("moments_images");
        imageGrid.setOnItemClickListener(this);
        imageGrid.setAdapter(imageAdapter);
        this.locationCheck = root.findViewById(R.id.base_start);
        // Toggling only logs a tracking event; whether location is sent is decided later from
        // isChecked in publishRelease.
        locationCheck.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) ->
                LoggerUtils.trackEvent(getActivity(), "circle_edit_loca_click"));

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // The client is built on the application context and gets its listener before
            // checkLocationPermission may start it.
            locationClient = new LocationClient(getActivity().getApplicationContext());
            locationClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            // Address lookup is requested so that fixes carry a province for the checkbox label.
            option.setIsNeedAddress(true);
            locationClient.setLocOption(option);
            checkLocationPermission(getActivity());
        }

        // An optional release argument holds a MomentsRelease as JSON; when present the screen
        // opens in link mode with link, title, thumbnail and text filled in.
        String releaseJson = null;
        if (getArguments() != null) {
            releaseJson = getArguments().getString("release");
        }
        if (!TextUtils.isEmpty(releaseJson)) {
            MomentsRelease model = JSON.parseObject(releaseJson, MomentsRelease.class);
            ((TextView) linkView.findViewWithTag("moments_link_title")).setText(model.link_title);
            // Seeding the helper lets publishRelease read the title and thumbnail back from it
            // without loading the page.
            linkHelper.setLinkInfo(model.link_title, "", model.thumbnail);

            contentEdit.setText(model.content);
            if (!TextUtils.isEmpty(linkHelper.getThumbnail())) {
                String imageUri = linkHelper.getThumbnail();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_moment_default_link)
                        .showImageForEmptyUri(R.drawable.ic_moment_default_link)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnFail(R.drawable.ic_moment_default_link)
                        .build();

                ImageView startImage = linkView.findViewWithTag("moments_link_thumbnail");
                ImageLoader.getInstance().displayImage(imageUri, startImage, options);
            }
            leftButton.setImageResource(R.drawable.ic_moments_images_disable);
            rightButton.setImageResource(R.drawable.ic_moments_links_active);
            // The content description carries the prefilled link; publishRelease reads it before
            // the clipboard tag.
            rightButton.setContentDescription(model.link);
            linkView.setVisibility(View.VISIBLE);
            // The link card is visible now, so publishing is enabled even with empty text.
            updatePublishEnabled();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 comes from the picker (first pick or the add tile) and appends; request 11
        // comes from the preview screen and replaces the whole list with what it returns.
        if (10 == requestCode && Activity.RESULT_OK == resultCode) {
            List<String> images = JSON.parseArray(data.getStringExtra(
                    "funpin.result.gallery.Image.SELECTS"), String.class);
            imageAdapter.addItems(images);
            // Recomputes icons and grid visibility; an empty list hides the grid again.
            updateImageState();
            return;
        }
        if (11 == requestCode && Activity.RESULT_OK == resultCode) {
            List<String> images = JSON.parseArray(data.getStringExtra(
                    "funpin.result.gallery.Image.SELECTS"), String.class);
            imageAdapter.setItems(images);
            updateImageState();
        }
        // Request 12 returns from the permission screen; resultCode is not checked, permissions
        // are tested directly and location starts only if both are now held.
        if (12 == requestCode && getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 如果返回授权界面，先判断权限有没有给
            String[] locationPerms = {
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(getActivity(), locationPerms))
                locationClient.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_left:
                openGalleryPicker();
                break;
            case R.id.base_right:
                toggleLink();
                break;
            case R.id.moments_cancel:
                interceptBackPress();
                break;
            case R.id.base_cancel:
                // Removing the link card restores the image button and disables the link button;
                // the old link stays in the content description but publishRelease reads it only
                // while the card is visible.
                linkView.setVisibility(View.GONE);
                leftButton.setImageResource(R.drawable.ic_moments_images_normal);
                rightButton.setImageResource(R.drawable.ic_moments_links_disable);
                updatePublishEnabled();
                break;
            case R.id.moments_release:
                LoggerUtils.trackEvent(getActivity(), "circle_edit_publish_click");
                // Disabled at once so repeated taps don't start a second check; only the check's
                // error path turns it back on, since success finishes the activity.
                v.setEnabled(false);
                checkContentAndPublish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops the listener so later fixes no longer write to this fragment's views and release.
        if (locationClient != null) locationClient.unRegisterLocationListener(locationListener);
        super.onDestroy();
    }

    private CheckBox locationCheck = null;

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a link copied in another app is noticed when the user comes
        // back.
        checkClipboard();
    }

    @Override
    public boolean interceptBackPress() {
        // Nothing entered means blank text, no visible grid and no visible link card; only then
        // does back finish at once without asking.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) &&
                imageGrid.getVisibility() != View.VISIBLE &&
                linkView.getVisibility() != View.VISIBLE) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return false;
        }
        TwoChoiceConfirmDialog dialog = new TwoChoiceConfirmDialog();
        dialog.setTitle("退出此次编辑？");
        dialog.setDetail((CharSequence) "退出后操作无法保存");
        dialog.setLeftButton("取消", Color.parseColor("#212121"));
        dialog.setRightButton("退出", Color.parseColor("#F04134"));
        // Only a dialog result of -20000 finishes the activity; any other result leaves the editor
        // open.
        dialog.setResultListener(which -> {
            if (-20000 == which) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        showDialog(dialog);
        return false;
    }

    @Override
    public void onReceivedError2(WebView view, WebResourceRequest request, WebResourceError error) {
        // Forwards web view load errors to linkHelper so it can record the failed load.
        linkHelper.onLoadFailed();

    }

    //-------------------------------------------------------------------------------------------//
    // 链接链接识别
    //-------------------------------------------------------------------------------------------//
    @Override
    public void setupWebView(WebSiteView pager) {
        super.setupWebView(pager);
        // The name Clipboard is what the script injected in onProgress calls as window.Clipboard.
        pager.addJavaScript(linkHelper, "Clipboard");
    }

    @Override
    public void onProgress(int rate) {
        // On progress updates where the helper is ready for this rate and has not parsed yet, the
        // html element's innerHTML is passed to onParsingHtml through the bridge.
        if (linkHelper.isParseReady(rate) && !linkHelper.isParsed()) {
            loadScript(
                    buildJsCall("window.Clipboard.onParsingHtml",
                            "document.getElementsByTagName('html')[0].innerHTML")
            );
            // Clears the web view's back and forward list after the injection.
            getWebView().clearHistory();
        }
    }

    /**
     * Left empty, so loaded page titles are not shown by this fragment; the card title comes from
     * linkHelper.
     */
    @Override
    public void updateTitle(String title) {

    }

    @Override
    public void loadUrl(String url) {
        ((TextView) linkView.findViewWithTag("moments_link_title")).setText(R.string.moments_link_parsing);
        linkHelper.onLoadStarted();
        super.loadUrl(url);
    }

    private void checkContentAndPublish() {
        // Blank text skips the server word check and publishes straight away, as for a post with
        // only images or only a link.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            publishRelease();
            return;
        }
        // The check gets the trimmed text, while publishRelease formats the untrimmed text through
        // CharUtils.
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("content", contentEdit.getText().toString().trim());
        HttpRequest.post(ConstantApi.API_BASE_URL + "/api/v1/inner/post/app/check_content_invalid",
                params, new JsonObjectCallback("发布敏感词检测") {
                    @Override
                    public void onError(int error, String msg) {
                        // An empty server message falls back to the generic network failure text.
                        if (TextUtils.isEmpty(msg)) {
                            showPictureToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                        } else {
                            showPictureToast(msg, R.drawable.ic_toast_failed);
                        }
                        // Re-enabled only here so the user can edit and retry.
                        releaseButton.setEnabled(true);
                    }

                    @Override
                    public void onDataObject(JSONObject data) {
                        publishRelease();
                    }
                });
    }

    private void publishRelease() {
        release.content = CharUtils.formatContent(contentEdit.getText().toString());
        // One type is chosen in this order: a visible link card gives type 3 with the link fields,
        // else a visible grid gives type 2 with the images, else type 1 with text only.
        if (linkView.getVisibility() == View.VISIBLE) {
            // The content description is set by toggleLink or by the prefill; the clipboard tag is
            // used only when it is null.
            if (rightButton.getContentDescription() != null) {
                release.link = rightButton.getContentDescription().toString();
            } else {
                release.link = (String) rightButton.getTag();
            }
            release.link_description = linkHelper.getDescription();
            release.link_title = linkHelper.getTitle();
            // Without a parsed title, one is derived from the link itself by CharUtils.
            if (TextUtils.isEmpty(release.link_title)) {
                release.link_title = CharUtils.linkToTitle(release.link);
            }
            release.thumbnail = linkHelper.getThumbnail();
            release.type = "3";
        } else if (imageGrid.getVisibility() == View.VISIBLE) {
            release.images = imageAdapter.getItems();
            release.type = "2";
        } else {
            release.type = "1";
        }
        // An unchecked box clears any fix the listener stored; this also covers the disabled
        // state, since both code paths that disable the box also uncheck it.
        if (!locationCheck.isChecked()) {
            release.province = null;
            release.latitude = null;
            release.longitude = null;
        }
        MomentsReleaseEvent event = new MomentsReleaseEvent();
        event.mTarget = release;
        // Subscribers receive this fragment's release object before the activity is finished.
        EventBus.getDefault().post(event);

        if (getActivity() != null) {
            // RESULT_OK tells the launching activity that a post was handed off.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    private void checkLocationPermission(Context context) {
        // Below API 23 runtime checks are skipped and the client starts directly.
        String[] locationPerms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !EasyPermissions.hasPermissions(context, locationPerms)) {
            // The box stays locked off until a later fix with a province enables it in the
            // listener.
            locationCheck.setChecked(false);
            locationCheck.setEnabled(false);
            locationCheck.setText("请开启定位权限");
            showAuthorizedDialog();
        } else {
            locationClient.start();
        }
    }

    private void showAuthorizedDialog() {
        AuthorizedDialog dialog = new AuthorizedDialog();
        // Only result -20000 opens the settings screen; request 12 brings the user back to
        // onActivityResult, which checks permission again.
        dialog.setResultListener(which -> {
            if (which == -20000) {
                //  去权限设置界面
                startActivityForResult(new Intent(getActivity(), AuthorizedActivity.class),
                        12);
            }
        });
        showDialog(dialog);
    }

    private void toggleLink() {
        // 角标显示时表示剪贴板中有待加载的链接
        if (imageGrid.getVisibility() != View.VISIBLE
                && rightButton.isShowBadge()) {
            if (rightButton.getTag() != null) {
                leftButton.setImageResource(R.drawable.ic_moments_images_disable);
                rightButton.setImageResource(R.drawable.ic_moments_links_active);
                linkView.setVisibility(View.VISIBLE);
                // The content description holds the newly loaded link, so publishRelease uses it
                // and not a prefilled one or a later clipboard link.
                rightButton.setContentDescription((String) rightButton.getTag());
                loadUrl((String) rightButton.getTag());
            }
            updatePublishEnabled();
            // With the badge hidden a second tap does nothing; checkClipboard shows it again only
            // for a new link, or while images are shown.
            rightButton.hiddenBadge();
        }
    }

    //-------------------------------------------------------------------------------------------//
    // 剪切板分享链接监听
    //-------------------------------------------------------------------------------------------//

    private void checkClipboard() {
        // Only the first clip item is read; it is coerced to text and stripped of one trailing
        // slash before extractLink picks out a link.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = null;
        if (clipboard != null) {
            clip = clipboard.getPrimaryClip();
        }
        // 如果能取到有数据
        if (clip != null && clip.getItemCount() != 0) {
            // 检查紧贴板是不是有分享链接
            String link = CharUtils.extractLink(clipItemToLink(clip.getItemAt(0)));
            if (TextUtils.isEmpty(link)) {
                // 如果没有链接
                rightButton.setImageResource(R.drawable.ic_moments_links_disable);
                return;
            }
            // With images shown the link is stored and badged, but no tip appears and the icon
            // stays disabled as updateImageState set it.
            if (imageGrid.getVisibility() != View.GONE) {
                // 如果有图片
                rightButton.showCirclePointBadge();
                rightButton.setTag(link);
                return;
            }
            // The tag holds the last link seen; comparing with it keeps the tip from repeating on
            // every resume while the clipboard holds the same link.
            String lastLink = (String) rightButton.getTag();
            if (TextUtils.isEmpty(lastLink)) {
                rightButton.setImageResource(R.drawable.ic_moments_links_normal);
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("剪贴板中有新的链接");
                // The tip hides itself after 3000 ms.
                tipView.postDelayed(() -> {
                    tipView.setVisibility(View.GONE);
                }, 3000);
                rightButton.showCirclePointBadge();
                rightButton.setTag(link);
                return;
            }

            // A different link replaces the tag, so the next toggleLink loads the new link; an
            // equal one changes nothing.
            if (!TextUtils.equals(lastLink, link)) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText("有新的链接，点击替换");
                tipView.postDelayed(() -> {
                    tipView.setVisibility(View.GONE);
                }, 3000);
                // 有新的链接刷新缓存 logo提示动画
                rightButton.showCirclePointBadge();
                rightButton.setTag(link);
            }
        }
    }

    //-------------------------------------------------------------------------------------------//
    // 分享链接解析结果展示
    //-------------------------------------------------------------------------------------------//

    private void refreshLinkPreview() {
        // An empty title after parsing shows the failure text; the thumbnail is loaded only when
        // present, otherwise the card keeps its current image.
        if (TextUtils.isEmpty(linkHelper.getTitle())) {
            ((TextView) linkView.findViewWithTag("moments_link_title")).setText(R.string.moments_link_parsing_failure);
        } else {
            ((TextView) linkView.findViewWithTag("moments_link_title")).setText(linkHelper.getTitle());
        }
        if (!TextUtils.isEmpty(linkHelper.getThumbnail())) {
            String imageUri = linkHelper.getThumbnail();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_moment_default_link)
                    .showImageForEmptyUri(R.drawable.ic_moment_default_link)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnFail(R.drawable.ic_moment_default_link)
                    .build();

            ImageView startImage = linkView.findViewWithTag("moments_link_thumbnail");
            ImageLoader.getInstance().displayImage(imageUri, startImage, options);
        }
    }

    private String clipItemToLink(ClipData.Item item) {
        // A null item gives null, which extractLink receives as the text to search.
        if (item == null) {
            return null;
        }
        return trimTrailingSlash(item.coerceToText(getActivity()).toString());
    }

    /**
     * Removes one trailing slash only: "a/b/" becomes "a/b", "a//" becomes "a/". Null or empty
     * input gives an empty string.
     */
    private String trimTrailingSlash(String link) {
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        return link.endsWith("/") ? link.substring(0, link.length() - 1) : link;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position equal to the item count is the add tile; the picker is limited to the slots
        // left, so with 4 images up to 5 more can be chosen. Any other cell opens the preview at
        // that index with the full list as JSON.
        if (position == imageAdapter.getItems().size()) {
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            intent.putExtra("funpin.extra.gallery.Max.SELECTS", 9 - imageAdapter.getItems().size());
            startActivityForResult(intent, 10);
            return;
        }

        Intent intent = new Intent(getActivity(), GalleryPreviewActivity.class);
        intent.putExtra("data", JSON.toJSONString(imageAdapter.getItems()));
        intent.putExtra("index", position);
        startActivityForResult(intent, 11);
    }

    //-------------------------------------------------------------------------------------------//
    // 图片选择器
    //-------------------------------------------------------------------------------------------//

    private void updateImageState() {
        // With no images the grid hides and the link button becomes normal if the card is shown,
        // else disabled.
        if (imageAdapter.getItems().isEmpty()) {
            leftButton.setImageResource(R.drawable.ic_moments_images_normal);
            if (linkView.isShown()) {
                rightButton.setImageResource(R.drawable.ic_moments_links_normal);
            } else {
                rightButton.setImageResource(R.drawable.ic_moments_links_disable);
            }
            imageGrid.setVisibility(View.GONE);
            updatePublishEnabled();
            return;
        }

        // Any image disables the link button, which keeps images and link exclusive.
        leftButton.setImageResource(R.drawable.ic_moments_images_active);
        rightButton.setImageResource(R.drawable.ic_moments_links_disable);
        imageGrid.setVisibility(View.VISIBLE);
        updatePublishEnabled();
    }

    private void updatePublishEnabled() {
        // Publish is allowed when there is non-blank text, a visible image grid or a visible link
        // card.
        boolean enable = contentEdit.getText().toString().trim().length() > 0 ||
                (imageGrid.getVisibility() == View.VISIBLE) ||
                (linkView.getVisibility() == View.VISIBLE);
        releaseButton.setEnabled(enable);
    }

    private void openGalleryPicker() {
        // Opens only when neither mode is active; once images exist, more are added through the
        // grid's add tile.
        if (linkView.getVisibility() == View.GONE && imageGrid.getVisibility() == View.GONE) {
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            intent.putExtra("funpin.extra.gallery.Max.SELECTS", 9);
            startActivityForResult(intent, 10);
        }
    }

    @Override
    public void lazyLoad() {

    }

    //-------------------------------------------------------------------------------------------//
    // 定位
    //-------------------------------------------------------------------------------------------//

    //声明定位回调监听器
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        // Each fix overwrites the coordinates and relabels the box with the province; a non-empty
        // province checks and enables it, so a box the user unchecked is checked again by the next
        // fix. An empty one leaves it unchecked and disabled with a location-service tip and
        // coordinates "0".
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // 获取地址信息
            release.longitude = String.valueOf(bdLocation.getLongitude());
            release.latitude = String.valueOf(bdLocation.getLatitude());
            // 默认打开定位，更新UI
            locationCheck.setVisibility(View.VISIBLE);
            locationCheck.setText(bdLocation.getProvince());
            // Taken from the label, so it equals the province text shown, which may be empty.
            release.province = locationCheck.getText().toString();
            locationCheck.setChecked(locationCheck.length() > 0);
            locationCheck.setEnabled(locationCheck.length() > 0);
            if (!locationCheck.isEnabled()) {
                locationCheck.setText("请开启位置服务");
                release.longitude = "0";
                release.latitude = "0";
            }
        }
    };

    // 声明LocationClient类
    public LocationClient locationClient = null;
}
