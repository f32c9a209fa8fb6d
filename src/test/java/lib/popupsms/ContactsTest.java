/*
 * Checks the contacts screen opened from the settings. Two contacts exist on the phone and Carl is
 * saved in the database. Typing shows a dropdown of matching phone contacts, and a tap saves the
 * match and puts it first in the list. Remove deletes the row from the screen and the database,
 * and a number already in the list is refused with a toast. The last test checks ContactDTO's
 * insert, read, update and delete directly against the CONTACT table.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.ContactDTO;
import aba.giang.lib.data.DBHelper;
import aba.giang.lib.data.DataHelperV2;
import hit.sms.popup.SettingActivity;
import lib.sms.LibContactActivity;

/** The contacts screen lists the saved contacts, filters the phone's contacts, adds and removes. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private LibContactActivity screen;
    private RecyclerView list;
    private EditText phone;

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.contact("Anna Lee", "+15550001111");
        Phone.contact("Bob Stone", "+15550002222");
        // Carl exists only in the saved list, not among the phone's contacts.
        DBHelper.getInstance().addContact(new Contact("Carl", "+15550003333", "9"));
        // The runnable is run directly before the screen opens.
        DataHelperV2.getInstance().getContactRunnable.run();
        SettingHelper.getInstance().setSpecifyContact(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_contact).performClick();
        // Clicking the contact row in the settings starts the contacts screen, which is built from
        // that intent.
        screen = Robolectric.buildActivity(LibContactActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.list);
        phone = (EditText) screen.findViewById(R.id.phone);
    }

    /**
     * findViewByPosition returns null for a row that isn't laid out, so only visible positions can
     * be read.
     */
    private String name(int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.name)).getText().toString();
    }

    /** Types the text and taps the first entry of the dropdown. */
    private void pick(String typed) {
        // Typing must produce a showing dropdown with at least one row before anything is tapped.
        // The test also requires exactly one match, so the typed text must match a single phone
        // contact.
        phone.setText(typed);
        Phone.waitFor(() -> {
            PopupWindow popup = shadowOf(Phone.app()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && ((RecyclerView) popup.getContentView()).getChildCount() > 0;
        });
        RecyclerView dropdown = (RecyclerView) shadowOf(Phone.app()).getLatestPopupWindow().getContentView();
        assertEquals(1, dropdown.getAdapter().getItemCount());
        dropdown.getChildAt(0).performClick();
        Phone.idle();
    }

    @Test
    public void typingFiltersThePhonesContactsATapAddsAndRemoveDeletes() {
        // At first the list holds only Carl, taken from the database.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Carl", name(0));

        // The lowercase "bob" still matches "Bob Stone". The new contact goes to the top, the
        // field is cleared and the dropdown closes.
        pick("bob");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bob Stone", name(0));
        assertEquals("", phone.getText().toString());
        assertFalse(shadowOf(Phone.app()).getLatestPopupWindow().isShowing());
        List<Contact> saved = DBHelper.getInstance().getContacts();
        // The database returns the newest row first, and the in-memory list carries the same row
        // id.
        assertEquals("+15550002222", saved.get(0).getNumber());
        assertEquals(saved.get(0).get_id(), DataHelperV2.getInstance().getContact().get(0).get_id());

        // Removing row 1, which is Carl, leaves only Bob on the screen and in the database.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.remove).performClick();
        Phone.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob Stone", name(0));
        assertEquals(1, DBHelper.getInstance().getContacts().size());
        assertEquals("Bob Stone", DBHelper.getInstance().getContacts().get(0).getName());
    }

    @Test
    public void aNumberAlreadyInTheListIsNotAddedAgain() {
        // Bob is found first by digits and then by name. The second pick hits a number already in
        // the list, so it only shows the msg_add toast, and the count stays at two: Carl and Bob.
        pick("5550002222");
        pick("Bob");
        assertEquals(Phone.app().getString(R.string.msg_add), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, DBHelper.getInstance().getContacts().size());
    }

    @Test
    public void contactRowsRoundTripAsJson() {
        ContactDTO dto = new ContactDTO();
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        // The table is emptied first so reads hold only the rows this test inserts.
        dto.delete(db);
        // Anna is given a normalized number and Bob is not, so the field can be checked after a
        // round trip.
        Contact anna = new Contact("Anna", "+15550001111", "+15550001111", "1");
        Contact bob = new Contact("Bob", "+15550002222", "2");
        anna.set_id(dto.insert(db, anna));
        bob.set_id(dto.insert(db, bob));
        assertNotEquals(anna.get_id(), bob.get_id());

        // A raw query checks that the text column holds Gson JSON that parses back into a Contact.
        Cursor row = db.rawQuery("SELECT text FROM CONTACT WHERE _id = ?", new String[] { String.valueOf(anna.get_id()) });
        assertTrue(row.moveToFirst());
        assertEquals("Anna", new Gson().fromJson(row.getString(0), Contact.class).getName());
        row.close();

        List<Contact> read = dto.read(db);
        // List equality uses Contact.equals, which compares numbers, and read returns the newest
        // row first, so Bob comes before Anna.
        assertEquals(List.of(bob, anna), read);
        assertEquals(anna.get_id(), read.get(1).get_id());
        assertEquals("+15550001111", read.get(1).getNumber_normalized());

        // The renamed contact reuses Anna's row id, so update rewrites that row's JSON instead of
        // adding a new row.
        Contact renamed = new Contact("Anna Lee", "+15550001111", "1");
        renamed.set_id(anna.get_id());
        dto.update(renamed, db);
        assertEquals("Anna Lee", dto.read(db).get(1).getName());

        // read.get(0) is Bob, so only Anna is left.
        dto.delete(read.get(0), db);
        assertEquals(List.of(anna), dto.read(db));
        dto.delete(List.of(anna), db);
        assertTrue(dto.read(db).isEmpty());
        // Bob is inserted again so that the final delete-all has a row to remove.
        dto.insert(db, bob);
        dto.delete(db);
        assertTrue(dto.read(db).isEmpty());
        db.close();
    }
}
