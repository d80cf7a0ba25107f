/*
 * Tests MainActivity's history tab against logs written through CallLogDaoHelper. The list must
 * show newest first, with a caller name, a direction icon and a header on the first row of each
 * day. The tests also cover delete from the row menu, redial after a confirm dialog, a read-only
 * transcript, the all and missed filters, and a stored row limit. A test stores its logs first and
 * only then calls openHistoryTab, which builds MainActivity. The list loads asynchronously, so
 * rows are read only after waitFor sees the expected child count.
 */
package th.or.qualetro.livechat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import th.or.qualetro.livechat.Chat.ChatActivity;
import th.or.qualetro.livechat.Dao.CallLogDaoHelper;
import th.or.qualetro.livechat.Dao.ChatMessageDaoHelper;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.CallLog;
import th.or.qualetro.livechat.Models.ChatMessage;

/**
 * The history tab: stored call logs as the list shows them, its filters, delete, redial and
 * transcript.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
    /**
     * The local party of every log here: the "to" of incoming logs (direction 1) and the "from" of
     * outgoing ones (direction 0).
     */
    private static final String ME = "1100100100011";
    /**
     * One hour in milliseconds (3600 × 1000).
     */
    private static final long HOUR = 3600_000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume MainActivity and make the tab reload.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        TestHost.logIn("somchai");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void historyTabListsLogsNewestFirstAndDeletesOnLongPress() throws Exception {
        addContact("Malee", "Jaidee", "0898765432");
        long now = System.currentTimeMillis();
        // Three logs an hour apart: an answered incoming call (status 0), an outgoing call to 191,
        // and a missed incoming call (status 2) that is the newest. Each should get its own icon.
        store(log("0898765432", ME, 1, 0, now - 2 * HOUR),
                log(ME, "191", 0, 0, now - HOUR),
                log("0811111111", ME, 1, 2, now));
        ListView list = openHistoryTab();
        TestHost.waitFor(() -> list.getChildCount() == 3);

        // newest first; names from the speed dial and the contacts, or the number itself
        assertEquals("0811111111", name(list, 0));
        // 191 is named from the speed dial, and the contact's number is named by given and family
        // name. The unknown number on row 0 is shown as it is.
        assertEquals("Police", name(list, 1));
        assertEquals("Malee Jaidee", name(list, 2));
        assertTrue(icon(list, 0).sameAs(decode(R.drawable.ic_missed_call)));
        assertTrue(icon(list, 1).sameAs(decode(R.drawable.ic_outgoing_call)));
        assertTrue(icon(list, 2).sameAs(decode(R.drawable.ic_incoming_call)));

        // the phone's long press on the second row
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // Picks Delete on the popup menu that the long press opened for the 191 row.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuDelete, 0);
        TestHost.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Malee Jaidee", name(list, 1));
        List<CallLog> stored = storedLogs();
        assertEquals(2, stored.size());
        // The remaining stored logs are read back through the helper, and the older one comes
        // second.
        assertEquals("0898765432", stored.get(1).getFrom());
    }

    @Test
    public void tappingARowRedialsItsOtherPartyAfterConfirm() throws Exception {
        long now = System.currentTimeMillis();
        // An incoming call with status 3 is the newest row, and an outgoing call an hour older is
        // the second.
        store(log("0898765432", ME, 1, 3, now), log(ME, "0822222222", 0, 0, now - HOUR));
        ListView list = openHistoryTab();
        TestHost.waitFor(() -> list.getChildCount() == 2);

        // incoming: the caller (from); cancel starts nothing
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping a row asks first, in a dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Cancel both closes the dialog and starts no activity.
        assertTrue(!dialog.isShowing() && shadowOf(app).getNextStartedActivity() == null);

        // outgoing: the one called (to), in a new chat at the server
        list.performItemClick(list.getChildAt(1), 1, 1);
        confirm();
        Intent chat = shadowOf(app).getNextStartedActivity();
        // An outgoing row redials its "to" number and passes it in the "number" extra.
        assertEquals("0822222222", chat.getStringExtra("number"));
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        // The server sees a thread only once ChatActivity is built. Its title is the bare number,
        // because no contact matches it.
        TestHost.waitFor(() -> TestHost.server.threads.size() == 1);
        assertEquals("0822222222", TestHost.server.threads.get(0).request.get("title"));

        // Tapping the incoming row redials its "from" number.
        list.performItemClick(list.getChildAt(0), 0, 0);
        confirm();
        assertEquals("0898765432", shadowOf(app).getNextStartedActivity().getStringExtra("number"));
    }

    @Test
    public void rowDetailOpensTheTranscript() throws Exception {
        store(log(ME, "0822222222", 0, 0, System.currentTimeMillis()));
        // Reads the log back to learn the id the helper assigned, which the message is then stored
        // under.
        CallLog stored = storedLogs().get(0);
        ChatMessageDaoHelper.getInstance(app).insert(
                new ChatMessage(stored.getId(), "hello", stored.getTimestamp(), false, "0822222222", ME, "text"));
        ListView list = openHistoryTab();
        TestHost.waitFor(() -> list.getChildCount() == 1);

        // The row's detail button opens the transcript rather than redialing.
        list.getChildAt(0).findViewById(R.id.detail).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // With isFromHistory set, ChatActivity loads the stored message, hides the footer and
        // opens no server thread.
        assertTrue(intent.getBooleanExtra("isFromHistory", false));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView messages = chat.findViewById(R.id.chatMessageList);
        TestHost.waitFor(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, chat.findViewById(R.id.footer).getVisibility());
        assertTrue(TestHost.server.threads.isEmpty());
    }

    @Test
    public void missedFilterKeepsOnlyIncomingCallsWithStatusTwo() throws Exception {
        long now = System.currentTimeMillis();
        // None of the three logs passes the missed filter. The first was answered, the second hung
        // up, and the third has status 2 but is outgoing, so direction matters as well as status.
        store(log("0898765432", ME, 1, 0, now - HOUR),
                log("0833333333", ME, 1, 3, now - 2 * HOUR),
                log(ME, "0822222222", 0, 2, now - 3 * HOUR));
        ListView list = openHistoryTab();
        TestHost.waitFor(() -> list.getChildCount() == 3);

        main.findViewById(R.id.missedCall).performClick();
        View empty = main.findViewById(R.id.noCallHistory);
        // A filter with no matching rows shows the empty text.
        TestHost.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // a call missed while the screen was away shows when it comes back on this filter
        store(log("0811111111", ME, 1, 2, now));
        // Going away and coming back reloads the tab while it keeps the missed filter, so the new
        // missed log appears on its own.
        screen.pause().resume();
        TestHost.waitFor(() -> list.getChildCount() == 1);
        assertEquals("0811111111", name(list, 0));
        assertEquals(View.GONE, empty.getVisibility());
        main.findViewById(R.id.allCalls).performClick();
        // All calls brings back every stored log: the three earlier ones plus the new one.
        TestHost.waitFor(() -> list.getChildCount() == 4);
    }

    @Test
    public void noLogsShowTheEmptyText() throws Exception {
        ListView list = openHistoryTab();
        View empty = main.findViewById(R.id.noCallHistory);
        TestHost.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The list itself is hidden while the empty text shows.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void dayHeadersStandAboveTheFirstLogOfEachDay() throws Exception {
        // Midnight today. The milliseconds are left as they are, and every log is whole hours away
        // from midnight, so none moves across a day.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long today = midnight.getTimeInMillis();
        // Two logs today (+2 h and +1 h), one yesterday (−1 h) and one three days back (−72 h).
        store(log(ME, "0822222222", 0, 0, today + 2 * HOUR),
                log(ME, "0822222222", 0, 0, today + HOUR),
                log(ME, "0822222222", 0, 0, today - HOUR),
                log(ME, "0822222222", 0, 0, today - 72 * HOUR));
        ListView list = openHistoryTab();
        TestHost.waitFor(() -> list.getChildCount() == 4);

        List<String> headers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            TextView separator = list.getChildAt(i).findViewById(R.id.separator);
            headers.add(separator.getVisibility() == View.VISIBLE ? separator.getText().toString() : null);
        }
        String older = new SimpleDateFormat("d MMM yyyy").format(today - 72 * HOUR);
        // Only the first row of each day has a header, so row 1, also today, has none. Days before
        // yesterday use the "d MMM yyyy" pattern in the default locale.
        assertEquals(Arrays.asList("Today", null, "Yesterday", older), headers);
    }

    @Test
    public void listHoldsTheNewestLogsUpToTheHistoryLimit() throws Exception {
        // The limit is stored before the screen reads the logs. Of three logs inserted out of
        // order, only the two newest by timestamp should appear.
        MyPreferenceManager.getInstance(app).setMessageLimit(2);
        long now = System.currentTimeMillis();
        store(log(ME, "0800000001", 0, 0, now - 2 * HOUR),
                log(ME, "0800000003", 0, 0, now),
                log(ME, "0800000002", 0, 0, now - HOUR));
        ListView list = openHistoryTab();
        TestHost.waitFor(() -> list.getChildCount() > 0);
        assertEquals(2, list.getChildCount());
        assertEquals("0800000003", name(list, 0));
        assertEquals("0800000002", name(list, 1));
    }

    private ListView openHistoryTab() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab 0 is history, clicked through its view as a finger would.
        tabs.getTabAt(0).view.performClick();
        shadowOf(getMainLooper()).idle();
        // the start's permission request
        shadowOf(app).clearNextStartedActivities();
        return main.findViewById(R.id.historyList);
    }

    /**
     * Presses the positive button of the latest dialog, then lets its click through.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands button clicks on through its handler
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Builds a CallLog passing 0 as the constructor's last argument, then sets the status
     * separately because the constructor takes none.
     */
    private static CallLog log(String from, String to, int direction, int status, long timestamp) {
        CallLog log = new CallLog(from, to, direction, timestamp, 0);
        log.setStatus(status);
        return log;
    }

    /** Stores the logs through the app's helper, then waits for a read queued behind them. */
    private void store(CallLog... logs) throws InterruptedException {
        for (CallLog log : logs) {
            CallLogDaoHelper.getInstance(app).insert(log);
        }
        // The read is queued behind the inserts, so once it answers the inserts have been applied.
        storedLogs();
    }

    /**
     * The helper answers through a callback. An AtomicReference carries the list across threads,
     * and waitFor polls until the callback has run.
     */
    private List<CallLog> storedLogs() throws InterruptedException {
        AtomicReference<List<CallLog>> logs = new AtomicReference<>();
        CallLogDaoHelper.getInstance(app).getAllCallLog(logs::set);
        TestHost.waitFor(() -> logs.get() != null);
        return logs.get();
    }

    private void addContact(String givenName, String familyName, String number) {
        TestHost.contactData(TestHost.contact(givenName, familyName), Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number);
    }

    private static String name(ListView list, int row) {
        // The row's sipUri view holds the shown name: a speed-dial name, a contact name or the
        // bare number.
        return ((TextView) list.getChildAt(row).findViewById(R.id.sipUri)).getText().toString();
    }

    private static Bitmap icon(ListView list, int row) {
        // Reads the row icon's bitmap, so it can be compared pixel for pixel with sameAs against a
        // decoded drawable.
        return ((BitmapDrawable) ((ImageView) list.getChildAt(row).findViewById(R.id.icon)).getDrawable()).getBitmap();
    }

    private Bitmap decode(int drawable) {
        return BitmapFactory.decodeResource(app.getResources(), drawable);
    }
}
