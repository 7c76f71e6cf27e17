/*
 * Reserves and paints one divider strip above the item at a single fixed layout position in a
 * RecyclerView. getItemOffsets opens a top gap of dividerHeight dp for that position only, and
 * onDraw fills the same gap with a light grey paint, using the attached view's top edge. Both
 * methods convert dp to px through the application context on every call. When the list has no
 * children, the strip is painted at the top of the RecyclerView instead.
 */
package com.nortator.xst.itemview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.ProApplication;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * In dp; converted to pixels each time it is used.
     */
    private int dividerHeight;
    private Paint paint;
    /**
     * Layout position of the one item the divider sits above.
     */
    private int position;

    public ListDividerDecoration(int dividerHeight, int position) {
        this.dividerHeight = dividerHeight;

        paint = new Paint();
        paint.setColor(Color.parseColor("#EFEFF4"));//设置分界线的颜色
        paint.setAntiAlias(false);//关闭抗锯齿
        this.position = position;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int lastPosition = position;
        int childPosition = parent.getChildLayoutPosition(view);
        // Every other position keeps the offsets from super unchanged.
        if (childPosition == lastPosition) {
            outRect.set(0, CharUtils.dpToPx(ProApplication.getContext(), dividerHeight), 0, 0);//在该项上方留出分界线的空间
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int dividerHeightPx = CharUtils.dpToPx(ProApplication.getContext(), dividerHeight);
        // With no children there is no view top to anchor on, so the strip is drawn across the top
        // of the RecyclerView between its paddings.
        if(parent.getChildCount() == 0){
            c.drawRect(parent.getPaddingLeft(),
                    0,
                    parent.getWidth() - parent.getPaddingRight(),
                    dividerHeightPx,
                    paint);
        }else{
            // The child is looked up by its layout position, the same position used for the
            // reserved offset. null means the item at that position is not attached.
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position);
            if(holder == null) return;
            View view = holder.itemView;
            // Spans from the view's top minus the divider height up to its top, which is the gap
            // opened in getItemOffsets.
            c.drawRect(parent.getPaddingLeft(),
                    view.getTop() - dividerHeightPx,
                    parent.getWidth() - parent.getPaddingRight(),
                    view.getTop(),
                    paint);
        }
    }
}
