/*
 * Full-screen dialog that previews the picker's chosen paths, passed as a JSON array under
 * ARG_PREVIEW, in a looping pager with a one-based "n / total" counter. A click on the left button
 * dismisses it.
 */
package com.nortator.share.gallery;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.xst.R;

import java.util.List;

/**
 * 图片选择器的图片预览对话框
 */
public class PreviewDialog extends BaseDialog
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String ARG_PREVIEW = "com.Argument.Funpin.Preview";

    private String counterFormat = "%d / %d";

    private TextView counterView;

    /**
     * pageCount is the real number of paths, used to fold the looping position back into 1 to
     * pageCount. An animStyle of 0 means the default scale-in style is used.
     */
    private int pageCount, animStyle;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // With no attached activity, the base dialog is returned instead of the full-screen one.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstance);
        }
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gallery_preview, container, false);
        view.findViewById(R.id.base_left).setOnClickListener(this);
        this.counterView = view.findViewById(R.id.base_center);
        // counterView must be found before setupPager, which writes the first count into it.
        setupPager((ViewPager) view.findViewById(R.id.base_pager));
        return view;
    }

    /**
     * 设置预览页面
     * @param pager
     */
    private void setupPager(ViewPager pager) {
        // The arguments must hold ARG_PREVIEW; GalleryActivity sets it and opens the dialog only
        // with at least one pick.
        String statementJson = getArguments().getString(ARG_PREVIEW);
        List<String> items = JSON.parseArray(statementJson, String.class);
        PreviewAdapter adapter = new PreviewAdapter(getActivity(), items);
        pager.setAdapter(adapter);
        this.pageCount = adapter.getRealCount();
        if ( pageCount > 1 ) {
            // Starts on a multiple of pageCount in the middle of the looping range, so the first
            // image shows and there is room to swipe both ways. Example with 3 pages: 2147483647 /
            // 3 = 715827882, / 2 = 357913941, times 3 = 1073741823, and 1073741823 % 3 = 0.
            pager.setCurrentItem(Integer.MAX_VALUE / pageCount / 2 * pageCount);
            counterView.setText(String.format(counterFormat, 1, pageCount));
        } else {
            counterView.setText(String.format(counterFormat, 1, 1));
        }
        // Added after the jump, so the jump sends no onPageSelected and the counter text set above
        // stands.
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example with 3 pages: position 1073741825 gives 1073741825 % 3 + 1 = 3. With one page,
        // position 0 gives 1 / 1.
        counterView.setText(String.format(counterFormat, (position % pageCount) + 1, pageCount));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM | Gravity.END;
    }

    @Override
    public int getWindowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWindowHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    @Override
    public int getAnimStyle() {
        if ( animStyle != 0 ) {
            return animStyle;
        }
        return R.style.DialogAnim_ScaleIn;
    }
}
