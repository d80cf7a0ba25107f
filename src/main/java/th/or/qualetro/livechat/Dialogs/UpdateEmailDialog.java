/*
 * Shows a dialog that changes the user's email after asking for the password, sends the change to
 * the server, and saves the returned user locally. create inflates the layout, keeps its views in
 * instance fields and wires the buttons. updateEmail then runs the request, and its callbacks
 * switch those same views between the form, a loading state and a success state. The context is
 * static and is set by getInstance along with a fresh instance, so getInstance must run before
 * create.
 */
package th.or.qualetro.livechat.Dialogs;

import android.content.Context;
import android.util.Patterns;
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

public class UpdateEmailDialog {

    private static UpdateEmailDialog instance;
    private static Context mContext;

    private EditText emailEdt;
    private EditText passwordEdt;
    private View loadingContainer;
    private View buttonContainer;
    private View successContainer;

    /**
     * Assigned near the end of create; the cancel and OK handlers read it only when clicked, which
     * happens after create has returned.
     */
    private AlertDialog dialog;

    /**
     * Each call makes a new instance, so view fields from an earlier dialog are never reused, but
     * the static context is replaced for every instance.
     */
    public static UpdateEmailDialog getInstance(Context context) {
        instance = new UpdateEmailDialog();
        mContext = context;
        return instance;
    }

    public AlertDialog create(User user,UpdateEmailDialog.Listener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_update_email, null);

        builder.setView(view);

        emailEdt = view.findViewById(R.id.emailEditText);
        passwordEdt = view.findViewById(R.id.passwordEditText);
        loadingContainer = view.findViewById(R.id.loadingContainer);
        buttonContainer = view.findViewById(R.id.buttonContainer);
        successContainer = view.findViewById(R.id.successContainer);

        // Fills in the current email so the user can edit it rather than retype it.
        emailEdt.setText(user.getEmail());

        view.findViewById(R.id.updateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isValid = true;
                String email = emailEdt.getText().toString();
                String password = passwordEdt.getText().toString();

                // Both emptiness checks always run, so both field errors can show at once. The
                // email format is checked only when neither field is empty; for example, "abc"
                // with a password only shows a toast, and the form stays enabled.
                if (email.isEmpty()) {
                    emailEdt.setError(mContext.getString(R.string.email_invalid));
                    isValid = false;
                }

                if (password.isEmpty()) {
                    passwordEdt.setError(mContext.getString(R.string.password_invalid));
                    isValid = false;
                }

                if(isValid){
                    if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                        Toast.makeText(mContext, mContext.getString(R.string.email_pattern_invalid), Toast.LENGTH_LONG).show();
                    }else{
                        hideKeyboard(passwordEdt);

                        // Disabling the inputs and hiding the buttons behind the loading view
                        // keeps the user from sending a second request while one is pending.
                        emailEdt.setEnabled(false);
                        passwordEdt.setEnabled(false);

                        loadingContainer.setVisibility(View.VISIBLE);
                        buttonContainer.setVisibility(View.GONE);

                        // The new email and password are set on a User built from the current
                        // user's JSON, so these setters do not touch the object passed to create.
                        User updateUser = new User(user.getJsonString());
                        updateUser.setEmail(email);
                        updateUser.setPassword(password);

                        updateEmail(updateUser);
                    }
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
        // Shows the soft keyboard as soon as the dialog window has focus, and focus goes to the
        // email field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        emailEdt.requestFocus();
        return dialog;
    }

    private void updateEmail(User user){
        ApiClient apiClient = new ApiClient();
        apiClient.updateEmail(user, new Api.UpdateEmailListener() {
            @Override
            public void onSuccess(User user) {
                // Saves the user returned by the server, not the one that was sent. The inputs
                // stay disabled and the buttons stay hidden, so the success view's OK button is
                // the way forward.
                MyPreferenceManager.getInstance(mContext).saveUserLogin(user);

                loadingContainer.setVisibility(View.GONE);
                successContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail() {
                // Restores the form so the user can correct the input and try again.
                Toast.makeText(mContext, mContext.getString(R.string.on_fail_message), Toast.LENGTH_SHORT).show();
                loadingContainer.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);

                emailEdt.setEnabled(true);
                passwordEdt.setEnabled(true);
            }
        });
    }

    public interface Listener{
        void onClickCorrect();
    }

    /**
     * Hides the keyboard through the window token of the given view; any view in the dialog works.
     */
    private void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }
}
