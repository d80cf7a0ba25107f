/*
 * Describes a saved place (name, coordinate pair, geocoder text, description and image path) that
 * Gson maps under snake_case keys and Java serialization can store. getLocation and setLocation
 * convert between the nested LocationCoordinate and a LocationImpl, and getJsonObject writes the
 * same keys out with org.json.
 */
package th.or.qualetro.livechat.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalizeLocation implements Serializable {
    /**
     * These keys serve both the Gson annotations and getJsonObject, so the two forms share field
     * names.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String LOCATION_NAME = "location_name";
    private static final String LOCATION_COORDINATE = "location_coordinate";
    private static final String LOCATION_GEOCODER = "location_geocoder";
    private static final String LOCATION_DESCRIPTION = "location_description";
    private static final String LOCATION_IMAGE = "location_image";
    @SerializedName(LOCATION_NAME)
    private String locationName = "";
    @SerializedName(LOCATION_COORDINATE)
    private LocationCoordinate locationCoordinate = new LocationCoordinate();
    @SerializedName(LOCATION_GEOCODER)
    private String locationGeoCoder = "";
    @SerializedName(LOCATION_DESCRIPTION)
    private String locationDescription = "";
    @SerializedName(LOCATION_IMAGE)
    private String imagePath = "";
    /**
     * Cache of the last LocationImpl; getLocation rebuilds it from locationCoordinate on each
     * call, so the coordinate is the value that counts.
     */
    private LocationImpl location;

    public PersonalizeLocation() {
    }

    public String getLocationName() {
        return locationName;
    }

    public LocationCoordinate getLocationCoordinate() {
        return locationCoordinate;
    }

    public String getLocationGeoCoder() {
        return locationGeoCoder;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public LocationImpl getLocation() {
        location = new LocationImpl(locationCoordinate.latitude, locationCoordinate.longitude);
        return location;
    }

    /**
     * Writes into the current coordinate object instead of replacing it, so a LocationCoordinate
     * passed earlier to setLocationCoordinate changes too.
     */
    public void setLocation(LocationImpl location) {
        this.location = location;
        locationCoordinate.latitude = location.getLatitude();
        locationCoordinate.longitude = location.getLongitude();
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * getLocation, setLocation and getJsonObject read this object's fields, so it needs a non-null
     * value.
     */
    public void setLocationCoordinate(LocationCoordinate locationCoordinate) {
        this.locationCoordinate = locationCoordinate;
    }

    public void setLocationGeoCoder(String locationGeoCoder) {
        this.locationGeoCoder = locationGeoCoder;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Both values start at 0.0 until they are set.
     */
    public static class LocationCoordinate implements Serializable {
        @SerializedName(LATITUDE)
        public double latitude;
        @SerializedName(LONGITUDE)
        public double longitude;
    }

    /**
     * Leaves out the image path. For example, name Home at 13.7, 100.5 gives
     * {"location_name":"Home","location_coordinate":{"latitude":13.7,"longitude":100.5},"location_geocoder":"","location_description":""}.
     * org.json rejects NaN or infinite doubles, and in that case the catch returns the object
     * filled only up to that point.
     */
    public JSONObject getJsonObject() {
        JSONObject locationObject = new JSONObject();
        try {
            locationObject.put(LOCATION_NAME, locationName);
            JSONObject coordinateObject = new JSONObject();
            coordinateObject.put(LATITUDE, locationCoordinate.latitude);
            coordinateObject.put(LONGITUDE, locationCoordinate.longitude);
            locationObject.put(LOCATION_COORDINATE, coordinateObject);
            locationObject.put(LOCATION_GEOCODER, locationGeoCoder);
            locationObject.put(LOCATION_DESCRIPTION, locationDescription);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locationObject;
    }
}
