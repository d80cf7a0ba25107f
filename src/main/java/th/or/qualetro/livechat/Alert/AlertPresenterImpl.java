/*
 * Incoming-call logic behind AlertView. It resolves the number to a contact for display, writes an
 * incoming call log and runs a 60-second countdown. Accept, hang-up and timeout each switch off
 * the alerts enabled in preferences, then rewrite the latest call log's status. Each moves the
 * view on from inside that log lookup's callback. stopTimeOutCounter and the timer callbacks share
 * isStopTimer, so a stopped timer triggers no missed-call handling.
 */
package th.or.qualetro.livechat.Alert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;

import java.util.Calendar;

import th.or.qualetro.livechat.Dao.CallLogDaoHelper;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.CallLog;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Utils.ContactsUtil;
import th.or.qualetro.livechat.Utils.NotificationUtil;
import th.or.qualetro.livechat.Utils.SpeedDialUtils;

public class AlertPresenterImpl implements AlertPresenter {

    private final AlertView mView;

    private Contact mContact;
    private String mNumber;
    private CountDownTimer countDownTimer;
    private boolean isStopTimer = false;

    AlertPresenterImpl(AlertView view) {
        mView = view;
    }

    @Override
    public void setContactNumber(String number) {
        mNumber = number;
        // The contact is kept for the photo, the missed-call notification and the chat hand-off.
        // showCallerData reads its name, so the lookup must return a contact with a non-null name.
        mContact = ContactsUtil.searchContactByAddress(mView.getContext(), number);
        showCallerData(mContact, number);
    }

    @Override
    public void createIncomingLog(String number) {
        User user = MyPreferenceManager.getInstance(mView.getContext()).getUserLogin();
        // New log for this number and the logged-in user, with status 1 and the current time in
        // milliseconds. A user must be logged in. The accept, hang-up and timeout paths later
        // replace the status.
        CallLog callLog =
                new CallLog(
                        number,
                        user.getIdentification(),
                        1,
                        Calendar.getInstance().getTimeInMillis(),
                        0);
        CallLogDaoHelper.getInstance(mView.getContext()).insert(callLog);
    }

    @Override
    public void startTimeOutCounter() {
        isStopTimer = false;
        // Counts 60000 ms in 1000 ms ticks. onTick cancels the timer on the first tick after the
        // flag is set, and onFinish checks the flag again, so a stop near the end still skips the
        // missed-call steps.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                if (isStopTimer) this.cancel();
            }

            @Override
            public void onFinish() {
                if (!isStopTimer) {
                    stopAlert();
                    // Rewrites the latest log to status 2 and returns to MainActivity once that
                    // lookup answers. The notification is raised without waiting for it.
                    createMissCallLog();
                    showMissCallNotification();
                }
            }
        };
        countDownTimer.start();
    }

    private void createMissCallLog() {
        CallLogDaoHelper.getInstance(mView.getContext()).getLatestCallLog(callLog -> {
            callLog.setStatus(2);
            CallLogDaoHelper.getInstance(mView.getContext()).update(callLog);
            mView.startMainActivity();
        });
    }

    private void showMissCallNotification() {
        NotificationUtil.showMissCallNotification(mView.getContext(), mContact, mNumber);
    }

    @Override
    public void stopTimeOutCounter() {
        isStopTimer = true;
        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void alert() {
        if (MyPreferenceManager.getInstance(mView.getContext()).isVibrationEnable())
            mView.turnOnVibrator();

        if (MyPreferenceManager.getInstance(mView.getContext()).isLightEnable())
            mView.turnOnLight();
    }

    @Override
    public void stopAlert() {
        if (MyPreferenceManager.getInstance(mView.getContext()).isVibrationEnable())
            mView.turnOffVibrator();

        if (MyPreferenceManager.getInstance(mView.getContext()).isLightEnable())
            mView.turnOffLight();
    }

    @Override
    public void onClickAccept() {
        stopAlert();
        // The view leaves only inside the callback, after the latest log is set to status 0.
        // Hang-up follows the same order with status 3.
        CallLogDaoHelper.getInstance(mView.getContext()).getLatestCallLog(callLog -> {
            callLog.setStatus(0);
            CallLogDaoHelper.getInstance(mView.getContext()).update(callLog);
            mView.startChatActivity(mContact, mNumber);
        });
    }

    @Override
    public void onClickHangup() {
        stopAlert();
        CallLogDaoHelper.getInstance(mView.getContext()).getLatestCallLog(callLog -> {
            callLog.setStatus(3);
            CallLogDaoHelper.getInstance(mView.getContext()).update(callLog);
            mView.startMainActivity();
        });
    }

    private void showCallerData(Contact contact, String number) {
        mView.showCallerName(contact.getName());
        // If the name equals the number ignoring case, for example a contact named "12345" for
        // number "12345", the number line is hidden so the value is not shown twice.
        if(contact.getName().equalsIgnoreCase(number)) {
            mView.hideCallerNumber();
        } else {
            mView.showCallerNumber(number);
        }
        showCallerPhoto(contact, number);
    }

    private void showCallerPhoto(Contact contact, String number) {
        // Starts from the unknown-contact drawable. Speed-dial numbers take the photo stored on
        // the contact. Other numbers use the contacts-provider picture for the contact's ID, but
        // only when one exists.
        Bitmap bitmap = BitmapFactory.decodeResource(mView.getContext().getResources(),
                R.drawable.ic_unknown_contact);

        if (SpeedDialUtils.getInstance(mView.getContext()).isSpeedDialContact(number)) {
            bitmap = contact.getPhoto();
        } else {
            Bitmap contactBitmap = ContactsUtil.getContactPictureBitmap(
                    mView.getContext().getContentResolver(),
                    contact.getID());
            if (contactBitmap != null) bitmap = contactBitmap;
        }
        mView.showCallerPhoto(bitmap);
    }
}
