/*
 * Streams a file as an OkHttp request body in 2048-byte chunks and reports upload percentage to a
 * listener. writeTo runs on the caller's thread, and after each chunk it posts a ProgressUpdater
 * to the main looper, so progress calls reach the listener on the UI thread. A read or write error
 * is passed to the listener's onError on the writing thread and then rethrown.
 */
package th.or.qualetro.livechat.API;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

class ProgressRequestBody extends RequestBody {

  private File mFile;
  private UploadCallbacks mListener;
  private static final int DEFAULT_BUFFER_SIZE = 2048;
  private String contentType;

  ProgressRequestBody(final File file, String contentType, final UploadCallbacks listener) {
    this.contentType = contentType;
    mFile = file;
    mListener = listener;
  }

  @Override
  public MediaType contentType() {
    return MediaType.parse(contentType + "/*");
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    // The length is read once before streaming, so every percentage is measured against the size
    // at the start.
    long fileLength = mFile.length();
    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    try (FileInputStream in = new FileInputStream(mFile)) {
      long uploaded = 0;

      Handler handler = new Handler(Looper.getMainLooper());
      int read;
      while ((read = in.read(buffer)) != -1) {
        uploaded += read;
        sink.write(buffer, 0, read);

        // update progress on UI thread
        handler.post(new ProgressUpdater(uploaded, fileLength));
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Errors are reported to the listener and rethrown, so the request fails instead of ending
      // with a cut body.
      mListener.onError();
      throw e;
    }
  }

  /**
   * Each updater captures the byte count at the moment it was posted, so later chunks can't change
   * a report that is still waiting to run.
   */
  private class ProgressUpdater implements Runnable {
    private long mUploaded;
    private long mTotal;

    ProgressUpdater(long uploaded, long total) {
      mUploaded = uploaded;
      mTotal = total;
    }

    @Override
    public void run() {
      // Multiplying before dividing keeps integer precision; for example 1024 of 2048 bytes gives
      // 102400 / 2048 = 50.
      mListener.onProgressUpdate((int) (100 * mUploaded / mTotal));
    }
  }

  interface UploadCallbacks {
    void onProgressUpdate(int percentage);

    void onFinish();

    void onError();
  }
}
