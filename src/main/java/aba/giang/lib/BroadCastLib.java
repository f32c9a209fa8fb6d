package aba.giang.lib;

import aba.giang.lib.data.Contact;

import android.content.Context;
import android.content.Intent;

import hit.util.HitBroadCast;

import lib.sms.ConstainKey;

public class BroadCastLib extends HitBroadCast {
	public static final String ACTION_MODIFY_CONTACTS = "hit.popup.sms.ACTION_MODIFY_CONTACTS";

	public static final String ACTION_STOP = "hit.popup.sms.STOP";

	/** The instance. */
	private static BroadCastLib instance = new BroadCastLib();

	public static synchronized BroadCastLib getInstance() {
		return instance;
	}

	private BroadCastLib() {
	}

	/**
	 * Stop flash light.
	 */
	public void stopFlashLight(Context context) {
		// Implicit broadcast with ACTION_STOP and no extras.
		context.sendBroadcast(new Intent(ACTION_STOP));
	}

	/**
	 * Adds the contact check.
	 * 
	 * @param item
	 *            the contact
	 */
	public void addContactCheck(Context context, Contact item) {
		Intent intent = new Intent(ACTION_MODIFY_CONTACTS);
		// MODIFY_CONTACT_ADD here and MODIFY_CONTACT_REMOVE in removeContactCheck share one action,
		// so receivers tell add and remove apart by this extra. The contact goes to this app's
		// receivers only.
		intent.putExtra(ConstainKey.TYPE, ConstainKey.MODIFY_CONTACT_ADD);
		intent.putExtra(ConstainKey.CONTACT, item);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Removes the contact check.
	 * 
	 * @param item
	 *            the contact
	 */
	public void removeContactCheck(Context context, Contact item) {
		Intent intent = new Intent(ACTION_MODIFY_CONTACTS);
		intent.putExtra(ConstainKey.TYPE, ConstainKey.MODIFY_CONTACT_REMOVE);
		intent.putExtra(ConstainKey.CONTACT, item);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
