package th.or.qualetro.livechat.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import th.or.qualetro.livechat.Models.User;

/**
 * The login reply: the success flag and, on success, the account's data as a User.
 */
public class LoginResponse {
    @Expose
    @SerializedName("data")
    private User data;

    @Expose
    @SerializedName("success")
    private Boolean success;

    public User getData() {
        return data;
    }

    public Boolean isSuccess() {
        return success;
    }
}
