package th.or.qualetro.livechat.API;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.PersonalizeLocation;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.Responses.GetPersonalizeResponse;
import th.or.qualetro.livechat.Responses.LoginResponse;
import th.or.qualetro.livechat.Responses.UpdateMobileNumberOrEmailResponse;
import th.or.qualetro.livechat.Utils.FileUtil;

/**
 * Calls the app's server at the base URL of the system property livechat.api.url. Login and the
 * mobile or e-mail update post their request as Base64 of its JSON in enc_request; the other calls
 * post to api.php with a method field. A reply counts as failed when its HTTP status does, or when
 * its own success flag says so. Every listener runs on the main thread.
 */
public class ApiClient implements Api {

  private static final String APP_ID = "livechat-android";

  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private TtrsService ttrsService;
  private DownloadService downloadService;
  private Map<String, Call<JsonObject>> uploadCalls = new HashMap<>();

  public ApiClient() {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(System.getProperty("livechat.api.url", "https://api-server.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        // Retrofit finds the main thread by itself only on Dalvik, and the listeners touch views.
        .callbackExecutor(mainHandler::post)
        .build();
    ttrsService = retrofit.create(TtrsService.class);
    // Download callbacks stay on OkHttp's thread, so the file is written off the main thread.
    downloadService = retrofit.newBuilder().callbackExecutor(Runnable::run).build()
        .create(DownloadService.class);
  }

  @Override
  public void login(String username, final String password, final LoginListener listener) {
    JsonObject request = new JsonObject();
    request.addProperty("operation", "login");
    request.addProperty("username", username);
    request.addProperty("password", password);
    ttrsService.login(APP_ID, encode(request)).enqueue(callback((LoginResponse body) -> {
      if (body.isSuccess()) {
        User user = body.getData();
        user.setPassword(password);
        listener.onSuccess(user);
      } else {
        listener.onFail();
      }
    }, listener::onFail));
  }

  @Override
  public void updateMobileNumber(final User user, final UpdateMobileNumberListener listener) {
    updateMobileOrEmail(user, "mobile", user.getMobile(), () -> listener.onSuccess(user),
        listener::onFail);
  }

  @Override
  public void updateEmail(final User user, final UpdateEmailListener listener) {
    updateMobileOrEmail(user, "email", user.getEmail(), () -> listener.onSuccess(user),
        listener::onFail);
  }

  /**
   * The request names the new value after its field, e.g. {"operation":"update_mobile",
   * "identification":"...","password":"...","mobile":"0812345678"}.
   */
  private void updateMobileOrEmail(User user, String field, String value, final Runnable onSuccess,
      final Runnable onFail) {
    JsonObject request = new JsonObject();
    request.addProperty("operation", "update_" + field);
    request.addProperty("identification", user.getIdentification());
    request.addProperty("password", user.getPassword());
    request.addProperty(field, value);
    ttrsService.updateMobileOrEmail(APP_ID, encode(request))
        .enqueue(callback((UpdateMobileNumberOrEmailResponse body) -> {
          if (body.isSuccess()) {
            onSuccess.run();
          } else {
            onFail.run();
          }
        }, onFail));
  }

  @Override
  public void getPersonalize(final User user, final GetPersonalizeListener listener) {
    ttrsService.getPersonalize("get_personalize", user.getIdentification())
        .enqueue(callback((GetPersonalizeResponse body) -> {
          if (body.isSuccess()) {
            user.setProfileImagePath(body.getProfileImagePath());
            user.setLocations(body.getPersonalizeLocations());
            listener.onSuccess(user);
          } else {
            listener.onFail();
          }
        }, listener::onFail));
  }

  /**
   * poi is sent as getPersonalize returns it, {"locations":[...]} without the images; the images
   * follow as profile_image and poi_image_0, poi_image_1, ... in the places' order.
   */
  @Override
  public void updatePersonalize(User user, final UpdatePersonalizeListener listener) {
    JSONArray locations = new JSONArray();
    for (PersonalizeLocation location : user.getLocations()) {
      locations.put(location.getJsonObject());
    }
    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("method", "update_personalize")
        .addFormDataPart("identification", user.getIdentification())
        .addFormDataPart("poi", "{\"locations\":" + locations + "}");
    addImagePart(body, "profile_image", user.getProfileImagePath());
    for (int i = 0; i < user.getLocations().size(); i++) {
      addImagePart(body, "poi_image_" + i, user.getLocations().get(i).getImagePath());
    }
    ttrsService.updatePersonalize(body.build())
        .enqueue(callback((ResponseBody reply) -> listener.onSuccess(), listener::onFail));
  }

  /**
   * A local file goes as a file part; any other path (a URL on the server, or "") as text.
   */
  private static void addImagePart(MultipartBody.Builder body, String name, String path) {
    File file = new File(path);
    if (file.isFile()) {
      body.addFormDataPart(name, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    } else {
      body.addFormDataPart(name, path);
    }
  }

  @Override
  public void download(final String url, final DownloadListener listener) {
    downloadService.download(url).enqueue(new CustomCallback<>(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String fileName = response.isSuccessful() ? write(url, response.body()) : null;
        mainHandler.post(() -> {
          if (fileName != null) {
            listener.onSuccess(fileName);
          } else {
            listener.onFail();
          }
        });
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        mainHandler.post(listener::onFail);
      }
    }));
  }

  /**
   * Writes the body to FileUtil.getPath() under the URL's last path segment and returns the
   * file's path, or null when it can't be written.
   */
  private static String write(String url, ResponseBody body) {
    File file = new File(FileUtil.getPath(), Uri.parse(url).getLastPathSegment());
    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
      sink.writeAll(body.source());
      return file.getAbsolutePath();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public void addChannel(User user, String title, LocationImpl location, boolean isEmergency,
      boolean[] emergencyQuestions, final AddChannelListener listener) {
    ttrsService.addChannel("add_channel", user.getIdentification(), title, location.getLatitude(),
        location.getLongitude(), location.getLocationName(), location.getGeoCode(), isEmergency,
        emergencyQuestions).enqueue(callback((JsonObject body) -> listener.onSuccess(
        body.get("channel").getAsString(), body.get("thread_id").getAsInt()), listener::onFail));
  }

  @Override
  public void closeThread(int threadId, final CloseThreadListener listener) {
    ttrsService.closeThread("close_thread", threadId).enqueue(new CustomCallback<>(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (response.isSuccessful()) {
          listener.onSuccess();
        } else {
          listener.onFail(response.message());
        }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        listener.onFail(t.getMessage());
      }
    }));
  }

