// Stands in for the Baidu location SDK's BDLocation (com.baidu.location): one position fix, taken from
// an Android Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location location;

    public BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return location.getAccuracy();
    }

    /** Bearing in degrees. */
    public float getDirection() {
        return location.getBearing();
    }
}
