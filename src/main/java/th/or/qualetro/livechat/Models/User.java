package th.or.qualetro.livechat.Models;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The logged-in account. getJsonString and User(String) are a Gson round trip of every stored
 * field, the saved places with their image paths included. The password is transient: it stays in
 * memory for the requests that need it and never reaches the stored JSON.
 */
public class User {
    private String identification = "";
    private String name = "";
    private String lastname = "";
    private String mobile = "";
    private String email = "";
    private String profileImagePath = "";
    private ArrayList<PersonalizeLocation> locations = new ArrayList<>();
    private transient String password = "";

    public User() {
    }

    public User(String json) {
        User user = new Gson().fromJson(json, User.class);
        identification = user.identification;
        name = user.name;
        lastname = user.lastname;
        mobile = user.mobile;
        email = user.email;
        profileImagePath = user.profileImagePath;
        locations = user.locations;
    }

    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public String getIdentification() {
        return identification;
    }

    public String getName() {
        return name;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public void setProfileImagePath(String profileImagePath) {
        this.profileImagePath = profileImagePath;
    }

    public ArrayList<PersonalizeLocation> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<PersonalizeLocation> locations) {
        this.locations = locations;
    }
}
