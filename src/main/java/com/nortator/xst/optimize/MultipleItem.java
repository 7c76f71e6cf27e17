package com.nortator.xst.optimize;

/**
 * 多类型列表的条目
 */
public interface MultipleItem {

    /**
     * 条目类型，选择 MultipleRecycleItemAdapter.addDelegate 登记的同名视图
     */
    String getMultipleKeys();

    /**
     * 是否与另一个条目相同；刷新列表时相同的条目不会重新绑定
     */
    boolean isEqualsTo(MultipleItem other);
}
