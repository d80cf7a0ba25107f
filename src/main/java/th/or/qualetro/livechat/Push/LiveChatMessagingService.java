package th.or.qualetro.livechat.Push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import th.or.qualetro.livechat.Alert.AlertActivity;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.User;

/**
 * Receives the server's pushes. Data type "incoming_call" opens the incoming-call screen for the
 * caller in "number"; "login_another_device" logs out as the settings' logout does and opens the
 * main screen, which forwards the flag to the login screen's notice. Other messages are ignored.
 * New tokens are stored where NotificationUtil.getNotificationToken reads them.
 */
public class LiveChatMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        if ("incoming_call".equals(type)) {
            Intent intent = new Intent(this, AlertActivity.class);
            intent.putExtra("number", data.get("number"));
            // A service can start activities only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if ("login_another_device".equals(type)) {
            MyPreferenceManager.getInstance(this).saveUserLogin(new User());
            MyPreferenceManager.getInstance(this).setIsLogin(false);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isLoginAnotherDevice", true);
            // Clearing the task stands in for the settings' finish, so Back cannot return to
            // screens of the logged-out account.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onNewToken(String token) {
        MyPreferenceManager.getInstance(this).setNotificationToken(token);
    }
}
