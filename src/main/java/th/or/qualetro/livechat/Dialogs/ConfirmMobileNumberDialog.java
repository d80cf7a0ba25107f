/*
 * Builds a dialog that asks the user to confirm the mobile number on record before login
 * completes. create inflates the layout, shows the name and number, and wires four buttons.
 * Confirm saves the user and the login flag, then calls the listener. Not-correct swaps the number
 * label for an editable field, and cancel swaps it back. Update sends the new number to the
 * server. The view fields are filled by create and used by the click handlers, so create must run
 * first. The context and current instance sit in static fields that each getInstance call
 * replaces.
 */
package th.or.qualetro.livechat.Dialogs;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import th.or.qualetro.livechat.API.Api;
import th.or.qualetro.livechat.API.ApiClient;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.R;

public class ConfirmMobileNumberDialog {
    /**
     * Shared across instances and overwritten by every getInstance call; create casts it to
     * AppCompatActivity to inflate the layout.
     */
    private static Context mContext;
    private TextView usernameTv, mobileTv;
    private View loadingContainer, updateContainer, correctContainer;
    private View updateSuccessContainer, updateSuccessBtn;
    private EditText mobileEdt;
    private static ConfirmMobileNumberDialog instance;

    /**
     * Returns a new helper each time rather than a cached one, and replaces the stored context.
     */
    public static ConfirmMobileNumberDialog getInstance(Context context) {
        mContext = context;
        instance = new ConfirmMobileNumberDialog();
        return instance;
    }

    public AlertDialog create(User user, Listener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Throws ClassCastException if the stored context is not an AppCompatActivity.
        View view = ((AppCompatActivity)mContext).getLayoutInflater().inflate(R.layout.dialog_confirm_mobile_number, null);
        builder.setView(view);

        usernameTv = view.findViewById(R.id.dialog_confirm_login_username_tv);
        usernameTv.setText(user.getName() + " " + user.getLastname());
        mobileTv = view.findViewById(R.id.dialog_confirm_login_mobile_tv);
        mobileTv.setText(user.getMobile());

        view.findViewById(R.id.dialog_confirm_correct_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the user exactly as shown, with no edits, and marks the session logged in
                // before notifying the listener.
                MyPreferenceManager.getInstance(mContext).saveUserLogin(user);
                MyPreferenceManager.getInstance(mContext).setIsLogin(true);
                listener.onClickCorrect();
            }
        });
        mobileEdt = view.findViewById(R.id.dialog_confirm_login_mobile_edt);

        updateContainer = view.findViewById(R.id.dialog_confirm_update_container);
        correctContainer = view.findViewById(R.id.dialog_confirm_confirm_container);
        loadingContainer = view.findViewById(R.id.dialog_confirm_login_loading_container);
        updateSuccessContainer = view.findViewById(R.id.dialog_confirm_update_success_container);
        updateSuccessBtn = view.findViewById(R.id.dialog_confirm_update_success_btn);

        view.findViewById(R.id.dialog_confirm_not_correct_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickNotCorrect(user);
            }
        });
        view.findViewById(R.id.dialog_confirm_cancel_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickCancel();
            }
        });
        view.findViewById(R.id.dialog_confirm_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickUpdate(user, listener);
            }
        });
        return builder.create();
    }

    /**
     * Prefills the editor with the stored number and places the cursor after it; for example, a
     * 10-character number leaves the cursor at position 10.
     */
    private void onClickNotCorrect(User user) {
        String mobile = user.getMobile();
        mobileEdt.setText(mobile);
        mobileEdt.setSelection(mobile.length());
        mobileEdt.setVisibility(View.VISIBLE);
        mobileEdt.requestFocus();
        updateContainer.setVisibility(View.VISIBLE);
        correctContainer.setVisibility(View.GONE);
        mobileTv.setVisibility(View.GONE);
    }

    /**
     * Restores the read-only view; the editor's text is kept, so reopening it shows the last
     * entry.
     */
    private void onClickCancel() {
        updateContainer.setVisibility(View.GONE);
        correctContainer.setVisibility(View.VISIBLE);
        mobileTv.setVisibility(View.VISIBLE);
        mobileEdt.setVisibility(View.GONE);
    }

    private void onClickUpdate(User user, Listener listener) {
        String mobile = mobileEdt.getText().toString();
        // Entries shorter than 10 characters are ignored without any feedback: a 9-character entry
        // does nothing, while a 10-character one is sent.
        if(mobile.length() >= 10) {
            // Disabling the editor and hiding the update row keeps the request from being sent
            // again while it is loading.
            mobileEdt.setEnabled(false);
            loadingContainer.setVisibility(View.VISIBLE);
            updateContainer.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mobileEdt.getWindowToken(),0);
            // The passed User is changed before the request, and set back to the number shown
            // if it fails.
            user.setMobile(mobile);
            new ApiClient().updateMobileNumber(user, new Api.UpdateMobileNumberListener() {
                @Override
                public void onSuccess(User user) {
                    // Saves the user returned by the server, not the locally edited one.
                    MyPreferenceManager.getInstance(mContext).saveUserLogin(user);
                    MyPreferenceManager.getInstance(mContext).setIsLogin(true);
                    loadingContainer.setVisibility(View.GONE);
                    updateSuccessContainer.setVisibility(View.VISIBLE);
                    // The success button is wired only after the update succeeds, so tapping it
                    // before then does nothing.
                    updateSuccessBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onClickCorrect();
                        }
                    });
                }

                @Override
                public void onFail() {
                    Toast.makeText(mContext, "Error Please try again later", Toast.LENGTH_SHORT).show();
                    // mobileTv still shows the original number, so the user object gets that
                    // number back while the editor keeps the typed value for a retry.
                    user.setMobile(mobileTv.getText().toString());
                    loadingContainer.setVisibility(View.GONE);
                    updateContainer.setVisibility(View.VISIBLE);
                    mobileEdt.setEnabled(true);
                }
            });
        }
    }

    public interface Listener {
        void onClickCorrect();
    }
}
