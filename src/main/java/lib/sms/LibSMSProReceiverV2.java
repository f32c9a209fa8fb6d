/*
 * Handles incoming SMS broadcasts while its component is enabled. The PDUs of each broadcast are
 * rebuilt into one sender and one body. When the contact filter setting is on, only numbers
 * matching a saved entry in the CONTACT table go on. For those, showPopup starts the alert sound,
 * queues the number and body in SettingHelper and asks ProcessIncomingManager to process them. The
 * flashlight check runs separately from the filter.
 */
package lib.sms;

import aba.giang.ProcessIncomingManager;
import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.DBHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.google.gson.Gson;

import hit.util.DebugLog;

/**
 * SMS receiver
 */
public class LibSMSProReceiverV2 extends BroadcastReceiver {

    /**
     * This is static because each broadcast may be handled by a new receiver object. It is set to
     * true before the flash starts, so later broadcasts skip the start while it stays true.
     */
    public static boolean isFlashing = false;
    /**
     * As an instance field, it is fetched and init is called again whenever a new receiver object
     * handles a flashing broadcast.
     */
    private PlayFlashlight playFlashlight;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                // "pdus" holds one PDU per part of the message. The sender is taken from the
                // first part, the body joins every part.
                Object[] sms = (Object[]) intentExtras.get("pdus");
                SmsMessage[] message = new SmsMessage[sms.length];
                for (int j = 0; j < message.length; j++) {
                    message[j] = SmsMessage.createFromPdu((byte[]) sms[j]);
                }
                String phoneNumber = message[0].getOriginatingAddress();
                String body = message[0].getMessageBody();
                for (int j = 1; j < message.length; j++) {
                    body += message[j].getMessageBody();
                }

                checkIncomingPhoneNumber(phoneNumber, body);
                // This runs after the filter check, so the flash starts for any received SMS, even
                // one the filter dropped.
                if (SettingHelper.getInstance().isFlashlight()) {
                    if (playFlashlight == null) {
                        playFlashlight = PlayFlashlight.getInstance();
                        playFlashlight.init(context);
                    }
                    if (!isFlashing) {
                        isFlashing = true;
                        playFlashlight.startSMSFlashLight();
                    }

                }

            }
        } catch (Exception e) {
            // Any exception, such as a missing or empty pdus array, is logged and the broadcast is
            // dropped.
            DebugLog.i("Error block sms " + e.getMessage());
        }
    }

    public void showPopup(String phoneNumber, String body) {
        // show the window
        if (!PlaySoundHelper.getInstance().isPlaying()) {
            PlaySoundHelper.getInstance().playSound();
        }
        DebugLog.i("play sound okay ");
        SettingHelper.getInstance().pushContactIncoming(phoneNumber, body);
        DebugLog.i("pushContactIncoming okay ");
        ProcessIncomingManager.getInstance().process();
        DebugLog.i("process okay ");
    }

    private void checkIncomingPhoneNumber(final String phoneNumber, String body) {
        if (SettingHelper.getInstance().isSpecifyContact()) {
            DebugLog.i("start check specify contact");
            if (isSpecifyContacts(phoneNumber)) {
                showPopup(phoneNumber, body);
                DebugLog.i("end check specify contact");
            } else {
                DebugLog.i("not found not show");
            }
        } else {
            DebugLog.i("end check specify contact");
            showPopup(phoneNumber, body);
        }
    }

    /**
     * Scans every saved row, parses its JSON text column as a Contact, and returns true on the
     * first number that PhoneNumberUtils.compare treats as equal to the sender's. That comparison
     * tolerates formatting differences between the two numbers.
     */
    private boolean isSpecifyContacts(String phoneNumber) {
        String[] projection = {"_id", "text"};
        String sortOrder = null;
        String selection = null;
        String[] selectionArgs = null;
        SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("CONTACT",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and false is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String json = cursor.getString(cursor.getColumnIndexOrThrow("text"));
            Contact item = new Gson().fromJson(json, Contact.class);

            if (item != null && PhoneNumberUtils.compare(item.getNumber(), phoneNumber)) {
                cursor.close();
                db.close();
                DebugLog.i("%s is specify contact", phoneNumber);
                return true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return false;
    }


}
