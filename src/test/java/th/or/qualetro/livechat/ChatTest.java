/*
 * Tests of the chat screen from the user's side. A test opens a chat through the dialer or
 * LiveChatManager, waits in joinAsAgent until the app's socket is connected to the server's
 * thread, and then joins that thread's channel as the agent. Frames the app sends are read in
 * order from agent.heard, frames the agent sends come through say and end, and rows the app stores
 * are read through the Room DAOs off the main thread. The fields thread, agent and main carry the
 * current chat between helpers, and started and build take the screens the app starts off the
 * application's queue.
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
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import server.LiveChatServer;
import th.or.qualetro.livechat.Adapters.MainActivityFragmentAdapter;
import th.or.qualetro.livechat.AssessSatisfaction.AssessSatisfactionActivity;
import th.or.qualetro.livechat.Chat.ChatActivity;
import th.or.qualetro.livechat.Dao.CallLogDaoHelper;
import th.or.qualetro.livechat.Dao.ChatMessageDaoHelper;
import th.or.qualetro.livechat.ImageViewer.ImageViewerActivity;
import th.or.qualetro.livechat.LocationChooser.LocationChooserActivity;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.LiveChatManager;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.CallLog;
import th.or.qualetro.livechat.Models.ChatMessage;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Ui.ChatBubble;
import th.or.qualetro.livechat.Utils.FileUtil;

/**
 * Jobs 12-20: the chat screen against the stand-in server, the test acting as the relay agent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    /**
     * The test application, the context for preferences, DAOs, permissions and resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's record of the chat joined last: its request, channel, connection state, close
     * flag, score and the app's socket.
     */
    private LiveChatServer.ChatThread thread;
    /**
     * The agent's connection to the current thread; it queues what it hears from the app.
     */
    private LiveChatServer.Agent agent;
    /**
     * Set only by startChat; later chats are started through its LiveChatManager.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own host, so thread ids begin at 1 in every test.
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed ones included.
        TestHost.stop();
    }

    @Test
    public void outgoingChatFromTheDialer() throws Exception {
        TestHost.logIn("somchai");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationImpl place = new LocationImpl(13.7563, 100.5018);
        place.setLocationName("Home");
        // The current place has a name, which the chat request carries as location_name.
        MyPreferenceManager.getInstance(app).setCurrentLocation(place);
        ((TextView) main.findViewById(R.id.Adress)).setText("1234");
        // The Call button starts a chat to the number typed in the field.
        main.findViewById(R.id.Call).performClick();
        ChatActivity chat = build(ChatActivity.class);
        // The first thread of the test has id 1.
        joinAsAgent(1);
        // The dialed number becomes the request's title.
        assertEquals("1234", thread.request.get("title"));
        assertEquals("Home", thread.request.get("location_name"));
        CallLog log = callLogs().get(0);
        assertEquals("1234", log.getTo());
        // The call log row stores the server's thread id.
        assertEquals(1, log.getThreadId());

        EditText message = chat.findViewById(R.id.footer).findViewById(R.id.message);
        message.setText("hi");
        // Typing sends the text at once as a live frame.
        assertEquals("{\"sender\":\"client\",\"text\":\"hi\",\"realtime\":true}", heard());
        chat.findViewById(R.id.sendMessage).performClick();
        // Pressing send repeats the text as the final frame.
        assertEquals("{\"sender\":\"client\",\"text\":\"hi\",\"realtime\":false}", heard());
        View bubble = bubble(chat, 0);
        assertEquals("hi", ((TextView) bubble.findViewById(R.id.message)).getText().toString());
        assertTrue(isOutgoing(bubble));
        ChatMessage row = chatRows().get(0);
        assertEquals("hi", row.getMessage());
        // The message row points at the call log row of its chat.
        assertEquals(log.getId(), row.getCallLogId());
        assertEquals(ChatMessage.DIRECTION_OUTGOING, row.getDirection());

        agent.say("Hel", true);
        TextView composing = chat.findViewById(R.id.remoteComposing);
        // The agent's live text shows on the composing line, not as a bubble.
        TestHost.waitFor(() -> composing.getText().toString().equals("Hel") && composing.isShown());
        agent.say("Hello", false);
        // The final text becomes the second bubble, on the incoming side.
        bubble = bubble(chat, 1);
        assertEquals("Hello", ((TextView) bubble.findViewById(R.id.message)).getText().toString());
        assertFalse(isOutgoing(bubble));
        // Once the final text arrives the composing line is hidden but keeps its space.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.remoteComposingScroll).getVisibility());
        // Each side's bubble shows its own colour: outgoing pink, incoming blue.
        int[] colours = new int[2];
        for (int i = 0; i < 2; i++) {
            View shape = bubble(chat, i).findViewById(R.id.bubble);
            // The bubble's shape is drawn into a bitmap the size of the view.
            Bitmap shown = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
            shape.draw(new Canvas(shown));
            // The pixel sampled is 2 pixels in from the left at half the height, which falls on
            // the shape's fill rather than on the text.
            colours[i] = shown.getPixel(2, shape.getHeight() / 2);
        }
        assertArrayEquals(new int[]{0xffFFEFEF, 0xffE3F2FD}, colours);
    }

    @Test
    public void failedAddChannelShowsTheErrorAndTheHistoryLayout() throws Exception {
        TestHost.logIn("somchai");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the server down the request for a channel fails.
        TestHost.server.shutdown();
        LiveChatManager.getInstance(main).newOutGoingCall("1234");
        ChatActivity chat = build(ChatActivity.class);
        TextView error = chat.findViewById(R.id.errorMessage);
        // The error appears after the failed request, so it is awaited.
        TestHost.waitFor(() -> error.isShown());
        assertEquals(app.getString(R.string.cant_connect_to_server), error.getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.footer).getVisibility());
        // The footer is hidden and the redial button shown, as in a finished chat's history.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.outgoing).getVisibility());
    }

    @Test
    public void endChatStoresTheDurationOnceAndTheSurveySendsTheScore() throws Exception {
        ChatActivity chat = startChat();
        // The chat's start as stored in its call log.
        long start = callLogs().get(0).getTimestamp();
        // Waiting a full second after the start makes the stored duration at least 1 second.
        TestHost.waitFor(() -> System.currentTimeMillis() >= start + 1000);
        chat.findViewById(R.id.closeBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> chat.isFinishing());
        // The server marks the thread closed.
        assertTrue(thread.closed);
        Intent survey = started(AssessSatisfactionActivity.class);
        // The survey is given the thread id, 1, as a string.
        assertEquals("1", survey.getStringExtra("roomId"));
        // The duration is written after the chat ends, so it is awaited.
        TestHost.waitFor(() -> callLogs().get(0).getDuration() >= 1);
        // The app's socket ends with the chat, and its end neither ends the chat again nor opens
        // another survey.
        TestHost.waitFor(() -> appSocketEnded());
        // No second survey was started after the one taken above.
        assertNull(started(AssessSatisfactionActivity.class));

        Activity surveyScreen = Robolectric.buildActivity(AssessSatisfactionActivity.class, survey).setup().get();
        // Choosing the fourth score finishes the survey screen and sends 4 to the server.
        surveyScreen.findViewById(R.id.score4).performClick();
        TestHost.waitFor(() -> surveyScreen.isFinishing());
        assertEquals(Integer.valueOf(4), thread.satisfaction);
    }

    @Test
    public void agentEndTurnsTheChatIntoATranscriptThatBackLeaves() throws Exception {
        ChatActivity chat = startChat();
        // A live frame, so the text is still unfinished.
        agent.say("Bye", true);
        TestHost.waitFor(() -> chat.findViewById(R.id.remoteComposing).isShown());
        // The agent closes the chat from its side.
        agent.end("agentclose");
        // The chat turns into a transcript: the redial button shows and the footer goes.
        TestHost.waitFor(() -> chat.findViewById(R.id.outgoing).isShown());
        assertEquals(View.GONE, chat.findViewById(R.id.footer).getVisibility());
        // The agent's unfinished line is kept.
        TestHost.waitFor(() -> !chatRows().isEmpty());
        // The unfinished line is stored with "..." appended.
        assertEquals("Bye...", chatRows().get(0).getMessage());
        chat.onBackPressed();
        // In a transcript Back simply finishes the screen.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void failedCloseStillEndsTheChat() throws Exception {
        ChatActivity chat = startChat();
        // The server no longer knows the thread, so it refuses to close it.
        TestHost.server.threads.clear();
        chat.findViewById(R.id.closeBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen still finishes even though the server refused the close.
        TestHost.waitFor(() -> chat.isFinishing());
        // The server thread stays open because its close was refused.
        assertFalse(thread.closed);
        // The survey still opens with the thread id.
        assertEquals("1", started(AssessSatisfactionActivity.class).getStringExtra("roomId"));
        TestHost.waitFor(() -> appSocketEnded());
        // The ended socket opened no second survey.
        assertNull(started(AssessSatisfactionActivity.class));
    }

    @Test
    public void socketFramesOtherThanTheSidesMessages() throws Exception {
        ChatActivity chat = startChat();
        // As the server: an automessage other than close;, the client's own live text and a final
        // message of a third sender; frames arrive in order, so the bubble comes after the others.
        thread.app.send("{\"sender\":\"automessage\",\"text\":\"agentconnect\",\"realtime\":false}");
        // The client's own live text echoed back.
        thread.app.send("{\"sender\":\"client\",\"text\":\"typing\",\"realtime\":true}");
        // A final message from a sender that is neither side.
        thread.app.send("{\"sender\":\"system\",\"text\":\"Queue 2\",\"realtime\":false}");
        View bubble = bubble(chat, 0);
        assertEquals("Queue 2", ((TextView) bubble.findViewById(R.id.message)).getText().toString());
        assertFalse(isOutgoing(bubble));
        // Only the third frame made a bubble: one item in the list.
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.chatMessageList)).getAdapter().getItemCount());
        // The echoed live text did not show on the composing line.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.remoteComposingScroll).getVisibility());
        // The automessage did not end the chat: the footer stays.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.footer).getVisibility());
        ChatMessage row = chatRows().get(0);
        // A sender that is neither side leaves both contacts empty.
        assertEquals("", row.getLocalContact());
        assertEquals("", row.getRemoteContact());
    }

    @Test
    public void sendLocation() throws Exception {
        ChatActivity chat = startChat();
        sendMore(chat, R.id.menuSendLocation);
        // The send-location menu item starts the place chooser for a result.
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(app, LocationChooserActivity.class), chooser.getComponent());
        // The chooser returns the place in the "location" extra.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("location", new LocationImpl(13.7563, 100.5018)));
        // A place is sent as latitude and longitude, comma-separated, in a location tag.
        assertEquals("<location>13.7563,100.5018</location>", text(heard()));
        MapView map = bubble(chat, 0).findViewById(R.id.map);
        // A location message shows a map in its bubble, centred on the place sent.
        assertEquals(View.VISIBLE, map.getVisibility());
        LatLng[] shown = new LatLng[1];
        map.getMapAsync(googleMap -> shown[0] = googleMap.getCameraPosition().target);
        TestHost.waitFor(() -> shown[0] != null);
        assertEquals(13.7563, shown[0].latitude, 0);
        assertEquals(100.5018, shown[0].longitude, 0);

        // A bubble the list binds again, as it does on recycling, shows its new message alone.
        agent.say("<location>18.7883,98.9853</location>", false);
        // With the map sent above these give positions 1 to 3: two places, then an image.
        agent.say("<location>7.8804,98.3923</location>", false);
        agent.say("<image>" + TestHost.server.account("somchai").get("profile_image").getAsString() + "</image>", false);
        // Waiting for the last bubble makes sure all three are in the list.
        bubble(chat, 3);
        RecyclerView list = chat.findViewById(R.id.chatMessageList);
        RecyclerView.Adapter<ChatBubble> adapter = (RecyclerView.Adapter<ChatBubble>) list.getAdapter();
        // A fresh holder of the view type of position 1, so the same holder can be bound to
        // several places.
        ChatBubble recycled = adapter.createViewHolder(list, adapter.getItemViewType(1));
        MapView recycledMap = recycled.itemView.findViewById(R.id.map);
        GoogleMap[] recycledGoogleMap = new GoogleMap[1];
        // The holder's map is captured to check what each bind leaves on it.
        recycledMap.getMapAsync(googleMap -> recycledGoogleMap[0] = googleMap);
        adapter.bindViewHolder(recycled, 1);
        // Idling the main looper runs the map work each bind posts.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.bindViewHolder(recycled, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // After binding position 1 and then 2, the camera is on the second place.
        assertEquals(7.8804, recycledGoogleMap[0].getCameraPosition().target.latitude, 0);
        Field pins = GoogleMap.class.getDeclaredField("markers");
        pins.setAccessible(true);
        // Exactly one marker: a rebind replaces the earlier pin rather than adding another.
        assertEquals(1, ((List<?>) pins.get(recycledGoogleMap[0])).size());
        adapter.bindViewHolder(recycled, 3);
        // Binding the image message shows the image and hides the map in the same holder.
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, recycledMap.getVisibility());
    }

    @Test
    public void sendPhotoWithProgressAndCancel() throws Exception {
        ChatActivity chat = startChat();
        // Reading the picked file needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        byte[] bytes = new byte[10000];
        // 10000 bytes from a seeded generator, the same on every run.
        new Random(1).nextBytes(bytes);
        Files.write(photo.toPath(), bytes);
        View upload = chat.findViewById(R.id.uploadContainer);

        pickPhoto(chat, Uri.fromFile(photo));
        // The sent text wraps the image's address in an image tag.
        String sent = text(heard());
        assertTrue(sent.startsWith("<image>") && sent.endsWith("</image>"));
        // substring(7, length - 8) drops "<image>" (7 characters) and "</image>" (8 characters),
        // leaving the address whose bytes the server must hold.
        assertArrayEquals(bytes, TestHost.server.image(sent.substring(7, sent.length() - 8)));
        TestHost.waitFor(() -> upload.getVisibility() == View.GONE);
        // The bar moved, so progress was reported during the upload.
        assertTrue(((ProgressBar) chat.findViewById(R.id.uploadProgressbar)).getProgress() > 0);
        assertEquals(View.VISIBLE, bubble(chat, 0).findViewById(R.id.image).getVisibility());

        // The server's answers wait while the test holds it, so the upload is still running.
        synchronized (TestHost.server) {
            // Picked while the server is held, so the upload cannot finish.
            pickPhoto(chat, Uri.fromFile(photo));
            assertEquals(View.VISIBLE, upload.getVisibility());
            // Cancel hides the upload panel without waiting for the server.
            chat.findViewById(R.id.cancelUpload).performClick();
            TestHost.waitFor(() -> upload.getVisibility() == View.GONE);
        }
        // A photo from an app that shares no file path (its provider has no data column) fails to
        // upload.
        pickPhoto(chat, FileProvider.getUriForFile(app, "th.or.qualetro.livechat.provider", new File(FileUtil.getPath(), "shared.jpg")));
        // The panel shows at first, then hides when the upload fails.
        assertEquals(View.VISIBLE, upload.getVisibility());
        TestHost.waitFor(() -> upload.getVisibility() == View.GONE);
        // Neither the cancelled photo nor the failed one was sent to the agent.
        assertTrue(agent.heard.isEmpty());
    }

    @Test
    public void fontSizeButtons() throws Exception {
        ChatActivity chat = startChat();
        agent.say("Hello", false);
        bubble(chat, 0);
        // One increase stores 18.
        chat.findViewById(R.id.increaseFontSize).performClick();
        assertEquals(18, MyPreferenceManager.getInstance(app).getFontSize());
        // The list binds its bubbles again, so the new size is awaited; messageSize is 0 between
        // binds.
        TestHost.waitFor(() -> messageSize(chat) == sp(18));
        chat.findViewById(R.id.decreaseFontSize).performClick();
        chat.findViewById(R.id.decreaseFontSize).performClick();
        // Two decreases take 18 to 14, 2 sp a step.
        assertEquals(14, MyPreferenceManager.getInstance(app).getFontSize());
        TestHost.waitFor(() -> messageSize(chat) == sp(14));
        // The composing line follows the same size.
        assertEquals(sp(14), ((TextView) chat.findViewById(R.id.remoteComposing)).getTextSize(), 0);
    }

    @Test
    public void copyAMessage() throws Exception {
        ChatActivity chat = startChat();
        agent.say("Call 0812345678", false);
        // A long press on the message text opens the menu.
        bubble(chat, 0).findViewById(R.id.message).performLongClick();
        // The menu is a popup window whose content is a list, with copy as the first item.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(app.getString(R.string.label_copy), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE);
        // The whole message text goes to the clipboard.
        assertEquals("Call 0812345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageFullScreen() throws Exception {
        ChatActivity chat = startChat();
        // An image the server serves: the account's profile image.
        String image = TestHost.server.account("somchai").get("profile_image").getAsString();
        agent.say("<image>" + image + "</image>", false);
        // An address on the API server that it has no image for.
        agent.say("<image>" + System.getProperty("livechat.api.url") + "images/none.png</image>", false);

        bubble(chat, 0).findViewById(R.id.image).performClick();
        ImageViewerActivity viewer = build(ImageViewerActivity.class);
        // The image loads in the viewer, after which the spinner hides.
        TestHost.waitWithClock(() -> !viewer.findViewById(R.id.loadingPgb).isShown());
        // The image is shown and no error is.
        assertTrue(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable() != null);
        assertEquals(View.GONE, viewer.findViewById(R.id.errorMessage).getVisibility());

        bubble(chat, 1).findViewById(R.id.image).performClick();
        ImageViewerActivity failed = build(ImageViewerActivity.class);
        TextView error = failed.findViewById(R.id.errorMessage);
        // For the missing image the viewer shows the connection error.
        TestHost.waitWithClock(() -> error.isShown());
        assertEquals(app.getString(R.string.cant_connect_to_server), error.getText().toString());
    }

    @Test
    public void transcriptFromTheHistoryAndRedial() throws Exception {
        ChatActivity chat = startChat();
        agent.say("Hello", false);
        bubble(chat, 0);
        // The first chat, to 1234, ends with one message.
        agent.end("agentclose");
        // A second chat, to 5678, which is thread 2.
        LiveChatManager.getInstance(main).newOutGoingCall("5678");
        build(ChatActivity.class);
        joinAsAgent(2);
        // The second chat ends with no messages.
        agent.end("agentclose");

        // A fresh main screen, so the history list is loaded after both chats.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        // The adapter gives the history tab's index, so the test does not rely on tab order.
        int historyTab = ((MainActivityFragmentAdapter) pager.getAdapter()).getHistoryItemIndex();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(historyTab).select();
        ListView history = home.findViewById(R.id.historyList);
        // Both chats are listed.
        TestHost.waitFor(() -> history.getChildCount() == 2);
        // Newest first: the chat with 5678 had no messages.
        history.getChildAt(1).findViewById(R.id.detail).performClick();
        // The detail button opens the chat as a transcript.
        ChatActivity transcript = build(ChatActivity.class);
        assertEquals("Hello", ((TextView) bubble(transcript, 0).findViewById(R.id.message)).getText().toString());
        // A transcript has no footer.
        assertEquals(View.GONE, transcript.findViewById(R.id.footer).getVisibility());
        // A redial that is cancelled leaves it a transcript, which Back leaves.
        transcript.findViewById(R.id.outgoing).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        transcript.onBackPressed();
        // Cancelling the redial left it a transcript, so Back finishes it.
        assertTrue(transcript.isFinishing());
        history.getChildAt(0).findViewById(R.id.detail).performClick();
        ChatActivity empty = build(ChatActivity.class);
        // The chat with no messages says so.
        TestHost.waitFor(() -> empty.findViewById(R.id.noChatHistory).isShown());

        empty.findViewById(R.id.outgoing).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the redial starts thread 3.
        joinAsAgent(3);
        // The redial calls the number of that chat, 5678.
        assertEquals("5678", thread.request.get("title"));
        // The same screen turns into a live chat and shows the footer.
        TestHost.waitFor(() -> empty.findViewById(R.id.footer).isShown());
        agent.say("Hi again", false);
        // The agent's message appears in that same screen.
        assertEquals("Hi again", ((TextView) bubble(empty, 0).findViewById(R.id.message)).getText().toString());
    }

    /** Logs in and starts a chat with 1234 as the dialer does, the test joining it as the agent. */
    private ChatActivity startChat() throws Exception {
        TestHost.logIn("somchai");
        // main is kept for later chats in the same test.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same call the dialer makes.
        LiveChatManager.getInstance(main).newOutGoingCall("1234");
        ChatActivity chat = build(ChatActivity.class);
        // This is the test's first chat, so its thread is 1.
        joinAsAgent(1);
        return chat;
    }

    /** Waits for the app on the server's thread with that id and joins it as the agent. */
    private void joinAsAgent(int id) throws Exception {
        // Waits until the server has at least id threads and the app's socket is connected to that
        // one; ids start at 1, so its index is id - 1.
        TestHost.waitFor(() -> TestHost.server.threads.size() >= id && TestHost.server.threads.get(id - 1).clientConnected);
        thread = TestHost.server.threads.get(id - 1);
        // Joins the thread's channel as the agent.
        agent = TestHost.server.joinAsAgent(thread.channel);
    }

    /** The next activity of that class started, or null. */
    private Intent started(Class<? extends Activity> type) {
        Intent intent;
        do {
            // Takes intents off the queue until one names that class; those passed over are
            // dropped.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !new ComponentName(app, type).equals(intent.getComponent()));
        // Null when the queue runs out before a match.
        return intent;
    }

    /** Builds the next activity of that class started, as the phone does. */
    private <T extends Activity> T build(Class<T> type) {
        // The activity is built with the started intent, so it sees that intent's extras.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** The next frame the agent heard from the app. */
    private String heard() throws InterruptedException {
        // Waits for a frame, since the app sends from another thread.
        TestHost.waitFor(() -> !agent.heard.isEmpty());
        // Takes the oldest frame, so frames are read in the order sent.
        return agent.heard.poll().toString();
    }

    private static String text(String frame) {
        // The text field of a JSON frame.
        return JsonParser.parseString(frame).getAsJsonObject().get("text").getAsString();
    }

    /** The shown bubble of the chat's message at that position, once it is there. */
    private static View bubble(ChatActivity chat, int position) throws InterruptedException {
        RecyclerView list = chat.findViewById(R.id.chatMessageList);
        // Waits until the list has laid out a holder at that position.
        TestHost.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text size of the first bubble, 0 while it is being bound again. */
    private static float messageSize(ChatActivity chat) {
        // The holder of position 0, null while the list is rebinding.
        RecyclerView.ViewHolder holder = ((RecyclerView) chat.findViewById(R.id.chatMessageList)).findViewHolderForAdapterPosition(0);
        return holder == null ? 0 : ((TextView) holder.itemView.findViewById(R.id.message)).getTextSize();
    }

    private static boolean isOutgoing(View bubble) {
        // A bubble is outgoing when its row aligns to the end; only the END bits are compared.
        return (((LinearLayout) bubble).getGravity() & Gravity.END) == Gravity.END;
    }

    private void sendMore(ChatActivity chat, int item) {
        // The send-more button opens a popup menu.
        chat.findViewById(R.id.sendMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the item's action as if it were tapped.
        popup.getMenu().performIdentifierAction(item, 0);
    }

    /** The send-more menu's photo item, the gallery, and the photo picked there. */
    private void pickPhoto(ChatActivity chat, Uri photo) {
        sendMore(chat, R.id.menuSendPhoto);
        // The gallery button of the photo dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The gallery is opened through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        // The picked photo comes back as the result's data URI.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Whether the app's socket of the thread has ended: the server can no longer send on it. */
    private boolean appSocketEnded() {
        // send reports whether the frame could go out: false means the app's socket has closed.
        return !thread.app.send("{\"sender\":\"automessage\",\"text\":\"\",\"realtime\":false}");
    }

    private float sp(int size) {
        // Converts sp to pixels with the app's display metrics, the unit of getTextSize.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
    }

    /** Room refuses queries on the main thread, which is the test's. */
    private List<CallLog> callLogs() {
        // The query runs on the common pool and join waits for its result, rethrowing a failure;
        // 10 is passed to getAllCallLog as is.
        return CompletableFuture.supplyAsync(() -> CallLogDaoHelper.getInstance(app).getAllCallLog(10)).join();
    }

    private List<ChatMessage> chatRows() {
        // Like callLogs: run off the main thread and awaited with join.
        return CompletableFuture.supplyAsync(() -> ChatMessageDaoHelper.getInstance(app).getAllChatMessages()).join();
    }
}
