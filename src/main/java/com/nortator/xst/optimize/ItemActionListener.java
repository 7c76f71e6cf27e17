package com.nortator.xst.optimize;

/**
 * 列表条目的操作监听器
 *
 * @param <T> 操作携带的数据
 */
public interface ItemActionListener<T> {

    /**
     * @param action 操作代码，由条目视图定义
     * @param data   操作的数据
     */
    void onItemClick(int action, T data);
}
