/*
 * Abstract activity base that supplies empty view hooks, so subclasses override only what they
 * need.
 */
package lib.sms;

import android.os.Bundle;

import lib.widgets.HITActivity;

public abstract class BaseActivity extends HITActivity{
	@Override
	public void onGetView() {
		
	}

	@Override
	public void onSetUpView(Bundle savedInstanceState) {
		
	}

}
