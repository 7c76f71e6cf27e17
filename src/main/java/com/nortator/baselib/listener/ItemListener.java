package com.nortator.baselib.listener;

/**
 * Item监听器
 */
public interface ItemListener {
    /**
     * 监听item事件
     *
     * @param position item的条目
     */
    void perform(int position);
}
