/*
 * Feeds SMS rows from a Cursor into a RecyclerView, turning each row's body, date and type columns
 * into an SMS object that PopupSMSViewHolder binds. A locally typed message is added by wrapping
 * the current cursor in a MergeCursor with a one-row MatrixCursor in front, so the newest item
 * always sits at position 0.
 */
package lib.sms;

import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.SMS;
import aba.giang.service.LibPhoneService;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import lib.popupsms.R;

public class PopupSMSAdapter extends RecyclerView.Adapter<PopupSMSViewHolder> {

    private Cursor      cursor;
    private Contact     contact;
    /**
     * Contact for the user's own messages, looked up on the first sent row and reused after that.
     */
    private Contact     me;

    public PopupSMSAdapter(Cursor cursor, Contact contact) {
        this.cursor = cursor;
        this.contact = contact;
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
        // date holds epoch milliseconds as text and is parsed with Long.parseLong below, so a
        // non-numeric value throws.
        String sms = cursor.getString(cursor.getColumnIndexOrThrow("body")).toString();
        String millis = cursor.getString(cursor.getColumnIndexOrThrow("date")).toString();
        int type  = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        boolean isMe = false;
        // 2 = sent, 4 = outbox
        if(type==2 || type==4){
            isMe = true;
        }

        if(isMe && me==null){
            me = LibPhoneService.getContactPhone(SettingHelper.getInstance().getMePhoneNumber());
            if(me==null){
                // Placeholder used when no contact matches the user's own number.
                me = new Contact("me", "", "-1");
            }
        }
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

    public void addSMSItem(String thread_id, String sms) {
        addSMSItem(thread_id, sms, false);
    }

    /**
     * isNotMe true stores type "1", shown on the contact's side, while false stores "2", shown as
     * the user's. The date is the current time in milliseconds, kept as text to match the date
     * column read in onBindViewHolder.
     */
    public void addSMSItem(String thread_id, String sms, boolean isNotMe) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"thread_id", "body", "date", "type"});
        matrixCursor.addRow(new Object[]{thread_id, sms, String.valueOf(Calendar.getInstance().getTimeInMillis()), isNotMe ? "1" : "2"});
        // The new row comes first, so it lands at position 0 and every older row shifts down one;
        // this method sends no change notification to the RecyclerView.
        cursor = new MergeCursor(new Cursor[]{matrixCursor, cursor});
    }
}
