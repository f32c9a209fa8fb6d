/*
 * Stand-in for the phone's SMS store (content://sms), which Robolectric lacks: a small provider
 * backed by SQLite with the columns the app reads. content://sms is every message,
 * content://sms/inbox the received ones (type 1; 2 is sent). An insert without thread_id joins
 * the thread of the same address, or starts a new one. Tests register it for authority "sms".
 */
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SmsProvider extends SqliteProvider {
    public SmsProvider() {
        super("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, body TEXT, date INTEGER, date_sent INTEGER, type INTEGER)");
    }

    private static boolean isInbox(Uri uri) {
        return "inbox".equals(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isInbox(uri)) {
            selection = DatabaseUtils.concatenateWhere("type = 1", selection);
        }
        return helper.getReadableDatabase().query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        if (!values.containsKey("type")) {
            values.put("type", isInbox(uri) ? 1 : 2);
        }
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        if (!values.containsKey("thread_id")) {
            long thread = DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT thread_id FROM sms WHERE address = ?),"
                    + " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))", new String[] { values.getAsString("address") });
            values.put("thread_id", thread);
        }
        return ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, values));
    }
}
