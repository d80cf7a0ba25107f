/*
 * Shows the contacts screen and hands every user action to a ContactsListPresenterImpl, which
 * drives the screen back through the ContactsListView methods: button states, visibility and the
 * list adapter. onCreateView creates the presenter and wires the listeners. It then passes
 * initData to PermissionManager as the read-contacts callback, and onRequestPermissionsResult
 * calls initData as well when the grant arrives later. Scroll position is kept in two ways. A
 * Parcelable is captured in onPause for when the same instance returns. Two SharedPreferences ints
 * are written before opening the detail or edit screen and are read once in onViewCreated.
 */
package th.or.qualetro.livechat.ContacsList;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import th.or.qualetro.livechat.Adapters.ContactsListAdapter;
import th.or.qualetro.livechat.Adapters.MainActivityFragmentAdapter;
import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.R;

/**
 * Fragment to display all contacts.
 * @see Fragment
 * @see MainActivityFragmentAdapter.ContactFragmentListener
 * @see ContactsListView
 */
public class ContactsListFragment extends Fragment implements ContactsListView
{
    /**
     * Target for opening the detail and edit screens. Only newInstance sets it, so it stays null
     * after the empty constructor, and both navigation methods check for that.
     */
    private MainActivityFragmentAdapter.ContactFragmentListener mListener;
    private ListView contactListView;
    private View allContactBtn;
    private View sipContactBtn;
    private TextView noContactTv;
    private ProgressBar loadingPgb;
    private View searchContainer;
    private EditText searchContactEdt;
    private ContactsListPresenter presenter;
    private View newContactBtn;
    /**
     * ListView scroll state captured in onPause. When non-null, onViewCreated restores it and
     * ignores the preference values.
     */
    private Parcelable state;

    public ContactsListFragment()
    {
        // Required empty public constructor
    }

    /**
     * The listener is stored in a plain field, not in the fragment arguments, so an instance built
     * through the empty constructor has none.
     */
    public static ContactsListFragment newInstance(MainActivityFragmentAdapter.ContactFragmentListener listener)
    {
        ContactsListFragment fragment = new ContactsListFragment();
        fragment.setContactFragmentListener(listener);

        return fragment;
    }

    private void setContactFragmentListener(MainActivityFragmentAdapter.ContactFragmentListener listener)
    {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contacts_list, container, false);
        // Must be created before any listener below can fire, since every lambda and the text
        // watcher dereference it.
        presenter = new ContactsListPresenterImpl(this);

        // Contact list
        contactListView = view.findViewById(R.id.contactsList);
        loadingPgb = view.findViewById(R.id.loading);
        searchContainer = view.findViewById(R.id.searchContainer);
        noContactTv = view.findViewById(R.id.noContactTv);
        // Visible until the presenter decides otherwise; getAllContacts hides it while loading.
        noContactTv.setVisibility(View.VISIBLE);
        allContactBtn = view.findViewById(R.id.allContacts);
        sipContactBtn = view.findViewById(R.id.sipContacts);
        allContactBtn.setOnClickListener(v -> presenter.onAllContactClick());
        sipContactBtn.setOnClickListener(v -> presenter.onSipContactClick());

        contactListView.setOnItemClickListener((parent, view1, position, id) ->
                presenter.onContactListItemClick(position));

