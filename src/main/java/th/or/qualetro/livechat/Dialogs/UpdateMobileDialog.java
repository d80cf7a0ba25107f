/*
 * Shows a dialog that changes the user's mobile number after asking for the password, sends the
 * change to the server, and saves the returned user locally. create inflates the layout, keeps its
 * views in instance fields and wires the buttons. updateMobile then runs the request, and its
 * callbacks switch those views between the form, a loading state and a success state. The context
 * is static and is set by getInstance along with a fresh instance, so getInstance must come before
 * create.
 */
package th.or.qualetro.livechat.Dialogs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import th.or.qualetro.livechat.API.Api;
import th.or.qualetro.livechat.API.ApiClient;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.R;

public class UpdateMobileDialog {
    private String TAG = getClass().getSimpleName();
    private static Context mContext;
    private static UpdateMobileDialog instance;

    private EditText mobileEdt;
    private EditText passwordEdt;
    private View loadingContainer;
    private View buttonContainer;
    private View successContainer;

    /**
     * Assigned near the end of create; the cancel and OK handlers read it only when clicked, after
     * create has returned.
     */
    private AlertDialog dialog;

    /**
     * A new instance per call keeps view fields separate between dialogs, while the static context
     * always follows the latest call.
     */
    public static UpdateMobileDialog getInstance(Context context) {
        instance = new UpdateMobileDialog();
        mContext = context;
        return instance;
    }

    public AlertDialog create(User user,UpdateMobileDialog.Listener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_update_mobile, null);
        builder.setView(view);

        mobileEdt = view.findViewById(R.id.mobileEditText);
        passwordEdt = view.findViewById(R.id.passwordEditText);
        loadingContainer = view.findViewById(R.id.loadingContainer);
        buttonContainer = view.findViewById(R.id.buttonContainer);
        successContainer = view.findViewById(R.id.successContainer);

        // Fills in the current number so the user can edit it in place.
        mobileEdt.setText(user.getMobile());

        view.findViewById(R.id.updateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isValid = true;
                String mobile = mobileEdt.getText().toString();
                String password = passwordEdt.getText().toString();

                // Both emptiness checks always run, so both errors can show together. Any
                // non-empty mobile string passes, because this dialog does no format check.
                if (mobile.isEmpty()) {
                    mobileEdt.setError(mContext.getString(R.string.mobile_number_invalid));
                    isValid = false;
                }

                if (password.isEmpty()) {
                    passwordEdt.setError(mContext.getString(R.string.password_invalid));
                    isValid = false;
                }

                if(isValid){
                    // The setters act on a User built from the current user's JSON, not on the
                    // object passed to create.
                    User updateUser = new User(user.getJsonString());
                    updateUser.setMobile(mobile);
                    updateUser.setPassword(password);

                    hideKeyboard(passwordEdt);

                    // Locking the inputs and hiding the buttons while loading keeps a second
                    // request from being sent before the first one answers.
                    mobileEdt.setEnabled(false);
                    passwordEdt.setEnabled(false);

                    loadingContainer.setVisibility(View.VISIBLE);
                    buttonContainer.setVisibility(View.GONE);

                    updateMobile(updateUser);
                }
            }
        });

        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(passwordEdt);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, while the dialog is still showing.
                listener.onClickCorrect();
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        // Shows the soft keyboard once the dialog window has focus, with focus on the mobile
        // field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mobileEdt.requestFocus();
        return dialog;
    }

    private void updateMobile(User user){
        ApiClient apiClient = new ApiClient();
        apiClient.updateMobileNumber(user, new Api.UpdateMobileNumberListener() {
            @Override
            public void onSuccess(User user) {
                // Saves the user returned by the server; the form stays locked, so only the
                // success view's OK button leads on.
                MyPreferenceManager.getInstance(mContext).saveUserLogin(user);

                loadingContainer.setVisibility(View.GONE);
                successContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail() {
                // Re-enables the form and shows the buttons again so the user can retry.
                Toast.makeText(mContext, mContext.getString(R.string.on_fail_message), Toast.LENGTH_SHORT).show();
                loadingContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);

                mobileEdt.setEnabled(true);
                passwordEdt.setEnabled(true);
            }
        });
    }

    public interface Listener{
        void onClickCorrect();
    }

    /**
     * Static, because it needs only the static context and the view's window token to hide the
     * keyboard.
     */
    private static void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }
}
