/*
 * Holds three fixed emergency speed-dial contacts built from string and drawable resources. They
 * are kept both as an ordered list and as a map keyed by dial number. The first getInstance call
 * stores its Context and builds both collections, and every lookup answers from them.
 */
package th.or.qualetro.livechat.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.R;

public class SpeedDialUtils {
    private String TAG = getClass().getSimpleName();
    private static SpeedDialUtils instance;
    /**
     * Taken from the first getInstance call only; contexts passed in later calls are ignored.
     */
    private static Context mContext;

    private static HashMap<String, Contact> contactsMap;
    private static List<Contact> contactList;

    public static SpeedDialUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SpeedDialUtils();
            mContext = context;
            contactsMap = new HashMap<>();
            // contactsMap must exist before this call, because the call fills it.
            createSpeedDialContactList();
        }
        return instance;
    }

    private static void createSpeedDialContactList() {
        contactList = new ArrayList<>();
        Bitmap bitmap1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_medical);
        // Ids 01 to 03 follow list order. If two number resources were equal, the map would hold
        // only the later contact while the list kept both.
        Contact speedDial1 = new Contact("01", mContext.getString(R.string.speed_dial_name1), null, bitmap1, mContext.getString(R.string.speed_dial_number1));
        contactList.add(speedDial1);
        contactsMap.put(mContext.getString(R.string.speed_dial_number1), speedDial1);

        Bitmap bitmap2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_police);
        Contact speedDial2 = new Contact("02", mContext.getString(R.string.speed_dial_name2), null, bitmap2, mContext.getString(R.string.speed_dial_number2));
        contactList.add(speedDial2);
        contactsMap.put(mContext.getString(R.string.speed_dial_number2), speedDial2);

        Bitmap bitmap3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_firestation);
        Contact speedDial3 = new Contact("03", mContext.getString(R.string.speed_dial_name3), null, bitmap3, mContext.getString(R.string.speed_dial_number3));
        contactList.add(speedDial3);
        contactsMap.put(mContext.getString(R.string.speed_dial_number3), speedDial3);
    }

    public boolean isMedicalNumber(String number) {
        // Compares against the first number resource directly rather than going through the map.
        return mContext.getString(R.string.speed_dial_number1).equals(number);
    }

    public List<Contact> getContactsList() {
        // Returns the shared list itself, so changes made by a caller affect every later reader.
        return contactList;
    }

    public Contact getContact(String contactNumber) {
        // Returns null for a number that is not one of the three.
        return contactsMap.get(contactNumber);
    }

    public boolean isSpeedDialContact(String contactNumber) {
        return contactsMap.containsKey(contactNumber);
    }
}
