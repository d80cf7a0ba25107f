package th.or.qualetro.livechat.Models;

import android.location.Location;

import java.io.Serializable;

/**
 * A place as the app passes it around: coordinates, the geocoded address line (null until a
 * geocoder sets it) and a saved place's name ("" when it is not one). Serializable for intents,
 * plain fields for Gson.
 */
public class LocationImpl implements Serializable {
    private double latitude;
    private double longitude;
    private String geoCode;
    private String locationName = "";

    public LocationImpl() {
    }

    public LocationImpl(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationImpl(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getGeoCode() {
        return geoCode;
    }

    public void setGeoCode(String geoCode) {
        this.geoCode = geoCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
