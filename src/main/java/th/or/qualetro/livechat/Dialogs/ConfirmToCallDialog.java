package th.or.qualetro.livechat.Dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import th.or.qualetro.livechat.R;

/**
 * Dialog asking whether to start a chat with a number. Either button closes it and tells the
 * listener.
 */
public class ConfirmToCallDialog {

    public static AlertDialog create(Context context, String number, Listener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.confirm_to_call, number));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> listener.onPositiveButtonClick());
        builder.setNegativeButton(R.string.dialog_confirm_cancel, (dialog, which) -> listener.onNegativeButtonClick());
        return builder.create();
    }

    public interface Listener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }
}
