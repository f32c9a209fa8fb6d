/*
 * Checks the path from boot to popup. The boot broadcast starts the service, the service registers
 * its own SMS receiver while it lives, and that receiver queues each sender and opens one popup at
 * a time. Other tests cover turning the app off, limiting popups to chosen numbers, restarting
 * from a null start command and scheduling a restart alarm when the task is removed.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.DBHelper;
import aba.giang.lib.data.Ringtone;
import aba.giang.service.LibSmsReciever;
import giang.service.LibPhoneServicePro;
import lib.sms.LibSMSActivity;
import lib.sms.LibSMSProReceiverV2;

/** The boot receiver starts the service, whose own receiver turns an SMS into a popup. */
@RunWith(RobolectricTestRunner.class)
public class BootServiceTest {
    private static final String ANNA = "+15550001111";
    private static final String BOB = "+15550002222";

    @Before
    public void setUp() {
        Phone.setUp();
        // Only the service's receiver takes the SMS here: the manifest's one is taken off the host.
        shadowOf(Phone.app()).getRegisteredReceivers().stream().map(r -> r.getBroadcastReceiver())
                .filter(r -> r instanceof LibSMSProReceiverV2).findFirst().ifPresent(Phone.app()::unregisterReceiver);
    }

    /**
     * Sends the boot broadcast and runs the main looper so the receiver handles it. Returns the
     * service intent it started, or null if none was started.
     */
    private static Intent boot() {
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.idle();
        return shadowOf(Phone.app()).getNextStartedService();
    }

    /**
     * create() runs the service's onCreate, and by then its LibSmsReciever must be registered.
     */
    private static ServiceController<LibPhoneServicePro> start(Intent intent) {
        ServiceController<LibPhoneServicePro> service = Robolectric.buildService(LibPhoneServicePro.class, intent).create();
        assertTrue(shadowOf(Phone.app()).getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() instanceof LibSmsReciever));
        return service;
    }

    @Test
    public void bootStartsTheServiceWhoseReceiverQueuesTheSenderAndShowsThePopup() {
        Intent intent = boot();
        assertEquals(LibPhoneServicePro.class.getName(), intent.getComponent().getClassName());
        ServiceController<LibPhoneServicePro> service = start(intent);

        // A ringtone with an empty URI is set so the message doesn't try to play a real sound.
        SettingHelper.getInstance().setRing(new Ringtone("None", ""));
        // As on a device, a player called in a wrong state throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        // The message arrives in two parts, and the popup's BODY extra must join them in order.
        Phone.receive(ANNA, "hi ", "there");
        ActivityController<LibSMSActivity> popup = Phone.started(LibSMSActivity.class);
        assertEquals(ANNA, popup.getIntent().getStringExtra("DATA"));
        assertEquals("every part", "hi there", popup.getIntent().getStringExtra("BODY"));
        // The sender stays at the head of the incoming queue while its popup is open.
        assertEquals(ANNA, SettingHelper.getInstance().peekContactIncoming());
        // A second SMS arrives while Anna's popup is still showing.
        Phone.receive(BOB, "later");

        // Destroying the service must unregister its receiver.
        service.destroy();
        assertFalse(shadowOf(Phone.app()).getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() instanceof LibSmsReciever));
        // Closing Anna's popup and running the looper must open the next popup, for the queued
        // sender Bob.
        popup.pause().stop().destroy();
        Phone.idle();
        assertEquals("the queued popup follows", BOB, Phone.started(LibSMSActivity.class).getIntent().getStringExtra("DATA"));
    }

    @Test
    public void aDisabledAppStartsNothingAtBoot() {
        // With the app turned off, the boot broadcast starts no service, so boot() returns null.
        SettingHelper.getInstance().setEnable(false);
        assertNull(boot());
    }

    @Test
    public void onlyAChosenNumberInAnyFormattingGetsThePopup() {
        // The saved number is written as "(555) 000-1111" and the incoming one as "+15550001111".
        // The test expects them to match despite the different formatting.
        DBHelper.getInstance().addContact(new Contact("Anna", "(555) 000-1111", "1"));
        SettingHelper.getInstance().setSpecifyContact(true);
        start(boot());

        // Bob is not a chosen contact, so his message must leave the queue empty.
        Phone.receive("+15550002222", "spam");
        assertFalse(SettingHelper.getInstance().hasContactIncoming());
        Phone.receive(ANNA, "hi");
        assertEquals(ANNA, SettingHelper.getInstance().peekContactIncoming());
    }

    @Test
    public void startCommandProcessesTheQueueAndARemovedTaskSchedulesARestart() {
        ServiceController<LibPhoneServicePro> service = start(boot());
        SettingHelper.getInstance().pushContactIncoming(ANNA, "queued");
        // Calling onStartCommand with a null intent still returns START_STICKY and opens a popup
        // for the entry already queued.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        Phone.started(LibSMSActivity.class);

        // Removing the task schedules an ELAPSED_REALTIME alarm one second ahead, whose
        // PendingIntent starts the service again. The expected time uses the test clock, which
        // doesn't move between the call and the check.
        service.get().onTaskRemoved(null);
        AlarmManager alarms = (AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());
        assertEquals(LibPhoneServicePro.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
    }
}
