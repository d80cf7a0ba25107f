/*
 * Checks the entered credentials, calls the login API and moves the login view through its
 * progress, success and failure states. It keeps only the view reference.
 */
package th.or.qualetro.livechat.Login;

import th.or.qualetro.livechat.API.Api;
import th.or.qualetro.livechat.API.ApiClient;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.Utils.AnalyticsUtil;

class LoginPresenterImpl implements LoginPresenter {

    private LoginView mView;

    LoginPresenterImpl(LoginView view) {
        mView = view;
    }

    @Override
    public void login(String username, String password) {
        // Invalid input returns here without showing progress or calling the API, because
        // isLoginValid has already flagged the fields.
        if (isLoginValid(username, password)) {
            mView.showLoginProgress();
            new ApiClient().login(username, password, new Api.LoginListener() {
                @Override
                public void onSuccess(User user) {
                    // On success it records the login in analytics and stores the user there,
                    // hides progress and then passes the user to the confirmation dialog.
                    AnalyticsUtil.getInstance().login(username, true, "");
                    AnalyticsUtil.getInstance().setUser(user);
                    mView.dismissLoginProgress();
                    mView.showConfirmMobileNumberDialog(user);
                }

                @Override
                public void onFail() {
                    // On failure it records the failed login, hides progress and then shows the
                    // failure dialog.
                    AnalyticsUtil.getInstance().login(username, false, "Login failed");
                    mView.dismissLoginProgress();
                    mView.showLoginFailDialog();
                }
            });

        }
    }

    @Override
    public void onLoginAnotherDevice() {
        mView.showLoginAnotherDeviceDialog();
    }

    @Override
    public boolean isLoginValid(String username, String password) {
        // Both checks run even when the first one fails, so all errors appear at once. For
        // example, ("", "") marks both fields and returns false.
        boolean result = true;

        if (username.isEmpty()) {
            result = false;
            mView.showUserNameInvalid();
        }

        if (password.isEmpty()) {
            result = false;
            mView.showPasswordInvalid();
        }

        return result;
    }
}
