/*
 * Calls several entry points directly rather than through the screens. These are LoaderSMS loading
 * a number's contact and thread, BroadCastLib's intents, and HITViewPager's touch listener.
 * DataHelperV2 is covered too: its contact listing and background getData, with success, failure
 * and an earlier load cancelled by a newer one. Background results reach the test through
 * callbacks on the main looper, so each wait pumps the looper with Phone.waitFor.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import aba.giang.lib.BroadCastLib;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.DataHelperV2;
import aba.giang.popup.LoaderSMS;
import hit.sms.popup.HomeActivity;
import lib.widgets.HITViewPager;

/** The public calls that nothing in the app calls yet. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private static final String ANNA = "+15550001111";

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /**
     * Runs one LoaderSMS task and waits until its callback has run once; the atomics carry the
     * result across from the task, and a null result is returned as it is.
     */
    private static LoaderSMS.Result load(String number) {
        AtomicReference<LoaderSMS.Result> result = new AtomicReference<>();
        AtomicInteger calls = new AtomicInteger();
        LoaderSMS loader = new LoaderSMS(r -> {
            result.set(r);
            calls.incrementAndGet();
        });
        loader.execute(loader.newParams(number, Phone.app()));
        // If the callback never comes, waitFor fails the test after ten seconds.
        Phone.waitFor(() -> calls.get() == 1);
        return result.get();
    }

    @Test
    public void loaderSmsHandsBackTheContactAndItsThreadNewestFirst() {
        Phone.contact("Anna", ANNA);
        // Two messages for Anna and one from another number, so the thread has to leave out "other
        // thread".
        Phone.stored(ANNA, "first", 1000, 1);
        Phone.stored(ANNA, "reply", 2000, 2);
        Phone.stored("+15550002222", "other thread", 3000, 1);

        LoaderSMS.Result result = load(ANNA);
        assertEquals("Anna", result.contact.getName());
        assertEquals(2, result.cursor.getCount());
        // The cursor is ordered newest first, so its first row is "reply", dated 2000; it is
        // closed afterwards to release it.
        result.cursor.moveToFirst();
        assertEquals("reply", result.cursor.getString(result.cursor.getColumnIndexOrThrow("body")));
        result.cursor.close();

        // A number with no contact gets a Contact named by the number itself.
        LoaderSMS.Result stranger = load("+15550002222");
        assertEquals("not a contact", "+15550002222", stranger.contact.getName());
        assertEquals(1, stranger.cursor.getCount());
        stranger.cursor.close();

        // A number with no stored messages yields null rather than an empty cursor.
        assertNull("no inbox message from this number", load("+15550003333"));
    }

    @Test
    public void broadCastLibSendsStopAndContactChanges() {
        Contact anna = new Contact("Anna", ANNA, "1");
        // The three calls are made in order, and getBroadcastIntents records them in the order
        // sent, so indexes 0 to 2 match them.
        BroadCastLib.getInstance().stopFlashLight(Phone.app());
        BroadCastLib.getInstance().addContactCheck(Phone.app(), anna);
        BroadCastLib.getInstance().removeContactCheck(Phone.app(), anna);

        List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
        assertEquals(BroadCastLib.ACTION_STOP, sent.get(0).getAction());
        assertEquals(BroadCastLib.ACTION_MODIFY_CONTACTS, sent.get(1).getAction());
        // TYPE 0 marks the add and 2 the remove; -1 is only the fallback for a missing extra.
        assertEquals(0, sent.get(1).getIntExtra("TYPE", -1));
        assertEquals(anna, sent.get(1).getSerializableExtra("CONTACT"));
        assertEquals(2, sent.get(2).getIntExtra("TYPE", -1));
        assertEquals(anna, sent.get(2).getSerializableExtra("CONTACT"));
        // Both contact broadcasts are limited to the app's own package.
        assertEquals("contacts stay in the app", Phone.app().getPackageName(), sent.get(1).getPackage());
        assertEquals(Phone.app().getPackageName(), sent.get(2).getPackage());
    }

    @Test
    public void phoneContactsAreListedOnePerNumberWithoutSpacesThroughGetData() {
        // Anna has a spaced number and a second one, and Bob has no number, so two entries for
        // Anna are expected, spaces stripped and Bob left out.
        long anna = Phone.contact("Anna", "+1 555 000 1111");
        ContentValues second = new ContentValues();
        second.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, anna);
        second.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+15550009999");
        Phone.app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, second);
        ContentValues noNumber = new ContentValues();
        noNumber.put(ContactsContract.Contacts.DISPLAY_NAME, "Bob");
        Phone.app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, noNumber);

        // List equality relies on Contact.equals and on the numbers coming back in the order they
        // were inserted.
        assertEquals(List.of(new Contact("Anna", "+15550001111", "1"), new Contact("Anna", "+15550009999", "1")),
                DataHelperV2.getInstance().getAllContactPhone());

        AtomicReference<String> outcome = new AtomicReference<>();
        DataHelperV2.GetDataListener listener = new DataHelperV2.GetDataListener() {
            @Override
            public void onSuccess() {
                outcome.set("success");
            }

            @Override
            public void onFailse() {
                outcome.set("failure");
            }
        };
        // The cached list is cleared first, so a size of 2 afterwards can only come from the
        // runnable.
        DataHelperV2.getInstance().setContactsPhone(List.of());
        DataHelperV2.getInstance().getData(listener, Phone.app(), DataHelperV2.getInstance().getContactPhoneRunnable);
        Phone.waitFor(() -> outcome.get() != null);
        assertEquals("success", outcome.get());
        assertEquals(2, DataHelperV2.getInstance().getContactsPhone().size());

        outcome.set(null);
        // A runnable that throws has to reach onFailse instead of escaping.
        DataHelperV2.getInstance().getData(listener, Phone.app(), () -> {
            throw new IllegalStateException("no contacts");
        });
        Phone.waitFor(() -> outcome.get() != null);
        assertEquals("failure", outcome.get());
    }

    @Test
    public void aNewerLoadDismissesTheProgressDialogOfTheLoadItCancels() {
        // getData given an Activity shows a progress dialog; a null listener is accepted here.
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The latch keeps the first load's runnable blocked, so it is still running when the
        // second load starts.
        CountDownLatch loading = new CountDownLatch(1);
        DataHelperV2.getInstance().getData(null, activity, () -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());

        // The second getData cancels the first; releasing the latch afterwards lets the first
        // runnable return, and its dialog must be gone once loading stops.
        DataHelperV2.getInstance().getData(null, activity, () -> {
        });
        loading.countDown();
        Phone.waitFor(() -> !DataHelperV2.getInstance().isGettingData());
        assertFalse(first.isShowing());
    }

    @Test
    public void viewPagerReportsEveryTouch() {
        HITViewPager pager = new HITViewPager(Phone.app());
        AtomicInteger touches = new AtomicInteger();
        // One ACTION_DOWN through dispatchTouchEvent reaches both the pager's intercept and its
        // touch handling, each reporting once, so the count is 2.
        pager.setOnReadOnlyTouchListern(touches::incrementAndGet);
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("intercept and touch", 2, touches.get());
    }
}
