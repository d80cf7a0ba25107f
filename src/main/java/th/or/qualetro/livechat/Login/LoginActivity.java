/*
 * Shows the login screen and serves as the view for its presenter: it sends the typed credentials
 * to the presenter and displays whatever the presenter reports back, such as progress, field
 * errors, a failure dialog or the mobile-number confirmation. On creation it reads an intent flag
 * for a login on another device, connects the register button to a remote-config URL, runs the
 * permission check and asks for overlay permission. Accepting the confirmation dialog opens the
 * main screen and finishes this one.
 */
package th.or.qualetro.livechat.Login;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import th.or.qualetro.livechat.Base.BaseActivity;
import th.or.qualetro.livechat.Dialogs.ConfirmMobileNumberDialog;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.Managers.RemoteConfigManager;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.R;

public class LoginActivity extends BaseActivity implements LoginView {

    private LoginPresenter presenter;
    private EditText userNameEdt;
    private EditText passwordEdt;
    private Button loginBtn;
    private LinearLayout progressContainer;
    private android.app.AlertDialog requestOverlayDialog;
    private AlertDialog confirmMobileNumberDialog;
    private View registerBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The presenter keeps this activity as its view and calls the show and dismiss methods
        // below.
        presenter = new LoginPresenterImpl(this);
        userNameEdt = findViewById(R.id.usernameEdt);
        passwordEdt = findViewById(R.id.passwordEdt);
        loginBtn = findViewById(R.id.loginBtn);
        // Both fields are read when the button is clicked, so the presenter validates the current
        // text and rejects blank input before any network call.
        loginBtn.setOnClickListener(view -> presenter.login(userNameEdt.getText().toString(), passwordEdt.getText().toString()));
        progressContainer = findViewById(R.id.progressContainer);
        // MainActivity copies its own extras into the intent it starts here, so
        // isLoginAnotherDevice can arrive from there. A true flag shows the another-device dialog.
        // Missing extras or a false flag focus the username field.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("isLoginAnotherDevice", false)) {
                presenter.onLoginAnotherDevice();
            } else {
                userNameEdt.requestFocus();
            }
        } else {
            userNameEdt.requestFocus();
        }

        registerBtn = findViewById(R.id.register);
        registerBtn.setOnClickListener(view -> {
            // Opens the registration address from RemoteConfigManager with ACTION_VIEW, so
            // whichever app handles that URI shows it.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(RemoteConfigManager.getInstance().getRegisterDomain())));
        });

        // The permission check runs before the overlay prompt on every creation.
        new PermissionManager(this).checkAllWantedPermissionGrant();
        showRequestOverlayDialog();
    }

    @Override
    public void showLoginProgress() {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoginProgress() {
        // INVISIBLE rather than GONE keeps the container's layout space, so the form does not
        // shift when progress hides.
        progressContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showUserNameInvalid() {
        userNameEdt.setError(getString(R.string.username_invalid));
    }

    @Override
    public void showPasswordInvalid() {
        passwordEdt.setError(getString(R.string.password_invalid));
    }

    @Override
    public void showLoginFailDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.fail);
        alertDialog.setMessage(R.string.login_fail);
        alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }

    /**
     * Does nothing below API 23 or when overlay permission is already granted. Otherwise it first
     * dismisses any overlay dialog this activity is still showing, so only one is visible, then
     * shows a new one.
     */
    private void showRequestOverlayDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                if (requestOverlayDialog != null && requestOverlayDialog.isShowing()) {
                    requestOverlayDialog.dismiss();
                }
                android.app.AlertDialog.Builder builder = new
                        android.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.request_permission);
                builder.setMessage(String.format(getString(R.string.request_overlay_permission_message), getString(R.string.app_name)));
                builder.setPositiveButton(R.string.allow, (dialog, which) -> {
                    dialog.dismiss();

                    // Points the settings screen at this package so the user lands directly on its
                    // overlay toggle.
                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(myIntent, 0);
                });
                // Back and outside taps cannot close the dialog, so the user leaves it only
                // through Allow.
                builder.setCancelable(false);
                requestOverlayDialog = builder.create();
                requestOverlayDialog.show();
            }
        }
    }

    @Override
    public void showConfirmMobileNumberDialog(User user) {
        // The callback reads the field, which is assigned by the time the user can confirm.
        // Finishing afterwards removes the login screen from the back stack.
        confirmMobileNumberDialog = ConfirmMobileNumberDialog.getInstance(this).create(user, () -> {
            confirmMobileNumberDialog.dismiss();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        });
        confirmMobileNumberDialog.show();
    }

    @Override
    public void showLoginAnotherDeviceDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.login_another_device);
        alertDialog.setPositiveButton(getText(R.string.ok), (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }
}
