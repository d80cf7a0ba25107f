/*
 * Holds the cached full and SIP contact lists and the current tab, and turns view events into
 * calls on ContactsListView. initData shows the search and new-contact controls and starts an
 * asynchronous load through ContactsManager. The load's callback replaces both lists and calls
 * changeContactsAdapter, the same path used by tab clicks and by an empty search. A non-empty
 * search queries ContactsUtil rather than filtering the cached lists, and installs its own
 * adapter.
 */
package th.or.qualetro.livechat.ContacsList;

import android.widget.AlphabetIndexer;

import java.util.ArrayList;

import th.or.qualetro.livechat.Adapters.ContactsListAdapter;
import th.or.qualetro.livechat.LiveChatApplication;
import th.or.qualetro.livechat.Managers.ContactsManager;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.Utils.ContactsUtil;

/**
 * Implementation of {@link ContactsListPresenter}
 */
public class ContactsListPresenterImpl implements ContactsListPresenter
{
    private ContactsListView mView;
    private ArrayList<Contact> mContacts;
    private ArrayList<Contact> mSipContacts;
    /**
     * Last adapter handed to the view. Every adapter is stored here before setContactsAdapter, so
     * item positions in onContactListItemClick match what is on screen.
     */
    private ContactsListAdapter adapter;
    /**
     * False means the all-contacts tab. It chooses the cached list, the search call and the
     * indexer mode.
     */
    private boolean onlyDisplaySipContacts = false;

    ContactsListPresenterImpl(ContactsListView view)
    {
        mView = view;
        mContacts = new ArrayList<>();
        mSipContacts = new ArrayList<>();
    }

    @Override
    public void initData()
    {
        mView.showSearchContainer();
        mView.showNewContactBtn();
        getAllContacts();
    }

    /*
        Listeners start
     */

    @Override
    public void onAllContactClick()
    {
        onlyDisplaySipContacts = false;
        // Rebuilds from the cached lists without reloading. Any search text still in the field is
        // not reapplied to the new tab.
        changeContactsAdapter();
    }

    @Override
    public void onSipContactClick()
    {
        onlyDisplaySipContacts = true;
        changeContactsAdapter();
    }

    @Override
    public void onNewContactClick()
    {
        // Null is passed because no existing contact is being edited.
        mView.showEditContact(null);
    }

    @Override
    public void onContactListItemClick(int position)
    {
        Contact contact = (Contact)adapter.getItem(position);
        mView.showContactDetail(contact);
    }

    @Override
    public void onClearSearchTextClick()
    {
        mView.clearSearchText();
    }

    /*
        Listeners end
    */

    @Override
    public void searchContacts(String searchString)
    {
        // Get index
        if (searchString != null && !searchString.isEmpty())
        {
            // The indexer is built from the same search string and tab as the results it will
            // index.
            AlphabetIndexer indexer = ContactsUtil.getAlphabetIndexer(LiveChatApplication.getContext(), searchString, onlyDisplaySipContacts);
            ArrayList<Contact> searchContacts;

            if (onlyDisplaySipContacts)
                searchContacts = ContactsUtil.searchSipContact(LiveChatApplication.getContext(), searchString);
            else
                searchContacts = ContactsUtil.searchContact(LiveChatApplication.getContext(), searchString);

            // For an empty result the list is hidden and the previous adapter is left in place.
            if (searchContacts.isEmpty())
            {
                mView.showNoContact();
                mView.hideContactList();
            }
            else
            {
                mView.hideNoContact();
                mView.showContactList();

                adapter = new ContactsListAdapter(searchContacts, indexer, false);
                mView.setContactsAdapter(adapter);
            }
        }
        else
        {
            // A null or empty search string restores the cached list for the current tab.
            changeContactsAdapter();
        }
    }

    private void getAllContacts()
    {
        mView.showLoading();
        mView.hideNoContact();

        ContactsManager.getInstance(LiveChatApplication.getContext()).getAllContacts((contacts, sipContacts) ->
        {
            // Both lists are replaced wholesale on each load.
            mContacts = new ArrayList<>();
            mContacts.addAll(contacts);

            mSipContacts = new ArrayList<>();
            mSipContacts.addAll(sipContacts);
            mView.hideLoading();

            // Loading is hidden before the rebuild, which then shows either the list or the
            // no-contact message.
            changeContactsAdapter();
        });
    }

    private void changeContactsAdapter()
    {
        // Tab buttons are updated first, even when the list turns out to be empty.
        toggleTab();
        mView.hideNoContact();

        if (onlyDisplaySipContacts)
        {
            // An empty cache shows the message. Otherwise the adapter is rebuilt only when the
            // application context exists; if not, nothing is set and the no-contact message stays
            // hidden.
            if (mSipContacts.isEmpty())
            {
                mView.showNoContact();
                mView.hideContactList();
            }
            else if (LiveChatApplication.getContext() != null)
            {
                AlphabetIndexer indexer = ContactsUtil.getAlphabetIndexer(LiveChatApplication.getContext(), null, true);
                adapter = new ContactsListAdapter(mSipContacts, indexer, false);
                mView.setContactsAdapter(adapter);
                mView.showContactList();
            }
        }
        else
        {
            if (mContacts.isEmpty())
            {
                mView.showNoContact();
                mView.hideContactList();
            }
            else if (LiveChatApplication.getContext() != null)
            {
                AlphabetIndexer indexer = ContactsUtil.getAlphabetIndexer(LiveChatApplication.getContext(), null, false);
                adapter = new ContactsListAdapter(mContacts, indexer, false);
                mView.setContactsAdapter(adapter);
                mView.showContactList();
                mView.hideNoContact();
            }
        }
    }

    // Toggle all contact and sip contact tab
    private void toggleTab()
    {
        // The button of the tab now shown is disabled and the other is enabled, so only the
        // inactive tab can be clicked.
        if (onlyDisplaySipContacts)
        {
            mView.enableAllContactBtn();
            mView.disableSipContactBtn();
        }
        else
        {
            mView.enableSipContactBtn();
            mView.disableAllContactBtn();
        }
    }
}
