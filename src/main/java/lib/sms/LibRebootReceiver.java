/*
 * When this receiver fires, SettingHelper is initialised with the context before its enable flag
 * is read, and LibPhoneService is started only if that flag is set.
 */
package lib.sms;

import aba.giang.lib.SettingHelper;
import aba.giang.service.LibPhoneService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * receiver when boot finish
 */
public class LibRebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SettingHelper.getInstance().init(context);
        if (SettingHelper.getInstance().isEnable()){
            Intent i = new Intent(context, LibPhoneService.class);
            context.startService(i);
        }
    }
}
