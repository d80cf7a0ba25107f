/*
 * Drives MainActivity against the TestHost server to cover the dialer field and the emergency tab.
 * It covers the Erase and Call buttons, the chat a dialed number opens, refilling an empty field
 * from the newest outgoing log, and the emergency rows with their question dialog and help video.
 * Each test starts the host, logs a user in, grants the permissions and only then builds
 * MainActivity; tearDown stops the host. startChat plays the system's part: it builds the
 * ChatActivity the app asked for and returns the thread the server records for it.
 */
package th.or.qualetro.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.LiveChatServer;
import th.co.spinsoft.custom_ui.AddressText;
import th.or.qualetro.livechat.Chat.ChatActivity;
import th.or.qualetro.livechat.Dao.CallLogDaoHelper;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Models.CallLog;
import th.or.qualetro.livechat.VideoPlayer.VideoPlayerActivity;

/**
 * The dialer, the emergency speed dial and its help videos, from MainActivity's tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialerTest {

    private MainActivity main;
    /**
     * The logged-in user's identification, used as the receiving side of the incoming log inserted
     * below.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        me = TestHost.logIn("somchai").getIdentification();
        // All that MainActivity asks for, so no request stands between the screens it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void dialedNumberOpensChatWithItsContactAndEmptyCallFillsLastOutgoingNumber() throws Exception {
        TestHost.contactData(TestHost.contact("Somchai", "Jaidee"), Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "081-234-5678");
        AddressText address = main.findViewById(R.id.Adress);
        address.setText("08123456789");
        // The cursor sits after the eleventh and last character, so Erase removes the character
        // before it: "08123456789" loses its final 9 and becomes "0812345678".
        address.setSelection(11);
        main.findViewById(R.id.Erase).performClick();
        assertEquals("0812345678", address.getText().toString());

        main.findViewById(R.id.Call).performClick();
        LiveChatServer.ChatThread thread = startChat();
        // The contact's stored number has dashes, yet it matches the dialed digits, so the title
        // is the number followed by the contact's given and family names in parentheses.
        assertEquals("0812345678 (Somchai Jaidee)", thread.request.get("title"));
        // Waits until the chat's client has connected to the server before the next steps.
        TestHost.waitFor(() -> thread.clientConnected);

        // A later incoming call is not dialed back; the field takes the last outgoing number.
        CallLogDaoHelper.getInstance(main).insert(new CallLog("0299999999", me, 1, System.currentTimeMillis() + 1000, 0));
        // A long press empties the field. The Call click then finds it empty, so it fills in a
        // number instead of dialing. The incoming log inserted just before is newer, but the field
        // still gets "0812345678", the newest outgoing number.
        main.findViewById(R.id.Erase).performLongClick();
        main.findViewById(R.id.Call).performClick();
        TestHost.waitFor(() -> address.getText().toString().equals("0812345678"));
        // The empty-field Call started no screen: it only filled the field.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void medicalAsksThreeQuestionsFirstPoliceCallsAtOnce() throws Exception {
        ListView list = openEmergencyTab();
        // Row 0 opens a dialog with three toggles rather than calling at once.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.question1Toggle).performClick();
        dialog.findViewById(R.id.question3Toggle).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog passes its button click on through the main looper, so the chat screen starts
        // only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        LiveChatServer.ChatThread medical = startChat();
        assertEquals("true", medical.request.get("is_emergency"));
        // Answers go in question order as comma-separated booleans. Toggles 1 and 3 were clicked
        // and 2 left alone, which gives "true,false,true".
        assertEquals("true,false,true", medical.request.get("emergency_questions"));

        // Row 1 calls 191 straight away with no dialog, so its request is marked as an emergency
        // but has no emergency_questions key.
        list.performItemClick(null, 1, 1);
        LiveChatServer.ChatThread police = startChat();
        assertEquals("191 (" + main.getString(R.string.speed_dial_name2) + ")", police.request.get("title"));
        assertEquals("true", police.request.get("is_emergency"));
        assertFalse(police.request.containsKey("emergency_questions"));
    }

    @Test
    public void helpPlaysTheQuestionsClipAndAFailingClipShowsTheErrorDialog() {
        openEmergencyTab().performItemClick(null, 0, 0);
        // The help button beside question 2 starts VideoPlayerActivity with an intent that the
        // next line picks up.
        ShadowDialog.getLatestDialog().findViewById(R.id.question2Help).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.emergency_question_2), ((TextView) player.findViewById(R.id.title)).getText().toString());
        VideoView video = player.findViewById(R.id.surface_view);
        // The clip is the raw resource for question 2, addressed by package name and resource id.
        assertEquals("android.resource://th.or.qualetro.livechat/" + R.raw.emer_qt2, shadowOf(video).getVideoURIString());

        // Feeds a playback error straight to the view's listener. The player answers with an alert
        // titled missing_title, and that alert's positive button finishes the activity.
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        android.app.AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.missing_title), shadowOf(error).getTitle().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    /**
     * Selects tab index 3, the emergency tab, and returns its list of speed-dial rows.
     */
    private ListView openEmergencyTab() {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        return main.findViewById(R.id.list);
    }

    /** The phone's part: starts the chat screen the app asked for and returns the chat it opened. */
    private LiveChatServer.ChatThread startChat() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // Counts the threads before building the screen, so the index picks the thread this chat
        // opens even when an earlier chat in the same test is already there.
        int opened = TestHost.server.threads.size();
        Robolectric.buildActivity(ChatActivity.class, intent).setup();
        TestHost.waitFor(() -> TestHost.server.threads.size() > opened);
        return TestHost.server.threads.get(opened);
    }
}
