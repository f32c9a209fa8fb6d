/*
 * Blinks the camera flashlight through the Flashlight singleton by posting self-rescheduling
 * runnables on Handlers, toggling once every periodSpink milliseconds. The SMS runnable counts
 * turn-ons against a limit read from SettingHelper and shuts the light down through stopFlashLight
 * once that limit is reached. The call runnable toggles until it is stopped. init must run first:
 * it places a hidden 1x1 SurfaceView in a system alert window and hands it to Flashlight, and
 * startSMSFlashLight then calls Flashlight.init before scheduling.
 */
package lib.sms;

import aba.giang.lib.SettingHelper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;

import hit.util.DebugLog;

public class PlayFlashlight {

    private static PlayFlashlight instance = new PlayFlashlight();
    private Context context;
    private SurfaceView surfaceView;
    private Handler handlerCallFlashlight;
    private Handler       handlerSMSFlashlight;
    /**
     * Delay between toggles in milliseconds, shared by both runnables.
     */
    private long    periodSpink = 0;
    /**
     * Number of turn-ons allowed in one SMS blink run; countTimeSpink below counts them.
     */
    private int     totalTimeSpink = 0;
    private int     countTimeSpink = 0;

    /**
     * Toggles the light on every tick and reposts itself with no end condition, so only
     * removeCallbacks in stopFlashLight ends the chain.
     */
    private Runnable runnableCallFlashLight = new Runnable() {

        public void run() {

            if (Flashlight.getInstance().isTurnON()) {
                Flashlight.getInstance().turnOff();
            } else {
                Flashlight.getInstance().turnOn();
            }

            handlerCallFlashlight.postDelayed(runnableCallFlashLight, periodSpink);
        }

    };

    private Runnable runnableSMSFlashLight = new Runnable() {

        public void run() {

            if (Flashlight.getInstance().isTurnON()) {
                // The limit is checked only while the light is on, so a run always ends dark. With
                // a limit of 2: tick 1 turns on (count 1), tick 2 turns off, tick 3 turns on
                // (count 2), and tick 4 sees 2 >= 2 and stops, giving two flashes.
                if (countTimeSpink >= totalTimeSpink) {
                    stopFlashLight();
                    // Clears the receiver's static flag, then returns without reposting, which
                    // ends the chain.
                    LibSMSProReceiverV2.isFlashing = false;
                    return;
                } else {
                    Flashlight.getInstance().turnOff();
                }
            } else {
                Flashlight.getInstance().turnOn();
                countTimeSpink++;
            }

            handlerSMSFlashlight.postDelayed(runnableSMSFlashLight, periodSpink);
        }

    };

    private PlayFlashlight() {}

    public static synchronized PlayFlashlight getInstance() {
        return instance;
    }

    public void startSMSFlashLight() {
        Flashlight.getInstance().init();

        totalTimeSpink = SettingHelper.getInstance().getSpinkSMSTime();
        periodSpink = SettingHelper.getInstance().getSpeedSpinkLong();
        countTimeSpink = 0;

        DebugLog.i("startSMSFlashLight %d, %d", periodSpink, totalTimeSpink);

        // new Handler() binds to the calling thread's Looper, so the first call must come from a
        // thread that has one. Later calls reuse the handler and drop any pending tick, so two
        // chains never run at once.
        if (handlerSMSFlashlight == null) {
            handlerSMSFlashlight = new Handler();
        } else {
            handlerSMSFlashlight.removeCallbacks(runnableSMSFlashLight);
        }

        // The first toggle comes one period after the start, not immediately.
        handlerSMSFlashlight.postDelayed(runnableSMSFlashLight, periodSpink);
    }

    public void stopFlashLight() {

        try {
            if (handlerCallFlashlight != null) {
                handlerCallFlashlight.removeCallbacks(runnableCallFlashLight);
            }

            if (handlerSMSFlashlight != null) {
                handlerSMSFlashlight.removeCallbacks(runnableSMSFlashLight);
            }

            // Any exception from removing callbacks or turnOff is swallowed, and Flashlight.stop
            // in the finally block runs in every case.
            Flashlight.getInstance().turnOff();

        } catch (Exception e) {
        } finally {
            Flashlight.getInstance().stop();
        }
    }

    public void init(Context context) {
        // Only the first context is kept; later calls do nothing, so the overlay is added once.
        if (this.context == null) {
            this.context = context;

            surfaceView = new SurfaceView(context);
            ViewCompat.setAlpha(surfaceView, 0f);

            addSurfaceView(context, false);
        }
    }

    private void addSurfaceView(Context context, final boolean isAdded) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // LayoutParams.TYPE_SYSTEM_ALERT: shown above other apps
        // LayoutParams.FLAG_NOT_TOUCH_MODAL: touches outside go to the windows behind
        // LayoutParams.FLAG_NOT_FOCUSABLE: never takes key focus
        // PixelFormat.TRANSPARENT: trong suot
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                1,
                1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
        );

        // vi tri cua surface
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Shifts the 1x1 window one pixel toward the top-left corner.
        params.x = -1;
        params.y = -1;

        // An attached view must be removed before it is added again, since WindowManager rejects
        // adding a view that is already attached; init always passes false.
        if (isAdded) {
            windowManager.removeView(surfaceView);
        }

        windowManager.addView(surfaceView, params);
        Flashlight.getInstance().initView(surfaceView);
    }

}
