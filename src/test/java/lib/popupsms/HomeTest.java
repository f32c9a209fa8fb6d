/*
 * Drives the home activity built with Robolectric and checks what each control changes. The power
 * button flips the enabled setting, the manifest SMS receiver's component state, the title text,
 * the background and the status bar colour. The setting button starts the settings activity. Back
 * opens a confirmation dialog whose buttons decide whether the activity finishes.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import aba.giang.lib.SettingHelper;
import hit.sms.popup.HomeActivity;
import hit.sms.popup.SettingActivity;
import lib.sms.LibSMSProReceiverV2;

/** The home screen's power switch, setting button and exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Built fresh for each test; setup() takes it through create, start and resume, so its views
     * are laid out and respond to clicks.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the content providers are registered and the app
        // singletons are reset before onCreate can reach them.
        Phone.setUp();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Reads the package manager's enabled setting for the LibSMSProReceiverV2 component, which
     * shows whether incoming SMS broadcasts would still reach the app.
     */
    private int receiverState() {
        return Phone.app().getPackageManager().getComponentEnabledSetting(new ComponentName(Phone.app(), LibSMSProReceiverV2.class));
    }

    @Test
    public void powerTurnsTheAppAndItsSmsReceiverOffAndOn() {
        TextView title = (TextView) home.findViewById(R.id.title);
        // A fresh start has the receiver enabled, so the first click has to turn everything off.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());

        home.findViewById(R.id.power).performClick();
        assertFalse(SettingHelper.getInstance().isEnable());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
        assertEquals(Phone.app().getString(R.string.lbl_off), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(R.drawable.hit_state_button_rectangle_red_n,
                shadowOf(home.findViewById(R.id.parent).getBackground()).getCreatedFromResId());
        assertEquals(home.getResources().getColor(R.color.hit_button_red_h), home.getWindow().getStatusBarColor());
        // Moves the main looper's clock on three seconds so the title's animation runs to its end;
        // without this the title would still be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("the title hides when its animation ends", View.GONE, title.getVisibility());

        home.findViewById(R.id.power).performClick();
        assertTrue(SettingHelper.getInstance().isEnable());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        assertEquals(Phone.app().getString(R.string.lbl_on), title.getText().toString());
        assertEquals(home.getResources().getColor(R.color.hit_primary_dark), home.getWindow().getStatusBarColor());
    }

    @Test
    public void settingButtonOpensSettings() {
        home.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Called directly on the activity; ShadowDialog then hands back the dialog that it opened.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal posted by the negative button run before its effect is
        // checked.
        Phone.idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // The test keeps using the first dialog object, so it expects back to show that same
        // dialog again rather than a new one.
        home.onBackPressed();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(home.isFinishing());
    }
}
