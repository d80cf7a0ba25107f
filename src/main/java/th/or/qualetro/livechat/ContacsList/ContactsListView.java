package th.or.qualetro.livechat.ContacsList;

import th.or.qualetro.livechat.Adapters.ContactsListAdapter;
import th.or.qualetro.livechat.Models.Contact;

/**
 * View interface for display contact list.
 */
public interface ContactsListView
{
    /**
     * Set contact list adapter.
     * @param adapter
     */
    void setContactsAdapter(ContactsListAdapter adapter);

    /**
     * Enable display only all contacts list button.
     */
    void enableAllContactBtn();

    /**
     * Disable display only all contacts list button.
     */
    void disableAllContactBtn();

    /**
     * Enable display only sip contacts list button.
     */
    void enableSipContactBtn();

    /**
     * Disable display only sip contacts list button.
     */
    void disableSipContactBtn();

    /**
     * Display no contact msg.
     */
    void showNoContact();

    /**
     * Hide no contact msg.
     */
    void hideNoContact();

    /**
     * Display contact list.
     */
    void showContactList();

    /**
     * Hide contact list.
     */
    void hideContactList();

    /**
     * Show loading.
     */
    void showLoading();

    /**
     * Hide loading.
     */
    void hideLoading();

    /**
     * Display search container.
     */
    void showSearchContainer();

    /**
     * Hide search container.
     */
    void hideSearchContainer();

    /**
     * Clear search edit text.
     */
    void clearSearchText();

    /**
     * Hide new contact btn.
     */
    void hideNewContactBtn();

    /**
     * Display new contact btn.
     */
    void showNewContactBtn();

    /**
     * Display contact detail.
     * @param contact
     */
    void showContactDetail(Contact contact);

    /**
     * Display edit contact.
     * @param contact
     */
    void showEditContact(Contact contact);
}
