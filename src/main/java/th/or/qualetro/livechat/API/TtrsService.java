package th.or.qualetro.livechat.API;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import th.or.qualetro.livechat.Responses.GetPersonalizeResponse;
import th.or.qualetro.livechat.Responses.LoginResponse;
import th.or.qualetro.livechat.Responses.UpdateMobileNumberOrEmailResponse;

public interface TtrsService {

  /**
   * "." posts to the base URL itself. Login and the mobile or email update share that endpoint and
   * differ only in the encrypted payload.
   */
  @FormUrlEncoded
  @POST(".")
  Call<LoginResponse> login(@Field("app_id") String appId,
      @Field("enc_request") String encryptedPayload);

  @FormUrlEncoded
  @POST(".")
  Call<UpdateMobileNumberOrEmailResponse> updateMobileOrEmail(@Field("app_id") String appId,
      @Field("enc_request") String encRequest);

  @FormUrlEncoded
  @POST("api.php")
  Call<GetPersonalizeResponse> getPersonalize(@Field("method") String method,
      @Field("identification") String identification);

  /**
   * Sends the body as given, without form encoding, so the caller's RequestBody sets the content
   * type.
   */
  @POST("api.php")
  Call<ResponseBody> updatePersonalize(@Body RequestBody body);
}
