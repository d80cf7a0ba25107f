/*
 * Gson model of the reply to a mobile-number or email update. isSuccess counts a reply as
 * successful only when the success flag is true and data reads "success" in any letter case, so a
 * true flag with other data, or a missing flag, is a failure.
 */
package th.or.qualetro.livechat.Responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateMobileNumberOrEmailResponse {
    @Expose
    @SerializedName("data")
    private String data;

    @Expose
    @SerializedName("success")
    private Boolean success;

    @Expose
    @SerializedName("processtime")
    private String processtime;

    @Expose
    @SerializedName("errormsg")
    private String errormsg;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Boolean isSuccess() {
        // Boolean.TRUE.equals and the literal-first comparison keep a null success or data from
        // throwing.
        return Boolean.TRUE.equals(success) && "success".equalsIgnoreCase(data);
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getProcesstime() {
        return processtime;
    }

    public void setProcesstime(String processtime) {
        this.processtime = processtime;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }
}
