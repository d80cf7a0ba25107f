/*
 * Full-screen incoming-call screen that reads the caller number from its launching intent and
 * wakes the device to show over the lock screen. It hands decisions to an AlertPresenterImpl and
 * implements the view calls that presenter makes back. The presenter switches the torch and
 * looping vibration on through this class, and its 60-second timeout ends the screen unless
 * accept, hang-up or destruction stops it first. The screen leaves either for MainActivity or
 * through LiveChatManager's receivingCall, and both stop the timeout counter before finishing.
 */
package th.or.qualetro.livechat.Alert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

import th.or.qualetro.livechat.Base.BaseActivity;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.LiveChatManager;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Ui.CircleImageView;

public class AlertActivity extends BaseActivity implements AlertView {

    private AlertPresenter presenter;

    private CircleImageView callerPhoto;
    private TextView callerName;
    private TextView callerNumber;
    private PreviewView previewView;

    /**
     * cam is assigned only after the provider future in turnOnLight resolves, so until then it
     * stays null and turnOffLight does nothing.
     */
    private ProcessCameraProvider cameraProvider;
    private Camera cam;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        presenter = new AlertPresenterImpl(this);

        callerName = findViewById(R.id.callerName);
        callerNumber = findViewById(R.id.callerNumber);
        callerPhoto = findViewById(R.id.callerPhoto);

        previewView = findViewById(R.id.preview);

        findViewById(R.id.accept).setOnClickListener(view -> presenter.onClickAccept());
        findViewById(R.id.hangup).setOnClickListener(view -> presenter.onClickHangup());

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The intent must carry extras. An empty number skips the contact lookup and the incoming
        // log, leaving name and number as the layout sets them.
        String number = getIntent().getExtras().getString("number", "");
        if (!number.isEmpty()) {
            callerNumber.setText(number);
            presenter.setContactNumber(number);
            presenter.createIncomingLog(number);
        }

        getWindow().addFlags(
                  WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Posting to the view's queue defers alert until after onCreate has returned.
        callerName.post(() -> presenter.alert());

        presenter.startTimeOutCounter();
    }

    @Override
    public void showCallerNumber(String number) {
        callerNumber.setText(number);
    }

    @Override
    public void showCallerName(String name) {
        callerName.setText(name);
    }

    @Override
    public void showCallerPhoto(Bitmap bitmap) {
        callerPhoto.setImageBitmap(bitmap);
    }

    @Override
    public void hideCallerNumber() {
        callerNumber.setVisibility(View.GONE);
    }

    @Override
    public void startMainActivity() {
        presenter.stopTimeOutCounter();
        Intent goToMainIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity in its task before
        // showing it.
        goToMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToMainIntent);
        finish();
    }

    @Override
    public void startChatActivity(Contact contact, String number) {
        presenter.stopTimeOutCounter();
        // This activity starts no chat screen itself. It hands the contact and number to
        // LiveChatManager and then closes.
        LiveChatManager.getInstance(this).receivingCall(contact, number);
        finish();
    }

    @Override
    public void turnOnLight() {
        // Binding is asynchronous. The listener runs on the main executor once the provider is
        // ready and binds a back-camera Preview to this activity's lifecycle. It then enables the
        // torch only if that camera reports a flash unit. A failure to get the provider is printed
        // and leaves the light off.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();

                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                        .build();

                Preview preview = new Preview.Builder()
                        .build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                cam = cameraProvider.bindToLifecycle(this, cameraSelector, preview);

                boolean isBackFlashSupported = cam.getCameraInfo().hasFlashUnit();

                if (isBackFlashSupported) {
                    cam.getCameraControl().enableTorch(true);
                }
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    public void turnOffLight() {
        if(cam != null && cam.getCameraInfo().hasFlashUnit())
            cam.getCameraControl().enableTorch(false);
    }

    @Override
    public void turnOnVibrator() {
        // Timings alternate off and on, starting with off: wait 500 ms, vibrate 1000 ms, pause 500
        // ms, vibrate 1000 ms, for a 3000 ms cycle.
        long[] pattern = {500, 1000, 500, 1000};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // repeat the pattern from its start until cancelled
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
        } else {
            // Before API level O, the same pattern and repeat index go through the long-array
            // overload.
            vibrator.vibrate(pattern, 0);
        }
    }

    @Override
    public void turnOffVibrator() {
        if(vibrator != null)
            vibrator.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Torch and looping vibration are turned off on every exit, whatever the preference
        // settings, and a screen left before the timeout logs no missed call.
        presenter.stopTimeOutCounter();
        turnOffLight();
        turnOffVibrator();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
