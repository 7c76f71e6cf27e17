package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;

/**
 * A conference in "my schedule"; time is the deadline.
 */
@Keep
public class ScheduleConferenceBean extends ScheduleItemBean {}
