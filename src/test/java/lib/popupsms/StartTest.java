/*
 * Resolves the launcher activity from the manifest through the package manager, builds it with the
 * launch intent and checks the application class, the home activity and the shared helpers the
 * start is expected to prepare.
 */
package lib.popupsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aba.giang.ProcessIncomingManager;
import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.DBHelper;
import hit.sms.popup.HomeActivity;
import hit.widgets.HITApp;
import hit.widgets.HITAppLib;

/** The start: the manifest's launcher activity opens with the application's helpers ready. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithHelpersReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Gives null when the manifest declares no launcher activity, which fails the test on the
        // next line.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity home = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("Started " + launcher.activityInfo.name + " in " + app.getClass().getName());

        assertTrue(app instanceof HITApp);
        assertTrue(home instanceof HomeActivity);
        // The static context must be the very application instance, not another context.
        assertEquals(app, HITAppLib.context);
        assertNotNull(DBHelper.getInstance().getContacts());
        assertTrue(SettingHelper.getInstance().isEnable());
        assertNotNull(ProcessIncomingManager.getInstance().getContext());
        // A positive value shows the default screen width was measured during the start.
        assertTrue(HITAppLib.SCREEN_DEFAULT_WIDTH > 0);
    }
}
