/*
 * Stand-in for the phone's contacts (com.android.contacts), which Robolectric lacks: a small
 * provider backed by SQLite answering what the app asks. Inserts into Contacts.CONTENT_URI
 * (display_name) and Phone.CONTENT_URI (contact_id, data1) seed it; Contacts.CONTENT_URI and
 * Phone.CONTENT_URI are queried as tables, Phone.CONTENT_FILTER_URI/<text> matches a name or
 * number containing the text (an empty text finds nothing), PhoneLookup.CONTENT_FILTER_URI/<number>
 * matches a number in any formatting (PhoneNumberUtils.compare). Tests register it for authority
 * "com.android.contacts".
 */
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends SqliteProvider {
    private static final int CONTACTS = 1;
    private static final int PHONES = 2;
    private static final int PHONE_FILTER = 3;
    private static final int LOOKUP = 4;
    private static final int EMPTY_FILTER = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONE_FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/filter", EMPTY_FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
    }

    public ContactsProvider() {
        super("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)",
                "CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)",
                "CREATE VIEW contact_view AS SELECT _id, display_name, EXISTS (SELECT 1 FROM phones"
                + " WHERE contact_id = contacts._id) AS has_phone_number FROM contacts",
                "CREATE VIEW phone_view AS SELECT phones._id AS _id, contact_id, data1, display_name"
                + " FROM phones JOIN contacts ON contacts._id = contact_id");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contact_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("phone_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_FILTER:
                String like = "%" + uri.getLastPathSegment() + "%";
                return db.query("phone_view", projection, "display_name LIKE ? OR data1 LIKE ?",
                        new String[] { like, like }, null, null, sortOrder);
            case EMPTY_FILTER:
                return db.query("phone_view", projection, "0", null, null, null, sortOrder);
            case LOOKUP:
                return lookup(db, uri.getLastPathSegment(), projection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private Cursor lookup(SQLiteDatabase db, String number, String[] projection) {
        if (projection == null) {
            projection = new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID, PhoneLookup.NUMBER,
                    PhoneLookup.NORMALIZED_NUMBER };
        }
        MatrixCursor result = new MatrixCursor(projection);
        Cursor phones = db.query("phone_view", new String[] { "display_name", "contact_id", "data1" },
                null, null, null, null, null);
        while (phones.moveToNext()) {
            String data1 = phones.getString(2);
            if (!PhoneNumberUtils.compare(data1, number)) {
                continue;
            }
            MatrixCursor.RowBuilder row = result.newRow();
            for (String column : projection) {
                if (PhoneLookup.DISPLAY_NAME.equals(column)) {
                    row.add(phones.getString(0));
                } else if (PhoneLookup._ID.equals(column)) {
                    row.add(phones.getLong(1));
                } else if (PhoneLookup.NUMBER.equals(column)) {
                    row.add(data1);
                } else if (PhoneLookup.NORMALIZED_NUMBER.equals(column)) {
                    row.add(PhoneNumberUtils.normalizeNumber(data1));
                } else {
                    row.add(null);
                }
            }
        }
        phones.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any URI other than Contacts.CONTENT_URI, even one the matcher does not know, inserts
        // into phones here; Android's contacts provider instead rejects inserts into
        // Contacts.CONTENT_URI and creates contacts from raw contacts.
        String table = MATCHER.match(uri) == CONTACTS ? "contacts" : "phones";
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table, null, values));
    }
}
