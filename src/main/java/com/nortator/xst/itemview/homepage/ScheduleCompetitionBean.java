package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;

/**
 * A competition in "my schedule"; time is the deadline.
 */
@Keep
public class ScheduleCompetitionBean extends ScheduleItemBean {}
