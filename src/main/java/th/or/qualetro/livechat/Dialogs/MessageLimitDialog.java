/*
 * Shows a single-choice dialog of message limits 25, 50 and 100, and reports the chosen limit as
 * an int to a Listener when OK is pressed; Cancel only dismisses.
 */
package th.or.qualetro.livechat.Dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import th.or.qualetro.livechat.R;

public class MessageLimitDialog {
    private static Context mContext;
    /**
     * Static, so it holds the index of the choice last clicked in the most recent dialog; the OK
     * handler reads it to pick the limit.
     */
    private static int selectedChoice;

    public static AlertDialog create(Context context,int messageLimit,Listener listener){
        mContext = context;
        return create(messageLimit,listener);
    }

    private static AlertDialog create(int messageLimit,Listener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final ArrayList<String> choiceArrayList = new ArrayList<>();
        choiceArrayList.add("25");
        choiceArrayList.add("50");
        choiceArrayList.add("100");
        // Start from the currently checked item so OK without changing keeps the current limit
        selectedChoice = Math.max(choiceArrayList.indexOf(String.valueOf(messageLimit)), 0);
        // The checked index is looked up here without the clamp. For a limit of 50 it is 1. For a
        // limit that is not in the list, such as 30, it is -1, so no item shows as checked, and OK
        // still returns 25 from index 0.
        builder.setSingleChoiceItems(choiceArrayList.toArray(new String[choiceArrayList.size()]),choiceArrayList.indexOf(String.valueOf(messageLimit)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedChoice = which;
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Turns the chosen string back into an int; for example, index 2 gives 100.
                int messageLimit = Integer.parseInt(choiceArrayList.get(selectedChoice));
                listener.onSelectChoice(messageLimit);
            }
        });

        builder.setNegativeButton(R.string.dialog_confirm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public interface Listener{
        void onSelectChoice(int selectedLimitNumber);
    }
}
