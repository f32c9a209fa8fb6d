/*
 * Sends SMS_RECEIVED broadcasts through Phone.receive and follows them to the LibSMSActivity
 * popup. The tests check the thread rows, the toolbar title, multi-part bodies, the
 * chosen-contacts filter, the queue of senders, and ringing and vibration. Phone.started takes the
 * intent the app last started and builds the activity from it, so each assertion runs against the
 * popup the app really launched. The thread is loaded in the background, so the list helper waits
 * for the adapter before reading rows.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.DBHelper;
import aba.giang.lib.data.Ringtone;
import lib.sms.LibSMSActivity;
import lib.sms.PlaySoundHelper;

/** An incoming SMS reaches the manifest receiver and the popup shows the sender's thread. */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {
    /**
     * Numbers in + form; Phone's PDU builder encodes the leading plus as an international address.
     */
    private static final String ANNA = "+15550001111";
    private static final String BOB = "+15550002222";

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /**
     * The adapter is set only after background loading posts its result to the main looper.
     * waitFor pumps the looper until the adapter appears, and idle then lets the rows lay out
     * before positions are read.
     */
    private static RecyclerView list(LibSMSActivity popup) {
        RecyclerView list = (RecyclerView) popup.findViewById(R.id.list);
        Phone.waitFor(() -> list.getAdapter() != null);
        Phone.idle();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void popupShowsTheSendersThreadTitledWithTheContactName() {
        // Three stored messages dated 1000, 2000 and 3000, with types 1 received and 2 sent, so
        // the newest row is the received "see you at six".
        Phone.contact("Anna", ANNA);
        Phone.stored(ANNA, "are you there?", 1000, 1);
        Phone.stored(ANNA, "yes", 2000, 2);
        Phone.stored(ANNA, "see you at six", 3000, 1);

        Phone.receive(ANNA, "see you at six");

        LibSMSActivity popup = Phone.started(LibSMSActivity.class).get();
        RecyclerView list = list(popup);
        // The title comes from the contact name rather than the number.
        assertEquals("Anna", ((Toolbar) popup.findViewById(R.id.toolbar)).getTitle());
        assertEquals(3, list.getAdapter().getItemCount());
        // Reverse layout: position 0, the newest, is the bottom row.
        View newest = list.getLayoutManager().findViewByPosition(0);
        // Position 1 is the sent reply "yes", dated 2000.
        View sent = list.getLayoutManager().findViewByPosition(1);
        assertEquals("see you at six", text(newest, R.id.to));
        // The received message shows layout_to and hides layout_from; the sent row below uses
        // layout_from.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.layout_to).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.layout_from).getVisibility());
        assertEquals("yes", text(sent, R.id.from));
        assertEquals(View.VISIBLE, sent.findViewById(R.id.layout_from).getVisibility());
        // Under the reverse layout, position 0 sits lower on screen than position 1, so its top is
        // larger.
        assertTrue(newest.getTop() > sent.getTop());
    }

    @Test
    public void senderWithoutThreadShowsTheIncomingBodyUnderItsNumber() {
        // No contact and nothing stored: the popup falls back to the number as title and the
        // incoming body as its only row.
        Phone.receive(BOB, "hello from Bob");

        LibSMSActivity popup = Phone.started(LibSMSActivity.class).get();
        RecyclerView list = list(popup);
        assertEquals(BOB, ((Toolbar) popup.findViewById(R.id.toolbar)).getTitle());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("hello from Bob", text(list.getLayoutManager().findViewByPosition(0), R.id.to));
    }

    @Test
    public void aLongSmsInSeveralPartsShowsItsWholeBody() {
        // Two PDUs arrive in one broadcast; the popup has to join "hello from " and "Bob" into one
        // body.
        Phone.receive(BOB, "hello from ", "Bob");

        RecyclerView list = list(Phone.started(LibSMSActivity.class).get());
        assertEquals("hello from Bob", text(list.getLayoutManager().findViewByPosition(0), R.id.to));
    }

    @Test
    public void onlyChosenContactsGetAPopupWhenThatSettingIsOn() {
        // The chosen contact is saved as "(555) 000-1111" while the SMS comes from "+15550001111",
        // so the test expects the app to match the two forms.
        DBHelper.getInstance().addContact(new Contact("Anna", "(555) 000-1111", "1"));
        SettingHelper.getInstance().setSpecifyContact(true);

        // Bob is not among the chosen contacts, so no activity starts and nothing is queued.
        Phone.receive(BOB, "spam");
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        assertFalse(SettingHelper.getInstance().hasContactIncoming());

        Phone.receive(ANNA, "hi");
        // The queued head is the incoming number, and Phone.started then asserts that the popup
        // was launched.
        assertEquals(ANNA, SettingHelper.getInstance().peekContactIncoming());
        Phone.started(LibSMSActivity.class);
    }

    @Test
    public void sendersAreQueuedOnceAndFollowOneAnother() {
        // Anna's popup is open when Bob and then Anna again send messages, so Bob has to wait
        // behind it.
        Phone.receive(ANNA, "one");
        ActivityController<LibSMSActivity> first = Phone.started(LibSMSActivity.class);
        Phone.receive(BOB, "two");
        Phone.receive(ANNA, "three");
        assertNull("the second sender waits", shadowOf(Phone.app()).getNextStartedActivity());

        // Destroying the first popup and idling lets the app start the next queued sender.
        first.pause().stop().destroy();
        Phone.idle();
        ActivityController<LibSMSActivity> second = Phone.started(LibSMSActivity.class);
        // The extras DATA and BODY carry the sender's number and the message body.
        assertEquals(BOB, second.getIntent().getStringExtra("DATA"));
        assertEquals("two", second.getIntent().getStringExtra("BODY"));

        second.pause().stop().destroy();
        Phone.idle();
        // Anna's second message came while she was already queued, so no further popup follows
        // Bob's and the queue ends empty.
        assertNull("Anna was queued once", shadowOf(Phone.app()).getNextStartedActivity());
        assertFalse(SettingHelper.getInstance().hasContactIncoming());
    }

    @Test
    public void ringsAndVibratesUntilThePopupGoesAway() {
        // The tone is registered with ShadowMediaPlayer as 3000 ms of media that prepares at once,
        // so the player can really start; repeat and vibrate are turned on before the SMS arrives.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Phone.app(), tone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        SettingHelper.getInstance().setRing(new Ringtone("Bell", tone.toString()));
        SettingHelper.getInstance().setRepeat(true);
        SettingHelper.getInstance().setVibrate(true);

        Phone.receive(ANNA, "ring");
        Vibrator vibrator = (Vibrator) Phone.app().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration and looping playback both start on receipt, before any popup is shown.
        assertTrue(shadowOf(vibrator).isVibrating());
        MediaPlayer player = playing();
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        ActivityController<LibSMSActivity> popup = Phone.started(LibSMSActivity.class);
        assertFalse("the popup ends the looping", player.isLooping());
        // Pausing and stopping the popup stops the sound.
        popup.pause().stop();
        assertFalse(PlaySoundHelper.getInstance().isPlaying());

        Phone.receive(BOB, "next");
        // The next incoming SMS releases the earlier player, which ShadowMediaPlayer reports as
        // END.
        assertEquals("the next SMS lets the earlier player go", ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * Reads PlaySoundHelper's private media field by reflection to get the MediaPlayer in use; a
     * missing field fails the test as an AssertionError.
     */
    private static MediaPlayer playing() {
        assertTrue(PlaySoundHelper.getInstance().isPlaying());
        try {
            Field media = PlaySoundHelper.class.getDeclaredField("media");
            media.setAccessible(true);
            return (MediaPlayer) media.get(PlaySoundHelper.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
