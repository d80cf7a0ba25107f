/*
 * Drives the main ViewPager's five tabs (history, contacts, dialer, emergency and settings),
 * supplying each page, its title and a tab view with an icon. The contacts tab is a single slot
 * whose fragment is swapped among the list, detail and edit screens. To swap, the listener removes
 * the current fragment, builds the new one and calls notifyDataSetChanged. getItemPosition then
 * returns POSITION_NONE for the stale fragment, so the pager asks getItem again. Each notification
 * also logs the contacts screen to analytics and informs an optional activity listener.
 */
package th.or.qualetro.livechat.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import th.or.qualetro.livechat.ContacsList.ContactsListFragment;
import th.or.qualetro.livechat.ContactDetail.ContactFragment;
import th.or.qualetro.livechat.Dialer.DialerFragment;
import th.or.qualetro.livechat.EditContact.EditContactFragment;
import th.or.qualetro.livechat.HistoryList.HistoryListFragment;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Setting.SettingFragment;
import th.or.qualetro.livechat.SpeedDial.SpeedDialFragment;
import th.or.qualetro.livechat.Utils.AnalyticsUtil;

public class MainActivityFragmentAdapter extends FragmentPagerAdapter {

  /**
   * Tab order here is the page order; getStartItem and getHistoryItemIndex find their tabs by
   * fragment class.
   */
  private ArrayList<MainFragment> fragmentArrayList;
  private Context mContext;
  private String TAG = getClass().getSimpleName();
  /**
   * One listener instance is handed to every contacts-tab fragment, so each screen can ask for the
   * next one.
   */
  private ContactsFragmentListener contactsFragmentListener = new ContactsFragmentListener();
  /**
   * The contacts tab's current fragment. It is built on the first getItem call for that tab and
   * replaced on each screen change.
   */
  private Fragment contactFragment;
  /**
   * Used to remove the outgoing contacts fragment before its replacement is returned from getItem.
   */
  private FragmentManager mFragmentManager;
  private MainActivityAdapterListener mainActivityAdapterListener;

  public MainActivityFragmentAdapter(Context context, FragmentManager fm) {
    super(fm);
    this.mContext = context;
    this.mFragmentManager = fm;
    fragmentArrayList = new ArrayList<>();
    fragmentArrayList.add(new MainFragment(new HistoryListFragment(), context.getString(R.string.history),
        R.drawable.ic_history));
    // This list fragment only marks the contacts slot; getItem returns contactFragment instead of
    // it.
    fragmentArrayList.add(new MainFragment(ContactsListFragment.newInstance(contactsFragmentListener), context.getString(R.string.contact),
        R.drawable.ic_contact));
    fragmentArrayList.add(new MainFragment(new DialerFragment(), context.getString(R.string.dialer),
        R.drawable.ic_numpad));
    fragmentArrayList.add(new MainFragment(new SpeedDialFragment(), context.getString(R.string.emergency),
        R.drawable.ic_emergency));
    fragmentArrayList.add(new MainFragment(new SettingFragment(), context.getString(R.string.setting),
        R.drawable.ic_setting));
  }

  public void setMainActivityAdapterListener(MainActivityAdapterListener mainActivityAdapterListener) {
    this.mainActivityAdapterListener = mainActivityAdapterListener;
  }

  @Override
  public Fragment getItem(int position) {
    // The contacts slot is recognized by class, not by index, so moving it in the list needs no
    // change here.
    if (fragmentArrayList.get(position).getFragment().getClass().isAssignableFrom(ContactsListFragment.class)) {
      if (contactFragment == null) {
        contactFragment = ContactsListFragment.newInstance(contactsFragmentListener);
      }
      return contactFragment;
    } else {
      return fragmentArrayList.get(position).getFragment();
    }
  }

  @Override
  public int getCount() {
    return fragmentArrayList.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return fragmentArrayList.get(position).getTitle();
  }


  /**
   * Hack to get around the fact that {@link FragmentPagerAdapter} retains fragments no
   * matter what. We have our own mechanism to show different fragments.
   * getItemPosition is meant to be used for transitioning between the different fragments the
   * {@link FragmentPagerAdapter} is holding. We return
   * {@link androidx.fragment.app.FragmentStatePagerAdapter#POSITION_NONE} if the fragment trying
   * transition to is different than the fragment we currently have. Replacing the fragment with the
   * one to transition to. In the case where it is the same we return
   * {@link androidx.fragment.app.FragmentStatePagerAdapter#POSITION_UNCHANGED} so the {@link
   * FragmentPagerAdapter} doesn't do anything.
   *
   * @return POSITION_NONE if we need to change fragments, POSITION_UNCHANGED if not
   */
  @Override
  public int getItemPosition(Object object) {
    // Example: after showContactDetailFragment, the pager still holds the old ContactsListFragment
    // while contactFragment is now a ContactFragment, so this check returns POSITION_NONE and the
    // page is rebuilt. Other tabs, and a contacts screen whose type hasn't changed, fall through
    // to POSITION_UNCHANGED.
    if (object.getClass().isAssignableFrom(ContactsListFragment.class) && (contactFragment.getClass().isAssignableFrom(ContactFragment.class) || contactFragment.getClass().isAssignableFrom(EditContactFragment.class))) {
      return POSITION_NONE;
    }
    if (object.getClass().isAssignableFrom(ContactFragment.class) && (contactFragment.getClass().isAssignableFrom(ContactsListFragment.class) || contactFragment.getClass().isAssignableFrom(EditContactFragment.class))) {
      return POSITION_NONE;
    }
    if (object.getClass().isAssignableFrom(EditContactFragment.class) && (contactFragment.getClass().isAssignableFrom(ContactFragment.class) || contactFragment.getClass().isAssignableFrom(ContactsListFragment.class))) {
      return POSITION_NONE;
    }

    return POSITION_UNCHANGED;
  }

