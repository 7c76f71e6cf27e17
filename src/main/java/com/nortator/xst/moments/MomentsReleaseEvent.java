/*
 * Event wrapper carrying one MomentsRelease in mTarget.
 */
package com.nortator.xst.moments;

import android.support.annotation.Keep;

/**
 * @描述 事件处理
 */
@Keep
public class MomentsReleaseEvent {
    public MomentsRelease mTarget;
}
