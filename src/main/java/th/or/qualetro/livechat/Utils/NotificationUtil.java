/*
 * Handles Firebase Cloud Messaging token and topic subscriptions, and posts missed-call and
 * incoming-call notifications. Both notification methods first make sure the shared channel
 * exists, build a pending intent to an activity, label the notification with the caller's name and
 * number, and post it under an id taken from the current time. The token method returns the value
 * kept in preferences, while a fresh token fetch updates that value in the background.
 */
package th.or.qualetro.livechat.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;

import th.or.qualetro.livechat.Chat.ChatActivity;
import th.or.qualetro.livechat.LiveChatApplication;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.R;

public class NotificationUtil {
    public static String getNotificationToken() {
        // The listener runs only after the fetch completes, so the value returned below is the
        // token stored before this fetch finishes. A new token shows up on a later call.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed fetch or a null result leaves the stored token as it was.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    if (task.getResult() != null) {
                        MyPreferenceManager.getInstance(LiveChatApplication.getContext()).setNotificationToken(task.getResult());
                    }
                });
        return MyPreferenceManager.getInstance(LiveChatApplication.getContext()).getNotificationToken();
    }

    public static void subscribeNotification(Context context) {
        FirebaseMessaging.getInstance().subscribeToTopic(context.getString(R.string.fcm_subscribe));
    }

    public static void subscribeTopicPR(Context context) {
        FirebaseMessaging.getInstance().subscribeToTopic(context.getString(R.string.fcm_subscribe_pr));
    }

    public static void unSubscribeTopicPR(Context context) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(context.getString(R.string.fcm_subscribe_pr));
    }

    public static void showMissCallNotification(Context context, Contact contact, String number) {
        String channelId = createNotificationChannel(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isFromMissCall", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 22 and FLAG_UPDATE_CURRENT, a new missed-call notification reuses the
        // same pending intent and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 22, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String displayText = number;
        // The name is shown only when it is non-empty and differs from the number. For example,
        // name Clinic and number 1669 give Clinic(1669); otherwise the bare number is shown.
        if (contact != null && !contact.getName().isEmpty() && !contact.getName().equals(number)) {
            displayText = contact.getName() + "(" + number + ")";
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_call_missed)
                .setContentTitle(context.getString(R.string.miss_call))
                .setContentText(displayText)
                .setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        // The id is the current time in milliseconds narrowed to int, which keeps its low 32 bits.
        // Two notifications posted in the same millisecond therefore share an id, and the later
        // one replaces the earlier.
        manager.notify((int) Calendar.getInstance().getTimeInMillis(), builder.build());
    }

    public static void showIncomingCallNotification(Context context, Contact contact, String number) {
        String channelId = createNotificationChannel(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        // ChatActivity receives the contact, the number and isReceiving set to true.
        bundle.putSerializable("contact", contact);
        bundle.putString("number", number);
        bundle.putBoolean("isReceiving", true);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 33 keeps this pending intent apart from the missed-call one, and
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier incoming-call intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 33, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String displayText = number;
        if (contact != null && !contact.getName().isEmpty() && !contact.getName().equals(number)) {
            displayText = contact.getName() + "(" + number + ")";
        }
        // A fixed Thai phrase is appended after the caller text.
        displayText = displayText + " กรุณารับสาย";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(displayText)
                .setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        manager.notify((int) Calendar.getInstance().getTimeInMillis(), builder.build());
    }

    public static void clearAllNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, of both kinds.
        manager.cancelAll();
    }

    private static String createNotificationChannel(Context context) {
        // Below API 26 channels do not exist, so null is returned and the builders take it as the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = "miss_call";
            String name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name) + " Alert";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not duplicate it, so this can run
            // before every notification.
            notificationManager.createNotificationChannel(channel);
            return channelID;
        }
        return null;
    }
}
