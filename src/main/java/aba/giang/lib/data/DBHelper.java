/*
 * Keeps one SQLite database with a single CONTACT table and sends every contact read and write to
 * a ContactDTO. The static instance stays null until init is called with a Context, so any caller
 * of getInstance depends on that call having run first. Methods without a database argument open a
 * connection, delegate, and close it themselves. The overloads that take a SQLiteDatabase leave
 * opening and closing to the caller, which lets several operations share one connection.
 */
package aba.giang.lib.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    
    // Database Info
    private static final String DATABASE_NAME = "PopupSMS.db";
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Every table operation is delegated to this one object; the helper itself only opens and
     * closes connections.
     */
    private ContactDTO contactDTO = new ContactDTO();
    
    private static DBHelper instance;
    
    public synchronized static DBHelper getInstance(){
        // Returns null until init has been called.
        return instance;
    }
    
    public static void init(final Context context){
        instance = new DBHelper(context);
    }
    
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE CONTACT (_id INTEGER PRIMARY KEY,text TEXT )");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and creates it again empty, so stored contacts do not
        // survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS CONTACT");
        onCreate(db);
    }
    
    public long addContact(final Contact todo){
        final SQLiteDatabase db = getWritableDatabase();
        long result = addContact(todo, db);
        db.close();
        return result;
    }
    
    /**
     * Does not close db; the caller that opened it owns it.
     */
    public long addContact(final Contact todo, final SQLiteDatabase db){
        return contactDTO.insert(db, todo);
    }
    
    public List<Contact> getContacts(){
        final SQLiteDatabase db = getReadableDatabase();
        final List<Contact> result = contactDTO.read(db);
        db.close();
        return result;
    }
    
    /**
     * Like the other overload taking a database, this leaves the connection open for the caller.
     */
    public void deleteContacts(final SQLiteDatabase db){
        contactDTO.delete(db);
    }
    
    public void delete(final Contact item){
        final SQLiteDatabase db = getWritableDatabase();
        contactDTO.delete(item, db);
        db.close();
    }
    
    public void delete(final List<Contact> items){
        final SQLiteDatabase db = getWritableDatabase();
        contactDTO.delete(items, db);
        db.close();
    }
    
    public void update(final Contact todo){
        final SQLiteDatabase db = getWritableDatabase();
        contactDTO.update(todo, db);
        db.close();
    }
}
