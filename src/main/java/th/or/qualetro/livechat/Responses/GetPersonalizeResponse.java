/*
 * Holds a personalization reply parsed by Gson, in which poi and poi_image arrive as JSON text
 * inside strings and are decoded only when asked for. getPersonalizeLocations reads poi either as
 * an object with a locations array or as a bare array, builds PersonalizeLocation items from it,
 * and pairs them by index with the paths that getPoiImagePaths decodes from poi_image. While poi
 * is non-empty, each call rebuilds the list and replaces the stored one. A list given to
 * setPersonalizeLocations therefore survives only while poi is empty.
 */
package th.or.qualetro.livechat.Responses;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.qualetro.livechat.Models.PersonalizeLocation;

public class GetPersonalizeResponse {

    @Expose
    @SerializedName("status")
    private String status = "";

    @Expose
    @SerializedName("identification")
    private String identification = "";

    @Expose
    @SerializedName("profile_image")
    private String profileImagePath = "";

    @Expose
    @SerializedName("poi")
    private String poi = "";

    @Expose
    @SerializedName("poi_image")
    private String poiImage;

    /**
     * Filled by getPersonalizeLocations or by the setter, not by one of the mapped keys above.
     */
    private ArrayList<PersonalizeLocation> personalizeLocations = new ArrayList<>();

    private String TAG = getClass().getSimpleName();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status.equalsIgnoreCase("ok");
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public void setProfileImagePath(String profileImagePath) {
        this.profileImagePath = profileImagePath;
    }

    public ArrayList<PersonalizeLocation> getPersonalizeLocations() {
        // An empty poi skips all parsing and returns the stored list unchanged.
        if (!poi.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            try {
                // First try an object such as {"locations":[...]}; an object without that key
                // leaves the empty array, which gives an empty list.
                JSONObject jsonObject = new JSONObject(poi);
                if (jsonObject.has("locations")) {
                    jsonArray = jsonObject.getJSONArray("locations");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    // poi was not an object, so read it as a bare array; if this fails too, the
                    // empty array is kept.
                    jsonArray = new JSONArray(poi);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            Gson gson = new Gson();
            // Gson creates an ArrayList for a Collection type, and the assignment to the ArrayList
            // field depends on that.
            personalizeLocations = gson.fromJson(jsonArray.toString(), new TypeToken<Collection<PersonalizeLocation>>() {
            }.getType());
            ArrayList<String> imagePaths = getPoiImagePaths();
            // A location with no image path sent for it keeps its empty one.
            for (int i = 0; imagePaths != null && i < personalizeLocations.size() && i < imagePaths.size(); i++) {
                personalizeLocations.get(i).setImagePath(imagePaths.get(i));
            }
        }
        return personalizeLocations;
    }

    public void setPersonalizeLocations(ArrayList<PersonalizeLocation> personalizeLocations) {
        this.personalizeLocations = personalizeLocations;
    }

    public ArrayList<String> getPoiImagePaths() {
        Gson gson = new Gson();
        // Decodes poi_image, a JSON array held in a string, into a list of paths; a null poi_image
        // gives null.
        return gson.fromJson(poiImage, new TypeToken<Collection<String>>() {
        }.getType());
    }

    public void setPoiImagePaths(String poiImagePaths) {
        this.poiImage = poiImagePaths;
    }
}
