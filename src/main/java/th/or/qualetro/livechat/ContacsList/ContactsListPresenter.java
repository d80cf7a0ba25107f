package th.or.qualetro.livechat.ContacsList;

/**
 * Presenter interface to display contact list.
 */
public interface ContactsListPresenter
{
    /**
     * Initial data.
     */
    void initData();

    /**
     * Listener when new contact button is clicked.
     */
    void onNewContactClick();

    /**
     * Listener when all contact btn is clicked.
     */
    void onAllContactClick();

    /**
     * Listener when sip contact btn is clicked.
     */
    void onSipContactClick();

    /**
     * Listener when contact on list is clicked.
     * @param position
     */
    void onContactListItemClick(int position);

    /**
     * Listener when clear search text btn is clicked.
     */
    void onClearSearchTextClick();

    /**
     * Find and display search contact result.
     * @param searchString
     */
    void searchContacts(String searchString);
}
