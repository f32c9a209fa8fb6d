/*
 * Application that, on creation, keeps the application context and the screen size in static
 * fields for other code, then loads rating data. The stored height leaves out a fixed 25dp status
 * bar.
 */
package hit.widgets;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import hit.util.ABARate;
import hit.util.DebugLog;

public class HITAppLib extends Application {
	public static int SCREEN_DEFAULT_WIDTH;
	public static int SCREEN_DEFAULT_HEIGTH;
	public static int STATUS_BAR_HEIGHT;
	public static Context context;

	// add app khoi tao
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		DebugLog.i("Application create");

		// load AsyncTask early so it is initialised on the main thread
		try {
			Class.forName("android.os.AsyncTask");
			
		} catch (Throwable ignore) {

		}
		super.onCreate();
		// context must be set before the WindowManager lookup below, because that lookup goes
		// through this static field.
		context = getApplicationContext();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) HITAppLib.context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		// Converts 25dp to pixels; at a density of 2.0 that is 50px, so a 1920px-high display
		// stores 1870.
		STATUS_BAR_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, displaymetrics);
		SCREEN_DEFAULT_HEIGTH = displaymetrics.heightPixels - STATUS_BAR_HEIGHT;
		SCREEN_DEFAULT_WIDTH = displaymetrics.widthPixels;
		
		ABARate.getInstance().loadData();
	}

}
