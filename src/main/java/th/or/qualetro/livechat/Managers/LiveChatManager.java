/*
 * Starts ChatActivity for outgoing, emergency and incoming calls by packing the contact, number
 * and call flags into a Bundle. Each public entry point funnels into startChatActivity, which
 * launches the activity from the Context kept by the singleton.
 */
package th.or.qualetro.livechat.Managers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import th.or.qualetro.livechat.Chat.ChatActivity;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.Utils.ContactsUtil;
import th.or.qualetro.livechat.Utils.SpeedDialUtils;

public class LiveChatManager {
    private String TAG = getClass().getSimpleName();

    private static LiveChatManager instance;
    private static Context mContext;

    public static LiveChatManager getInstance(Context context) {

        if (instance == null) {

            instance = new LiveChatManager();
            // Set only when the instance is first created, so later callers' Contexts are ignored
            // and the first one is used for every launch.
            mContext = context;
        }
        return instance;
    }

    public void newOutGoingCall(String number) {
        // The contact is looked up by address, and the result goes on to the next overload as is,
        // whether or not a match was found.
        Contact contact = ContactsUtil.searchContactByAddress(mContext, number);
        newOutGoingCall(contact, number);
    }

    public void newOutGoingCall(Contact contact, String number) {
        // The emergency flag here comes from the speed dial check, so dialling a number on the
        // speed dial list opens the chat as an emergency call.
        newOutGoingCall(contact, number, SpeedDialUtils.getInstance(mContext).isSpeedDialContact(number), null);
    }

    public void receivingCall(Contact contact, String number) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", contact);
        bundle.putString("number", number);
        // Incoming calls set only isReceiving, and isEmergency is absent from the Bundle.
        bundle.putBoolean("isReceiving", true);

        startChatActivity(bundle);
    }

    public void newEmergencyOutGoingCall(Contact contact) {
        // Dials the first of the contact's numbers or addresses, so the contact must have at least
        // one.
        newOutGoingCall(contact, contact.getNumberOrAddresses().get(0), true, null);
    }

    public void newOutGoingCall(Contact contact, String number, boolean isEmergency, boolean[] emergencyQuestions) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", contact);
        bundle.putString("number", number);
        bundle.putBoolean("isEmergency", isEmergency);

        // The key is written only when answers are given, so the receiver sees it missing rather
        // than empty.
        if (null != emergencyQuestions) {
            bundle.putBooleanArray("emergencyQuestions", emergencyQuestions);
        }

        startChatActivity(bundle);
    }

    private void startChatActivity(Bundle bundle) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

}
