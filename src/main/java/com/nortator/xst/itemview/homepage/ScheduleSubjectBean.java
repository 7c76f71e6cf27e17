package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;

/**
 * A project in "my schedule"; time is the deadline.
 */
@Keep
public class ScheduleSubjectBean extends ScheduleItemBean {}
