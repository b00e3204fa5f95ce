// Stands in for Baidu's location SDK fix: built from an Android Location and its geocoded Address.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
    private final Location fix;
    private final Address address;

    BDLocation(Location fix, Address address) {
        this.fix = fix;
        this.address = address;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    public float getDirection() {
        return fix.getBearing();
    }

    public float getRadius() {
        return fix.getAccuracy();
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    /** Baidu's own city code has no Android counterpart. */
    public String getCityCode() {
        return null;
    }
}
