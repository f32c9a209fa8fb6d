/*
 * Shows the rows of a contacts cursor as suggestion rows. It builds a Contact for each position
 * when that row is bound, rather than copying the whole cursor up front. Every row holder gets the
 * item-click callback, so a tap hands the built Contact to the activity.
 */
package lib.sms;

import aba.giang.lib.data.Contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lib.popupsms.R;

public class LibFilterContactAdapter extends RecyclerView.Adapter<LibFilterContactViewHolder> {
	
	private Cursor 						   cursor;
	private LibFilterContactViewHolder.OnItemClick onItemClick;
	
	public LibFilterContactAdapter(Cursor cursor, LibFilterContactViewHolder.OnItemClick onItemClick) {
		this.cursor 	 = cursor;
		this.onItemClick = onItemClick;
	}

	@Override
	public LibFilterContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		 Context context 		 = parent.getContext();
		 LayoutInflater inflater = LayoutInflater.from(context);
		 View listItemView = inflater.inflate(R.layout.lib_layout_contact, parent, false);
		 LibFilterContactViewHolder viewHolder = new LibFilterContactViewHolder(listItemView, onItemClick);
		 return viewHolder;
	}

	@Override
	public void onBindViewHolder(LibFilterContactViewHolder holder, int position) {
		// The cursor is moved to the requested row before reading. Columns are found by name, so
		// the cursor must contain CONTACT_ID, DISPLAY_NAME and NUMBER, as the loader's projection
		// does.
		cursor.moveToPosition(position);
		long contactID 	    = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
		String name    	    = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
		String number  		= cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
		// The contact id is passed as text, so id 42 becomes "42". A fresh Contact is made on
		// every bind, so matching it against the chosen list relies on Contact's equals.
		Contact contact		= new Contact(name, number, String.valueOf(contactID));
		holder.bind(contact);
	}

	@Override
	public int getItemCount() {
		// The row count is read from the cursor on each call.
		return cursor.getCount();
	}
}
