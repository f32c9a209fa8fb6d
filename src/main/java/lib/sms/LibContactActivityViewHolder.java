/*
 * Binds one Contact to a row that shows its name, number and avatar. The two-argument constructor
 * also wires the row's remove button to an OnRemoveClick callback. The one-argument constructor
 * only looks up the views and leaves event setup to a subclass. bind stores the contact, so a
 * later click reports the contact currently shown.
 */
package lib.sms;

import aba.giang.lib.data.Contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hit.util.ViewUtil;

import lib.popupsms.R;
import lib.widgets.CircleImageView;

public class LibContactActivityViewHolder extends RecyclerView.ViewHolder {

	protected CircleImageView image;
	protected TextView text;
	protected TextView phone;

	private OnRemoveClick onItemClick;
	protected Contact contact;

	public interface OnRemoveClick {
		public void onItemRemoveCLick(View itemView, Contact contact, int postion);
	}

	/**
	 * Leaves out setUpEvent, which subclasses override and call themselves once their own callback
	 * field is set.
	 */
	public LibContactActivityViewHolder(View itemView) {
		super(itemView);
		onGetView(itemView);
		
	}

	public LibContactActivityViewHolder(View itemView, OnRemoveClick onItemClick) {
		super(itemView);
		onGetView(itemView);
		this.onItemClick = onItemClick;
		setUpEvent(itemView);
	}

	private void onGetView(View itemView) {
		image  = ViewUtil.findView(itemView, R.id.image);
		text   = ViewUtil.findView(itemView, R.id.name);
		phone  = ViewUtil.findView(itemView, R.id.phone);
	}

	public void setUpEvent(final View itemView) {

		// With no callback, the remove button gets no listener.
		if (onItemClick != null) {
			
			ViewUtil.findView(itemView, R.id.remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAdapterPosition is read at click time, so the position follows the row's
					// current place after rows are inserted above it.
					onItemClick.onItemRemoveCLick(itemView, contact, getAdapterPosition());
				}
			});
		}
	}

	public void bind(Contact contact) {
		this.contact = contact;
		text.setText(contact.getName());
		phone.setText(contact.getNumber());
		// Picasso loads the avatar asynchronously, and ic_contact shows both while loading and
		// when loading fails.
		Picasso.with(itemView.getContext()).load(contact.getAvatarUri()).placeholder(R.drawable.ic_contact).error(R.drawable.ic_contact)
		.into(image);
	}
}
