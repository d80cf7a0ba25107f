/*
 * Serializable address-book entry holding an id, display name, optional photo and a list of phone
 * numbers or addresses. refresh reloads the list and the name through ContactsUtil using the
 * stored id. The constructors differ in which photo fields they fill and whether they seed the
 * list with one entry.
 */
package th.or.qualetro.livechat.Models;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import th.or.qualetro.livechat.Utils.ContactsUtil;

public class Contact implements Serializable {
    /**
     * These defaults let the no-argument constructor produce an entry with id 0, an empty name and
     * an empty list.
     */
    private String id = "0";
    private String name = "";
    /**
     * The photo fields are transient, so Java serialization skips them and a deserialized copy has
     * both set to null.
     */
    private transient Uri photoUri;
    private transient Bitmap photo;
    private List<String> numberOrAddresses = new ArrayList<>();

    public Contact() {

    }

    public Contact(String id, String name, String numberOrAddress) {
        this.id = id;
        this.name = name;
        this.photoUri = null;
        numberOrAddresses.add(numberOrAddress);
    }

    public Contact(String id, String name, Uri photoUri, Bitmap photo, String numberOrAddress) {
        this.id = id;
        this.name = name;
        this.photoUri = photoUri;
        this.photo = photo;
        numberOrAddresses.add(numberOrAddress);
    }

    /**
     * Seeds the list with the name itself, not with a number.
     */
    public Contact(String id, String name, Bitmap photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
        numberOrAddresses.add(name);
    }

    public Contact(String id, String name, Uri photoUri, String numberOrAddress) {
        this.id = id;
        this.name = name;
        this.photoUri = photoUri;
        this.photo = null;
        numberOrAddresses.add(numberOrAddress);
    }

    /**
     * This constructor and the next one leave the list empty.
     */
    public Contact(String id, String name, Uri photoUri, Bitmap photo) {
        this.id = id;
        this.name = name;
        this.photoUri = photoUri;
        this.photo = photo;
    }

    public Contact(String id, String name, Uri photoUri) {
        this.id = id;
        this.name = name;
        this.photoUri = photoUri;
        this.photo = null;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * Recreates the list if setNumberOrAddresses was given null, so callers always get a list.
     */
    public List<String> getNumberOrAddresses() {
        if (numberOrAddresses == null)
            numberOrAddresses = new ArrayList<>();
        return numberOrAddresses;
    }

    /**
     * Keeps the caller's list object itself, so later changes to it show up here.
     */
    public void setNumberOrAddresses(List<String> numberOrAddresses) {
        this.numberOrAddresses = numberOrAddresses;
    }

    public void refresh(ContentResolver contentResolver) {
        numberOrAddresses = ContactsUtil.extractContactNumbersAndAddresses(this.id, contentResolver);
        name = ContactsUtil.refreshContactName(contentResolver, this.id);
    }
}
