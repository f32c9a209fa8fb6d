/*
 * Base activity that defines one broadcast action string and five request codes, and narrows the
 * application context to the app's own class.
 */
package lib.widgets;

import hit.widgets.HITActivityLib;

public abstract class HITActivity extends HITActivityLib {
	public static final String ACTION_UPDATE_DATA = "hit.todo.aba_todo_ad.ACTION_UPDATE_DATA";

	/**
	 * The request codes are distinct values 1001 to 1005, so a new code must not reuse any of
	 * them.
	 */
	public static final int REQUEST_CONTACT = 1001;
	public static final int REQUEST_THEME = 1002;
	public static final int REQUEST_PICK_FROM_GALLERY_BACKGROUND = 1003;
	public static final int REQUEST_TAKE_CAMERA_BACKGROUND = 1004;
	public static final int REQUEST_CROP = 1005;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public LibHITApp getApplicationContext() {
		// The cast throws ClassCastException unless the application object is a LibHITApp or a
		// subclass of it.
		return (LibHITApp) super.getApplicationContext();
	}

}
