/*
 * Carries one public string, set through setInformation or directly.
 */
package com.nortator.xst.moments;

import android.support.annotation.Keep;

@Keep
public class ScrollingEvent {

    public String information;

    public void setInformation(String s) {
        this.information = s;
    }


}
