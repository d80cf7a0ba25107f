/*
 * Fills a ListView with call-log rows. Each row shows the other party's name and photo from the
 * device contacts, a direction icon, the time of day, and a day header. The header is shown only
 * when the row's day differs from the row above it. Tapping the row's detail area opens
 * ChatActivity with the party's number, contact and log. The date helpers compare calendar era,
 * year and day of year against today and yesterday.
 */
package th.or.qualetro.livechat.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import th.or.qualetro.livechat.Chat.ChatActivity;
import th.or.qualetro.livechat.Models.CallLog;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Ui.CircleImageView;
import th.or.qualetro.livechat.Utils.ContactsUtil;

public class CallHistoryAdapter extends BaseAdapter {

  /**
   * The caller's list is used directly, so positions and the day-header check follow its order; a
   * header is hidden only when the same-day entries sit next to each other.
   */
  private List<CallLog> mLogs;
  /**
   * Taken from the parent on every getView call and then read by the date helpers and the click
   * listener.
   */
  private Context mContext;
  private String TAG = getClass().getSimpleName();

  public CallHistoryAdapter(List<CallLog> mLogs) {
    this.mLogs = mLogs;
  }

  @Override
  public int getCount() {
    return mLogs.size();
  }

  @Override
  public Object getItem(int i) {
    return mLogs.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(final int i, View view, ViewGroup viewGroup) {
    HistoryHolder holder;
    // Refreshed on every call so that the date helpers, which read mContext, already have a
    // context for the first row.
    mContext = viewGroup.getContext();
    // A recycled row keeps its holder in the view tag, so the findViewById lookups run once per
    // inflated row.
    if (view == null) {
      holder = new HistoryHolder();
      view = LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.cell_history, viewGroup, false);
      holder.contactName = view.findViewById(R.id.sipUri);
      holder.detail = view.findViewById(R.id.detail);
      holder.callDirection = view.findViewById(R.id.icon);
      holder.contactPhoto = view.findViewById(R.id.contactPhoto);
      holder.separator = view.findViewById(R.id.separator);
      holder.time = view.findViewById(R.id.time);
      view.setTag(holder);
    } else {
      holder = (HistoryHolder) view.getTag();
    }

    final CallLog log = mLogs.get(i);
    final String numberOrAddress;
    // direction 1: incoming; status 2: missed
    if (log.getDirection() == 1) {
      // For an incoming call the remote party is the caller. Any direction other than 1 is treated
      // as outgoing and shows the callee.
      numberOrAddress = log.getFrom();
      if (log.getStatus() == 2) {
        holder.callDirection.setImageBitmap(
            BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_missed_call));
      } else {
        holder.callDirection.setImageBitmap(
            BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_incoming_call));
      }
    } else {
      numberOrAddress = log.getTo();
      holder.callDirection.setImageBitmap(
          BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_outgoing_call));
    }

    final Contact contact = ContactsUtil.searchContactByAddress(viewGroup.getContext(), numberOrAddress);
    holder.contactName.setText(contact.getName());
    // The photo falls back from the stored bitmap, to the photo URI, to the unknown-contact icon.
    if (contact.getPhoto() != null) {
      holder.contactPhoto.setImageBitmap(contact.getPhoto());
    } else if (contact.getPhotoUri() != null) {
      holder.contactPhoto.setImageURI(contact.getPhotoUri());
    } else {
      holder.contactPhoto.setImageResource(R.drawable.ic_unknown_contact);
    }

    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(log.getTimestamp());

    // The header text is set on every row, but the visibility check below decides whether it
    // shows.
    holder.separator.setText(timestampToHumanDate(cal));
    // The time pattern comes from a string resource, so each localized strings file can set its
    // own time layout.
    SimpleDateFormat df = new SimpleDateFormat(mContext.getResources().getString(R.string.today_date_format));
    holder.time.setText(df.format(cal.getTime()));

    // Example: a previous log at 23:50 and this one at 00:10 the next day have different
    // DAY_OF_YEAR values, so this row shows its header even though the calls are only 20 minutes
    // apart.
    if (i > 0) {
      long prevTimestamp = mLogs.get(i - 1).getTimestamp();
      Calendar prevCal = Calendar.getInstance();
      prevCal.setTimeInMillis(prevTimestamp);
      if (isSameDay(prevCal, cal)) {
        holder.separator.setVisibility(View.GONE);
      } else {
        holder.separator.setVisibility(View.VISIBLE);
      }
    } else {
      //first item
      holder.separator.setVisibility(View.VISIBLE);
    }

    // The listener is replaced on each bind, so a recycled row opens the chat for its current log
    // and not for the log it was first inflated with.
    holder.detail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(mContext, ChatActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("number", numberOrAddress);
        // The contact and the log go into the bundle as Serializable extras, alongside the number
        // and the history flag.
        bundle.putSerializable("contact", contact);
        bundle.putBoolean("isFromHistory", true);
        bundle.putSerializable("log", log);
        intent.putExtras(bundle);

        mContext.startActivity(intent);
      }
    });

    return view;
  }

  /**
   * timestampToHumanDate convert timestamp to today/yesterday/date
   *
   * @return Today, yesterday/date
   */
  private String timestampToHumanDate(Calendar cal) {

    // Today is checked before yesterday. Any other day, including a future one, is formatted with
    // the history date pattern.
    if (isToday(cal)) {
      return mContext.getString(R.string.today);
    } else if (isYesterday(cal)) {
      return mContext.getString(R.string.yesterday);
    } else {
      SimpleDateFormat df = new SimpleDateFormat(mContext.getResources().getString(R.string.history_date_format));
      return df.format(cal.getTime());
    }
  }

  /**
   * <p/>
   * isToday judge if this date is today
   *
   * @param cal calendar
   * @return whether is today
   */
  private boolean isToday(Calendar cal) {
    return isSameDay(cal, Calendar.getInstance());
  }

  /**
   * <p/>
   * isYesterday judge if this date is yesterday
   *
   * @param cal calendar
   * @return whether is yesterday
   */
  private boolean isYesterday(Calendar cal) {
    // Subtracting through the calendar handles month and year rollover; for example, 1 January
    // gives 31 December of the year before.
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_MONTH, -1);
    return isSameDay(cal, calendar);
  }

  /**
   * <p/>
   * isSameDay judge if the dates are the same day
   *
   * @param cal1 calendar1
   * @param cal2 calendar2
   * @return whether the day is the same
   */
  private boolean isSameDay(Calendar cal1, Calendar cal2) {
    // A null on either side counts as a different day, so the header is shown.
    if (cal1 == null || cal2 == null) {
      return false;
    }
    // Era and year are compared as well because DAY_OF_YEAR alone repeats every year; for example,
    // 5 March in two different years has the same day number.
    return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
        cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
  }

  /**
   * Holds the row's child views, found once when the row is inflated.
   */
  private class HistoryHolder {

    TextView contactName;
    TextView separator;
    TextView time;
    ImageView callDirection;
    CircleImageView contactPhoto;
    ImageView delete;
    View detail;
  }
}
