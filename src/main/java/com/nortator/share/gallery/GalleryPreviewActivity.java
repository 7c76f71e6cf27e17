/*
 * Shows local image paths, passed as a JSON array in the data extra, in a swipeable pager with an
 * n/total counter, and lets the user delete the current image. Each deletion updates the counter
 * and sets the remaining paths as a JSON array in the result under EXTRA_SELECTS. Deleting the
 * last image finishes the activity.
 */
package com.nortator.share.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jaeger.library.StatusBarUtil;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.xst.R;

import java.util.List;

public class GalleryPreviewActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Same key string as GalleryActivity.RESULT_SELECTS.
     */
    public static final String EXTRA_SELECTS = "funpin.result.gallery.Image.SELECTS";

    private ViewPager viewPager;

    private TextView titleView;

    private CommitImagesGalleryAdapter adapter = new CommitImagesGalleryAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_moments_release_preview);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.base_menu).setOnClickListener(this);
        titleView = findViewById(R.id.base_title);
        // 获取到数据
        List<String> data = JSON.parseArray(getIntent().getStringExtra("data"), String.class);
        adapter.setItems(data);
        viewPager = findViewById(R.id.basic_view_pager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // The index extra picks the first page shown; it defaults to 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
        // Called directly so the counter is filled on open, even when the pager stays on page 0.
        onPageSelected(viewPager.getCurrentItem());
        // 设置状态栏的颜色
        StatusBarUtil.setColor(this, Color.parseColor("#444444"), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // 设置数据显示
        if (position >= adapter.getCount()) {
            // After a deletion at the end, the passed position can be one past the last page, so
            // it is clamped. Example: deleting page 3 of 3 leaves 2 pages, position 2 becomes 1,
            // and the counter reads 2/2.
            position = adapter.getCount() - 1;
        }
        String showText = (position + 1) + "/" + adapter.getCount();
        titleView.setText(showText);
        titleView.setTag(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Any click other than the menu button, such as cancel, closes the screen.
        if (R.id.base_menu != v.getId()) {
            finish();
        } else {
            showDeleteDialog(viewPager.getCurrentItem());
        }
    }

    private void showDeleteDialog(int selectPosition) {
        TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
        dialog.setContentStyle(R.string.umeng_socialize_cancel_btn_str, R.string.umeng_socialize_delete_btn_str,
                null, R.string.moments_image_delete_title, Color.parseColor("#333333"), Color.parseColor("#F04134"),
                Color.parseColor("#333333"));
        dialog.setResultListener(which -> {
            // Only the result value -20000 removes the image; any other choice leaves the list as
            // it was.
            if (-20000 == which) {
                // selectPosition is an int, so remove(int) is called and the item at that index is
                // dropped.
                adapter.getItems().remove(selectPosition);
                // Every page is rebuilt, because CommitImagesGalleryAdapter reports POSITION_NONE
                // for each one.
                adapter.notifyDataSetChanged();
                onPageSelected(selectPosition);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SELECTS, JSON.toJSONString(adapter.getItems()));
                setResult(RESULT_OK, intent);
                if (adapter.getItems().isEmpty()) {
                    finish();
                }
            }
        });
        showDialog(dialog);
    }
}
