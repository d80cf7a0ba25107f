/*
 * Screen-side callbacks the login presenter uses to show progress, field errors, dialogs and
 * confirmation.
 */
package th.or.qualetro.livechat.Login;

import th.or.qualetro.livechat.Models.User;

interface LoginView {
    void showLoginProgress();
    void dismissLoginProgress();
    void showUserNameInvalid();
    void showPasswordInvalid();
    void showLoginFailDialog();
    void showConfirmMobileNumberDialog(User user);
    void showLoginAnotherDeviceDialog();
}
