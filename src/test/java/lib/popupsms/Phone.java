package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import aba.giang.ProcessIncomingManager;
import aba.giang.lib.data.DataHelperV2;
import lib.sms.Flashlight;
import lib.sms.LibSMSProReceiverV2;
import lib.sms.PlayFlashlight;
import lib.sms.PlaySoundHelper;
import phone.ContactsProvider;
import phone.SmsProvider;

/**
 * The phone around the app in a test: the stand-in SMS store and contacts, incoming SMS
 * broadcasts, and the looper. The app's singletons outlive one test in Robolectric's sandbox, so
 * setUp clears the state that they keep from an earlier test's application.
 */
final class Phone {
    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void setUp() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        set(ProcessIncomingManager.getInstance(), "context", null);
        set(ProcessIncomingManager.getInstance(), "currentProcess", null);
        ProcessIncomingManager.getInstance().init(app());
        set(PlayFlashlight.getInstance(), "context", null);
        set(PlaySoundHelper.getInstance(), "media", null);
        // The saved "None" tone has an empty URI, which a real MediaPlayer refuses.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), Uri.EMPTY), new IOException("no tone"));
        set(Flashlight.getInstance(), "camera", null);
        set(Flashlight.getInstance(), "turnON", false);
        LibSMSProReceiverV2.isFlashing = false;
        waitFor(() -> !DataHelperV2.getInstance().isGettingData());
    }

    private static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A phone contact with one number; returns its contact id. */
    static long contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri uri = app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        long id = Long.parseLong(uri.getLastPathSegment());
        values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        return id;
    }

    /** A message in the phone's SMS store; type 1 received, 2 sent. */
    static void stored(String address, String body, long date, int type) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", type);
        app().getContentResolver().insert(Uri.parse("content://sms"), values);
    }

    /** An incoming SMS as the radio broadcasts it: a GSM SMS-DELIVER PDU (UCS-2 text) per part. */
    static Intent smsReceived(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int part = 0; part < parts.length; part++) {
            pdus[part] = pdu(from, parts[part]);
        }
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus);
    }

    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        pdu.write(0); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00 });
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        return pdu.toByteArray();
    }

    static void receive(String from, String... parts) {
        app().sendBroadcast(smsReceived(from, parts));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, a few milliseconds of the host's clock at a time, until the condition
     * holds: background work (loaders, Picasso) posts its results there and may wait on the clock.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the app started last, created and shown. */
    static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }
}
