/*
 * Contract for views drawing a numeric badge with adjustable size, margin, colours, placement and
 * count.
 */
package com.nortator.share.badge;

public interface NumberBadge {
    void setBadgeRadius(float radius);

    void setBadgeMargin(float margin);

    void setBadgeTextColor(int color);

    void setBadgeColor(int color);

    void setBadgeGravity(int gravity);

    void setBadgeCount(int count);
}
