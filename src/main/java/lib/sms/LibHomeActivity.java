/*
 * Home screen that turns the SMS popup feature on and off. The on/off state lives in
 * SettingHelper's enable flag. onResume reads it through checkStatus, and togglePower flips it.
 * Each also enables or disables the LibSMSProReceiverV2 component through the PackageManager, so
 * SMS broadcasts reach that receiver only while the feature is on. setButtonStatus keeps the power
 * button, background and status bar colour in step with the flag. Views are bound in onGetView,
 * and onSetUpView, which uses power and setting, depends on them.
 */
package lib.sms;

import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import hit.util.HitExitDialog;
import hit.util.SimpleAnimationListener;

import java.util.Calendar;

import lib.popupsms.R;
import lib.widgets.HITActivity;

public class LibHomeActivity extends HITActivity implements View.OnClickListener {

    public ActivityManager manager;
    protected View setting;
    protected View power;
    protected View parent;
    protected TextView title;
    private HitExitDialog exitDialog;

    @Override
    public void onGetView() {
        super.onGetView();
        setting = findView(R.id.setting);
        power = findView(R.id.power);
        parent = findView(R.id.parent);
        title = findView(R.id.title);
        this.manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
        // These are exit transition fields inherited from HITActivity, set so that leaving this
        // screen slides sideways. onBackPressed overwrites them with a slide-to-bottom transition
        // when it dismisses the exit dialog.
        exit_anim_in = R.anim.in_from_right;
        exit_anim_out = R.anim.in_from_left;
        playStartAnimation();
        loadAdv();
        power.setOnClickListener(this);
        setting.setOnClickListener(this);

        // The dialog is created once per activity instance, and onBackPressed relies on it being
        // non-null.
        if (exitDialog == null) {
            exitDialog = HitExitDialog.newInstance(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored flag is read again on every resume, so the button look and the receiver
        // component match it each time the screen returns.
        checkStatus();
    }

    @Override
    public void onBackPressed() {
        // The first back press shows the exit dialog. A back press while it is showing switches
        // the exit transition and dismisses the dialog instead of running the default back
        // handling.
        if (exitDialog.isShowing()) {
            exit_anim_in = 0;
            exit_anim_out = R.anim.out_to_bottom;
            exitDialog.dismiss();
        } else {
            exitDialog.show();
        }

    }

    @Override
    public int getLayout() {
        return R.layout.lib_activity_home;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting) {
            gotoSetting();
        } else if (id == R.id.power) {
            togglePower();
        } else {
            // This branch is reached only for views other than setting and power that use this
            // listener. It opens the sample popup at once and again after 5000 ms, through two
            // separate showPopup calls.
            showPopup("", "Cho du em da xa that xa ", Calendar.getInstance().getTimeInMillis());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopup("", "Cho du em da xa that xa ", Calendar.getInstance().getTimeInMillis());
                }
            }, 5000);
        }
    }

    /**
     * Empty hook called from onSetUpView that subclasses can override.
     */
    protected void loadAdv() {
    }

    /**
     * Clearing first stops any animation still running on each view before its entry animation
     * starts.
     */
    protected void playStartAnimation() {
        power.clearAnimation();
        setting.clearAnimation();

        power.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out));
        setting.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_top));
    }

    protected void checkStatus() {
        // The stored flag is applied to the button look and to the receiver component without
        // being written back.
        boolean enable = SettingHelper.getInstance().isEnable();
        setButtonStatus(enable);
        if (enable) {
            run();
        } else {
            release();
        }
    }

    protected void setButtonStatus(boolean isRunning) {
        power.setSelected(isRunning);
        // A selected power button with the main colours means running. A red background and red
        // status bar mean stopped.
        parent.setBackgroundResource(isRunning ? R.drawable.hit_state_button_rectangle_main_n : R.drawable.hit_state_button_rectangle_red_n);
        int colorRes = isRunning ? R.color.hit_primary_dark : R.color.hit_button_red_h;
        setStatusBarColor(getResources().getColor(colorRes));
    }

    /**
     * This reads the stored flag, so it reflects the last setEnable call, not the component's
     * actual enabled state.
     */
    public boolean isRunning() {
        return SettingHelper.getInstance().isEnable();
    }

    /**
     * phoneNumber and time are not used. The popup always shows the fixed sample contact's number
     * with the message, as the DATA and BODY strings that it reads. The flags start
     * the popup in its own task, clear any activities above an existing instance, and keep it out
     * of recents.
     */
    public void showPopup(String phoneNumber, String message, long time) {
        // The contact's number is what travels in the DATA extra. LibSMSActivity compares DATA
        // with ConstainKey.TestContact to decide whether to run in test mode.
        Contact contact = new Contact("Sample", "0900000000", "51");
        Intent intent = new Intent(this, LibSMSActivity.class);
        intent.putExtra(ConstainKey.DATA, contact.getNumber());
        intent.putExtra(ConstainKey.BODY, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Toggle button
     */
    protected void togglePower() {
        // The title briefly shows the new state, and showTitle hides it again when its animation
        // ends.
        title.setVisibility(View.VISIBLE);
        if (!isRunning()) {
            // currently off
            title.setText(R.string.lbl_on);
            showTitle();
            // The receiver component is switched first, then the UI, and only then is the flag
            // saved, which checkStatus reads on the next resume.
            run();
            setButtonStatus(true);
            SettingHelper.getInstance().setEnable(true);
        } else {
            // currently on
            title.setText(R.string.lbl_off);
            showTitle();
            release();
            setButtonStatus(false);
            SettingHelper.getInstance().setEnable(false);
        }
    }

    /**
     * The listener keeps the title visible only while the animation plays and sets it GONE
     * afterwards.
     */
    private void showTitle() {
        title.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.title_show);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                title.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                title.setVisibility(View.VISIBLE);
            }
        });
        title.startAnimation(animation);
    }


    /**
     * Enables the SMS receiver component so that SMS broadcasts are delivered to it.
     */
    public void run() {
        enableStateComponent(LibSMSProReceiverV2.class);
    }

    /**
     * call off when off app
     */
    public void release() {
        disableStateComponent(LibSMSProReceiverV2.class);
    }


    protected void gotoSetting() {
        Intent intent = new Intent(this, LibSettingActivity.class);
        startActivity(intent);
    }

    public void disableStateComponent(Class componentClass) {
        setStateComponent(componentClass, false);
    }

    public void enableStateComponent(Class componentClass) {
        setStateComponent(componentClass, true);
    }

    /**
     * Changes the manifest component's state at runtime. DONT_KILL_APP keeps the app process alive
     * through the change, and the setting persists until it is changed again.
     */
    public void setStateComponent(Class componentClass, boolean on) {
        ComponentName component = new ComponentName(this, componentClass);
        getPackageManager().setComponentEnabledSetting(
                component,
                on ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }


}
