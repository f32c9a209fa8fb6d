/*
 * Loads the SMS conversation with one phone number on a background thread. doInBackground first
 * resolves the number to a Contact, then finds the thread id of a matching inbox message, and
 * finally queries every message in that thread, newest first. onPostExecute hands the Result to
 * the Callback, or null on any failure. Params and Result are inner classes, so callers build
 * Params through newParams on a LoaderSMS instance.
 */
package aba.giang.popup;

import aba.giang.lib.data.Contact;
import aba.giang.service.LibPhoneService;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import hit.util.DebugLog;

public class LoaderSMS extends AsyncTask<LoaderSMS.Params, Void, LoaderSMS.Result>{
    
    public interface Callback{
        public void onFinish(Result result);
    }
    
    public class Params{
        
        private String phoneNumber ;
        private Context context;
        
        public Params(String phoneNumber, Context context) {
            this.phoneNumber = phoneNumber;
            this.context = context;
        }
    }
    
    public class Result{
        public Contact contact;
        public Cursor cursor;
        
        public Result(Contact contact, Cursor cursor) {
            this.contact = contact;
            this.cursor = cursor;
        }
    }
    
    private Callback callback;
    
    public LoaderSMS(Callback callback) {
        this.callback = callback;
    }
    
    @Override
    protected Result doInBackground(Params... s) {
        try {
            // Only the first Params is used; any further arguments passed to execute are ignored.
            Params params = s[0];
            DebugLog.i("run load sms with: %s", params.phoneNumber);
            // getContactPhone does not return null: when no contact matches, it builds one from
            // the raw number.
            final Contact contact = LibPhoneService.getContactPhone(params.phoneNumber);
            Context context = params.context;
            final String[] projection = new String[] { "*" }; 
            final Uri uriGetThreadID = Uri.parse("content://sms/inbox");
            // Matches the number as given and its normalized form from the contacts lookup. A null
            // is replaced with "" because a null selection argument is not accepted.
            final Cursor cursorGetThreadID = context.getContentResolver().query(uriGetThreadID,projection, "address in (?, ?)", 
                    new String[]{contact.getNumber(), contact.getNumber_normalized() == null ? "" : contact.getNumber_normalized()} , null);
            // The inbox query has no sort order, so the thread id comes from whichever matching
            // row is first. When there is no row, reading the column throws, and the task returns
            // null.
            cursorGetThreadID.moveToFirst();
            String thread_id = null;
            try {
                thread_id = cursorGetThreadID.getString(cursorGetThreadID.getColumnIndexOrThrow("thread_id")).toString();
                DebugLog.i("run load sms thread_id: %s", thread_id);
            } catch (Exception e) {
                DebugLog.i(e.getMessage());
                cursorGetThreadID.close();
                return null;
            }
            cursorGetThreadID.close();
            
            final Uri uri = Uri.parse("content://sms");
            // This cursor is left open and handed to the callback inside the Result, so the
            // receiver of the Result must close it.
            final Cursor cursor = context.getContentResolver().query(uri, 
                    new String[] { "thread_id, address, body, date, date_sent, type" }, 
                    "thread_id = ?", 
                    new String[]{ thread_id }, 
                    " date DESC");
            return new Result(contact, cursor);
        } catch (Exception e) {
            DebugLog.i("error when load sms: " + e.getMessage());
            return null;
        }
    }
    
    @Override
    protected void onPostExecute(Result result) {
        // A null result is passed on too, so onFinish has to handle the failure case.
        if(callback != null){
            callback.onFinish(result);
        }
    }
    
    public Params newParams(String phoneNumber, Context context){
        return new Params(phoneNumber, context);
    }
}
