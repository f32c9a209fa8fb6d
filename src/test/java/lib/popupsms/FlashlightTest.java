/*
 * Checks the flashlight settings screen and the camera light blinking on an SMS. The settings test
 * opens the screen from the settings, checks its defaults, saves new values and follows the
 * upgrade link; in this package the inputs stay disabled. The blinking tests step the main looper
 * clock to count how often the torch turns on. They then read the Flashlight singleton's private
 * camera field to check that the camera is released and the field cleared after the blinking ends,
 * is stopped, or fails to set parameters.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import aba.giang.lib.SettingHelper;
import hit.sms.popup.SettingActivity;
import lib.sms.Flashlight;
import lib.sms.LibFlashlightActivity;
import lib.sms.LibSMSProReceiverV2;
import lib.sms.PlayFlashlight;

/** The flashlight screen in the free package, and the camera light blinking on an SMS. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /**
     * Reads the Flashlight singleton's private camera field by reflection. The tests expect it to
     * be null once the camera is released.
     */
    private static Camera camera() throws ReflectiveOperationException {
        Field camera = Flashlight.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(Flashlight.getInstance());
    }

    /** Steps the clock one blink period at a time and counts the torch switching on. */
    private static int countFlashes(long period, int steps) {
        // A step counts as a flash only when the torch is off before the clock moves and on after.
        // A flash that starts and ends within one step is not counted, so the period must fit the
        // blink speed under test.
        int flashes = 0;
        for (int i = 0; i < steps; i++) {
            boolean before = Flashlight.getInstance().isTurnON();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(period));
            if (!before && Flashlight.getInstance().isTurnON()) {
                flashes++;
            }
        }
        return flashes;
    }

    @Test
    public void screenShowsAndSavesTheValuesWithTheControlsDisabledInThisPackage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_flashlight).performClick();
        LibFlashlightActivity screen = Robolectric.buildActivity(LibFlashlightActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText times = (EditText) screen.findViewById(R.id.times);
        SeekBar seek = (SeekBar) screen.findViewById(R.id.seek);
        // The defaults are 4 blinks and a seek position of 30. The inputs and the test button
        // start disabled.
        assertEquals("4", times.getText().toString());
        assertEquals(30, seek.getProgress());
        assertFalse(times.isEnabled());
        assertFalse(seek.isEnabled());
        assertFalse(screen.findViewById(R.id.test).isEnabled());

        times.setText("7");
        // The values are changed and then saved by toggling the enable row. The saved count is 7,
        // the long speed is 200, and flashlight is on, while the inputs stay disabled.
        seek.setProgress(80);
        screen.findViewById(R.id.layout_enable).performClick();
        assertTrue(((SwitchCompat) screen.findViewById(R.id.enable)).isChecked());
        assertEquals(7, SettingHelper.getInstance().getSpinkSMSTime());
        assertEquals(200, SettingHelper.getInstance().getSpeedSpinkLong());
        assertTrue(SettingHelper.getInstance().isFlashlight());
        assertFalse("still disabled in the free package", times.isEnabled());

        // The upgrade button opens an ACTION_VIEW link whose target ends with the pro package's
        // id.
        screen.findViewById(R.id.upgrade_pro).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=sms.popupsms.pro"));
    }

    @Test
    public void anSmsBlinksTheCameraLightTheSavedNumberOfTimesThenReleasesIt() throws ReflectiveOperationException {
        SettingHelper.getInstance().setFlashlight(true);
        SettingHelper.getInstance().setSpinkSMSTime(3);
        SettingHelper.getInstance().setSpeedSpink(50);

        // With flashlight on, 3 blinks and speed 50, an SMS sets the receiver's isFlashing flag.
        Phone.receive("+15550001111", "blink");
        assertTrue(LibSMSProReceiverV2.isFlashing);
        Camera camera = camera();
        // Exactly 3 flashes occur across 8 steps of 500 ms, which is 4 s. After that the flag is
        // cleared, the torch is off, the field is null and the old camera is released.
        assertEquals(3, countFlashes(500, 8));
        assertFalse(LibSMSProReceiverV2.isFlashing);
        assertFalse(Flashlight.getInstance().isTurnON());
        assertNull(camera());
        assertTrue(shadowOf(camera).isReleased());

        // A second SMS must leave exactly one SurfaceView among all the window manager's views.
        Phone.receive("+15550002222", "again");
        ShadowWindowManagerImpl windows = Shadow.extract(Phone.app().getSystemService(Context.WINDOW_SERVICE));
        assertEquals("one overlay", 1, windows.getViews().stream().filter(v -> v instanceof SurfaceView).count());
    }

    @Test
    public void stopEndsTheBlinkingAndReleasesTheCamera() throws ReflectiveOperationException {
        // The blinking is started directly, without an SMS, and the first 700 ms step sees one
        // flash.
        PlayFlashlight.getInstance().init(Phone.app());
        PlayFlashlight.getInstance().startSMSFlashLight();
        Camera camera = camera();
        assertEquals(1, countFlashes(700, 1));

        // After stop, ten further steps of 700 ms see no flash, the torch is off and the camera is
        // released.
        PlayFlashlight.getInstance().stopFlashLight();
        assertEquals(0, countFlashes(700, 10));
        assertFalse(Flashlight.getInstance().isTurnON());
        assertTrue(shadowOf(camera).isReleased());
    }

    /** A camera that refuses every change of its parameters. */
    @Implements(Camera.class)
    public static class RejectingCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            // Every parameter change throws, the way setting the torch mode fails on such a
            // camera.
            throw new RuntimeException("setParameters failed");
        }
    }

    /**
     * The Config annotation applies the rejecting shadow to this test only. The camera must still
     * be released and the field cleared after stop.
     */
    @Test
    @Config(shadows = RejectingCamera.class)
    public void aCameraThatRefusesTheTorchSettingIsStillReleased() throws ReflectiveOperationException {
        PlayFlashlight.getInstance().init(Phone.app());
        PlayFlashlight.getInstance().startSMSFlashLight();
        Camera camera = camera();

        PlayFlashlight.getInstance().stopFlashLight();
        assertNull(camera());
        assertTrue(shadowOf(camera).isReleased());
    }
}
