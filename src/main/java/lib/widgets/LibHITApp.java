/*
 * At startup the app turns on debug logging and initializes the database, settings,
 * incoming-processing and sound helpers. It then starts a data load whose callback runs the
 * contact runnable, and tries to store the device's own number in settings.
 */
package lib.widgets;

import aba.giang.ProcessIncomingManager;
import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.DBHelper;
import aba.giang.lib.data.DataHelperV2;

import android.content.Context;
import android.telephony.TelephonyManager;

import hit.util.DebugLog;
import hit.widgets.HITAppLib;

import lib.sms.PlaySoundHelper;

public class LibHITApp extends HITAppLib {

	/**
	 * Stays null if reading the number fails before assignment; getLine1Number itself may also
	 * return null.
	 */
	public String mePhoneNumber;

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.DEBUGABLE = true;
		DBHelper.init(context);
		SettingHelper.getInstance().init(context);
		ProcessIncomingManager.getInstance().init(getApplicationContext());
		PlaySoundHelper.getInstance().init(context);

		DataHelperV2.getInstance().getData(null, context, new Runnable() {

			@Override
			public void run() {
				DataHelperV2.getInstance().getContactRunnable.run();
			}
		});

		// The own phone number may be unavailable; failures are ignored
		try {
			TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mePhoneNumber = mTelephony.getLine1Number();
			SettingHelper.getInstance().setMePhoneNumber(mePhoneNumber);
		} catch (Exception e) {
		}
	}

}
