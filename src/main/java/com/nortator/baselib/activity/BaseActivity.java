/*
 * Base for the app's activities that hooks lifecycle callbacks into shared services: onCreate
 * registers the activity in ActivityStack and reports app start to the push agent, onResume and
 * onPause bracket an analytics page named by the simple class name, and onDestroy unregisters the
 * activity and cancels the HTTP tasks under getHttpTaskKey. It also shows centered toasts with
 * custom views and hosts one dialog at a time, found by a tag built in onCreate.
 */
package com.nortator.baselib.activity;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.nortator.baselib.ActivityStack;
import com.nortator.baselib.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends AppCompatActivity implements HttpCycleContext {
    private static final String httpCyclePrefix = "activity_http_cycle";

    /**
     * Dialog fragment tag, set in onCreate; showDialog, dismissDialog and isDialogShowing depend
     * on it being set first.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 添加到Activity栈
        ActivityStack.getInstance().addActivity(this);
        PushAgent.getInstance(this).onAppStart();

        // E.g. an instance of MainActivity with hash 12345 gets MainActivity12345, so each
        // instance looks up its own dialog.
        tag = getClass().getSimpleName() + hashCode();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same simple name goes to onPageEnd in onPause, so the page start and end carry one
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity from onCreate before cancelling this activity's HTTP tasks.
        ActivityStack.getInstance().removeActivity(this);

        // 取消网络请求
        HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
    }

    @Override
    public String getHttpTaskKey() {
        // The same string must come back on every call, because onDestroy passes it to
        // HttpTaskHandler.getInstance().removeTask(...) to cancel this activity's requests; the
        // hashCode keeps two live instances of one class apart.
        return httpCyclePrefix + hashCode();
    }

    /**
     * 显示toast
     *
     * @param str
     *         R.string资源
     */
    public void showToastResource(int str) {
        // Inflated with no parent because the view goes to the Toast; the layout's root must be a
        // TextView or the cast throws.
        TextView content = (TextView) getLayoutInflater().inflate(R.layout.toast_layout_center, null);
        content.setText(str);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(content);
        toast.show();
    }

    /**
     * 显示toast
     *
     * @param str
     *         字符串
     */
    public void showToast(String str) {
        TextView content = (TextView) getLayoutInflater().inflate(R.layout.toast_layout_center, null);
        content.setText(str);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(content);
        toast.show();
    }

    /**
     * 显示toast
     *
     * @param str
     *         R.string资源
     */
    public void showIconToastResource(@StringRes int str, @DrawableRes int drawable) {
        // The layout must hold an image view with id dialog_top and a text view with id
        // dialog_bottom; showIconToast builds the same view from a plain string.
        View toastView = getLayoutInflater().inflate(R.layout.toast_layout_with_picture, null);
        AppCompatImageView icon = toastView.findViewById(R.id.dialog_top);
        TextView content = toastView.findViewById(R.id.dialog_bottom);
        icon.setImageResource(drawable);
        content.setText(str);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * 显示toast
     *
     * @param str
     *         字符串
     */
    public void showIconToast(String str, @DrawableRes int drawable) {
        View toastView = getLayoutInflater().inflate(R.layout.toast_layout_with_picture, null);
        AppCompatImageView icon = toastView.findViewById(R.id.dialog_top);
        TextView content = toastView.findViewById(R.id.dialog_bottom);
        icon.setImageResource(drawable);
        content.setText(str);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * 显示对话框
     */
    public void showDialog(DialogFragment dialog) {
        // Dismissing first keeps one dialog under the tag; any exception from dismissing or
        // showing is dropped, so the call then just shows nothing.
        try {
            dismissDialog();
            dialog.show(getSupportFragmentManager(), tag);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 隐藏对话框
     */
    public void dismissDialog() {
        // Does nothing when no fragment holds the tag; dismissAllowingStateLoss also works after
        // the activity state is saved.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (null != dialog) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 检测对话框显示状态
     *
     * @return true: 对话框显示
     * false: 对话框未显示
     */
    public boolean isDialogShowing() {
        // 检测Fragment是否存在
        return null != ((DialogFragment) getSupportFragmentManager().findFragmentByTag(tag));
    }
}
