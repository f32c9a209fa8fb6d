package hit.util;

import android.content.Context;
import android.content.SharedPreferences;

import hit.widgets.HITAppLib;

/**
 * Keeps the app's rating state: how many times the app has started.
 */
public class ABARate {
    private static final String NAME_SAVE = "ABARate";
    private static final String LAUNCH_COUNT = "LaunchCount";
    private static ABARate instance = new ABARate();
    private int launchCount;

    private ABARate() {
    }

    public static synchronized ABARate getInstance() {
        return instance;
    }

    /**
     * Loads the saved state and counts this start.
     */
    public void loadData() {
        SharedPreferences pref = HITAppLib.context.getSharedPreferences(NAME_SAVE, Context.MODE_PRIVATE);
        launchCount = pref.getInt(LAUNCH_COUNT, 0) + 1;
        pref.edit().putInt(LAUNCH_COUNT, launchCount).apply();
    }
}
