/*
 * A background service that receives incoming SMS and decides whether to raise a popup for each
 * one. onCreate registers a LibSmsReciever for the SMS-received action and initializes the
 * database, settings, incoming-message manager and sound player singletons. Each broadcast then
 * flows through checkShowPopup, which rebuilds the message; checkIncomingPhoneNumber, which
 * applies the optional contact filter; and showPopup, which plays the sound, queues the message
 * and asks ProcessIncomingManager to process it. getContactPhone is a static phone-book lookup
 * that LoaderSMS also calls.
 */
package aba.giang.service;

import aba.giang.ProcessIncomingManager;
import aba.giang.lib.Constain;
import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.DBHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import hit.util.DebugLog;

import java.util.List;

import lib.sms.PlaySoundHelper;
import lib.widgets.LibHITApp;

public class LibPhoneService extends Service {

    public static final int notification_id = 111;
    /**
     * Registered in onCreate, then unregistered and cleared in onDestroy.
     */
    private static LibSmsReciever smsReciever;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        smsReciever = new LibSmsReciever(this);
        final IntentFilter smsFilter = new IntentFilter(Constain.SMS_RECEIVED_ACTION);
        // The highest priority places this receiver first among ordered-broadcast receivers for
        // the same action.
        smsFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReciever, smsFilter);
        // Must run before any message reaches isSpecifyContacts, which calls DBHelper.getInstance
        // and would get null otherwise.
        DBHelper.init(this);
        SettingHelper.getInstance().init(this);
        ProcessIncomingManager.getInstance().init(this);
        PlaySoundHelper.getInstance().init(this.getApplicationContext());
    }
    
    @Override
    public void onDestroy() {
        unregisterReceiver(smsReciever);
        smsReciever = null; 
        PlaySoundHelper.getInstance().release();
        super.onDestroy();
    }
    
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // schedule a restart of this service one second after the task is removed
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        
        super.onTaskRemoved(rootIntent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, including a sticky restart, processes any incoming messages already
        // queued. START_STICKY asks the system to recreate the service after it is killed.
        ProcessIncomingManager.getInstance().process();
        return START_STICKY;
    }
    
    public void checkShowPopup(Intent intent){
        try {
            final Bundle bundle = intent.getExtras();
            if (bundle != null){
                // A long SMS arrives as several PDUs; the first one's sender and the body of
                // every part are passed on.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                final SmsMessage[] messages = new SmsMessage[pdusObj.length];
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                }
                final String phoneNumber = messages[0].getOriginatingAddress();
                String body = messages[0].getMessageBody();
                for (int i = 1; i < messages.length; i++) {
                    body += messages[i].getMessageBody();
                }
                checkIncomingPhoneNumber(phoneNumber, body);
            }
        } catch (Exception e) {
            // Any failure is logged and the message gets no popup. That includes a bundle without
            // "pdus", which makes the length read throw.
            DebugLog.i("Error block sms " + e.getMessage());
        }
    }
    
    private void checkIncomingPhoneNumber(String phoneNumber, String body) {
        final SettingHelper settingHelper = SettingHelper.getInstance();
        // When this setting is on, only senders matching a saved contact get a popup; when it is
        // off, every message does.
        if (settingHelper.isSpecifyContact()){
            if (isSpecifyContacts(phoneNumber)){
                showPopup(phoneNumber, body);
            }else{
                DebugLog.i("not found not show");
            }
        }else{
            showPopup(phoneNumber, body);
        }
    }
    
    private boolean isSpecifyContacts(String phoneNumber) {
        // The full saved list is read from the database for each incoming message.
        final List<Contact> contacts = DBHelper.getInstance().getContacts();
        for (Contact item : contacts) {
            // PhoneNumberUtils.compare matches loosely rather than by exact string, so formatting
            // differences between the saved and incoming numbers need not prevent a match.
            if(PhoneNumberUtils.compare(item.getNumber(), phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    public void showPopup(String phoneNumber, String body) {
        // A sound already playing is not restarted when messages arrive close together.
        if (!PlaySoundHelper.getInstance().isPlaying()){
            PlaySoundHelper.getInstance().playSound();
        }
        // The message is queued before process is called, so this processing pass can see it.
        SettingHelper.getInstance().pushContactIncoming(phoneNumber, body);
        ProcessIncomingManager.getInstance().process();
    }
    
    public static Contact getContactPhone(String phone){
        try {
            final ContentResolver contentResolver = LibHITApp.context.getContentResolver();
            // The number is URL-encoded because it becomes a path segment of the lookup URI, where
            // characters such as "+" or "#" would otherwise change the URI.
            final Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phone));
            String[] projection = new String[] {
                    PhoneLookup.DISPLAY_NAME,
                    PhoneLookup._ID,
                    PhoneLookup.NUMBER,
                    PhoneLookup.NORMALIZED_NUMBER
            };
            final Cursor cursor = contentResolver.query(uri,projection,null,null,null);
            if (cursor != null){
                if (cursor.moveToNext()){
                    final String contactName = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
                    final String contactId = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
                    final String number = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.NUMBER));
                    String number_normal = null;
                    // getColumnIndexOrThrow throws when the NORMALIZED_NUMBER column is absent.
                    // The value then stays null instead of failing the whole lookup.
                    try {
                        number_normal = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.NORMALIZED_NUMBER));
                    } catch (Exception e) {
                    }
                    DebugLog.i("found contact: name: %s, number: %s, number_normal: %s, id: %s", contactName, number, number_normal, contactId);
                    cursor.close();
                    // The number passed in is used here rather than the stored NUMBER value, which
                    // is only logged.
                    return new Contact(contactName, phone, number_normal, contactId);
                }
                cursor.close();
            }
        } catch (Exception e) {
            DebugLog.e("eror when find contact: %s", e.getMessage());
        }
        // Fallback when nothing matches or the query fails: the raw number fills the first two
        // arguments and "0" the third.
        return new Contact(phone, phone, "0");
    }
}
