/*
 * Settings screen for the logged-in user, acting as a passive view. It inflates the layout, sends
 * taps on its rows to SettingPresenterImpl, and draws the values the presenter pushes back. The
 * presenter is created in onCreateView and reloads every value in onResume, so changes made on
 * other screens appear when the user comes back. One dialog reference is kept in showingDialog:
 * each show method replaces it, and dismissShowingDialog clears it. Permission and activity
 * results go to the presenter, which may call back into continueMediaSourceSelect to resume a
 * photo-source choice.
 */
package th.or.qualetro.livechat.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Objects;

import th.or.qualetro.livechat.Dialogs.MediaSourceSelectDialog;
import th.or.qualetro.livechat.Dialogs.MessageLimitDialog;
import th.or.qualetro.livechat.Dialogs.NotificationSettingDialog;
import th.or.qualetro.livechat.Dialogs.UpdateEmailDialog;
import th.or.qualetro.livechat.Dialogs.UpdateMobileDialog;
import th.or.qualetro.livechat.LocationChooser.LocationChooserActivity;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Ui.CircleImageView;
import th.or.qualetro.livechat.Utils.ApplicationUtil;
import th.or.qualetro.livechat.Utils.ImageLoaderUtil;

public class SettingFragment extends Fragment implements SettingView {
    private SettingPresenter presenter;
    /**
     * The most recently created dialog; dismissShowingDialog and continueMediaSourceSelect act
     * only on this one.
     */
    private AlertDialog showingDialog;
    private CircleImageView userProfileImage;
    private TextView usernameTv;
    private CheckBox vibrationCheckBox;
    private CheckBox lightCheckBox;
    private TextView messageLimitSummaryTextView;
    private TextView emailSummaryTextView;
    private TextView telephoneNumberSummary;
    private TextView versionSummaryTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Must exist before any listener below can fire and before onResume calls initData.
        presenter = new SettingPresenterImpl(this);
        usernameTv = view.findViewById(R.id.usernameTv);
        userProfileImage = view.findViewById(R.id.userImg);
        vibrationCheckBox = view.findViewById(R.id.vibrationCheckBox);
        lightCheckBox = view.findViewById(R.id.lightCheckBox);
        messageLimitSummaryTextView = view.findViewById(R.id.messageLimitSummary);
        telephoneNumberSummary = view.findViewById(R.id.telephoneNumberSummary);
        emailSummaryTextView = view.findViewById(R.id.emailSummary);
        versionSummaryTextView = view.findViewById(R.id.versionSummary);

        // Set onClick event
        userProfileImage.setOnClickListener(v -> {
            presenter.onClickUserProfileImage();
        });

        view.findViewById(R.id.locationContainer).setOnClickListener(v -> {
            presenter.onClickLocation();
        });

        // The checkbox and its row share one listener, so tapping either one toggles the saved
        // preference; the presenter then sets the box from the saved value.
        View.OnClickListener onClickVibrationListener = v -> presenter.toggleVibration();
        vibrationCheckBox.setOnClickListener(onClickVibrationListener);
        view.findViewById(R.id.vibrationContainer).setOnClickListener(onClickVibrationListener);

        // As with vibration, but the presenter changes the saved value only inside a camera
        // permission check and then sets the box from it.
        View.OnClickListener onClickLightListener = v -> presenter.toggleLight();
        lightCheckBox.setOnClickListener(onClickLightListener);
        view.findViewById(R.id.lightContainer).setOnClickListener(onClickLightListener);

        view.findViewById(R.id.notificationContainer).setOnClickListener(v -> {
            presenter.onClickNotification();
        });

        view.findViewById(R.id.messageLimitContainer).setOnClickListener(v -> {
            presenter.onClickMessageLimit();
        });

        view.findViewById(R.id.telephoneNumberContainer).setOnClickListener(v -> {
            presenter.onClickMobileNumber();
        });

        view.findViewById(R.id.emailContainer).setOnClickListener(v -> {
            presenter.onClickEmail();
        });

        view.findViewById(R.id.logoutBtn).setOnClickListener(v -> {
            presenter.onClickLogout();
        });

