/*
 * Row holder that finds child views by id, caches them, and offers chained setters for common
 * widgets. Every setter calls getView, casts the result to the widget type its name expects and
 * returns this, so calls can be chained inside MultiItemView.convert. The context given at
 * construction is used for resource lookups.
 */
package com.nortator.procalendar.mutitype;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.procalendar.customview.ImageTextView;

public class MultiTypeViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View rootView;
    /**
     * Maps a view id to the child found under rootView; getView fills it lazily.
     */
    private SparseArray<View> views;

    public MultiTypeViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        rootView = view;
        views = new SparseArray<>();
    }

    public static MultiTypeViewHolder of(Context context, View view) {
        return new MultiTypeViewHolder(context, view);
    }

    public static MultiTypeViewHolder inflate(Context context, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new MultiTypeViewHolder(context, view);
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int id) {
        // The first lookup for an id searches the view tree and stores the result, and later
        // lookups skip findViewById. A null result is stored too but reads back as null, so a
        // missing id is searched again on each call.
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: the caller's assignment fixes the type, so an id whose view has another
        // class throws ClassCastException there; for example, setText fails when the id names an
        // ImageView.
        return (T) view;
    }

    public View getItemView() {
        return rootView;
    }

    /**
     * 设置TextView的文本
     */
    public MultiTypeViewHolder setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }

    public MultiTypeViewHolder setTextRes(int id, @StringRes int resId) {
        TextView textView = getView(id);
        // Resolves the string through the context passed at construction, not through the view's
        // own context.
        textView.setText(context.getResources().getString(resId));
        return this;
    }

    public MultiTypeViewHolder setImageRes(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    /**
     * The name the item views call; same as setImageRes.
     */
    public MultiTypeViewHolder setImageResource(int id, int resId) {
        return setImageRes(id, resId);
    }

    public MultiTypeViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ImageView view = getView(id);
        view.setImageBitmap(bitmap);
        return this;
    }

    public MultiTypeViewHolder setImageDrawable(int id, Drawable drawable){
        ImageView view = getView(id);
        view.setImageDrawable(drawable);
        return this;
    }

    public MultiTypeViewHolder setBackgroundColor(int id, int color) {
        View view = getView(id);
        view.setBackgroundColor(color);
        return this;
    }

    public MultiTypeViewHolder setBackgroundRes(int id, int colorRes) {
        View view = getView(id);
        view.setBackgroundResource(colorRes);
        return this;
    }

    public MultiTypeViewHolder setTextColor(int id, int color) {
        TextView view = getView(id);
        view.setTextColor(color);
        return this;
    }

    public MultiTypeViewHolder setTextColorRes(int id, int textColorRes) {
        TextView view = getView(id);
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

    public MultiTypeViewHolder loadImage(int id, String uri) {
        ImageView imageView = getView(id);
        // Loading goes through the shared ImageLoader instance, so its global configuration
        // applies; loadImageWithOptions overrides the display options for a single call.
        ImageLoader.getInstance().displayImage(uri, imageView);
        return this;
    }

    public MultiTypeViewHolder loadImageWithOptions(int id, String uri, DisplayImageOptions options) {
        ImageView imageView = getView(id);
        ImageLoader.getInstance().displayImage(uri, imageView, options);
        return this;
    }

    @SuppressLint("NewApi")
    public MultiTypeViewHolder setAlpha(int id, float value) {
        // From API 11 the view's alpha property is set directly; below that, a zero-length
        // AlphaAnimation with fillAfter keeps the view drawn at the given alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getView(id).setAlpha(value);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            getView(id).startAnimation(alpha);
        }
        return this;
    }

    public MultiTypeViewHolder setVisible(int id, boolean visible) {
        View view = getView(id);
        // False hides the view with GONE, so it also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public MultiTypeViewHolder linkify(int id) {
        TextView view = getView(id);
        // Finds web addresses, email addresses, phone numbers and map addresses in the text and
        // turns them into links.
        Linkify.addLinks(view, android.text.util.Linkify.ALL);
        return this;
    }

    public MultiTypeViewHolder setTypeface(Typeface typeface, int... ids) {
        // Applies the typeface to every id given; with no ids nothing changes. The subpixel text
        // flag is OR-ed in, so the existing paint flags are kept.
        for (int id : ids) {
            TextView view = getView(id);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public MultiTypeViewHolder setProgress(int id, int progress) {
        ProgressBar view = getView(id);
        view.setProgress(progress);
        return this;
    }

    public MultiTypeViewHolder setDrawableAndText(int id, int resId, int resText){
        ImageTextView imageTextView = getView(id);
        imageTextView.setDrawableAndText(resId, resText);
        return this;
    }

    public MultiTypeViewHolder setProgressMax(int id, int progress, int max) {
        ProgressBar view = getView(id);
        // Max is set before progress because ProgressBar clamps progress to the current max; with
        // max 100, setting progress 150 before raising max to 200 would leave 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public MultiTypeViewHolder setMax(int id, int max){
        ProgressBar view = getView(id);
        view.setMax(max);
        return this;
    }

    public MultiTypeViewHolder setRating(int id, float rating) {
        RatingBar view = getView(id);
        view.setRating(rating);
        return this;
    }

    public MultiTypeViewHolder setRatingMax(int id, float rating, int max) {
        RatingBar view = getView(id);
        // As in setProgressMax, the max is set before the value that depends on it.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public MultiTypeViewHolder setTag(int id, Object tag) {
        View view = getView(id);
        view.setTag(tag);
        return this;
    }


    public MultiTypeViewHolder setSelected(int id, boolean selected){
        View view = getView(id);
        view.setSelected(selected);
        return this;
    }

    public MultiTypeViewHolder setRightMargin(int id , int margin){
        View view = getView(id);
        // Edits the existing layout params in place; the view's params must be MarginLayoutParams,
        // or the cast throws.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getView(id).getLayoutParams();
        marginLayoutParams.rightMargin = margin;
        return this;
    }

    public MultiTypeViewHolder setKeyedTag(int id, int key, Object tag) {
        View view = getView(id);
        // Android requires the key to be an application resource id; View.setTag(int, Object)
        // throws IllegalArgumentException otherwise.
        view.setTag(key, tag);
        return this;
    }

    public MultiTypeViewHolder setChecked(int viewId, boolean checked) {
        // Works for any view that implements Checkable, such as a CheckBox or a Switch.
        Checkable view = (Checkable) getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public MultiTypeViewHolder setOnClickListener(int id, View.OnClickListener onClickListener) {
        getView(id).setOnClickListener(onClickListener);
        return this;
    }

    public MultiTypeViewHolder setOnTouchListener(int id, View.OnTouchListener onTouchListener) {
        getView(id).setOnTouchListener(onTouchListener);
        return this;
    }

    public MultiTypeViewHolder setOnLongClickListener(int id, View.OnLongClickListener onLongClickListener) {
        getView(id).setOnLongClickListener(onLongClickListener);
        return this;
    }
}
