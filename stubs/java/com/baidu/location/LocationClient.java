// Stands in for the Baidu LBS location SDK's LocationClient. The device here has no location
// service: the fix comes from a setting, the system properties xst.location.latitude,
// xst.location.longitude, xst.location.province and xst.location.city (defaults: Beijing).
// start() starts locating and hands one fix to every registered listener on the main thread;
// stop() stops it, and a fix not yet delivered is then dropped.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            // Every fix read here is a successful one. The SDK can hand listeners a BDLocation
            // whose location type marks a failed fix.
            BDLocation location = readLocation();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    /** The client reads no device service, so it keeps no context. */
    public LocationClient(Context context) {
    }

    /** Registers a listener for location fixes. */
    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Unregisters a listener. */
    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /** Sets what the fixes report. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Whether locating has started and not been stopped. */
    public boolean isStarted() {
        return started;
    }

    /** Starts locating: a fix is delivered to the listeners on the main thread. */
    public void start() {
        started = true;
        mainHandler.removeCallbacks(deliver);
        mainHandler.post(deliver);
    }

    /** Stops locating. */
    public void stop() {
        started = false;
        mainHandler.removeCallbacks(deliver);
    }

    private BDLocation readLocation() {
        double latitude = readDouble("xst.location.latitude", 39.9042);
        double longitude = readDouble("xst.location.longitude", 116.4074);
        if (!option.needAddress) {
            return new BDLocation(latitude, longitude, null, null);
        }
        return new BDLocation(latitude, longitude,
                System.getProperty("xst.location.province", "北京市"),
                System.getProperty("xst.location.city", "北京市"));
    }

    private static double readDouble(String key, double fallback) {
        try {
            return Double.parseDouble(System.getProperty(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
