package com.nortator.procalendar.event;

/**
 * description: 未读消息条目刷新
 */

public class UnreadMessageRefresh {
}
