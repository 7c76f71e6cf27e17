// Stands in for the Baidu LBS location SDK's LocationClientOption: what a LocationClient is asked
// to report. setIsNeedAddress(boolean) asks for the address (province, city) along with the coordinates.
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;

    /** Whether the fix carries the address (province, city). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
