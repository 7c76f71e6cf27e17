/*
 * Wraps the single value that an item action carries; dispatchReset passes null.
 */
package com.nortator.xst.optimize;

/**
 * 条目操作携带的数据
 */
public class Operations {

    private final Object data;

    public Operations(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
