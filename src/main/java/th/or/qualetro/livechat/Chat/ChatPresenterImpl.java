/*
 * Runs a live chat session. It asks the server for a channel, records a call log, opens a web
 * socket, and turns each incoming real-time text into either a live preview or a stored message
 * shown through the view. A session starts with initChat, either directly or after outGoingCall's
 * emergency questions. initChat calls addChannel, whose success stores the channel and thread id,
 * fills mCallLog and then calls connectChat. showHistory instead loads stored messages for one
 * call log and marks the screen as history, so disconnect does nothing. Each ending path runs
 * onCloseChat, which saves any pending preview, writes the duration and may open the satisfaction
 * survey.
 */
package th.or.qualetro.livechat.Chat;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import th.or.qualetro.livechat.API.Api;
import th.or.qualetro.livechat.API.ApiClient;
import th.or.qualetro.livechat.Adapters.ChatMessageAdapter;
import th.or.qualetro.livechat.Dao.CallLogDaoHelper;
import th.or.qualetro.livechat.Dao.ChatMessageDaoHelper;
import th.or.qualetro.livechat.Dialogs.ConfirmToCallDialog;
import th.or.qualetro.livechat.Dialogs.EmergencyDialog;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Managers.UserLocationManager;
import th.or.qualetro.livechat.Managers.WebSocketManager;
import th.or.qualetro.livechat.Models.CallLog;
import th.or.qualetro.livechat.Models.ChatMessage;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.RealTimeText;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Utils.AnalyticsUtil;
import th.or.qualetro.livechat.Utils.ContactsUtil;
import th.or.qualetro.livechat.Utils.SpeedDialUtils;

public class ChatPresenterImpl implements ChatPresenter {

    private ChatView mView;
    private boolean isFromHistory;
    /**
     * Call log of the current session. It stays null until addChannel's success callback fills it,
     * so the close bookkeeping checks it and message storing relies on it.
     */
    private CallLog mCallLog;
    private String mChannel;
    /**
     * Server thread id taken from addChannel. It is 0 before that, and disconnect sends it to
     * closeThread.
     */
    private int mThreadId;
    private WebSocketManager webSocketManager;
    private ChatMessageAdapter adapter;
    private String contactNumber;
    /**
     * Latest agent live preview not yet replaced by a final message; if the chat closes first,
     * addShowingRttToDb stores it with "..." appended.
     */
    private RealTimeText showingRtt;
    private Contact mContact;
    private ChatMessageDaoHelper chatMessageDaoHelper;
    private CallLogDaoHelper callLogDaoHelper;
    private ArrayList<ChatMessage> chatMessages;
    /**
     * Set once the session has ended. initChat clears it, onCloseChat uses it to run only once,
     * and disconnect skips the server close when it is set.
     */
    private boolean isClose;
    private User mUser;
    private boolean isEmergency;
    /**
     * Answers from EmergencyDialog, passed to addChannel; null unless set by the setter or the
     * dialog.
     */
    private boolean[] emergencyQuestions;
    /**
     * When true, the session reuses the latest stored call log instead of inserting one, no survey
     * opens on close, and a client close returns to the main activity.
     */
    private boolean isReceiving;
    /**
     * One client is kept so onCancelUploadButtonClick can cancel the upload that onSelectPhoto
     * started, identified by uploadImagePath.
     */
    private Api apiUploadImage;
    private String uploadImagePath;

    /**
     * Only defaults and database helpers are set here. The contact must be set before initChat or
     * showHistory, because showContactName reads mContact without a null check.
     */
    ChatPresenterImpl(ChatView view) {
        this.isFromHistory = false;
        this.isEmergency = false;
        this.isReceiving = false;
        this.mView = view;
        this.chatMessageDaoHelper = ChatMessageDaoHelper.getInstance(view.getContext());
        this.callLogDaoHelper = CallLogDaoHelper.getInstance(mView.getContext());
        apiUploadImage = new ApiClient();
    }

    @Override
    public void setContact(Contact contact) {
        this.mContact = contact;
    }

    @Override
    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    @Override
    public void setIsEmergency(boolean isEmergency) {
        this.isEmergency = isEmergency;
    }

    @Override
    public void setIsReceiving(boolean isReceiving) {
        this.isReceiving = isReceiving;
    }

    @Override
    public void setEmergencyQuestions(boolean[] emergencyQuestions) {
        this.emergencyQuestions = emergencyQuestions;
    }

    @Override
    public void initChat() {
        // A fresh list and cleared flags let initChat start a new session on the same presenter,
        // as outGoingCall does.
        chatMessages = new ArrayList<>();
        isClose = false;
        isFromHistory = false;
        showContactName();
        showContactPicture();
        mView.showChatUi();
        adapter = new ChatMessageAdapter();
        addChannel();
    }

