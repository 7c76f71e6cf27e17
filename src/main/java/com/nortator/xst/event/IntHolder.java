package com.nortator.xst.event;

/**
 * 封装Int类型
 */
public class IntHolder {
    /**
     * 封装 Int 类型
     */
    public int value;

    /**
     * Mutable box so a callee can write back an int through the public field.
     */
    public IntHolder(int value) {
        this.value = value;
    }
}
