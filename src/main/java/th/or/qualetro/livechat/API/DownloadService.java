/*
 * Retrofit GET of a caller-given URL, returning the raw response body.
 */
package th.or.qualetro.livechat.API;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

interface DownloadService {

  @GET
  Call<ResponseBody> download(@Url String url);
}
