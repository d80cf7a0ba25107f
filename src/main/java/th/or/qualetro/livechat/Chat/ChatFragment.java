/*
 * Hosts the chat screen as the view half of a presenter pair. It inflates the layout, builds a
 * ChatPresenterImpl around itself, and turns clicks, typing and activity results into presenter
 * calls, while the presenter updates the screen through the view methods. The hosting activity's
 * intent extras choose between a live chat and a read-only transcript of a call log. isFromHistory
 * records which mode is showing, so a back press either asks to end the chat or just closes. Most
 * view methods post their changes through runOnUiThread and do nothing once the fragment has no
 * activity, so they can be called from any thread.
 */
package th.or.qualetro.livechat.Chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import th.or.qualetro.livechat.Adapters.ChatMessageAdapter;
import th.or.qualetro.livechat.AssessSatisfaction.AssessSatisfactionActivity;
import th.or.qualetro.livechat.Base.BaseFragment;
import th.or.qualetro.livechat.Dialogs.MediaSourceSelectDialog;
import th.or.qualetro.livechat.LiveChatApplication;
import th.or.qualetro.livechat.LocationChooser.LocationChooserActivity;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.CallLog;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Ui.CircleImageView;
import th.or.qualetro.livechat.Utils.FileUtil;

public class ChatFragment extends BaseFragment implements ChatView {

    /**
     * Tags the location chooser's result so onActivityResult can tell it apart from the photo
     * request codes defined in MediaSourceSelectDialog.
     */
    private static final int CHOOSE_LOCATION_REQUEST_CODE = 666;
    private ChatPresenter presenter;

    private TextView contactNameTv;
    private CircleImageView contactPictureImv;
    private RecyclerView chatMessageList;
    private View footer;
    private EditText messageEdt;
    private TextView remoteComposing;
    /**
     * The adapter the presenter supplies through setChatMessageAdapter. It stays null until then,
     * which is why invalidateUi checks it; the placeholder adapter from onCreateView is never
     * stored here.
     */
    private RecyclerView.Adapter messageAdapter;
    private View sendMessage;
    private View sendMore;
    private HorizontalScrollView remoteComposingScroll;
    private TextView noChatHistory;
    private TextView errorMessageTv;
    private View outgoingBtn;
    private View closeBtnContainer;
    private View backBtnContainer;
    private LinearLayout fontSizeContainer;
    private View uploadContainer;
    private ProgressBar uploadProgressbar;
    private View cancelUpload;
    /**
     * Holds the media-source dialog so its own listener callbacks can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * True while the transcript layout is shown. showHistoryUi sets it and showChatUi clears it,
     * and onBackPress reads it to pick between confirming and closing.
     */
    private boolean isFromHistory;
    /**
     * The last dialog passed to showDialog, kept only so dismissShowingDialog can close it. The
     * end-chat confirmation is not tracked here.
     */
    private AlertDialog showingDialog;
    private ProgressBar loadingPgb;
    /**
     * The camera path is stored by the take-new callback before the capture and read back when the
     * TAKE_PICTURE result arrives. For a gallery pick it is filled from the result itself.
     */
    private String photoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // The presenter is built before the extras are read, because the setters below feed it.
        presenter = new ChatPresenterImpl(this);

        contactNameTv = rootView.findViewById(R.id.contactName);
        contactPictureImv = rootView.findViewById(R.id.contactPicture);
        messageEdt = rootView.findViewById(R.id.message);
        chatMessageList = rootView.findViewById(R.id.chatMessageList);
        remoteComposing = rootView.findViewById(R.id.remoteComposing);
        footer = rootView.findViewById(R.id.footer);
        sendMessage = rootView.findViewById(R.id.sendMessage);
        sendMore = rootView.findViewById(R.id.sendMore);
        noChatHistory = rootView.findViewById(R.id.noChatHistory);
        errorMessageTv = rootView.findViewById(R.id.errorMessage);
        outgoingBtn = rootView.findViewById(R.id.outgoing);
        closeBtnContainer = rootView.findViewById(R.id.closeBtnContainer);
        backBtnContainer = rootView.findViewById(R.id.backBtnContainer);
        fontSizeContainer = rootView.findViewById(R.id.fontSizeContainer);
        uploadContainer = rootView.findViewById(R.id.uploadContainer);
        uploadProgressbar = rootView.findViewById(R.id.uploadProgressbar);
        cancelUpload = rootView.findViewById(R.id.cancelUpload);
        remoteComposingScroll = rootView.findViewById(R.id.remoteComposingScroll);
        loadingPgb = rootView.findViewById(R.id.loadingPgb);

        //Initialize Message List
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the input
        // footer, as in a usual chat view.
        manager.setStackFromEnd(true);
        chatMessageList.setHasFixedSize(true);
        chatMessageList.setLayoutManager(manager);
        chatMessageList.setItemAnimator(new DefaultItemAnimator());
        // An empty placeholder gives the list something to lay out until the presenter hands over
        // its own adapter.
        ChatMessageAdapter adapter = new ChatMessageAdapter();
        adapter.setChatMessages(new ArrayList<>());
        chatMessageList.setAdapter(adapter);

