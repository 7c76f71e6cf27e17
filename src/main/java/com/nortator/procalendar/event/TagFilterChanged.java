package com.nortator.procalendar.event;

import android.support.annotation.Keep;

/**
 * 通知标签筛选条件已更改
 */
@Keep
public class TagFilterChanged {

}
