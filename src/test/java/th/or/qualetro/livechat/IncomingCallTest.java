/*
 * Delivers incoming_call pushes to LiveChatMessagingService and follows the AlertActivity they
 * start. The tests check the caller name, number and photo, the incoming log it writes, and the
 * vibration and torch while it rings. They then cover each ending: accept leads into a
 * ChatActivity, hang up, no answer within the timeout marks the call missed and posts a
 * notification, and leaving early logs nothing. setUp gives the phone one back camera with a
 * flash, so the torch state can be read. latestLog reads the newest log through the helper's
 * callback, so earlier writes from the app have been applied.
 */
package th.or.qualetro.livechat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.LiveChatServer;
import th.or.qualetro.livechat.Adapters.MainActivityFragmentAdapter;
import th.or.qualetro.livechat.Alert.AlertActivity;
import th.or.qualetro.livechat.Chat.ChatActivity;
import th.or.qualetro.livechat.Dao.CallLogDaoHelper;
import th.or.qualetro.livechat.HistoryList.HistoryListFragment;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.CallLog;
import th.or.qualetro.livechat.Push.LiveChatMessagingService;

/**
 * An incoming-call push: the alert screen, its ringing, and accept, hang up or no answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomingCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can read the torch state of camera "0".
     */
    private CameraManager cameras;
    /**
     * Kept so tests can ask its shadow whether the phone is vibrating.
     */
    private Vibrator vibrator;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        TestHost.logIn("somchai");
        // the phone's back camera, with a flash unit, its torch off
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", back);
        // The torch starts off, so an "on" reading later can only come from the alert.
        cameras.setTorchMode("0", false);
        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void acceptedCallBecomesAnIncomingChatThatTheAgentEnds() throws Exception {
        AlertActivity alert = ring("191").get();
        // 191 is shown by its speed-dial name with its own photo, and the number is shown below
        // it.
        assertEquals("Police", ((TextView) alert.findViewById(R.id.callerName)).getText().toString());
        assertEquals("191", ((TextView) alert.findViewById(R.id.callerNumber)).getText().toString());
        ImageView photo = alert.findViewById(R.id.callerPhoto);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_police)));
        CallLog log = latestLog();
        assertEquals("191", log.getFrom());
        assertEquals("1100100100011", log.getTo());
        // Direction 1 marks the log as incoming, from 191 to the logged-in user.
        assertEquals(1, log.getDirection());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        alert.findViewById(R.id.accept).performClick();
        TestHost.waitFor(alert::isFinishing);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // Accepting turns the torch off and sets the log's status to 0.
        assertEquals(0, latestLog().getStatus());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // isReceiving tells ChatActivity it is answering a call.
        assertTrue(intent.getBooleanExtra("isReceiving", false));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        TestHost.waitFor(() -> TestHost.server.threads.size() == 1 && TestHost.server.threads.get(0).clientConnected);
        // An agent joins and ends the chat with "clientclose", which finishes the chat screen and
        // returns to MainActivity.
        LiveChatServer.Agent agent = TestHost.server.joinAsAgent("channel-1");
        agent.end("clientclose");
        TestHost.waitFor(chat::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the chat ran on the incoming call's log
        assertEquals(1, latestLog().getThreadId());
        // The chat recorded its thread id on the alert's own log rather than writing a new one.
        assertEquals(log.getId(), latestLog().getId());
    }

    @Test
    public void hangUpEndsTheCallWithoutRingingWhenBothSettingsAreOff() throws Exception {
        MyPreferenceManager.getInstance(app).setIsVibrationEnable(false);
        MyPreferenceManager.getInstance(app).setIsLightEnable(false);
        // Both settings are off before the push, so the alert finds them off when it starts.
        AlertActivity alert = ring("0811111111").get();
        // an unknown caller's name is the number, shown once
        assertEquals("0811111111", ((TextView) alert.findViewById(R.id.callerName)).getText().toString());
        // A caller with no name shows the number as the name, and the separate number line is
        // hidden.
        assertEquals(View.GONE, alert.findViewById(R.id.callerNumber).getVisibility());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        alert.findViewById(R.id.hangup).performClick();
        TestHost.waitFor(alert::isFinishing);
        // Hanging up sets the status to 3.
        assertEquals(3, latestLog().getStatus());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unansweredCallIsMissedAndItsNotificationOpensTheHistoryTab() throws Exception {
        AlertActivity alert = ring("0811111111").get();
        // After 59 s the alert is still up, and after 61 s it has finished, so the timeout falls
        // between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(alert.isFinishing());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestHost.waitFor(alert::isFinishing);
        // No answer sets status 2 and stops the vibration.
        assertEquals(2, latestLog().getStatus());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        // Exactly one notification is posted, and its text is the caller's number.
        assertEquals("0811111111", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));

        // The notification's tap intent opens MainActivity with the history page current.
        notifications.get(0).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(((MainActivityFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof HistoryListFragment);
    }

    @Test
    public void alertLeftBeforeTheTimeoutLogsNoMissedCall() throws Exception {
        ActivityController<AlertActivity> alert = ring("0811111111");
        // The alert leaves before the timeout. Even after 61 s there is no notification, no
        // MainActivity start and no vibration, so the pending timeout goes away with the screen.
        alert.get().onBackPressed();
        alert.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** Delivers an incoming-call push as the host does, and builds the screen it starts. */
    private ActivityController<AlertActivity> ring(String number) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("type", "incoming_call");
        data.put("number", number);
        // Builds the service and hands it a RemoteMessage with the push's data map, as a delivered
        // push would arrive.
        Robolectric.buildService(LiveChatMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AlertActivity.class, intent).setup();
    }

    /** Read through the app's helper, so after the writes it has queued. */
    private CallLog latestLog() throws InterruptedException {
        AtomicReference<CallLog> log = new AtomicReference<>();
        // The helper answers through a callback; waitFor polls until it has run.
        CallLogDaoHelper.getInstance(app).getLatestCallLog(log::set);
        TestHost.waitFor(() -> log.get() != null);
        return log.get();
    }
}