        // Set once here; onResume does not refresh it.
        versionSummaryTextView.setText(ApplicationUtil.getApplicationVersion());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the stored user and preferences each time the screen returns, for example after
        // the location chooser or an update dialog.
        presenter.initData();
    }

    @Override
    public void showUserName(String userName) {
        // The presenter passes first and last name joined by a space, so this shows "Hello A B".
        usernameTv.setText("Hello " + userName);
    }

    @Override
    public void showUserProfileImage(String imagePath) {
        ImageLoaderUtil.showImage(imagePath, userProfileImage, R.drawable.ic_unknown_contact, R.drawable.ic_unknown_contact);
    }

    @Override
    public void startLocationActivity() {
        Intent intent = new Intent(getContext(), LocationChooserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void setVibrationCheckBox(boolean isCheck) {
        vibrationCheckBox.setChecked(isCheck);
    }

    @Override
    public void setLightCheckBox(boolean isCheck) {
        lightCheckBox.setChecked(isCheck);
    }

    @Override
    public void setMessageLimitSummary(String messageLimit) {
        messageLimitSummaryTextView.setText(messageLimit);
    }

    @Override
    public void setMobileSummary(String mobile) {
        telephoneNumberSummary.setText(mobile);
    }

    @Override
    public void setEmailSummary(String email) {
        emailSummaryTextView.setText(email);
    }

    @Override
    public void finishAndStartMainActivity() {
        // MainActivity is started before the host finishes; the null check covers a fragment that
        // is already detached.
        startActivity(new Intent(getContext(), MainActivity.class));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void showDialog() {
        // requireNonNull throws if the fragment has no activity; when the activity is finishing,
        // the dialog is not shown.
        if (!Objects.requireNonNull(getActivity()).isFinishing()) {
            showingDialog.show();
        }
    }

    @Override
    public void showMediaSourceSelectDialog() {
        // Take-new stores its path in the presenter before closing, and that path is used when the
        // camera result arrives. The gallery option only closes the dialog, and its path comes
        // later from the result intent.
        showingDialog = MediaSourceSelectDialog.create(this, false, new MediaSourceSelectDialog.Listener() {
            @Override
            public void onClickCancel() {
                dismissShowingDialog();
            }

            @Override
            public void onClickTakeNew(String mediaPath) {
                presenter.setMediaPath(mediaPath);
                dismissShowingDialog();
            }

            @Override
            public void onClickSelectFromGallery() {
                dismissShowingDialog();
            }
        });
        showDialog();
    }

    @Override
    public void showNotificationDialog() {
        showingDialog = NotificationSettingDialog.getInstance(getContext()).create(this::dismissShowingDialog);
        showDialog();
    }

    @Override
    public void showMessageLimitDialog(int messageLimit) {
        // The chosen limit is saved and shown directly, without the presenter; this callback does
        // not dismiss the dialog.
        showingDialog = MessageLimitDialog.create(getContext(), messageLimit, limit -> {
            MyPreferenceManager.getInstance(getContext()).setMessageLimit(limit);
            setMessageLimitSummary(String.valueOf(limit));
        });
        showDialog();
    }

    @Override
    public void showMobileNumberDialog(User user) {
        // When the dialog calls back, the presenter rereads the stored user so the summaries
        // refresh, and then the dialog is closed.
        showingDialog = UpdateMobileDialog.getInstance(getContext()).create(user, () -> {
            presenter.initData();
            dismissShowingDialog();
        });
        showDialog();
    }

    @Override
    public void showEmailDialog(User user) {
        showingDialog = UpdateEmailDialog.getInstance(getContext()).create(user, () -> {
            presenter.initData();
            dismissShowingDialog();
        });
        showDialog();
    }

    @Override
    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        builder.setTitle(R.string.logout);
        builder.setMessage(R.string.logout_confirm);
        builder.setPositiveButton(R.string.logout, (dialog, which) -> {

            // Logout overwrites the stored user with an empty User and clears the login flag
            // before restarting from MainActivity.
            MyPreferenceManager.getInstance(getContext()).saveUserLogin(new User());
            MyPreferenceManager.getInstance(getContext()).setIsLogin(false);
            finishAndStartMainActivity();
        });

        builder.setNegativeButton(R.string.dialog_confirm_cancel, (dialog, which) -> {
            dialog.dismiss();
            dismissShowingDialog();
        });
        showingDialog = builder.create();

        showDialog();
    }

    @Override
    public void dismissShowingDialog() {
        // Clearing the reference makes continueMediaSourceSelect report no open dialog afterwards;
        // when the activity is finishing, nothing is dismissed and the reference is kept.
        if (!Objects.requireNonNull(getActivity()).isFinishing()) {
            if (showingDialog != null) {
                showingDialog.dismiss();
                showingDialog = null;
            }
        }
    }

    @Override
    public boolean continueMediaSourceSelect(int requestCode) {
        // While a dialog is showing, only the photo-source dialog can have asked for a permission.
        if (showingDialog == null || !showingDialog.isShowing()) {
            return false;
        }
        // The camera code clicks cameraBtn and any other code clicks galleryBtn. performClick
        // reports whether a click listener ran, and the presenter reads that to decide whether the
        // grant was used here.
        return showingDialog.findViewById(requestCode == PermissionManager.REQUEST_PERMISSION_CAMERA_CODE ? R.id.cameraBtn : R.id.galleryBtn).performClick();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The presenter handles the result first, then the default handling runs.
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped here, so the presenter sees only successful
        // results and never reads the resultCode it receives.
        if (resultCode == Activity.RESULT_OK) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

}
