/*
 * Shows the chosen contacts from a List supplied by the caller and changes that List in place, so
 * the owner sees every add and remove. Each row is inflated from the layout with a remove control
 * and gets the remove callback. notifyAdd and notifyRemove change the List and tell the
 * RecyclerView which position changed.
 */
package lib.sms;

import aba.giang.lib.data.Contact;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import lib.popupsms.R;

public class LibContactActivityAdapterMaster extends RecyclerView.Adapter<LibContactActivityViewHolder> {
	
	private List<Contact> contacts;
	private LibContactActivityViewHolder.OnRemoveClick onItemClick;

	public LibContactActivityAdapterMaster(List<Contact> contacts, LibContactActivityViewHolder.OnRemoveClick onItemClick) {
        this.contacts 	  = contacts;
        this.onItemClick  = onItemClick;
    }
 

    @Override
    public LibContactActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context 		 = parent.getContext();
        LayoutInflater inflater  = LayoutInflater.from(context);

        View listItemView 		 = inflater.inflate(R.layout.lib_layout_contact_has_remove, parent, false);
        LibContactActivityViewHolder viewHolder = new LibContactActivityViewHolder(listItemView, onItemClick);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(LibContactActivityViewHolder holder, int position) {
        Contact contact = contacts.get(position);
        holder.bind(contact);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
    
    public void notifyAdd(Contact contact) {
		// New contacts always go to index 0, so the most recently added one is shown first.
		contacts.add(0, contact);
		notifyItemInserted(0);
    }
    
    public void notifyRemove(int position) {
    	// position is the adapter position reported by the row's remove button. It must lie
    	// between 0 and size minus 1, or List.remove throws.
    	notifyItemRemoved(position);
		contacts.remove(position);
    }
}
