package aba.giang.lib.data;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A phone contact: name, number and the phone's contact id. Stored as Gson JSON in the CONTACT
 * table, where _id is the row id; two contacts are equal when their numbers are.
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String number;
    private String number_normalized;
    private String id;
    private long _id;

    public Contact(String name, String number, String id) {
        this(name, number, null, id);
    }

    public Contact(String name, String number, String number_normalized, String id) {
        this.name = name;
        this.number = number;
        this.number_normalized = number_normalized;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getNumber_normalized() {
        return number_normalized;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    /**
     * The photo of the phone's contact with this id, e.g. content://com.android.contacts/contacts/42/photo.
     */
    public Uri getAvatarUri() {
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                id + "/" + ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Contact && TextUtils.equals(number, ((Contact) o).number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }
}
