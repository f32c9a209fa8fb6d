/*
 * On every broadcast, ProcessIncomingManager is first initialised with the receiver's context and
 * then its process step runs.
 */
package lib.sms;

import aba.giang.ProcessIncomingManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LibCheckInboxReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ProcessIncomingManager.getInstance().init(context);
		ProcessIncomingManager.getInstance().process();
	}
}
