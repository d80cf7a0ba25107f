/*
 * Retrofit GET to the geocode JSON path, sending coordinates, sensor flag, key and language as
 * query parameters and parsing the reply into GetGeoCoderResponse.
 */
package th.or.qualetro.livechat.API;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import th.or.qualetro.livechat.Responses.GetGeoCoderResponse;

interface GoogleService {

  @GET("maps/api/geocode/json")
  Call<GetGeoCoderResponse> getGeoCoder(@Query("latlng") String latlng,
      @Query("sensor") boolean sensor,
      @Query("key") String key,
      @Query("language") String language);
}
