/*
 * Passes every broadcast it receives to the LibPhoneService that created it, which does all the
 * parsing and filtering.
 */
package aba.giang.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hit.util.DebugLog;

public class LibSmsReciever extends BroadcastReceiver {
    
    /**
     * Set once by the constructor; with no default constructor, this receiver works only when
     * registered in code.
     */
    private LibPhoneService phoneService;
    
    public LibSmsReciever(LibPhoneService context) {
        phoneService = context;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.i("service null cmnr: %b", phoneService == null);
        phoneService.checkShowPopup(intent);
    }
}
