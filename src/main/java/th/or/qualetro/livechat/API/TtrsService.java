/*
 * Declares the main backend's Retrofit endpoints. Login and mobile-or-email update post an app id
 * and an encrypted payload to the base path. The other calls go to api.php with a method field
 * that selects the action. Most use URL-encoded forms; updatePersonalize takes a prebuilt body,
 * and uploadImage is multipart.
 */
package th.or.qualetro.livechat.API;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import th.or.qualetro.livechat.Responses.GetPersonalizeResponse;
import th.or.qualetro.livechat.Responses.LoginResponse;
import th.or.qualetro.livechat.Responses.UpdateMobileNumberOrEmailResponse;

public interface TtrsService {

  /**
   * Posts to the base URL itself rather than to api.php, and the reply is parsed into
   * LoginResponse.
   */
  @FormUrlEncoded
  @POST(".")
  Call<LoginResponse> login(@Field("app_id") String appId,
      @Field("enc_request") String encryptedPayload);

  @FormUrlEncoded
  @POST(".")
  Call<UpdateMobileNumberOrEmailResponse> updateMobileOrEmail(@Field("app_id") String appId,
      @Field("enc_request") String encRequest);

  /**
   * The method field chooses the server action, and identification is sent along with it.
   */
  @FormUrlEncoded
  @POST("api.php")
  Call<GetPersonalizeResponse> getPersonalize(@Field("method") String method,
      @Field("identification") String identification);

  /**
   * The body is sent exactly as the caller built it, with its own content type, and the reply
   * comes back unparsed.
   */
  @POST("api.php")
  Call<ResponseBody> updatePersonalize(@Body RequestBody body);

  /**
   * A null geoCode or emergencyQuestions is left out; each answer is one emergency_questions
   * field, in order.
   */
  @FormUrlEncoded
  @POST("api.php")
  Call<JsonObject> addChannel(@Field("method") String method,
      @Field("identification") String identification,
      @Field("title") String title,
      @Field("latitude") double latitude,
      @Field("longitude") double longitude,
      @Field("location_name") String locationName,
      @Field("geocode") String geoCode,
      @Field("is_emergency") boolean isEmergency,
      @Field("emergency_questions") boolean[] emergencyQuestions);

  /**
   * thread_id is an int here but a String in sendSatisfaction; in a URL-encoded form both become
   * the same decimal text.
   */
  @FormUrlEncoded
  @POST("api.php")
  Call<JsonObject> closeThread(@Field("method") String method,
      @Field("thread_id") int threadId);

  /**
   * Parts rather than a form because the image streams through ProgressRequestBody.
   */
  @Multipart
  @POST("api.php")
  Call<JsonObject> uploadImage(@Part MultipartBody.Part method,
      @Part MultipartBody.Part image);

  /**
   * The score is sent as plain decimal text in the form.
   */
  @FormUrlEncoded
  @POST("api.php")
  Call<JsonObject> sendSatisfaction(@Field("method") String method,
      @Field("thread_id") String threadId,
      @Field("score") int score);
}
