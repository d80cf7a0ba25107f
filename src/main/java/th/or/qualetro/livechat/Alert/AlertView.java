/*
 * Screen operations the presenter drives: showing caller details, leaving for the main or chat
 * screen, and switching the torch and vibrator. getContext supplies the presenter's Context for
 * preferences, storage and resources.
 */
package th.or.qualetro.livechat.Alert;

import android.content.Context;
import android.graphics.Bitmap;

import th.or.qualetro.livechat.Models.Contact;

interface AlertView {
    void showCallerName(String name);

    void showCallerNumber(String number);

    void showCallerPhoto(Bitmap bitmap);

    void hideCallerNumber();

    void startMainActivity();

    void startChatActivity(Contact contact, String number);

    void turnOnLight();

    void turnOffLight();

    void turnOnVibrator();

    void turnOffVibrator();

    Context getContext();
}
