/*
 * Contract for views showing a dot badge that is switched by any number of independently toggled
 * named keys.
 */
package com.nortator.share.badge;

public interface DotBadge {
    /**
     * 设置提醒状态
     */
    void setBadgeVisible(String key, boolean visible);

    /**
     * 生成一个key，可多个key绑定一个View
     */
    void setBadge(String key);

    /**
     * 设置半径
     */
    void setBadgeRadius(float radius);

    /**
     * 设置颜色
     */
    void setBadgeColor(int color);
}
