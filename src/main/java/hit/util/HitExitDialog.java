package hit.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import lib.popupsms.R;

/**
 * Asks whether to leave: yes finishes the activity, no dismisses the dialog.
 */
public class HitExitDialog extends AlertDialog {

    private HitExitDialog(final Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.msg_exit));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        // A button with no listener just dismisses the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public static HitExitDialog newInstance(Activity activity) {
        return new HitExitDialog(activity);
    }
}