    private void addChannel() {

        // The logged-in user is read here and used later for call log and message numbers, so
        // processRealTimeText depends on this having run.
        mUser = MyPreferenceManager.getInstance(mView.getContext()).getUserLogin();
        LocationImpl locationImpl = UserLocationManager.getInstance(mView.getContext()).getCurrentLocation();

        AnalyticsUtil.getInstance().chat(isEmergency, isReceiving, locationImpl);

        // For example, number "123" with contact name "Help" gives the title "123 (Help)". A
        // missing name, or a name equal to the number, leaves just "123".
        String title = contactNumber;
        if (mContact != null
                && mContact.getName() != null
                && !mContact.getName().equals(contactNumber)) {
            title += " (" + mContact.getName() + ")";
        }

        mView.showLoadingPgb();
        Api api = new ApiClient();
        api.addChannel(mUser, title, locationImpl, isEmergency, emergencyQuestions, new Api.AddChannelListener() {
            @Override
            public void onSuccess(String channel, final int threadId) {
                ChatPresenterImpl.this.mChannel = channel;
                ChatPresenterImpl.this.mThreadId = threadId;
                // Receiving sessions adopt the latest stored call log and give it the new thread
                // id; the change is written to the database when updateLog runs at close.
                if (isReceiving) {
                    CallLogDaoHelper.getInstance(mView.getContext()).getLatestCallLog(callLog -> {
                        mCallLog = callLog;
                        mCallLog.setThreadId(threadId);
                        connectChat();
                    });
                } else {
                    // Outgoing sessions insert a new log with duration 0 and the current time as
                    // its start. The id is then looked up by thread id because messages are stored
                    // under mCallLog.getId(), and the socket is opened only after that id is
                    // known.
                    mCallLog = new CallLog(mUser.getIdentification(),
                            contactNumber, 0,
                            Calendar.getInstance().getTimeInMillis(),
                            mThreadId);
                    callLogDaoHelper.insert(mCallLog);
                    callLogDaoHelper.getCallLogIdByThreadId(mThreadId, callLogId -> {
                        mCallLog.setId(callLogId);
                        connectChat();
                    });
                }
                // The loader is hidden as soon as the channel exists, before the call log lookup
                // and socket connection complete.
                mView.hideLoadingPgb();
                mView.hideErrorMessage();
            }

            @Override
            public void onFail() {
                // On failure no call log or socket exists, so the screen falls back to the history
                // layout with an error.
                mView.hideLoadingPgb();
                mView.showErrorMessage(mView.getContext().getString(R.string.cant_connect_to_server));
                mView.showHistoryUi();
            }
        });
    }

    @Override
    public void sendMessage(String message) {
        // Empty text is dropped. Nothing is sent before connectChat has run or after onCloseChat
        // clears the socket. The false flag marks a final message.
        if (!message.isEmpty()) {
            if (webSocketManager != null) {
                webSocketManager.sendMessage(message, false);
            }
        }
    }

    @Override
    public void sendRealTimeMessage(String message) {
        // Live typing is sent with the true flag and, unlike sendMessage, even when empty.
        if (webSocketManager != null) {
            webSocketManager.sendMessage(message, true);
        }
    }

