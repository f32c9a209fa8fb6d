/*
 * Holds the app's in-memory lists of saved contacts, phone-book contacts and ringtones in one
 * eagerly created singleton, and fills them off the UI thread. A caller passes one of the three
 * loader runnables to getData, which runs it inside a GetDataTask. The runnable replaces the
 * matching list field, and the task then reports success or failure through the GetDataListener
 * stored on this object. Only one task is tracked at a time, and isGettingData reads that task's
 * running flag, which is set in onPreExecute and cleared in onPostExecute. The getters return the
 * current list objects, so a later load swaps in a new list rather than changing one already
 * handed out.
 */
package aba.giang.lib.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import hit.util.DebugLog;
import hit.util.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import lib.popupsms.R;
import lib.widgets.LibHITApp;

public class DataHelperV2 extends Observable {

	private static DataHelperV2 instance = new DataHelperV2();
	
	public synchronized static DataHelperV2 getInstance() {
		return instance;
	}

	private DataHelperV2() {
	}
	
	/**
	 * Saved contacts from DBHelper; getContactRunnable replaces this with a new list on each load.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	private List<Contact> contactsPhone = new ArrayList<Contact>();
	private List<Ringtone> ringtones = new ArrayList<Ringtone>();

	/**
	 * Only the most recent task is kept; getData cancels the previous one before replacing it.
	 */
	private GetDataTask mGetDataTask;
	private GetDataListener listener;
	
	public List<Ringtone> getRingtones() {
		return ringtones;
	}

	public void setRingtones(List<Ringtone> ringtones) {
		this.ringtones = ringtones;
	}

	public List<Contact> getContact() {
		return contacts;
	}
	
	public List<Contact> getContactsPhone() {
		return contactsPhone;
	}

	public void setContactsPhone(List<Contact> contactsPhone) {
		this.contactsPhone = contactsPhone;
	}

	public void setGettingDataListener(GetDataListener listener) {
		this.listener = listener;
	}

	public boolean isGettingData() {
		return mGetDataTask != null && mGetDataTask.isRunning();
	}

	// ///////////////
	// LOAD DATA //
	// ///////////////
	
	public Runnable getContactRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs on the background thread and needs DBHelper.init to have run. Otherwise
			// getInstance returns null, the call throws, and the task reports failure.
			contacts =  DBHelper.getInstance().getContacts();
		}
	};
	
	public Runnable getContactPhoneRunnable = new Runnable() {
		
		@Override
		public void run() {
			contactsPhone =  getAllContactPhone();
		}
	};
	
	public Runnable getRingRunnable = new Runnable() {
		
		@Override
		public void run() {
			ringtones =  listRingtones();
		}
	};

	/**
	 * Runs the given loader in the background, showing a progress dialog
	 * when the context is an activity.
	 * @param listener
	 * @param context
	 * @param run
	 */
	public void getData(GetDataListener listener, Context context, Runnable run) {
		// cancel(false) does not interrupt the old runnable, which may still overwrite its list,
		// but a cancelled AsyncTask skips onPostExecute, so only the new task calls the listener;
		// the old one's dialog goes in onCancelled.
		this.listener = listener;
		if (mGetDataTask != null) {
			mGetDataTask.cancel(false);
		}
		mGetDataTask = new GetDataTask(context, run);
		mGetDataTask.execute();
	}

	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Created only when the context is an Activity, so a plain Context loads without any
		 * dialog.
		 */
		private SimpleProgressDialog dialog;
		private boolean running;
		private boolean isResultError;
        private Context context;
        private Runnable runnable;
		
		public GetDataTask(Context context, Runnable runnable) {
            this.context = context;
            this.runnable = runnable;
        }

        private void dismissDialog(){
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				DebugLog.e("error when dismiss progress dialog");
			}
		}
		
		public boolean isRunning() {
			return running;
		}

		public boolean isResultError() {
			return isResultError;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissDialog();
			// The listener read here is the outer field at completion time, so whichever listener
			// was set last is the one notified.
			if (listener != null) {
				synchronized (listener) {
					if (!isResultError) {
						listener.onSuccess();
					}else {
						listener.onFailse();
					}
				}
			}
			running = false;
		}

		@Override
		protected void onCancelled() {
			dismissDialog();
		}

		@Override
		protected void onPreExecute() {
			isResultError = false;
			dismissDialog();
			if (context != null && context instanceof Activity) {
				dialog = SimpleProgressDialog.newInstance((Activity) context);
				dialog.show();
			}
			running = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any exception from the runnable is caught here. The list field then keeps its
			// previous value, and onPostExecute calls onFailse instead of onSuccess.
			try {
			    runnable.run();
            } catch (Exception e) {
                isResultError = true;
                DebugLog.e("Error when get black list " + e);
            }
			return null;
		}
	}

	public List<Contact> getAllContactPhone() {
		List<Contact> result = new ArrayList<>();
		ContentResolver cr = LibHITApp.context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
		       null);
		if (cur.getCount() > 0) {
		    while (cur.moveToNext()) {
		        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
		        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		        
		        // HAS_PHONE_NUMBER is read as text and parsed; only contacts with a positive value
		        // get the second query for their numbers.
		        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
		            // Each phone row of the contact becomes its own entry, so a contact with two
		            // numbers appears twice with the same name and id.
		            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
		                	   null, 
		                	   ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
		                	   new String[]{ id }, null);
		            while (pCur.moveToNext()) {
		                // Spaces are removed from the number, so "555 0100" is stored as
		                // "5550100".
		                String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");
		                result.add(new Contact(name, phoneNo, id));
		            }
		            pCur.close();
		        }
		    }
		}
		cur.close();
		return result;
	}

	/**
	 * Entry 0 is always a "none" choice with an empty URI. The field takes the new list once it is
	 * filled; on failure the earlier list is returned.
	 */
	public List<Ringtone> listRingtones() {
	    try {
	        Context context = LibHITApp.context;
	        RingtoneManager manager = new RingtoneManager(context);
	        manager.setType(RingtoneManager.TYPE_RINGTONE);
	        Cursor cursor = manager.getCursor();
	        
	        List<Ringtone> list = new ArrayList<Ringtone>();
	        list.add(new Ringtone(context.getString(R.string.lbl_none), ""));
	        while (cursor.moveToNext()) {
                // The cursor position is used as the index for both the title and the URI, which
                // keeps the two paired with the same ringtone.
                String title = manager.getRingtone(cursor.getPosition()).getTitle(context);
                String uri = manager.getRingtoneUri(cursor.getPosition()).toString();
                list.add(new Ringtone(title, uri));
            }
	        ringtones = list;
        } catch (Exception e) {
            DebugLog.i("Erorr when get list ring tone + " + e);
        }
    	return ringtones;
    }
	
	public interface GetDataListener {
		void onSuccess();

		void onFailse();
	}

}
