/*
 * Gets a high-accuracy location fix from the fused location provider, saves it as the current
 * location in preferences and tells the registered location listeners. It then turns the
 * coordinates into an address line through Geocoder and tells the geocoder listeners. Both
 * listener lists, the Context and the location client are static and set up by the first
 * getInstance call, so that call must come first. The last known location is kept separately,
 * written through setLocation and read back from preferences.
 */
package th.or.qualetro.livechat.Managers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import th.or.qualetro.livechat.Models.LocationImpl;

public class UserLocationManager {

    private String TAG = getClass().getSimpleName();

    public interface GetGeoCoderListener {
        void onComplete(LocationImpl locationImpl);
        void onFail();
    }

    public interface Listener {
        void onLocationUpdate(LocationImpl locationImpl);
    }

    private static UserLocationManager instance;
    private static Context mContext;

    private LocationImpl lastKnownLocation;
    private static ArrayList<Listener> listeners;
    private static ArrayList<GetGeoCoderListener> getGeoCoderListeners;

    private static FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest mLocationRequest;

    public static UserLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserLocationManager();
            // Only the first caller's Context is kept; later calls return the existing instance
            // unchanged.
            mContext = context;
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            listeners = new ArrayList<>();
            getGeoCoderListeners = new ArrayList<>();

        }
        return instance;
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public void addGetGeoCoderListener(GetGeoCoderListener l) {
        getGeoCoderListeners.add(l);
    }

    public void removeGetGeoCoderListener(GetGeoCoderListener l) {
        getGeoCoderListeners.remove(l);
    }

    public LocationImpl getCurrentLocation() {
        // Read from preferences, where the location callback writes it, so this is the latest
        // saved fix and address rather than a live reading.
        return MyPreferenceManager.getInstance(mContext).getCurrentLocation();
    }

    public void setLocation(LocationImpl locationImpl) {
        lastKnownLocation = locationImpl;
        MyPreferenceManager.getInstance(mContext).setLastKnownLocation(lastKnownLocation);
    }

    public LocationImpl getLastKnownLocation() {
        // Always reread from preferences, so the field mirrors the stored value rather than
        // caching it.
        lastKnownLocation = MyPreferenceManager.getInstance(mContext).getLastKnownLocation();
        return lastKnownLocation;
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(Listener l) {

        // The listener is added before the permission check, so it stays registered even when no
        // request is made, and it will hear a fix that a later request delivers.
        listeners.add(l);

        // Without fine location permission the method returns quietly, and the caller gets no
        // callback.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A result may carry several locations, and each one is saved, reported and
                // geocoded in turn.
                for (Location location : locationResult.getLocations()) {

                    LocationImpl locationImpl = new LocationImpl(location);
                    MyPreferenceManager.getInstance(mContext).setCurrentLocation(locationImpl);

                    for (Listener listener : listeners) {
                        listener.onLocationUpdate(locationImpl);
                    }

                    // Only a single fix is wanted
                    fusedLocationProviderClient.removeLocationUpdates(this);

                    // The geocoded location overwrites the raw one saved above, so preferences end
                    // up holding the fix together with its address line.
                    getGeoCoder(locationImpl, new GetGeoCoderListener() {
                        @Override
                        public void onComplete(LocationImpl locationImpl) {
                            MyPreferenceManager.getInstance(mContext).setCurrentLocation(locationImpl);
                            for (GetGeoCoderListener geoCoderListener : getGeoCoderListeners) {
                                geoCoderListener.onComplete(locationImpl);
                            }
                        }

                        @Override
                        public void onFail() {
                            for (GetGeoCoderListener geoCoderListener : getGeoCoderListeners) {
                                geoCoderListener.onFail();
                            }
                        }
                    });
                }
            }
        };

        // A null Looper makes the callback run on the calling thread's Looper, so this must be
        // called from a thread that has one, such as the main thread.
        fusedLocationProviderClient.requestLocationUpdates(createLocationRequest(), locationCallback, null);

    }

    public void getGeoCoder(LocationImpl locationImpl, GetGeoCoderListener listener) {

        // getFromLocation blocks until the lookup finishes, so it runs in the background, and the
        // listener is called back on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.execute(() -> {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

            try {

                // Asks for at most one address for the coordinates.
                List<Address> addressList = geocoder.getFromLocation(locationImpl.getLatitude(),
                        locationImpl.getLongitude(),
                        1);

                // A null or empty result calls neither onComplete nor onFail, so the listener
                // hears nothing.
                if (addressList != null && !addressList.isEmpty()) {
                    Address address = addressList.get(0);
                    StringBuilder sb = new StringBuilder();
                    if (address.getFeatureName() != null) {
                        // Joins whichever of feature name, locality and admin area are present.
                        // For example, feature 99, locality Bang Rak and admin area Bangkok give
                        // "99, Bang Rak, Bangkok"; a missing admin area leaves a trailing comma
                        // and space.
                        sb.append(address.getFeatureName()).append(", ");
                    }
                    if (address.getLocality() != null) {
                        sb.append(address.getLocality()).append(", ");
                    }
                    if (address.getAdminArea() != null) {
                        sb.append(address.getAdminArea());
                    }

                    locationImpl.setGeoCode(sb.toString());
                    mainHandler.post(() -> listener.onComplete(locationImpl));
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable connect to GeoCoder", e);
                // Only an IOException reports failure; other exceptions end the task without
                // calling the listener.
                mainHandler.post(listener::onFail);
            }
        });
    }

    private LocationRequest createLocationRequest() {
        // Built once and then reused for every request.
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            // Asks for an update every 10 seconds and accepts them as often as every 5 seconds,
            // though the callback removes itself after its first result.
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }

        return mLocationRequest;
    }

}