        // The extras come from the hosting activity's intent, not from fragment arguments. Without
        // extras, the presenter gets no contact, and neither initChat nor showHistory runs.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {

            Contact contact = (Contact) extras.getSerializable("contact");
            String number = extras.getString("number");

            // All presenter settings are applied before either initChat or showHistory runs.
            presenter.setContact(contact);
            presenter.setContactNumber(number);
            presenter.setIsEmergency(extras.getBoolean("isEmergency", false));
            presenter.setIsReceiving(extras.getBoolean("isReceiving", false));
            presenter.setEmergencyQuestions(extras.getBooleanArray("emergencyQuestions"));

            isFromHistory = extras.getBoolean("isFromHistory", false);
            // In history mode the transcript layout is shown first, then the presenter loads the
            // stored messages for the call log's id.
            if (isFromHistory) {
                showHistoryUi();
                CallLog callLog = (CallLog) extras.getSerializable("log");
                long logId = callLog.getId();
                presenter.showHistory(logId);
            } else {
                showChatUi();
                presenter.initChat();
            }
        }

        sendMessage.setOnClickListener(v -> {
            // The text is read before the field is cleared. Clearing fires the TextWatcher below,
            // so the presenter also gets an empty real-time update right after the send.
            presenter.sendMessage(messageEdt.getText().toString());
            messageEdt.setText("");
        });

        sendMore.setOnClickListener(v -> {
            presenter.onSendMoreButtonClick();
        });

        messageEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends the whole current text, not just the change, so the peer always
                // sees the full draft.
                presenter.sendRealTimeMessage(messageEdt.getText().toString());
            }
        });

        rootView.findViewById(R.id.closeBtn).setOnClickListener(v -> presenter.onCloseButtonClick());
        rootView.findViewById(R.id.backBtn).setOnClickListener(v -> presenter.onBackButtonClick());
        outgoingBtn.setOnClickListener(v -> {
            presenter.onOutgoingButtonClick();
        });
        cancelUpload.setOnClickListener(v -> presenter.onCancelUploadButtonClick());
        rootView.findViewById(R.id.increaseFontSize).setOnClickListener(v -> presenter.onIncreaseFontSizeButtonClick());
        rootView.findViewById(R.id.decreaseFontSize).setOnClickListener(v -> presenter.onDecreaseFontSizeButtonClick());

        // Applies the saved font size to the remote-typing text before the view is first shown.
        invalidateUi();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is null only if onCreateView never ran. Otherwise destroying the fragment
        // always ends the chat connection.
        if (presenter != null) {
            presenter.disconnect();
        }

    }

    @Override
    public void showContactName(String contactName) {
        contactNameTv.setText(contactName);
    }

    @Override
    public void showContactPicture(Bitmap contactPicture) {
        contactPictureImv.setImageBitmap(contactPicture);
    }

    @Override
    public void setChatMessageAdapter(final RecyclerView.Adapter adapter) {
        this.messageAdapter = adapter;
        if (getActivity() != null) {
            // The swap runs on the main thread and replaces the placeholder adapter. It is skipped
            // if the fragment is already detached, although the field above is still updated.
            getActivity().runOnUiThread(() -> {
                chatMessageList.setAdapter(messageAdapter);
                messageAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void showDialog(AlertDialog dialog) {
        showingDialog = dialog;
        showingDialog.show();
    }

    @Override
    public void dismissShowingDialog() {
        // The reference is cleared only after a real dismiss, so a dialog that is already closed
        // stays referenced until the next showDialog.
        if (showingDialog != null && showingDialog.isShowing()) {
            showingDialog.dismiss();
            showingDialog = null;
        }
    }

    @Override
    public void showRealTimeText(final String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                remoteComposing.setText(text);
                remoteComposingScroll.setVisibility(View.VISIBLE);
                // Scrolling fully right keeps the newest characters of a long draft in view.
                remoteComposingScroll.fullScroll(View.FOCUS_RIGHT);
            });
        }
    }

    @Override
    public void hideRealTimeText() {
        if (getActivity() != null) {
            // INVISIBLE keeps the row's space in the layout, unlike GONE, so the list does not
            // resize each time the peer starts or stops typing.
            getActivity().runOnUiThread(() -> remoteComposingScroll.setVisibility(View.INVISIBLE));
        }
    }

    @Override
    public void showConfirmToCloseDialog() {
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.end_chat);
            builder.setMessage(R.string.end_chat_question);
            // Ending the chat only disconnects the presenter. Any finishing or navigation is left
            // to the presenter's response.
            builder.setPositiveButton(R.string.end_chat, (dialog, which) -> {
                if (presenter != null) {
                    presenter.disconnect();
                }
            });
            builder.setNegativeButton(R.string.dialog_confirm_cancel, (dialog, which) -> dialog.dismiss());
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void startLocationChooserActivity() {
        Intent intent = new Intent(getContext(), LocationChooserActivity.class);
        // The chosen location comes back through onActivityResult under
        // CHOOSE_LOCATION_REQUEST_CODE.
        startActivityForResult(intent, CHOOSE_LOCATION_REQUEST_CODE);
    }

    @Override
    public void showMediaSourceSelectDialog() {
        // Each callback dismisses the dialog. Only the take-new callback also keeps the capture
        // path, which onActivityResult later hands to the presenter for TAKE_PICTURE.
        alertDialog = MediaSourceSelectDialog.create(this, false, new MediaSourceSelectDialog.Listener() {
            @Override
            public void onClickCancel() {
                alertDialog.dismiss();
            }

            @Override
            public void onClickTakeNew(String photoRealPath) {
                photoPath = photoRealPath;
                alertDialog.dismiss();
            }

            @Override
            public void onClickSelectFromGallery() {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    public void showNoChatHistory() {
        noChatHistory.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoChatHistory() {
        noChatHistory.setVisibility(View.GONE);
    }

    @Override
    public void showHistoryUi() {
        // An ended chat is a transcript too, so back press closes it.
        isFromHistory = true;
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                closeBtnContainer.setVisibility(View.GONE);
                backBtnContainer.setVisibility(View.VISIBLE);
                fontSizeContainer.setGravity(Gravity.RIGHT);
                footer.setVisibility(View.GONE);
                outgoingBtn.setVisibility(View.VISIBLE);
                // The bottom padding is 16dp here, against 4dp in chat mode, because the input
                // footer is hidden.
                chatMessageList.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(16));
            });
        }
    }

    /**
     * Converts density-independent pixels to device pixels and truncates to an int. At a density
     * of 2.0, dpToPx(8) returns 16; at 1.5, dpToPx(5) gives 7.5 and returns 7.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void showChatUi() {
        // The flag changes at once, while the view changes wait for the main thread. A back press
        // in between already follows live-chat behaviour.
        isFromHistory = false;
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                closeBtnContainer.setVisibility(View.VISIBLE);
                backBtnContainer.setVisibility(View.GONE);
                fontSizeContainer.setGravity(Gravity.LEFT);
                outgoingBtn.setVisibility(View.GONE);
                hideNoChatHistory();
                footer.setVisibility(View.VISIBLE);
                chatMessageList.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(4));
            });
        }
    }

    @Override
    public void showLoadingPgb() {
        // This touches the view directly, unlike the hide method, so it must be called on the main
        // thread.
        loadingPgb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingPgb() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> loadingPgb.setVisibility(View.GONE));
        }
    }

    @Override
    public void showErrorMessage(String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                errorMessageTv.setText(message);
                errorMessageTv.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void hideErrorMessage() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> errorMessageTv.setVisibility(View.GONE));
        }
    }

    @Override
    public void invalidateUi() {
        final MyPreferenceManager preferenceManager = MyPreferenceManager.getInstance(getContext());
        // The stored size is applied in scaled pixels, so it also follows the user's system font
        // scale. The presenter's adapter is refreshed so its rows are redrawn.
        final int fontSize = preferenceManager.getFontSize();
        remoteComposing.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showUploadProgressBar() {
        uploadContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUploadProgressBar() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> uploadContainer.setVisibility(View.GONE));
        }
    }

    @Override
    public void setUploadProgressBarPercentage(int percentage) {
        // The value is set straight on the bar, on the calling thread, and read against the bar's
        // maximum.
        uploadProgressbar.setProgress(percentage);
    }

    @Override
    public void finish() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // The check passes only when the hosting activity's class is ChatActivity or one of
            // its supertypes, so other hosts stay open.
            if (activity.getClass().isAssignableFrom(ChatActivity.class)) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void startMainActivity() {
        if (getActivity() != null) {
            final Intent intent = new Intent(getContext(), MainActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public View getSendMoreBtnView() {
        return sendMore;
    }

    @Override
    public void openAssessSatisfactionActivity(String roomId) {
        // Starting from the application context does not rely on the fragment still being
        // attached.
        LiveChatApplication.getContext().startActivity(AssessSatisfactionActivity.newIntent(LiveChatApplication.getContext(), roomId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_LOCATION_REQUEST_CODE) {
                Bundle extras = data.getExtras();
                // A result without a location is dropped rather than sent to the presenter.
                LocationImpl location = (LocationImpl) extras.getSerializable("location");
                if (location != null) {
                    presenter.onChooseLocation(location);
                }
            } else if (requestCode == MediaSourceSelectDialog.SELECT_PICTURE) {
                // Photo picked from the gallery
                photoPath = FileUtil.getImagePathFromResult(getContext(), data);
                presenter.onSelectPhoto(photoPath);
            } else if (requestCode == MediaSourceSelectDialog.TAKE_PICTURE) {
                // Photo taken with the camera
                presenter.onSelectPhoto(photoPath);
            }
        }
    }

    @Override
    public void onBackPress() {
        // A live chat asks before ending. A transcript, including a chat that has ended, just
        // finishes the activity.
        if (!isFromHistory) {
            showConfirmToCloseDialog();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
