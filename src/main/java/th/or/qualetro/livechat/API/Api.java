package th.or.qualetro.livechat.API;

import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.User;

/**
 * The app's server calls. Every listener method is called on the main thread, once per call.
 */
public interface Api {

  /**
   * onSuccess gets the account's data with the password kept in memory, for the mobile update
   * that may follow.
   */
  void login(String username, String password, LoginListener listener);

  /**
   * Sends the user's mobile with the user's password; onSuccess gets the same user.
   */
  void updateMobileNumber(User user, UpdateMobileNumberListener listener);

  /**
   * Sends the user's e-mail with the user's password; onSuccess gets the same user.
   */
  void updateEmail(User user, UpdateEmailListener listener);

  /**
   * onSuccess gets the user with the server's profile image and saved places.
   */
  void getPersonalize(User user, GetPersonalizeListener listener);

  /**
   * Sends the saved places and the images; local files go as file parts, other paths as text.
   */
  void updatePersonalize(User user, UpdatePersonalizeListener listener);

  /**
   * Writes the file under FileUtil.getPath(); onSuccess gets its local path.
   */
  void download(String url, DownloadListener listener);

  void addChannel(User user, String title, LocationImpl location, boolean isEmergency,
      boolean[] emergencyQuestions, AddChannelListener listener);

  void closeThread(int threadId, CloseThreadListener listener);

  /**
   * onSuccess gets the image's URL on the server.
   */
  void uploadImage(String filePath, UploadImageListener listener);

  /**
   * Cancels the upload of that file; its listener then gets onFail.
   */
  void cancelUploadImage(String filePath);

  void sendSatisfaction(String threadId, int score, SendSatisfactionListener listener);

  interface LoginListener {
    void onSuccess(User user);

    void onFail();
  }

  interface UpdateMobileNumberListener {
    void onSuccess(User user);

    void onFail();
  }

  interface UpdateEmailListener {
    void onSuccess(User user);

    void onFail();
  }

  interface GetPersonalizeListener {
    void onSuccess(User user);

    void onFail();
  }

  interface UpdatePersonalizeListener {
    void onSuccess();

    void onFail();
  }

  interface DownloadListener {
    void onSuccess(String fileName);

    void onFail();
  }

  interface AddChannelListener {
    void onSuccess(String channel, int threadId);

    void onFail();
  }

  interface CloseThreadListener {
    void onSuccess();

    void onFail(String error);
  }

  interface UploadImageListener {
    void onSuccess(String absoluteUrl);

    void onProgressUpdate(int progress);

    void onFail();
  }

  interface SendSatisfactionListener {
    void onSuccess();

    void onFail();
  }
}
