/*
 * Caches the device's contacts and its SIP contacts in one shared instance and hands both lists to
 * a listener. getAllContacts serves the cached lists when it has them, otherwise it calls
 * refreshContacts. refreshContacts loads both lists on a background thread, swaps in the SIP entry
 * for each plain contact with a matching ID, and then reports on the main thread. Each getInstance
 * call replaces the stored Context that later loads read from.
 */
package th.or.qualetro.livechat.Managers;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.Utils.ContactsUtil;

public class ContactsManager {
    private String TAG = getClass().getSimpleName();

    public interface GetContactsListener {
        void onSuccess(ArrayList<Contact> contacts, ArrayList<Contact> sipContacts);
    }

    private static ContactsManager instance;
    private ArrayList<Contact> contacts;
    private ArrayList<Contact> sipContacts;
    private static Context mContext;


    public static ContactsManager getInstance(Context context) {

        if (instance == null) {
            instance = new ContactsManager();
        }
        // Updated on every call, not only on creation, so the most recent caller's Context is the
        // one a later refresh uses.
        mContext = context;
        return instance;
    }

    public void getAllContacts(final GetContactsListener listener) {

        // A load starts only when both fields are null. Once a refresh has begun, both are
        // non-null empty lists, so a call made during loading gets those empty lists at once.
        if (contacts == null && sipContacts == null) {

            refreshContacts(listener);

        } else {
            listener.onSuccess(contacts, sipContacts);
        }

    }

    public void refreshContacts(final GetContactsListener listener) {
        // Both fields are reset before the task starts, so a concurrent getAllContacts sees empty
        // lists instead of starting a second load.
        contacts = new ArrayList<>();
        sipContacts = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                contacts = ContactsUtil.getAllContacts(mContext);
                sipContacts = ContactsUtil.getSipContacts(mContext);
                // Replace each plain contact with its SIP counterpart when the IDs match
                for (Contact contact : contacts) {
                    for (Contact sipContact : sipContacts) {
                        if (sipContact.getID().equals(contact.getID())) {
                            // indexOf finds the element by equality, and set replaces it in place
                            // without changing the list's size.
                            contacts.set(contacts.indexOf(contact), sipContact);
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener != null) {
                    listener.onSuccess(contacts, sipContacts);
                }
            }
        }.execute();

    }
}
