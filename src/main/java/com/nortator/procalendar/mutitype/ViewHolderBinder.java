/*
 * Hook for attach-time work; MultiTypeAdapter implements it to call the matching MultiItemView's
 * onAttached.
 */
package com.nortator.procalendar.mutitype;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderBinder {

    void bind(RecyclerView.ViewHolder holder, int position);
}
