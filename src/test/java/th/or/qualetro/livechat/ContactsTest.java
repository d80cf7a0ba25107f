/*
 * Robolectric tests that drive MainActivity's Contacts tab through its list, search, SIP tab,
 * detail, creation and editing, and check both the views and what lands in the contacts provider.
 * Each test seeds contacts through TestHost.contact with phone, sip or TestHost.contactData, then
 * calls openContacts, which must come before any view helper because those helpers all read from
 * main. rows and controls turn the list and the detail or editor into plain string lists, so
 * assertions compare lists. The last test skips the screens and applies ContentProviderOperation
 * batches built from NewOrUpdatedNumberOrAddress rows.
 */
package th.or.qualetro.livechat;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import th.or.qualetro.livechat.Chat.ChatActivity;
import th.or.qualetro.livechat.Main.MainActivity;
import th.or.qualetro.livechat.Models.Contact;
import th.or.qualetro.livechat.Models.NewOrUpdatedNumberOrAddress;
import th.or.qualetro.livechat.Utils.ContactsUtil;

/**
 * The Contacts tab (list, detail, create, edit) on the contacts stand-in, and the rules under it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

    /**
     * Provider reads in the assertions go through this resolver, so they see what the screens
     * wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Null until openContacts builds the activity; every view helper below dereferences it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; tearDown stops it again after each one.
        TestHost.start();
        TestHost.logIn("somchai");
        // All that MainActivity asks for, so no request stands between the screens it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void listShowsContactsWithANumberOrSipAddressByLetterAndSearches() throws Exception {
        // Mana Mail has only an email row, so the expected list leaves it out; the others have a
        // phone number or a SIP address.
        phone(TestHost.contact("Somchai", "Jaidee"), "081-234-5678");
        phone(TestHost.contact("Anan", "Boonmee"), "+66898765432");
        sip(TestHost.contact("Sunee", "Wong"), "Sip", "sunee@sip.example");
        TestHost.contactData(TestHost.contact("Supot", "Chai"), SipAddress.CONTENT_ITEM_TYPE, SipAddress.SIP_ADDRESS, "supot@sip.example");
        TestHost.contactData(TestHost.contact("Mana", "Mail"), Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "mana@mail.example");
        openContacts();
        // Sorted by name, a letter header appears only on the first row of each letter, so Sunee
        // and Supot share Somchai's S.
        assertEquals(asList("A Anan Boonmee", "S Somchai Jaidee", "Sunee Wong", "Supot Chai"), rows());

        EditText search = main.findViewById(R.id.searchContactEdt);
        search.setText("som");
        assertEquals(asList("S Somchai Jaidee"), rows());
        // The local 0 form finds the number stored as +66898765432, so the search matches more
        // than the literal digits.
        search.setText("0898765432");
        assertEquals(asList("A Anan Boonmee"), rows());
        search.setText("nobody");
        assertEquals(asList(), rows());
        // An empty result shows the no-contacts label; rows() counts a hidden list as empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noContactTv).getVisibility());
        click(R.id.clearSearchField);
        assertEquals(asList("A Anan Boonmee", "S Somchai Jaidee", "Sunee Wong", "Supot Chai"), rows());
        assertEquals(View.GONE, main.findViewById(R.id.noContactTv).getVisibility());

        // The SIP tab's headers follow its own rows, also in a search.
        click(R.id.sipContacts);
        // Here Sunee is the first row, so it takes the S header that Somchai carried on the full
        // list.
        assertEquals(asList("S Sunee Wong", "Supot Chai"), rows());
        // "o" matches both names (Wong, Supot), and the headers stay as they were.
        search.setText("o");
        assertEquals(asList("S Sunee Wong", "Supot Chai"), rows());
    }

    @Test
    public void searchMatchesNumberFormsAndNamesAndSipMeansSipAddressOrSipIm() {
        phone(TestHost.contact("Dash", "Form"), "081-234-5678");
        phone(TestHost.contact("Plus", "Form"), "+66812345678");
        phone(TestHost.contact("Space", "Form"), "081 234 5678");
        phone(TestHost.contact("Near", "Miss"), "0812345679");
        // A custom IM labelled Skype that holds a phone number: it is neither a phone row nor SIP,
        // so no search or list here returns it.
        sip(TestHost.contact("Skype", "User"), "Skype", "0812345678");
        sip(TestHost.contact("Upper", "Case"), "SIP", "upper@sip.example");
        TestHost.contactData(TestHost.contact("Sip", "Address"), SipAddress.CONTENT_ITEM_TYPE, SipAddress.SIP_ADDRESS, "sip@sip.example");
        // Dash, plus-country and spaced forms all match 0812345678; Near Miss differs only in its
        // last digit and is left out.
        assertEquals(asList("Dash Form", "Plus Form", "Space Form"), names(ContactsUtil.searchContact(app, "0812345678")));
        // Upper-case "MISS" still finds Near Miss, so name matching ignores case.
        assertEquals(asList("Near Miss"), names(ContactsUtil.searchContact(app, "MISS")));
        // A SipAddress row and an IM with custom protocol "SIP" both count, so the protocol label
        // is compared without case.
        assertEquals(asList("Sip Address", "Upper Case"), names(ContactsUtil.getSipContacts(app)));
        assertEquals(asList("Dash Form", "Near Miss", "Plus Form", "Sip Address", "Space Form", "Upper Case"),
                names(ContactsUtil.getAllContacts(app)));
    }

    @Test
    public void detailShowsNumbersAndSipChatsWithOneEditsAndGoesBack() throws Exception {
        long id = TestHost.contact("Somchai", "Jaidee");
        phone(id, "0812345678");
        sip(id, "Sip", "somchai@sip.example");
        openContacts();
        // A null view at position 0 is enough to open the first contact's detail.
        list().performItemClick(null, 0, 0);
        assertEquals("Somchai Jaidee", text(R.id.contactName));
        // Children 0 and 2 are separators; the stored SIP address is shown with a "sip:" prefix.
        assertEquals(asList("Phone numbers", "0812345678", "SIP addresses", "sip:somchai@sip.example"), controls());

        ((ViewGroup) main.findViewById(R.id.controls)).getChildAt(3).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("sip:somchai@sip.example", chat.getStringExtra("number"));
        assertEquals("Somchai Jaidee", ((Contact) chat.getSerializableExtra("contact")).getName());

        click(R.id.edit);
        assertEquals("Somchai", text(R.id.contactFirstName));
        click(R.id.cancel);
        // cancel returns from the editor to the detail, and backBtn from the detail to the list.
        click(R.id.backBtn);
        assertEquals(asList("S Somchai Jaidee"), rows());

        list().performItemClick(null, 0, 0);
        // Back from the detail returns to the list instead of closing the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(asList("S Somchai Jaidee"), rows());
    }

    @Test
    public void newContactIsSavedWithNumbersSipAndPhotoAndListed() throws Exception {
        openContacts();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noContactTv).getVisibility());
        click(R.id.newContactFab);
        ((EditText) main.findViewById(R.id.contactFirstName)).setText("Mana");
        ((EditText) main.findViewById(R.id.contactLastName)).setText("Jaidee");
        // A new editor holds one empty field under each separator.
        assertEquals(asList("Phone numbers", "", "SIP addresses", ""), controls());
        field(1).setText("0811111111");
        // deleteOrAdd adds a new empty row below a filled last row and deletes any other row. Here
        // row 2 is added, row 3 is added by the next click, and the second click on row 2 removes
        // 0899999999, so row 4 becomes the SIP field.
        button(1).performClick();
        field(2).setText("0899999999");
        button(2).performClick();
        field(3).setText("02-222-2222");
        button(2).performClick();
        field(4).setText("newbie");
        pickPhoto();
        click(R.id.ok);

        // Saving finishes later. The null check covers the time the editor is still shown and
        // there is no list yet.
        TestHost.waitFor(() -> main.findViewById(R.id.contactsList) != null && rows().equals(asList("M Mana Jaidee")));
        String id = ((Contact) list().getAdapter().getItem(0)).getID();
        assertEquals(asList("0811111111", "02-222-2222", "sip:newbie@sip.example"),
                ContactsUtil.extractContactNumbersAndAddresses(id, resolver));
        // Width 40 matches the 40 x 30 picture that pickPhoto supplied, so the photo was stored
        // with the contact.
        assertEquals(40, ContactsUtil.getContactPictureBitmap(resolver, id).getWidth());

        // With no name, the contact is listed under its number, as on a phone.
        click(R.id.newContactFab);
        field(1).setText("0822222222");
        click(R.id.ok);
        TestHost.waitFor(() -> main.findViewById(R.id.contactsList) != null && rows().size() == 2);
        // The number sorts before M and gets the header "0".
        assertEquals(asList("0 0822222222", "M Mana Jaidee"), rows());
    }

    @Test
    public void editedContactIsSavedAndTheDetailShowsTheNewValues() throws Exception {
        long id = TestHost.contact("Somchai", "Jaidee");
        phone(id, "0811111111");
        phone(id, "0822222222");
        sip(id, "Sip", "somchai@sip.example");
        openContacts();
        list().performItemClick(null, 0, 0);
        click(R.id.edit);
        // Each section ends with one empty row; SIP addresses appear without the "sip:" prefix.
        assertEquals(asList("Phone numbers", "0811111111", "0822222222", "", "SIP addresses", "somchai@sip.example", ""), controls());

        ((EditText) main.findViewById(R.id.contactLastName)).setText("Suksan");
        field(1).setText("0833333333");
        // Row 2 already holds 0822222222, so this click deletes it and the empty row moves up to
        // index 2.
        button(2).performClick();
        field(2).setText("0844444444");
        // Retyped without its domain: the same address once the default domain is added.
        field(4).setText("somchai");
        pickPhoto();
        click(R.id.ok);

        TestHost.waitFor(() -> main.findViewById(R.id.contactName) != null);
        assertEquals("Somchai Suksan", text(R.id.contactName));
        assertEquals(asList("Phone numbers", "0833333333", "0844444444", "SIP addresses", "sip:somchai@sip.example"), controls());
        assertEquals(40, ContactsUtil.getContactPictureBitmap(resolver, String.valueOf(id)).getWidth());
    }

    @Test
    public void saveBuildsInsertsOnTheNewRawContactAndUpdatesAndDeletesByTheOldValue() throws Exception {
        // A new contact's rows follow the raw-contact insert that createNewContact puts first.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Index 0 of the batch results holds this raw contact's URI, which the id below is parsed
        // from.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).build());
        ops.addAll(row(0, null, false, "0811111111").save());
        ops.addAll(row(0, null, true, "sip:alice").save());
        // A new row with no value yields null instead of an operation, so it is asserted and not
        // passed to addAll.
        assertNull(row(0, null, true, null).save());
        long id = ContentUris.parseId(resolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
        // Added outside the batch, so the update below can leave it untouched.
        phone(id, "0855555555");
        assertEquals(asList("0811111111", "0855555555", "sip:alice@sip.example"),
                ContactsUtil.extractContactNumbersAndAddresses(String.valueOf(id), resolver));

        // An existing contact: an unchanged row writes nothing, the others go by their old value.
        sip(id, "Sip", "carol@sip.example");
        ops.clear();
        // Same old and new value: save returns null and writes nothing.
        assertNull(row(id, "0855555555", false, "0855555555").save());
        ops.addAll(row(id, "0811111111", false, "0822222222").save());
        // The old value matches the address as stored, with its domain; the new domain is kept as
        // given.
        ops.addAll(row(id, "alice@sip.example", true, "sip:bob@other.example").save());
        ops.add(row(id, "carol@sip.example", true, null).delete());
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        assertEquals(asList("0822222222", "0855555555", "sip:bob@other.example"),
                ContactsUtil.extractContactNumbersAndAddresses(String.valueOf(id), resolver));
    }

    private void openContacts() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Rows are read only after the loading indicator hides.
        TestHost.waitFor(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    private ListView list() {
        return main.findViewById(R.id.contactsList);
    }

    /** The list as shown: each row's name, after its letter header when it has one. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        // A missing adapter or a hidden list reads as no rows, which is how an empty search shows.
        for (int i = 0; adapter != null && list().getVisibility() == View.VISIBLE && i < adapter.getCount(); i++) {
            // A null convertView builds a fresh row for each position, so no recycled view carries
            // state over.
            View row = adapter.getView(i, null, list());
            TextView header = row.findViewById(R.id.separator);
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() + " " : "")
                    + ((TextView) row.findViewById(R.id.name)).getText());
        }
        return rows;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The detail's or the editor's separators and numbers or addresses, as shown. */
    private List<String> controls() {
        List<String> rows = new ArrayList<>();
        ViewGroup controls = main.findViewById(R.id.controls);
        for (int i = 0; i < controls.getChildCount(); i++) {
            View child = controls.getChildAt(i);
            // Separators are plain TextViews; the other children are row layouts whose EditText
            // field(i) finds by the same index.
            rows.add((child instanceof TextView ? (TextView) child : field(i)).getText().toString());
        }
        return rows;
    }

    private EditText field(int row) {
        // The index counts every child of controls, separators included, so row 1 is the first
        // number.
        return ((ViewGroup) main.findViewById(R.id.controls)).getChildAt(row).findViewById(R.id.numberOrAddress);
    }

    private View button(int row) {
        return ((ViewGroup) main.findViewById(R.id.controls)).getChildAt(row).findViewById(R.id.deleteOrAdd);
    }

    /** Picks a 40 x 30 picture from the gallery for the contact, the gallery app's part included. */
    private void pickPhoto() throws Exception {
        // Written to the cache dir so its file URI can be returned as the gallery result.
        File picture = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(R.id.contactPicture);
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Returns the chooser's result as the gallery would, with the picture's file URI as data.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static List<String> names(List<Contact> contacts) {
        return contacts.stream().map(Contact::getName).collect(Collectors.toList());
    }

    /** A row of the editor as EditContactPresenterImpl makes it (contact id 0 for a new contact). */
    private NewOrUpdatedNumberOrAddress row(long contactId, String oldValue, boolean isSip, String newValue) {
        // Old value and kind come from the constructor; the new value is set after it, as the
        // editor would type it.
        NewOrUpdatedNumberOrAddress row = new NewOrUpdatedNumberOrAddress(oldValue, isSip);
        row.setNewNumberOrAddress(newValue);
        // Contact id 0 marks a new contact, whose operations refer to the raw-contact insert
        // earlier in the same batch.
        row.setNewContact(contactId == 0);
        // Narrowed to int because the setter takes one.
        row.setContactID((int) contactId);
        row.setContext(app);
        return row;
    }

    private void phone(long rawContactId, String number) {
        // The id is a raw contact id, as returned by TestHost.contact or parsed from the batch
        // result.
        TestHost.contactData(rawContactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number);
    }

    /** An IM address with a custom protocol, the way the app itself keeps SIP addresses. */
    private void sip(long rawContactId, String protocol, String address) {
        // PROTOCOL_CUSTOM tells the provider that the label in CUSTOM_PROTOCOL names the protocol.
        TestHost.contactData(rawContactId, Im.CONTENT_ITEM_TYPE, Im.DATA, address, Im.PROTOCOL, String.valueOf(Im.PROTOCOL_CUSTOM),
                Im.CUSTOM_PROTOCOL, protocol);
    }
}
