/*
 * Static helpers that ask system services whether the keyguard is up, and that hide the soft
 * keyboard either for a text field or for a window as it starts.
 */
package hit.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class HITDeviceHelper {
	public static boolean isScreenLock(Context context) {
		// A null context counts as not locked.
		if (context == null) {
			return false;
		}
		KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return myKM.inKeyguardRestrictedInputMode();
	}

	public static void hideKeyBoard(Context context, EditText edit) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	public static void hideKeyBoardWhenStartActivity(Window window) {
		// SOFT_INPUT_STATE_HIDDEN keeps the keyboard from showing when the window gains focus.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
