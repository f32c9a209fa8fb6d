/*
 * Reuses the contact row for suggestions, but replaces the remove-button wiring with a click on
 * the whole row that reports the bound contact to an OnItemClick callback.
 */
package lib.sms;

import aba.giang.lib.data.Contact;

import android.view.View;

public class LibFilterContactViewHolder extends LibContactActivityViewHolder {
	
	public interface OnItemClick {
		public void onItemCLick(View itemView, Contact contact);
	}
	
	protected OnItemClick onItemClick;
	
	
	
	
	/**
	 * @param onItemClick the onItemClick to set
	 */
	public void setOnItemClick(OnItemClick onItemClick) {
		// Changes the target only if a listener was already installed; a holder built with null
		// has no click listener at all.
		this.onItemClick = onItemClick;
	}

	public LibFilterContactViewHolder(View itemView, OnItemClick onItemClick) {
		// The one-argument super constructor skips the base event setup, so only this class's
		// whole-row listener is installed, and only after onItemClick is set.
		super(itemView);
		this.onItemClick = onItemClick;
		setUpEvent(itemView);
	}
	
	public void setUpEvent(final View itemView) {
		
		if (onItemClick != null) {
			
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onItemClick.onItemCLick(itemView, contact);
				}
			});
			
		}
	}
}
