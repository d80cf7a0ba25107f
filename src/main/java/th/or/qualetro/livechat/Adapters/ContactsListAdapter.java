/*
 * Shows contacts in a ListView with an alphabet fast-scroll index. Each row shows the contact's
 * name and photo. A letter header appears only on the first row of each section. The optional
 * AlphabetIndexer supplies the sections; without it every position maps to section 0 at position
 * 0, so only the first row gets a header. Speed-dial lists never show headers.
 */
package th.or.qualetro.livechat.Adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Ui.CircleImageView;
import th.or.qualetro.livechat.Utils.ContactsUtil;

public class ContactsListAdapter extends BaseAdapter implements SectionIndexer {

  private List<Contact> contacts;
  /**
   * May be null. The SectionIndexer methods below then fall back to a single section that starts
   * at position 0.
   */
  private AlphabetIndexer mIndexer;
  private boolean mIsSpeedDialContacts;

  public ContactsListAdapter(List<Contact> contacts, AlphabetIndexer indexer,
      boolean isSpeedDialContacts) {
    this.contacts = contacts;
    this.mIndexer = indexer;
    this.mIsSpeedDialContacts = isSpeedDialContacts;
  }

  @Override
  public int getCount() {
    return contacts.size();
  }

  @Override
  public Object getItem(int i) {
    return contacts.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    Contact contact = (Contact) getItem(i);
    if (view == null) {
      view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_contact, viewGroup, false);
    }
    ((TextView) view.findViewById(R.id.name)).setText(contact.getName());
    final TextView separatorTextView = view.findViewById(R.id.separator);

    if (mIsSpeedDialContacts) {
      separatorTextView.setVisibility(View.GONE);
    } else if (getPositionForSection(getSectionForPosition(i)) != i) {
      separatorTextView.setVisibility(View.GONE);
    } else {
      separatorTextView.setVisibility(View.VISIBLE);
      // The header letter is the uppercased first character of the contact's name.
      separatorTextView.setText(String.valueOf(contact.getName().toUpperCase().charAt(0)));
    }

    final CircleImageView icon = view.findViewById(R.id.icon);
    Bitmap photo = ContactsUtil.getPhoto(contact);
    icon.setImageBitmap(photo);
    // Rows are recycled, so the border width and the info view's visibility are set again on every
    // bind.
    icon.setBorderWidth(0);
    view.findViewById(R.id.info).setVisibility(View.GONE);
    if (!contact.getNumberOrAddresses().isEmpty()) {
      // The view tag holds the contact's first number or address.
      view.setTag(contact.getNumberOrAddresses().get(0));
    }
    return view;
  }

  @Override
  public Object[] getSections() {
    // Without an indexer, one null section is returned, so fast scroll still has one section to
    // show.
    return mIndexer == null ? new Object[1] : mIndexer.getSections();
  }

  @Override
  public int getPositionForSection(int i) {
    return mIndexer == null ? 0 : mIndexer.getPositionForSection(i);
  }

  @Override
  public int getSectionForPosition(int i) {
    return mIndexer == null ? 0 : mIndexer.getSectionForPosition(i);
  }
}
