/*
 * Application class that adds nothing to LibHITApp's startup; onCreate only calls super.
 */
package hit.widgets;

import lib.widgets.LibHITApp;

public class HITApp extends LibHITApp{

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
