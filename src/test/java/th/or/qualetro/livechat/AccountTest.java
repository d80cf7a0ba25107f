/*
 * Robolectric tests of the account flow: where start-up sends a user with or without a stored
 * login, login validation and failure, the confirm-mobile dialog with its update path, the push
 * that logs this device out, and the start-up refresh of images, topics, permissions and location.
 * Each test runs between TestHost.start and TestHost.stop, acts on the server's accounts through
 * TestHost.server, and reads the app's stored state through prefs(). Screens the app starts are
 * built one by one by next(), which takes intents off the application's started-activity queue.
 * Asynchronous results are awaited with TestHost.waitFor conditions.
 */
package th.or.qualetro.livechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Set;

import th.or.qualetro.livechat.Adapters.MainActivityFragmentAdapter;
import th.or.qualetro.livechat.Dialer.DialerFragment;
import th.or.qualetro.livechat.Login.LoginActivity;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Push.LiveChatMessagingService;

/**
 * Native graphics mode makes Robolectric lay out and draw views with real graphics rather than
 * stubs, so checks such as isShown work on real view state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server host, so the accounts and threads it edits come from
        // this start.
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, so a broken test still stops the
        // host.
        TestHost.stop();
    }

    @Test
    public void startWithoutLoginOpensLogin() {
        // setup() drives create, start and resume, as a real launch does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored login the main screen finishes itself at once.
        assertTrue(main.isFinishing());
        // The started intent must name the login screen; getNextStartedActivity takes it off the
        // queue.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startWithLoginShowsFiveTabsOnTheDialer() {
        // The login is stored before the main screen is built, so that screen stays open instead
        // of finishing.
        TestHost.logIn("somchai");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(5, tabs.getTabCount());
        // The page the pager opens on must be the dialer, not just one of the five tabs.
        assertTrue(((MainActivityFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof DialerFragment);
    }

    @Test
    public void loginRefusesEmptyFieldsFailsOnWrongPasswordThenAsksToConfirmTheMobile() throws Exception {
        Activity login = openLogin();
        // Both fields empty: each field gets its own error.
        type(login, "", "");
        assertEquals(login.getString(R.string.username_invalid), ((EditText) login.findViewById(R.id.usernameEdt)).getError());
        assertEquals(login.getString(R.string.password_invalid), ((EditText) login.findViewById(R.id.passwordEdt)).getError());
        // no request: the progress shown while one runs never showed
        assertFalse(login.findViewById(R.id.progressContainer).isShown());

        // The latest dialog before this attempt is kept so the wait below can tell when a new
        // dialog replaces it, even if an older dialog is still shown.
        Dialog overlay = ShadowDialog.getLatestDialog();
        type(login, "somchai", "wrong");
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != overlay);
        // A wrong password yields the login-failed message in a plain alert.
        assertEquals(login.getString(R.string.login_fail), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // The outcome of each attempt is logged under the FirebaseAnalytics tag, which logged()
        // searches.
        assertTrue(logged("is_login_success=false"));

        Dialog failed = ShadowDialog.getLatestDialog();
        type(login, "somchai", "relay1234");
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != failed);
        // The right password opens the confirm-mobile dialog filled with the account's full name
        // and mobile from the server.
        assertEquals("Somchai Deemak", text(ShadowDialog.getLatestDialog(), R.id.dialog_confirm_login_username_tv));
        assertEquals("0812345678", text(ShadowDialog.getLatestDialog(), R.id.dialog_confirm_login_mobile_tv));
        assertTrue(logged("is_login_success=true"));
    }

    @Test
    public void correctMobileStoresTheLoginAndOpensTheTabs() throws Exception {
        Activity login = logInAs("malee", "malee5678");
        // Confirming the mobile is what stores the login, not the password check alone.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_correct_btn).performClick();
        assertEquals("1100100100022", prefs().getUserLogin().getIdentification());
        assertTrue(prefs().isLogin() && login.isFinishing());
        // next() builds the main screen the login screen started, and it opens with all five tabs.
        assertEquals(5, ((TabLayout) next().findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void notCorrectMobileSendsTenDigitsGetsTheFormBackOnFailureThenUpdates() throws Exception {
        logInAs("malee", "malee5678");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm_not_correct_btn).performClick();
        EditText mobile = dialog.findViewById(R.id.dialog_confirm_login_mobile_edt);
        // Nine digits: the update must not be sent, which the hidden loading container shows.
        mobile.setText("081234567");
        dialog.findViewById(R.id.dialog_confirm_update_btn).performClick();
        assertFalse(dialog.findViewById(R.id.dialog_confirm_login_loading_container).isShown());

        // the server now refuses (the password was changed elsewhere): the form comes back
        TestHost.server.account("malee").addProperty("password", "changed");
        // With the account's password changed on the server, the update below is refused.
        mobile.setText("0811111111");
        dialog.findViewById(R.id.dialog_confirm_update_btn).performClick();
        // The refusal is reported by a toast, which the wait watches for.
        TestHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        // After the failure the update form is shown again with the field editable, so the user
        // can retry.
        assertTrue(dialog.findViewById(R.id.dialog_confirm_update_container).isShown() && mobile.isEnabled());
        // cancelled, the number shown still stands and is offered again
        dialog.findViewById(R.id.dialog_confirm_cancel_update_btn).performClick();
        // Cancelling and choosing not-correct again refills the field with the account's stored
        // mobile, not the number typed before.
        dialog.findViewById(R.id.dialog_confirm_not_correct_btn).performClick();
        assertEquals("0898765432", mobile.getText().toString());

        mobile.setText("0811111111");
        // The password matches again, so this update succeeds.
        TestHost.server.account("malee").addProperty("password", "malee5678");
        dialog.findViewById(R.id.dialog_confirm_update_btn).performClick();
        TestHost.waitFor(() -> dialog.findViewById(R.id.dialog_confirm_update_success_container).isShown());
        // The new number reaches both the server's account and the stored login.
        assertEquals("0811111111", TestHost.server.account("malee").get("mobile").getAsString());
        assertEquals("0811111111", prefs().getUserLogin().getMobile());
        dialog.findViewById(R.id.dialog_confirm_update_success_btn).performClick();
        assertEquals(5, ((TabLayout) next().findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void loggedInOnAnotherDeviceLogsOutAndTheLoginScreenSaysSo() throws Exception {
        TestHost.logIn("somchai");
        // The service is created as the system would before it receives a message.
        LiveChatMessagingService service = Robolectric.buildService(LiveChatMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("type", "login_another_device")));
        assertFalse(prefs().isLogin());
        assertEquals("", prefs().getUserLogin().getIdentification());
        // The first screen started is the main screen, which passes the flag on and finishes.
        assertTrue(next().isFinishing());
        // The next started screen is the login screen the main screen opened.
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        // Any shown dialog may carry the notice, since other dialogs can be shown as well.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog ->
                login.getString(R.string.login_another_device).equals(text(dialog, android.R.id.message))));
    }

    @Test
    public void registerOpensTheRegisterDomainInABrowser() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.register).performClick();
        // The register button starts a browser view of the register address rather than a screen
        // of the app.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://register.example/", browser.getDataString());
    }

    @Test
    public void startUpRefreshDownloadsImagesSubscribesAndAsks() throws Exception {
        TestHost.logIn("somchai");
        // The stored preference says not to receive pr messages, while the topic is subscribed as
        // left by an earlier start.
        prefs().setSubscribePrNotification(false);
        FirebaseMessaging.getInstance().subscribeToTopic("pr");
        // granted on an earlier start: storage and location; the rest are still wanted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawing over other apps is asked for in an alert that names the app.
        assertEquals(main.getString(R.string.request_overlay_permission_message, main.getString(R.string.app_name)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the wanted permissions are asked for, and nothing else starts: the store has no update
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // All permissions still wanted go in one request, made with this request code.
        assertEquals(666, asked.requestCode);
        // Six permissions are still asked for, the two granted above being left out.
        assertEquals(6, asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").length);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Start-up leaves only the "all" topic: the pr subscription is dropped because the
        // preference is off.
        assertEquals(Collections.singleton("all"), topics());

        // the server's images (the profile's and the place's) are downloaded and their files stored
        JsonObject account = TestHost.server.account("somchai");
        // All three conditions are waited for together, since the downloads can finish in any
        // order.
        TestHost.waitFor(() -> new File(prefs().getUserLogin().getProfileImagePath()).isFile()
                && prefs().getUserLogin().getLocations().size() == 1
                && new File(prefs().getUserLogin().getLocations().get(0).getImagePath()).isFile());
        // The stored files must hold exactly the bytes the server serves for each image address.
        assertArrayEquals(TestHost.server.image(account.get("profile_image").getAsString()),
                Files.readAllBytes(Paths.get(prefs().getUserLogin().getProfileImagePath())));
        assertArrayEquals(TestHost.server.image(account.getAsJsonArray("poi_image").get(0).getAsString()),
                Files.readAllBytes(Paths.get(prefs().getUserLogin().getLocations().get(0).getImagePath())));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.75);
        fix.setLongitude(100.5);
        // A GPS fix of 13.75, 100.5 is fed to the location manager; the wait then checks that it
        // reaches the stored current location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestHost.waitFor(() -> prefs().getCurrentLocation().getLatitude() == 13.75);
    }

    @Test
    public void startUpImageThatCantBeDownloadedIsDropped() throws Exception {
        TestHost.logIn("somchai");
        JsonObject account = TestHost.server.account("somchai");
        // The profile image's address is changed to one the server lacks, so its download fails.
        account.addProperty("profile_image", account.get("profile_image").getAsString().replace(".png", "-gone.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The failed image leaves an empty path, while the place's image still downloads: one
        // failure does not stop the other.
        TestHost.waitFor(() -> prefs().getUserLogin().getProfileImagePath().isEmpty()
                && new File(prefs().getUserLogin().getLocations().get(0).getImagePath()).isFile());
    }

    @Test
    public void startUpPlaceSentWithoutAnImageKeepsNone() throws Exception {
        TestHost.logIn("somchai");
        // The server now sends the place with an empty image list.
        TestHost.server.account("somchai").add("poi_image", new JsonArray());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The profile image is awaited first so the refresh has finished before the place's path
        // is checked.
        TestHost.waitFor(() -> new File(prefs().getUserLogin().getProfileImagePath()).isFile());
        // A place sent with no image keeps an empty path.
        assertEquals("", prefs().getUserLogin().getLocations().get(0).getImagePath());
    }

    private static Activity openLogin() throws Exception {
        // Without a stored login, the main screen starts the login screen, which next() then
        // builds.
        Robolectric.buildActivity(MainActivity.class).setup();
        return next();
    }

    /** Logs in on the login screen and waits for the confirm-mobile dialog. */
    private static Activity logInAs(String username, String password) throws Exception {
        // Login screen opened, credentials typed, then the confirm dialog awaited.
        Activity login = openLogin();
        type(login, username, password);
        // The dialog counts as the confirm dialog once it has the correct button; an earlier alert
        // would return null here.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_correct_btn) != null);
        return login;
    }

    /**
     * Fills both fields and taps login, as a user would; empty strings are passed through
     * unchanged.
     */
    private static void type(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameEdt)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /** Builds the activity last started, as the phone does. */
    static Activity next() throws Exception {
        // Each call takes one intent off the queue, so successive calls build successive screens;
        // with none left this throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class comes from the intent's component name and must be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent is passed on so the screen sees the extras it was started with.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MyPreferenceManager prefs() {
        // The preference manager of the test application, the one the app code reads.
        return MyPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    static Set<String> topics() {
        // The topics as saved in the firebase_messaging preferences; an empty set when none are
        // saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
                .getStringSet("topics", Collections.emptySet());
    }

    static String text(Dialog dialog, int id) {
        // Reads the text of a TextView in the dialog; it fails if the dialog lacks that view.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean logged(String text) {
        // Matches when any FirebaseAnalytics log message contains the text, so parameters can be
        // checked alone.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.contains(text));
    }
}
