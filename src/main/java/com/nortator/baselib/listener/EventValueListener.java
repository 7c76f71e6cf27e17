package com.nortator.baselib.listener;

/**
 * 带一个值的事件监听器
 */
public interface EventValueListener<T> {
    /**
     * @param event 事件
     * @param value 事件带的值
     */
    void onEvent(int event, T value);
}
