/*
 * Broadcast receiver that starts the phone service, but only when the stored setting is enabled.
 */
package hit.sms.popup;

import aba.giang.lib.SettingHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import giang.service.LibPhoneServicePro;

public class LibRebootReceiverPro extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The helper is initialised with the receiver's context before its enabled flag is read.
		SettingHelper.getInstance().init(context);
		if (SettingHelper.getInstance().isEnable()) {
			// start phone service
			Intent serviceIntent = new Intent(context, LibPhoneServicePro.class);
			context.startService(serviceIntent);
		}
	}
}