    @Override
    public void disconnect() {
        // Closing is skipped for history screens and for sessions already closed. On success
        // nothing happens here; the local close then comes from the socket callbacks or the
        // server's close message.
        if (!isClose && !isFromHistory) {
            Api api = new ApiClient();
            api.closeThread(mThreadId, new Api.CloseThreadListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail(String error) {
                    // A failed server close still runs the local close and leaves the screen, so
                    // the call log and survey are handled anyway.
                    onCloseChat();
                    mView.finish();
                }
            });
        }
    }

    @Override
    public void onCancelUploadButtonClick() {
        apiUploadImage.cancelUploadImage(uploadImagePath);
    }

    @Override
    public void onSendMoreButtonClick() {
        PopupMenu popup = new PopupMenu(mView.getContext(), mView.getSendMoreBtnView());
        popup.inflate(R.menu.send_more_menu);
        try {
            // force the menu to show item icons
            Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(popup.getMenu(), true);
        } catch (Exception e) {
            // A reflection failure is only logged, and the menu still shows without icons.
            e.printStackTrace();
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            onPopupMenuItemClick(menuItem);
            return true;
        });
        popup.show();
    }

    private void onPopupMenuItemClick(MenuItem item) {
        // The location item opens the location chooser, whose result arrives in onChooseLocation.
        // The photo item asks for an image source, whose file arrives in onSelectPhoto.
        switch (item.getItemId()) {
            case R.id.menuSendLocation:
                mView.startLocationChooserActivity();
                break;
            case R.id.menuSendPhoto:
                mView.showMediaSourceSelectDialog();
                break;
        }
    }

    @Override
    public void showHistory(long callLogId) {
        // Marking the screen as history makes disconnect a no-op, so leaving it never closes a
        // server thread.
        isFromHistory = true;
        showContactName();
        showContactPicture();
        mView.showHistoryUi();
        chatMessageDaoHelper.getChatMessagesByCallLogId(callLogId, chatMessages -> {
            // The DAO result is cast, so it must be an ArrayList. An existing adapter is reused
            // and given the loaded list.
            this.chatMessages = (ArrayList<ChatMessage>) chatMessages;
            if (!this.chatMessages.isEmpty()) {
                if (adapter == null) {
                    adapter = new ChatMessageAdapter();
                }
                adapter.setChatMessages(this.chatMessages);
                mView.setChatMessageAdapter(adapter);
                mView.hideNoChatHistory();
            } else {
                mView.showNoChatHistory();
            }
        });
    }

    @Override
    public void onIncreaseFontSizeButtonClick() {
        MyPreferenceManager.getInstance(mView.getContext()).increaseFontSize();
        mView.invalidateUi();
    }

    @Override
    public void onDecreaseFontSizeButtonClick() {
        MyPreferenceManager.getInstance(mView.getContext()).decreaseFontSize();
        mView.invalidateUi();
    }

    @Override
    public void onOutgoingButtonClick() {
        AlertDialog dialog = ConfirmToCallDialog.create(mView.getContext(), contactNumber, new ConfirmToCallDialog.Listener() {
            @Override
            public void onPositiveButtonClick() {
                outGoingCall();
            }

            @Override
            public void onNegativeButtonClick() {
                mView.dismissShowingDialog();
            }
        });
        mView.showDialog(dialog);
    }

    @Override
    public void onCloseButtonClick() {
        mView.showConfirmToCloseDialog();
    }

    @Override
    public void onBackButtonClick() {
        mView.finish();
    }

    private void outGoingCall() {
        // Speed-dial numbers mark the session as an emergency. Medical ones first show
        // EmergencyDialog, whose answers go to addChannel through initChat. Cancelling leaves no
        // chat started, but isEmergency stays true.
        if (SpeedDialUtils.getInstance(mView.getContext()).isSpeedDialContact(contactNumber)) {
            isEmergency = true;
            if (SpeedDialUtils.getInstance(mView.getContext()).isMedicalNumber(contactNumber)) {
                AlertDialog emergencyDialog = EmergencyDialog.create(mView.getContext(),
                        new EmergencyDialog.Listener() {
                            @Override
                            public void onClickNext(boolean[] question) {
                                emergencyQuestions = question;
                                mView.dismissShowingDialog();
                                initChat();
                            }

                            @Override
                            public void onClickCancel() {
                                mView.dismissShowingDialog();
                            }
                        });
                mView.showDialog(emergencyDialog);
            } else {
                initChat();
            }
        } else {
            initChat();
        }
    }

    @Override
    public void onChooseLocation(LocationImpl location) {
        /* message should like "<location>latitude,longitude</location>" */
        String message = "<location>" + location.getLatitude() + "," + location.getLongitude() + "</location>";
        sendMessage(message);
    }

    @Override
    public void onSelectPhoto(String filepath) {
        // The path is kept so a cancel can refer to this upload.
        uploadImagePath = filepath;
        mView.showUploadProgressBar();
        apiUploadImage.uploadImage(filepath, new Api.UploadImageListener() {
            @Override
            public void onSuccess(String absoluteUrl) {
                // The uploaded image's URL is wrapped in image tags and sent through sendMessage,
                // so it is dropped if the socket has closed in the meantime.
                String imageUrl = "<image>" + absoluteUrl + "</image>";
                sendMessage(imageUrl);
                mView.hideUploadProgressBar();
            }

            @Override
            public void onProgressUpdate(int progress) {
                mView.setUploadProgressBarPercentage(progress);
            }

            @Override
            public void onFail() {
                mView.hideUploadProgressBar();
            }
        });
    }

    private void showContactName() {
        mView.showContactName(mContact.getName());
    }

    private void showContactPicture() {
        mView.showContactPicture(ContactsUtil.getPhoto(mContact));
    }

    private void connectChat() {
        // A lenient parser is used so that slightly malformed JSON frames from the socket can
        // still be read.
        Gson gson = new GsonBuilder().setLenient().create();
        webSocketManager = new WebSocketManager();
        webSocketManager.connectChat(mChannel, new WebSocketManager.ChatListener() {
            @Override
            public void onOpen(String message) {
                // Once the socket opens, it reports the connection before any messages flow.
                webSocketManager.sendConnectedMessage();
            }

            @Override
            public void onMessage(String message) {
                RealTimeText rtt = gson.fromJson(message, RealTimeText.class);
                processRealTimeText(rtt);
            }

            @Override
            public void onFail(String message) {
                // A socket failure ends the session and switches to the history layout. A normal
                // close only ends the session and leaves the layout as it is.
                onCloseChat();
                mView.showHistoryUi();
            }

            @Override
            public void onClose() {
                onCloseChat();
            }
        });
    }

    private void processRealTimeText(RealTimeText rtt) {
        // Server automessages only act on the text "close;". Type "clientclose" leaves the screen,
        // and for receiving sessions also opens the main activity. Any other type switches to the
        // history layout. Other automessages are ignored.
        if (rtt.getSender().equals("automessage")) {
            if (rtt.getText().equals("close;")) {
                onCloseChat();
                if (!rtt.getType().equals("clientclose")) {
                    mView.showHistoryUi();
                } else {
                    mView.finish();
                    if (isReceiving) {
                        mView.startMainActivity();
                    }
                }
            }
        } else if (rtt.isRealtime()) {
            // Live text from the agent becomes the preview, for example "Hel". The client's own
            // live text is not shown.
            if (rtt.getSender().equals("agent")) {
                showingRtt = rtt;
                mView.showRealTimeText(rtt.getText());
            }        // client message is not included.
        } else {
            boolean isMe;
            String senderNumber;
            String receiverNumber;
            // A final agent message replaces the preview: "Hello" is stored with isMe false, sent
            // by the contact to the user, and the preview is hidden.
            if (rtt.getSender().equals("agent")) {
                isMe = false;
                senderNumber = contactNumber;
                receiverNumber = mUser.getIdentification();

                showingRtt = null;
                mView.hideRealTimeText();
            } else if (rtt.getSender().equals("client")) {
                isMe = true;
                senderNumber = mUser.getIdentification();
                receiverNumber = contactNumber;
            } else {
                isMe = false;
                senderNumber = "";
                receiverNumber = "";
            }
            ChatMessage chatMessage =
                    new ChatMessage(mCallLog.getId(),
                            rtt.getText(),
                            Calendar.getInstance().getTimeInMillis(),
                            isMe,
                            senderNumber,
                            receiverNumber,
                            rtt.getType()
                    );
            chatMessageDaoHelper.insert(chatMessage);
            chatMessages.add(chatMessage);
            // The whole list is handed to the adapter again, and the adapter is re-set on the view
            // after each message.
            adapter.setChatMessages(chatMessages);
            mView.setChatMessageAdapter(adapter);
        }
    }

    /**
     * This can be reached from the socket, from the server, or from a failed close request. It
     * runs once: the socket ended here still reports its failure afterwards.
     */
    private void onCloseChat() {
        if (isClose) {
            return;
        }
        isClose = true;
        // Clearing the socket makes later sends no-ops, and the isClose guard ignores any failure
        // it reports after this point.
        if (webSocketManager != null) {
            webSocketManager.disconnectChat();
            webSocketManager = null;
        }
        addShowingRttToDb();
        updateLog();
        // The survey opens only for outgoing sessions that got a call log, which means addChannel
        // succeeded.
        if (mCallLog != null) {
            if (!isReceiving) {
                mView.openAssessSatisfactionActivity(String.valueOf(mCallLog.getThreadId()));
            }
        }
    }

    private void addShowingRttToDb() {
        if (showingRtt != null &&
                mCallLog != null) {
            // The unfinished preview is stored as an agent message from the contact, so the
            // history keeps the partial text.
            ChatMessage chatMessage = new ChatMessage(mCallLog.getId(),
                    showingRtt.getText() + "...",
                    Calendar.getInstance().getTimeInMillis(),
                    false,
                    contactNumber,
                    mUser.getIdentification(),
                    showingRtt.getType());
            chatMessageDaoHelper.insert(chatMessage);
        }
    }

    private void updateLog() {
        if (mCallLog != null) {
            // A log started at 1,000,000 ms and closed at 1,125,500 ms gets 125 seconds; integer
            // division drops the 500 ms.
            int duration = (int) ((Calendar.getInstance().getTimeInMillis() - mCallLog.getTimestamp()) / 1000);
            mCallLog.setDuration(duration);
            callLogDaoHelper.update(mCallLog);
        }
    }


}
