/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
 * registry serves: the members SettingHelper.blurImage calls, blurring in plain Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
