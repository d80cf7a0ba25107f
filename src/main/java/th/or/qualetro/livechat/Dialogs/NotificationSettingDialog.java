/*
 * Shows a notification settings dialog with a single checkbox for the PR topic, kept in step with
 * a stored preference and with the topic subscription. One shared instance is reused, and
 * getInstance replaces the static context on every call, so create always uses the context from
 * the latest getInstance call.
 */
package th.or.qualetro.livechat.Dialogs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Utils.NotificationUtil;

public class NotificationSettingDialog {
    private static NotificationSettingDialog instance;
    private static Context mContext;

    public static NotificationSettingDialog getInstance(Context context) {
        if(instance == null) {
            instance = new NotificationSettingDialog();
        }
        mContext = context;
        return instance;
    }

    public AlertDialog create(Listener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.notification);

        View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_notification_setting, null);

        CheckBox prNewsCheckBox = view.findViewById(R.id.notificationPrCheckBox);
        // The checkbox starts from the saved preference each time a dialog is created, not from
        // any earlier dialog's state.
        prNewsCheckBox.setChecked(MyPreferenceManager.getInstance(mContext).isSubscribePrNotification());
        view.findViewById(R.id.notificationPrContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from flipping the stored preference rather than reading the
                // checkbox, so the preference is the source of truth. It is saved before the topic
                // subscribe or unsubscribe call runs.
                boolean isSubscribe = !MyPreferenceManager.getInstance(mContext).isSubscribePrNotification();
                prNewsCheckBox.setChecked(isSubscribe);
                MyPreferenceManager.getInstance(mContext).setSubscribePrNotification(isSubscribe);
                if(isSubscribe){
                    NotificationUtil.subscribeTopicPR(mContext);
                }else{
                    NotificationUtil.unSubscribeTopicPR(mContext);
                }
            }
        });
        // Only forwards the click to the listener; nothing in this class dismisses the dialog.
        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickOk();
            }
        });

        builder.setView(view);
        return builder.create();
    }

    public interface Listener{
        void onClickOk();
    }
}
