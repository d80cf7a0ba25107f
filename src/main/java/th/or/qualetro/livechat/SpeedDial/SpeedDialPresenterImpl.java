/*
 * Loads the speed-dial contacts from SpeedDialUtils, wraps them in a ContactsListAdapter, and
 * hands that adapter to the view. Row taps come back as positions and become calls through
 * LiveChatManager. contactList is the state the two steps share, so initData must run before any
 * tap is handled.
 */
package th.or.qualetro.livechat.SpeedDial;

import java.util.List;

import th.or.qualetro.livechat.Adapters.ContactsListAdapter;
import th.or.qualetro.livechat.Dialogs.EmergencyDialog;
import th.or.qualetro.livechat.Managers.LiveChatManager;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.Utils.SpeedDialUtils;

public class SpeedDialPresenterImpl implements SpeedDialPresenter {

    private SpeedDialView mView;
    /**
     * Set by initData. The adapter is built on this same list, so a tapped position is the
     * matching index here.
     */
    private List<Contact> contactList;

    SpeedDialPresenterImpl(SpeedDialView view) {this.mView = view; }

    @Override
    public void initData() {
        contactList = SpeedDialUtils.getInstance(mView.getContext()).getContactsList();
        ContactsListAdapter contactListAdapter = new ContactsListAdapter(contactList, null, true);
        mView.setListViewAdapter(contactListAdapter);
    }


    @Override
    public void onItemClick(int position) {
        // Row 0 opens the emergency dialog and starts a call only once the user presses next
        // there. Every other row starts newEmergencyOutGoingCall at once, with no dialog.
        if (position == 0) {
            Contact contact = contactList.get(0);
            createEmergencyDialog(contact);
        } else {
            Contact contact = contactList.get(position);
            LiveChatManager.getInstance(mView.getContext()).newEmergencyOutGoingCall(contact);
        }
    }

    /**
     * On next, calls the contact's first number or address, passing true and the answers the
     * dialog reports. get(0) needs at least one entry. Cancel does nothing.
     */
    private void createEmergencyDialog(final Contact contact) {
        androidx.appcompat.app.AlertDialog emergencyDialog = EmergencyDialog.create(
                mView.getContext(),
                new EmergencyDialog.Listener() {
                    @Override
                    public void onClickNext(boolean[] selectedQuestion) {
                        LiveChatManager
                            .getInstance(mView.getContext())
                            .newOutGoingCall(contact, contact.getNumberOrAddresses().get(0), true, selectedQuestion);
                    }

                    @Override
                    public void onClickCancel() {}
                });
        emergencyDialog.show();
    }
}
