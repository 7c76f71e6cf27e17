// Stands in for the Baidu LBS location SDK's BDAbstractLocationListener: told each location fix,
// on the main thread.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /** Receives a location fix. */
    public abstract void onReceiveLocation(BDLocation location);
}
