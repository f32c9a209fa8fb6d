/*
 * Preview variant of the SMS list that puts two fixed sample messages, one sent and one received,
 * ahead of the given cursor. It keeps its own cursor, contact and me fields, hiding the parent's,
 * and all of its overridden methods read and write only these. Unlike the parent, it treats only
 * type 2 as sent, logs each bound position, and its two-argument addSMSItem always adds a sent
 * row.
 */
package lib.sms;

import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.SMS;
import aba.giang.service.LibPhoneService;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hit.util.DebugLog;

import java.util.Calendar;

import lib.popupsms.R;

public class PopupSMSTestAdapter extends PopupSMSAdapter {

    private Cursor      cursor;
    private Contact     contact;
    private Contact me;

    public PopupSMSTestAdapter(Cursor cursor, Contact contact) {
        // The parent receives the raw cursor, while this class's own cursor below wraps it with
        // the sample rows.
        super(cursor, contact);
        this.contact = contact;

        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"thread_id", "body", "date", "type"});
        // Both samples use the current time. The first, type "2", is drawn as sent, and the
        // second, type "1", as received.
        matrixCursor.addRow(new Object[]{"-1", "hi nice to meet you", String.valueOf(Calendar.getInstance().getTimeInMillis()), "2"});
        matrixCursor.addRow(new Object[]{"-1", "hi nice to meet you too", String.valueOf(Calendar.getInstance().getTimeInMillis()), "1"});
        // The samples fill positions 0 and 1, so the given cursor's rows start at position 2.
        this.cursor = new MergeCursor(new Cursor[]{matrixCursor, cursor});
    }

    @Override
    public PopupSMSViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflate the custom layout
        View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_item_sms, viewGroup, false);

        // Return a new holder instance
        PopupSMSViewHolder viewHolder = new PopupSMSViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PopupSMSViewHolder viewHolder, int position) {
        cursor.moveToPosition(position);
        String sms = cursor.getString(cursor.getColumnIndexOrThrow("body")).toString();
        String millis = cursor.getString(cursor.getColumnIndexOrThrow("date")).toString();
        // 2 = sent
        boolean isMe = cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 2;

        if(isMe && me==null){
            // The user's contact is looked up once and cached; a failed lookup falls back to a
            // placeholder contact with number "-1".
            me = LibPhoneService.getContactPhone(SettingHelper.getInstance().getMePhoneNumber());
            if(me==null){
                me = new Contact("me", "", "-1");
            }
            DebugLog.i("contact: %s", me.getNumber()+me.getName());
        }
        DebugLog.i("position: %d", position);
        SMS mSMS = new SMS(isMe ? me : contact, sms, Long.parseLong(millis), isMe);

        viewHolder.bind(mSMS);
    }

    @Override
    public void onViewDetachedFromWindow(PopupSMSViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public void addSMSItem(String thread_id, String sms) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"thread_id", "body", "date", "type"});
        matrixCursor.addRow(new Object[]{thread_id, sms, String.valueOf(Calendar.getInstance().getTimeInMillis()), "2"});
        // The new sent row goes in front of everything, the samples included, at position 0.
        cursor = new MergeCursor(new Cursor[]{matrixCursor, cursor});
    }
}