        // Search
        searchContactEdt = view.findViewById(R.id.searchContactEdt);
        searchContactEdt.clearFocus();
        searchContactEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs a search on every edit, including the one caused by clearSearchText. An
                // empty string makes the presenter fall back to the cached list for the current
                // tab.
                presenter.searchContacts(searchContactEdt.getText().toString());
            }
        });

        View clearSearchTextBtn = view.findViewById(R.id.clearSearchField);
        clearSearchTextBtn.setOnClickListener(v -> presenter.onClearSearchTextClick());

        // Button to add new contact
        View newContactTv = view.findViewById(R.id.newContact);
        // The text label and the floating button both open the edit screen for a new contact.
        newContactTv.setOnClickListener(v -> presenter.onNewContactClick());

        newContactBtn = view.findViewById(R.id.newContactFab);
        newContactBtn.setOnClickListener(v -> presenter.onNewContactClick());

        // Check contact permission
        PermissionManager permissionManager = new PermissionManager(this);
        // Loading is passed to PermissionManager as a callback. The permission-result path below
        // also calls initData, so data can start loading from either place.
        permissionManager.checkIsReadContactsGrant(() -> presenter.initData(), true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Non-null only after this instance has paused, for example when it comes back from the
        // back stack. That in-memory state takes priority over the saved preferences.
        if (state != null)
        {
            contactListView.onRestoreInstanceState(state);
        }
        else
        {
            // Get first visible position
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            int firstVisible = sharedPreferences.getInt(FIRST_VISIBLE_POSITION, 0);
            int top = sharedPreferences.getInt(PADDING_TOP, 0);
            contactListView.setSelectionFromTop(firstVisible, top);
            // Both values are reset to zero after being read, so a saved position is applied once.
            // For example, position 12 with top -30 scrolls item 12 so that its top sits 30 px
            // above the list padding; the next fresh view starts at the top unless
            // saveListViewPosition writes again.
            sharedPreferences.edit().putInt(FIRST_VISIBLE_POSITION, 0).putInt(PADDING_TOP, 0).apply();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Captured here, while the ListView still exists, so that onViewCreated can restore it.
        state = contactListView.onSaveInstanceState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults)
    {
        // Check whether the permission was granted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            switch (requestCode)
            {
                // READ_CONTACTS
                case PermissionManager.REQUEST_PERMISSION_READ_CONTACTS_CODE:
                    // Loads data only for the read-contacts request code; other codes fall through
                    // to the superclass.
                    presenter.initData();
                    break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setContactsAdapter(ContactsListAdapter adapter)
    {
        contactListView.setAdapter(adapter);
    }

    @Override
    public void enableAllContactBtn()
    {
        allContactBtn.setEnabled(true);
    }

    @Override
    public void disableAllContactBtn()
    {
        allContactBtn.setEnabled(false);
    }

    @Override
    public void enableSipContactBtn()
    {
        sipContactBtn.setEnabled(true);
    }

    @Override
    public void disableSipContactBtn()
    {
        sipContactBtn.setEnabled(false);
    }

    @Override
    public void showNoContact()
    {
        noContactTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoContact()
    {
        noContactTv.setVisibility(View.GONE);
    }

    @Override
    public void showContactList()
    {
        contactListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContactList()
    {
        contactListView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading()
    {
        loadingPgb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading()
    {
        loadingPgb.setVisibility(View.GONE);
    }

    @Override
    public void showSearchContainer()
    {
        searchContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchContainer()
    {
        searchContainer.setVisibility(View.GONE);
    }

    @Override
    public void clearSearchText()
    {
        searchContactEdt.setText("");
    }

    @Override
    public void hideNewContactBtn()
    {
        newContactBtn.setVisibility(View.GONE);
    }

    @Override
    public void showNewContactBtn()
    {
        newContactBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContactDetail(Contact contact)
    {
        // Saved before navigating away, because the view may be rebuilt when the user comes back,
        // and onViewCreated then reads these values.
        saveListViewPosition();

        if (mListener != null)
            mListener.showContactDetailFragment(contact);
    }

    @Override
    public void showEditContact(Contact contact)
    {
        saveListViewPosition();

        if (mListener != null)
            mListener.showEditContactFragment(contact);
    }

    private void saveListViewPosition()
    {
        // save index and top position
        View firstVisibleChild = contactListView.getChildAt(0);
        // Offset of the first visible row from the list's top padding; it is negative when the row
        // is partly scrolled off. For example, a child top of 10 with padding 16 gives -6. With no
        // children it is 0.
        int top = firstVisibleChild != null ? firstVisibleChild.getTop() - contactListView.getPaddingTop() : 0;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The position and the offset are written in two separate edits, each applied on its own.
        sharedPreferences.edit().putInt(FIRST_VISIBLE_POSITION, contactListView.getFirstVisiblePosition()).apply();
        sharedPreferences.edit().putInt(PADDING_TOP, top).apply();
    }

    /**
     * Preference keys shared by saveListViewPosition and onViewCreated.
     */
    private static final String FIRST_VISIBLE_POSITION = "firstVisiblePosition";
    private static final String PADDING_TOP = "paddingTop";
}
