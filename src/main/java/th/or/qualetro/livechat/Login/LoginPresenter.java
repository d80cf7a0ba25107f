/*
 * Contract the login screen uses to validate and submit credentials.
 */
package th.or.qualetro.livechat.Login;

interface LoginPresenter {
    void login(String username, String password);
    void onLoginAnotherDevice();
    boolean isLoginValid(String username, String password);
}
