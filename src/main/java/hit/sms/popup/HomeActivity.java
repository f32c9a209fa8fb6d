/*
 * Home screen that fills in the settings hook by opening this package's SettingActivity.
 */
package hit.sms.popup;

import android.content.Intent;

import lib.sms.LibHomeActivity;

public class HomeActivity extends LibHomeActivity{

	@Override
	protected void gotoSetting() {
		Intent i = new Intent(HomeActivity.this, SettingActivity.class);
		startActivity(i);
	}
}
