/*
 * Keeps one shared listener that turns the device's location fixes into a most recent location and
 * street address. On first use it asks the system location service for updates from the network
 * provider, or from GPS if no network provider exists, but only when a location permission is
 * already granted. Every fix, whether cached or delivered later, is stored and then
 * reverse-geocoded to a single address. When that lookup finds an address, the address is stored
 * and a local broadcast is sent so receivers can read the getters. Both getters return null until
 * the first fix or the first successful lookup.
 */
package com.bridatro.goalus.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.bridatro.goalus.ApplicationContext;

import java.io.IOException;
import java.util.List;

public class FiTLocationManager implements LocationListener {

    private static FiTLocationManager instance = null;
    private LocationManager mLocationManager;
    private Location lastLocation;
    private Address lastAddress;
    /**
     * Minimum time between updates given to requestLocationUpdates, together with a minimum
     * distance of 1 metre.
     */
    private final int kRefreshPeriod = 6000; // milliseconds

    /**
     * Action of the local broadcast sent after a new address is stored; receivers register for it
     * with LocalBroadcastManager.
     */
    public static final String kLocationManagerUpdated = "locationmanagerupdated";
   
    /**
     * Synchronized so that concurrent first calls build only one instance; because the constructor
     * registers for updates, the first call is what starts location tracking.
     */
    static synchronized public FiTLocationManager getInstance() {
        if (instance == null)
            initInstance();

        return instance;
    }

    private static void initInstance() {
        if (instance == null) {
            // Create the instance
            instance = new FiTLocationManager();
        }
    }
    
    /**
     * Checks the list of all providers, not only the enabled ones. If neither provider is listed,
     * no updates are requested and the getters stay null until onProviderEnabled registers a
     * provider.
     */
    private FiTLocationManager() {
        mLocationManager = (LocationManager) ApplicationContext.get().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            requestLocationUpdates(mLocationManager, LocationManager.NETWORK_PROVIDER);
        } else if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            requestLocationUpdates(mLocationManager, LocationManager.GPS_PROVIDER);
        }
    }
    
    private void requestLocationUpdates(LocationManager locationManager, String locationProvider) {
        Context context = ApplicationContext.get();
        // Either fine or coarse permission is enough; with neither, the method returns without
        // registering, and a later onProviderEnabled call tries again.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(locationProvider, kRefreshPeriod, 1, this);
            // The cached fix is processed at once so the getters can have a value before the first
            // callback arrives.
            Location location = locationManager.getLastKnownLocation(locationProvider);
            if (location != null) {
                try {
                    processLocation(location);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private void processLocation(Location location) throws IOException {
        if (location != null) {
            // The location is stored before geocoding, so it updates even when the lookup finds
            // nothing or throws; lastAddress can then describe an older fix.
            lastLocation = location;
            Geocoder geocoder = new Geocoder(ApplicationContext.get());
            // Geocoder runs a blocking lookup on the calling thread. An IOException from it
            // reaches the callers, which only print it.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
           // The broadcast is sent only when at least one address comes back.
           if (addresses != null && addresses.size() > 0) {
               lastAddress = addresses.get(0);
               LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(new Intent(FiTLocationManager.kLocationManagerUpdated));
           }
        }
    }
    
    // LocationListener

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {
                processLocation(location);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Registers for the provider that was just enabled, which may differ from the one chosen
        // in the constructor.
        requestLocationUpdates(mLocationManager, provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // removeUpdates with this listener cancels its updates from every provider, not just the
        // disabled one.
        mLocationManager.removeUpdates(this);
    }

    public Address getLastAddress() {
        return lastAddress;
    }

    public Location getLastLocation() { return lastLocation; }

}
