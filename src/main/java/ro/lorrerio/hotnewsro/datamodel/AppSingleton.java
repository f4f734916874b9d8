/*
 * Eagerly created process-wide singleton that caches the network provider's last known location.
 * The LocationManager is queried only while nothing is cached. Once a non-null fix is stored,
 * every later call returns it without refreshing. A null answer leaves the cache empty, so the
 * next call asks again.
 */
package ro.lorrerio.hotnewsro.datamodel;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class AppSingleton {
    private static AppSingleton ourInstance = new AppSingleton();

    public static AppSingleton getInstance() {
        return ourInstance;
    }

    private AppSingleton() {
        // do nothing
    }

    private Location lastKnownLocation;

    public Location getLastKnownLocation(Context c){
        Location location = null;

        if (lastKnownLocation != null) {
            location = lastKnownLocation;
        }
        else {
            LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                String LOCATION_PROVIDER = LocationManager.NETWORK_PROVIDER;

                lastKnownLocation = locationManager.getLastKnownLocation(LOCATION_PROVIDER);
                location = lastKnownLocation;
            }
        }

        return location;
     }
}
