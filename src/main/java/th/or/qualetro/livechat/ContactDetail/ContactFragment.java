package th.or.qualetro.livechat.ContactDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import th.or.qualetro.livechat.Adapters.MainActivityFragmentAdapter;
import th.or.qualetro.livechat.Managers.LiveChatManager;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Ui.CircleImageView;
import th.or.qualetro.livechat.Utils.ContactsUtil;

/**
 * Detail of the contact in the "contact" argument, read again from the contacts provider: name,
 * photo, phone numbers and SIP addresses. Tapping a number or address starts a chat with it; edit
 * opens the editor and back returns to the list.
 */
public class ContactFragment extends Fragment {

    private MainActivityFragmentAdapter.ContactFragmentListener mListener;
    private Contact contact;
    private LinearLayout controls;

    public static ContactFragment newInstance(MainActivityFragmentAdapter.ContactFragmentListener listener) {
        ContactFragment contactFragment = new ContactFragment();
        contactFragment.mListener = listener;
        return contactFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        contact = (Contact) getArguments().getSerializable("contact");
        // Contacts from the list carry no numbers, so they are read from the provider here.
        contact.refresh(getContext().getContentResolver());

        ((TextView) rootView.findViewById(R.id.contactName)).setText(contact.getName());
        ((CircleImageView) rootView.findViewById(R.id.contactPicture)).setImageBitmap(ContactsUtil.getPhoto(contact));
        controls = rootView.findViewById(R.id.controls);
        // The provider lists phone numbers first, then the "sip:" addresses.
        addRows(R.layout.cell_contact_phone_seperator, false);
        addRows(R.layout.cell_contact_sip_seperator, true);

        rootView.findViewById(R.id.edit).setOnClickListener(v -> mListener.showEditContactFragment(contact));
        rootView.findViewById(R.id.backBtn).setOnClickListener(v -> onBackPressed());
        return rootView;
    }

    /**
     * Adds the separator, then one row per number of that kind; nothing when there is none.
     */
    private void addRows(int separatorLayout, boolean isSip) {
        boolean hasSeparator = false;
        for (String number : contact.getNumberOrAddresses()) {
            if (number.startsWith("sip:") != isSip) {
                continue;
            }
            if (!hasSeparator) {
                controls.addView(View.inflate(getContext(), separatorLayout, null));
                hasSeparator = true;
            }
            TextView row = (TextView) View.inflate(getContext(), android.R.layout.simple_list_item_1, null);
            row.setText(number);
            row.setOnClickListener(v -> LiveChatManager.getInstance(getContext()).newOutGoingCall(contact, number));
            controls.addView(row);
        }
    }

    public void onBackPressed() {
        mListener.backToContactListFragment();
    }
}
