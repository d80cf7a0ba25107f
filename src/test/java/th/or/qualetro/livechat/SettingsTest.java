/*
 * Robolectric tests that drive the settings page of MainActivity from the user's side: each test
 * clicks views, answers dialogs and permission requests, then checks the stored preferences,
 * subscribed topics, the server's account record and the visible text. Every test gets a fresh
 * TestHost server and login in setUp and a teardown that stops it. The private helpers carry the
 * shared steps: answer replays a permission result into the activity, update fills and submits a
 * change dialog, and failThenUpdate runs a wrong-password round before the right one. setUp
 * answers the start-up permission request before any test runs, so each later call to answer meets
 * only a request the test itself caused.
 */
package th.or.qualetro.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.or.qualetro.livechat.AccountTest.next;
import static th.or.qualetro.livechat.AccountTest.prefs;
import static th.or.qualetro.livechat.AccountTest.topics;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import th.or.qualetro.livechat.Login.LoginActivity;
import th.or.qualetro.livechat.Main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * Built once per test in setUp; its shadow holds the queue of started-for-result intents that
     * answer and the photo tests read.
     */
    private MainActivity main;
    /**
     * Root view of the fifth pager page's fragment; text and every settings lookup search under
     * it.
     */
    private View settings;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        TestHost.logIn("somchai");
        // setup() takes the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start-up refresh lands (the stored user gets the server's image URLs), then the user
        // refuses the permission it asked for
        TestHost.waitFor(() -> prefs().getUserLogin().getProfileImagePath().startsWith("http"));
        answer(false);
        ViewPager pager = main.findViewById(R.id.pager);
        // Index 4 is the fifth page; its fragment is only attached after the pager moves there and
        // the main looper runs the queued work.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the
        // fragments it adds, so this finds the page just shown.
        settings = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":4").getView();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void settingsShowStoredValuesAndToggleVibrationAndLight() throws Exception {
        assertEquals("Hello Somchai Deemak", text(R.id.usernameTv));
        assertEquals("1.0", text(R.id.versionSummary));
        assertEquals("0812345678", text(R.id.telephoneNumberSummary));
        assertEquals("somchai@example.com", text(R.id.emailSummary));
        assertEquals("50", text(R.id.messageLimitSummary));
        ImageView photo = settings.findViewById(R.id.userImg);
        // A PicassoDrawable in the view means the image load from the stored http URL reached it;
        // the check is repeated until it holds or the wait ends.
        TestHost.waitWithClock(() -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // Vibration starts enabled, so one click turns it off in both the preference and the
        // checkbox.
        settings.findViewById(R.id.vibrationContainer).performClick();
        assertFalse(prefs().isVibrationEnable());
        assertFalse(((CheckBox) settings.findViewById(R.id.vibrationCheckBox)).isChecked());

        // the light asks for the camera first, and toggles once it is granted
        settings.findViewById(R.id.lightContainer).performClick();
        // Still true after the click because the click only raised a camera permission request;
        // the toggle runs once answer(true) grants it.
        assertTrue(prefs().isLightEnable());
        answer(true);
        assertFalse(prefs().isLightEnable());
        assertFalse(((CheckBox) settings.findViewById(R.id.lightCheckBox)).isChecked());
    }

    @Test
    public void prDialogTogglesPreferenceAndTopicAndLimitDialogStoresTheChoice() throws Exception {
        settings.findViewById(R.id.notificationContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // PR notifications start subscribed: the first click clears both the preference and the
        // "pr" topic, the second restores both.
        dialog.findViewById(R.id.notificationPrContainer).performClick();
        assertFalse(prefs().isSubscribePrNotification());
        assertFalse(topics().contains("pr"));
        dialog.findViewById(R.id.notificationPrContainer).performClick();
        assertTrue(prefs().isSubscribePrNotification());
        assertTrue(topics().contains("pr"));
        dialog.findViewById(R.id.okBtn).performClick();
        assertFalse(dialog.isShowing());

        settings.findViewById(R.id.messageLimitContainer).performClick();
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 is the third choice in the list, which must store 100; the choice only takes
        // effect after the positive button.
        limit.getListView().performItemClick(null, 2, 2);
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Storing the limit completes later, so the test waits for it before reading the summary.
        TestHost.waitFor(() -> prefs().getMessageLimit() == 100);
        assertEquals("100", text(R.id.messageLimitSummary));
    }

    @Test
    public void changeMobileRefusesEmptyFieldsAndWrongPasswordThenUpdates() throws Exception {
        settings.findViewById(R.id.telephoneNumberContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        refusesEmptyFields(dialog, R.id.mobileEditText);
        failThenUpdate(dialog, R.id.mobileEditText, "0899999999");
        assertEquals("0899999999", text(R.id.telephoneNumberSummary));
        assertEquals("0899999999", prefs().getUserLogin().getMobile());
        assertEquals("0899999999", TestHost.server.account("somchai").get("mobile").getAsString());
    }

    @Test
    public void changeEmailRefusesEmptyMalformedAndWrongPasswordThenUpdates() throws Exception {
        settings.findViewById(R.id.emailContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        refusesEmptyFields(dialog, R.id.emailEditText);
        // A malformed address with the right password is refused with a toast and the loading view
        // never appears, so the form did not go into its request state.
        update(dialog, R.id.emailEditText, "somchai.example.com", "relay1234");
        assertEquals(main.getString(R.string.email_pattern_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.findViewById(R.id.loadingContainer).isShown());
        failThenUpdate(dialog, R.id.emailEditText, "new@example.com");
        assertEquals("new@example.com", text(R.id.emailSummary));
        assertEquals("new@example.com", prefs().getUserLogin().getEmail());
        // The server's account record must also hold the new address, not just the local login.
        assertEquals("new@example.com", TestHost.server.account("somchai").get("email").getAsString());
    }

    @Test
    public void galleryPhotoAfterStoragePermissionIsStoredAndUploaded() throws Exception {
        settings.findViewById(R.id.userImg).performClick();
        Dialog sources = ShadowDialog.getLatestDialog();
        sources.findViewById(R.id.galleryBtn).performClick();
        // The gallery button raised a storage permission request; granting it must open the
        // gallery directly.
        answer(true);
        // the grant goes on to the gallery, with no second source dialog
        assertSame(sources, ShadowDialog.getLatestDialog());
        assertFalse(sources.isShowing());
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // The gallery is opened through a chooser, so the action is ACTION_CHOOSER rather than the
        // pick action itself.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());

        File picture = File.createTempFile("picked", ".png");
        byte[] bytes = {1, 2, 3};
        Files.write(picture.toPath(), bytes);
        // A three-byte file returned as the result data plays the picked picture.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getPath(), prefs().getUserLogin().getProfileImagePath());
        // The upload is complete once the server image stored under the account's profile_image
        // name holds exactly those three bytes.
        TestHost.waitFor(() -> Arrays.equals(bytes,
                TestHost.server.image(TestHost.server.account("somchai").get("profile_image").getAsString())));
    }

    @Test
    public void cameraPermissionGoesOnToTheCameraNotTheLight() throws Exception {
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a handler for ACTION_IMAGE_CAPTURE in the DEFAULT category so the capture
        // intent resolves in the shadow package manager.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capture);

        settings.findViewById(R.id.userImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraBtn).performClick();
        answer(true);
        // The light stays on: a camera grant that came from the photo path must not toggle it,
        // unlike the grant in the first test.
        assertTrue(prefs().isLightEnable());
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The stored path ends with "/TTRS/" plus the file name of the EXTRA_OUTPUT Uri the app
        // handed to the camera.
        assertTrue(prefs().getUserLogin().getProfileImagePath().endsWith("/TTRS/" + output.getLastPathSegment()));
    }

    @Test
    public void logoutClearsTheLoginAndShowsTheLoginScreen() throws Exception {
        settings.findViewById(R.id.logoutBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout clears the login later, so the test waits for isLogin to turn false.
        TestHost.waitFor(() -> !prefs().isLogin());
        assertEquals("", prefs().getUserLogin().getIdentification());
        assertTrue(main.isFinishing());
        assertTrue(next().isFinishing());
        assertTrue(next() instanceof LoginActivity);
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Submitting with both fields empty must flag both with an error and never show the loading
     * view.
     */
    private static void refusesEmptyFields(Dialog dialog, int field) {
        update(dialog, field, "", "");
        assertNotNull(((EditText) dialog.findViewById(field)).getError());
        assertNotNull(((EditText) dialog.findViewById(R.id.passwordEditText)).getError());
        assertFalse(dialog.findViewById(R.id.loadingContainer).isShown());
    }

    /** A wrong password gives the failure toast and the form back; the right one updates. */
    private void failThenUpdate(Dialog dialog, int field, String value) throws InterruptedException {
        update(dialog, field, value, "wrong");
        TestHost.waitFor(() -> main.getString(R.string.on_fail_message).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the buttons are visible and the field is editable again, so the same
        // dialog can be resubmitted.
        assertTrue(dialog.findViewById(R.id.buttonContainer).isShown() && dialog.findViewById(field).isEnabled());
        update(dialog, field, value, "relay1234");
        // The right password ends in the success view; its OK button then closes the dialog.
        TestHost.waitFor(() -> dialog.findViewById(R.id.successContainer).isShown());
        dialog.findViewById(R.id.okBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Sets the field and password, then submits; it does not wait, so callers wait for the outcome
     * themselves.
     */
    private static void update(Dialog dialog, int field, String value, String password) {
        ((EditText) dialog.findViewById(field)).setText(value);
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText(password);
        dialog.findViewById(R.id.updateBtn).performClick();
    }

    /** The user answers the permission request the app made last: grants or refuses all it asks. */
    private void answer(boolean grant) {
        // In Robolectric a permission request appears as a started-for-result intent; if none is
        // queued this throws a NullPointerException.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // One result per requested name, all of them granted or all of them denied.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The grant is also applied to the application shadow, so later permission checks see
            // the granted state.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The result carries the androidx extras keys for requested names and results, which the
        // activity's permission callback reads.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
