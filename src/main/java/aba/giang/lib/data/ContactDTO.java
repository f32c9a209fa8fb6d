/*
 * Stores Contact objects as rows of the CONTACT table and reads them back, with each row's text
 * column holding the contact serialized by Gson. Insert returns the new row id. Read sets that id
 * back on each contact. Update and delete find their row through the contact's get_id(), so they
 * only reach a row when the contact came from read or was given its insert id with set_id.
 */
package aba.giang.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the CONTACT table (_id, text): text holds the Contact as Gson JSON. The caller opens and
 * closes the database.
 */
public class ContactDTO {
    private static final String TABLE = "CONTACT";
    /**
     * One Gson instance serves every conversion in both directions.
     */
    private final Gson gson = new Gson();

    /**
     * Only the text column is written, so insert lets the table assign _id and update leaves the
     * row id as it is. Gson also writes the contact's own _id field into the JSON, which read
     * overwrites afterwards.
     */
    private ContentValues values(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("text", gson.toJson(contact));
        return values;
    }

    /**
     * The row id becomes the single argument for the "_id = ?" clause. A contact whose _id was
     * never set passes 0.
     */
    private String[] idArgs(Contact contact) {
        return new String[] { String.valueOf(contact.get_id()) };
    }

    /**
     * Returns the new row id.
     */
    public long insert(SQLiteDatabase db, Contact contact) {
        // Android's SQLiteDatabase.insert returns -1 when the row can't be inserted, and that
        // value is passed straight back.
        return db.insert(TABLE, null, values(contact));
    }

    /**
     * Newest row first, each contact with its row id set.
     */
    public List<Contact> read(SQLiteDatabase db) {
        List<Contact> result = new ArrayList<>();
        // Sorting by _id DESC puts the most recently inserted row first, provided the ids grow. In
        // the test, bob is inserted after anna and comes back at index 0.
        Cursor cursor = db.query(TABLE, new String[] { "_id", "text" }, null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            Contact contact = gson.fromJson(cursor.getString(1), Contact.class);
            // The row's _id column replaces the stale _id that came out of the JSON, so later
            // update and delete calls match this row.
            contact.set_id(cursor.getLong(0));
            result.add(contact);
        }
        cursor.close();
        return result;
    }

    public void delete(SQLiteDatabase db) {
        // A null where clause removes every row in the table.
        db.delete(TABLE, null, null);
    }

    public void delete(Contact contact, SQLiteDatabase db) {
        db.delete(TABLE, "_id = ?", idArgs(contact));
    }

    /**
     * Each contact is deleted with its own statement by row id, and an empty list deletes nothing.
     */
    public void delete(List<Contact> contacts, SQLiteDatabase db) {
        for (Contact contact : contacts) {
            delete(contact, db);
        }
    }

    public void update(Contact contact, SQLiteDatabase db) {
        // The whole JSON is rewritten from the given contact, so every field of the stored contact
        // is replaced, not just the changed ones.
        db.update(TABLE, values(contact), "_id = ?", idArgs(contact));
    }
}