  @Override
  public void notifyDataSetChanged() {
    // The super call runs first, so the pager is notified before analytics and the listener hear
    // of the change.
    super.notifyDataSetChanged();
    if (contactFragment != null) {
      // Logs the contacts-tab screen by class name on every notification, whichever tab is
      // showing.
      AnalyticsUtil.getInstance().viewScreen(contactFragment.getClass().getSimpleName());
    }
    if (mainActivityAdapterListener != null) {
      mainActivityAdapterListener.onNotifyDataSetChanged();
    }
  }

  private int getIcon(int position) {
    return fragmentArrayList.get(position).getIconId();
  }

  public View getView(int position) {
    // With a null root, layout params from the XML root are not applied until the caller attaches
    // the view.
    View tab = View.inflate(mContext, R.layout.main_tab_item, null);
    ImageView imageView = tab.findViewById(R.id.tabIcon);
    imageView.setImageDrawable(mContext.getDrawable(getIcon(position)));
    TextView title = tab.findViewById(R.id.tabText);
    title.setText(getPageTitle(position));
    return tab;
  }

  /**
   * getStartItem returns item index that view pager should start in
   *
   * @return start page
   */
  public int getStartItem() {
    // With the current order this returns 2, the dialer tab; it returns 0 if no tab matches.
    for (int i = 0; i < fragmentArrayList.size(); i++) {
      if (fragmentArrayList.get(i).getFragment().getClass().isAssignableFrom(DialerFragment.class)) {
        return i;
      }
    }
    return 0;
  }

  public int getHistoryItemIndex() {
    // Returns 0 with the current order, and the fallback when nothing matches is also 0.
    for (int i = 0; i < fragmentArrayList.size(); i++) {
      if (fragmentArrayList.get(i).getFragment().getClass().isAssignableFrom(HistoryListFragment.class)) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Implemented by ContactsFragmentListener below; each call replaces the single contacts-tab
   * fragment.
   */
  public interface ContactFragmentListener {

    void showContactDetailFragment(Contact contact);

    void showEditContactFragment(Contact contact);

    void backToContactListFragment();
  }

  /**
   * Pairs a tab's fragment with its title and icon resource.
   */
  private class MainFragment {

    public Fragment getFragment() {
      return this.fragment;
    }

    public String getTitle() {
      return this.title;
    }

    int getIconId() {
      return iconId;
    }

    private Fragment fragment;
    private String title;
    private int iconId;

    MainFragment(Fragment fragment, String title, int iconId) {
      this.fragment = fragment;
      this.title = title;
      this.iconId = iconId;
    }
  }

  private class ContactsFragmentListener implements ContactFragmentListener {

    @Override
    public void showContactDetailFragment(Contact contact) {
      // Remove the current contact fragment (Contact List, Contact Detail, Edit Contact)
      mFragmentManager.beginTransaction().remove(contactFragment).commitNowAllowingStateLoss();

      // Removing the old fragment first with commitNow matters because FragmentPagerAdapter reuses
      // any fragment already held under this page's tag instead of calling getItem, which would
      // bring the old screen back.
      contactFragment = ContactFragment.newInstance(contactsFragmentListener);
      Bundle bundle = new Bundle();
      // The detail screen receives the contact as a Serializable argument under the key "contact".
      bundle.putSerializable("contact", contact);
      contactFragment.setArguments(bundle);

      notifyDataSetChanged();
    }

    @Override
    public void showEditContactFragment(Contact contact) {
      // Remove the current contact fragment
      mFragmentManager.beginTransaction().remove(contactFragment).commitNowAllowingStateLoss();

      contactFragment = EditContactFragment.newInstance(contactsFragmentListener);
      Bundle bundle = new Bundle();
      // The edit screen gets the contact under the same key as the detail screen.
      bundle.putSerializable("contact", contact);
      contactFragment.setArguments(bundle);

      notifyDataSetChanged();
    }

    @Override
    public void backToContactListFragment() {
      // Remove the current contact fragments
      mFragmentManager.beginTransaction().remove(contactFragment).commitNowAllowingStateLoss();

      // The list screen is built with no arguments, unlike the detail and edit screens.
      contactFragment = ContactsListFragment.newInstance(contactsFragmentListener);

      notifyDataSetChanged();
    }
  }

  /**
   * Lets the hosting activity react after every page swap or other data-set notification.
   */
  public interface MainActivityAdapterListener {

    void onNotifyDataSetChanged();
  }
}
