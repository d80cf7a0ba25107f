/*
 * Defines the screen that ChatPresenterImpl drives. The presenter uses it to switch between the
 * live-chat and history layouts, show contact details, live previews, message lists, loaders,
 * dialogs and upload progress, and open other screens. getContext provides the presenter's
 * database, preference and string access, and getSendMoreBtnView anchors the send-more popup.
 */
package th.or.qualetro.livechat.Chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

interface ChatView {

    void onBackPress();

    void showChatUi();

    void showHistoryUi();

    void showContactName(String name);

    void showContactPicture(Bitmap contactPicture);

    void showRealTimeText(String text);

    void setChatMessageAdapter(RecyclerView.Adapter adapter);

    void hideRealTimeText();

    void showNoChatHistory();

    void hideNoChatHistory();

    void showLoadingPgb();

    void hideLoadingPgb();

    void invalidateUi();

    Context getContext();

    void dismissShowingDialog();

    void showDialog(AlertDialog dialog);

    void showConfirmToCloseDialog();

    void hideErrorMessage();

    void showErrorMessage(String errorMessage);

    void startLocationChooserActivity();

    void showMediaSourceSelectDialog();

    View getSendMoreBtnView();

    void showUploadProgressBar();

    void hideUploadProgressBar();

    void setUploadProgressBarPercentage(int progress);

    void startMainActivity();

    void finish();

    /**
     * Receives the call log's thread id converted to a string.
     */
    void openAssessSatisfactionActivity(String threadId);
}
