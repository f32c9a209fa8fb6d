package hit.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * An indeterminate progress dialog that the user can't cancel; its owner dismisses it.
 */
public class SimpleProgressDialog extends ProgressDialog {

    private SimpleProgressDialog(Activity activity) {
        super(activity);
    }

    public static SimpleProgressDialog newInstance(Activity activity) {
        SimpleProgressDialog dialog = new SimpleProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
