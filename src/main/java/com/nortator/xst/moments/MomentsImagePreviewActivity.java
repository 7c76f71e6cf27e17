/*
 * Shows a swipeable full-screen gallery of image URLs and lets the user save the pressed image to
 * storage. onCreate reads a JSON array of URLs and a start index from the intent, gives them to a
 * MomentsImageAdapter and keeps an indicator in step with page changes. A long press opens a save
 * dialog. Confirming it either asks for write-storage access through an authorization dialog or
 * starts a background task. That task loads the bitmap, writes it as a PNG and reports the path
 * back to the activity, which shows a toast and sends a media-scan broadcast.
 */
package com.nortator.xst.moments;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.transformPager.GestureViewPager;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.activity.AuthorizedActivity;
import com.nortator.share.dialog.AuthorizedDialog;
import com.nortator.xst.R;
import com.nortator.xst.punchin_lottery.view.EmoticonsIndicatorView;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MomentsImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private EmoticonsIndicatorView indicator;
    private MomentsImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moments_timeline_preview_image);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        GestureViewPager viewPager = findViewById(R.id.base_pager);
        viewPager.addOnPageChangeListener(this);

        // The "data" extra must hold a JSON array of strings, and its size sets the indicator's
        // count.
        List<String> images = JSON.parseArray(getIntent().getStringExtra("data"),
                String.class);
        adapter = new MomentsImageAdapter(this, images);
        adapter.setLongClickListener(v -> {
            // The page's tag holds its position, set by the adapter, so the long press saves the
            // page that was pressed. Returning true consumes the long press.
            showSaveDialog((int) v.getTag());
            return true;
        });
        indicator = findViewById(R.id.base_linear);
        indicator.setCount(images.size());
        viewPager.setAdapter(adapter);
        // The index defaults to 0 when the extra is missing.
        int index = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(index);
        // Called directly so the indicator is set for the starting page without relying on the
        // pager to report it.
        onPageSelected(index);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is registered, so any click closes the preview.
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        indicator.setPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 点击保存图片实现 && 保存图片到本地
    public void showSaveDialog(int position) {
        MomentsImageSaveDialog dialog = new MomentsImageSaveDialog();
        PerformItemListener<Integer> listener = new PerformItemListener<Integer>() {
            @Override
            public void onItem(int result, Integer data) {
                // -20000 is the dialog's confirm result from its top button. Without write-storage
                // permission the user gets an authorization dialog instead of a save, and
                // confirming that dialog opens AuthorizedActivity.
                if (-20000 == result && !EasyPermissions.hasPermissions(MomentsImagePreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AuthorizedDialog authorizedDialog = new AuthorizedDialog();
                    authorizedDialog.setResultListener(result1 -> {
                        if (result1 == -20000) {
                            Intent authorizedIntent = new Intent(MomentsImagePreviewActivity.this, AuthorizedActivity.class);
                            startActivity(authorizedIntent);
                        }
                    });
                    showDialog(authorizedDialog);
                } else if (-20000 == result) {
                    // With the permission held, the image URL at position data is saved on a
                    // background thread. Other results, such as -30000, do nothing.
                    new SaveImageTask(MomentsImagePreviewActivity.this).execute(adapter.getItem(data));
                }
            }
        };
        // The pressed position is stored on the listener before the dialog receives it.
        listener.setItem(position);
        dialog.setResultListener(listener);
        showDialog(dialog);
    }

    void showSaveResult(String filePath) {
        // An empty or null path means the save failed.
        if (TextUtils.isEmpty(filePath)) {
            showIconToast("图片保存失败", R.drawable.ic_toast_failed);
            return;
        }
        // The media scanner broadcast, with a file URI built from the path, lets other apps index
        // the new file.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + filePath)));
        showIconToast("图片已保存至：" + filePath, R.drawable.ic_toast_success);
    }

    /**
     * The class is static and holds the activity only weakly, so a running save does not keep a
     * closed activity alive. If the activity is gone, the result is dropped.
     */
    private static class SaveImageTask extends AsyncTask<String, Void, String> {

        WeakReference<MomentsImagePreviewActivity> activityRef;

        SaveImageTask(MomentsImagePreviewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            return saveImage(params);
        }

        protected String saveImage(String... params) {
            // This load blocks, which is acceptable because it runs on the background thread. The
            // file name is the encoded URL plus .png, written into a subdirectory made through
            // CacheUtils, and the returned path goes on to onPostExecute.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(params[0]);
            String fileName = CharUtils.encode(params[0]) + ".png";
            return CacheUtils.saveBitmap(CacheUtils.createSubDir("学友圈/"), fileName, bitmap);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        protected void showResult(String s) {
            MomentsImagePreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.showSaveResult(s);
            }
        }
    }
}
