// Stands in for Baidu's location SDK client: the fix is the newest last known location of
// Android's LocationManager, with province, city and address from Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    /** Asks for a fix; only a started client answers. */
    public void requestLocation() {
        if (started) {
            deliver();
        }
    }

    private void deliver() {
        Location fix = lastKnownFix();
        if (fix == null) {
            return;
        }
        BDLocation location = new BDLocation(fix, address(fix));
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            if (!started) {
                break;
            }
            listener.onReceiveLocation(location);
        }
    }

    private Location lastKnownFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (lm == null) {
            return null;
        }
        for (String provider : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // no location permission: no fix from this provider
            } catch (IllegalArgumentException e) {
                // provider went away
            }
        }
        return best;
    }

    private Address address(Location fix) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            // no geocoder or no network: the fix goes out without an address
            return null;
        }
    }
}
