/*
 * While the keyguard shadow reports restricted input, an incoming SMS must not start the popup;
 * instead a notification under a fixed id lists the senders. Unlocking, by a USER_PRESENT
 * broadcast or by tapping the notification, starts the popup for the queued sender. Once the queue
 * is empty the notification has to be gone.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lib.sms.LibSMSActivity;

/** While the screen is locked a notification lists the queued senders; unlocking shows the popup. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private static final String ANNA = "+15550001111";
    /**
     * The notification id these tests expect the app to post under.
     */
    private static final int ID_SMS_NOTIFICATION = 1022;
    private KeyguardManager keyguard;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Phone.setUp();
        keyguard = (KeyguardManager) Phone.app().getSystemService(Context.KEYGUARD_SERVICE);
        notifications = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each test starts with the screen reported as locked until it clears the flag itself.
        shadowOf(keyguard).setinRestrictedInputMode(true);
    }

    private Notification notification() {
        return shadowOf(notifications).getNotification(ID_SMS_NOTIFICATION);
    }

    @Test
    public void lockedScreenNotifiesThenUnlockShowsThePopupAndClearsTheNotification() {
        Phone.contact("Anna", ANNA);
        Phone.receive(ANNA, "hi");

        assertNull("no popup over the lock screen", shadowOf(Phone.app()).getNextStartedActivity());
        Notification notification = notification();
        assertEquals(Phone.app().getString(R.string.lbl_new_sms), notification.extras.getString(Notification.EXTRA_TITLE));
        // The text holds the contact's name with a leading space, not the number.
        assertEquals(" Anna", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        shadowOf(keyguard).setinRestrictedInputMode(false);
        // The flag is cleared first so the app sees an unlocked screen when the unlock broadcast
        // arrives.
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Phone.idle();
        ActivityController<LibSMSActivity> popup = Phone.started(LibSMSActivity.class);
        assertEquals(ANNA, popup.getIntent().getStringExtra("DATA"));

        // Closing the only popup empties the queue, which should cancel the notification.
        popup.pause().stop().destroy();
        Phone.idle();
        assertNull("the empty queue clears the notification", notification());
    }

    @Test
    public void tappingTheNotificationShowsThePopup() throws PendingIntent.CanceledException {
        Phone.receive(ANNA, "hi");
        shadowOf(keyguard).setinRestrictedInputMode(false);

        // Sending the content intent stands for a tap; the keyguard is already unlocked so the
        // popup may start.
        notification().contentIntent.send();
        Phone.idle();
        assertEquals(ANNA, Phone.started(LibSMSActivity.class).getIntent().getStringExtra("DATA"));
    }
}
