// Stands in for the Baidu LBS location SDK's BDLocation: one location fix, as the stand-in
// LocationClient reads it from the device's settings.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;

    BDLocation(double latitude, double longitude, String province, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
    }

    /** The province, or null when the address was not asked for. */
    public String getProvince() {
        return province;
    }

    /** The city, or null when the address was not asked for. */
    public String getCity() {
        return city;
    }

    /** The latitude in degrees. */
    public double getLatitude() {
        return latitude;
    }

    /** The longitude in degrees. */
    public double getLongitude() {
        return longitude;
    }
}