  @Override
  public void uploadImage(final String filePath, final UploadImageListener listener) {
    File file = new File(filePath);
    ProgressRequestBody image = new ProgressRequestBody(file, "image", new ProgressRequestBody.UploadCallbacks() {
      @Override
      public void onProgressUpdate(int percentage) {
        listener.onProgressUpdate(percentage);
      }

      @Override
      public void onFinish() {
      }

      @Override
      public void onError() {
        // The body could not be written whole: cancelling keeps OkHttp from sending it again.
        cancelUploadImage(filePath);
      }
    });
    Call<JsonObject> call = ttrsService.uploadImage(
        MultipartBody.Part.createFormData("method", "upload_image"),
        MultipartBody.Part.createFormData("image", file.getName(), image));
    uploadCalls.put(filePath, call);
    call.enqueue(callback((JsonObject body) -> listener.onSuccess(body.get("url").getAsString()),
        listener::onFail));
  }

  @Override
  public void cancelUploadImage(String filePath) {
    uploadCalls.get(filePath).cancel();
  }

  @Override
  public void sendSatisfaction(String threadId, int score, final SendSatisfactionListener listener) {
    ttrsService.sendSatisfaction("send_satisfaction", threadId, score)
        .enqueue(callback((JsonObject body) -> listener.onSuccess(), listener::onFail));
  }

  /**
   * What a call does with the body of a reply whose HTTP status succeeded.
   */
  private interface OnReply<T> {
    void onReply(T body);
  }

  /**
   * A call's callback, wrapped in CustomCallback: the body of a reply whose HTTP status succeeded
   * goes to onReply; a failed status, or no reply at all, runs onFail.
   */
  private static <T> Callback<T> callback(final OnReply<T> onReply, final Runnable onFail) {
    return new CustomCallback<>(new Callback<T>() {
      @Override
      public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
          onReply.onReply(response.body());
        } else {
          onFail.run();
        }
      }

      @Override
      public void onFailure(Call<T> call, Throwable t) {
        onFail.run();
      }
    });
  }

  private static String encode(JsonObject request) {
    return Base64.encodeToString(request.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
  }
}
