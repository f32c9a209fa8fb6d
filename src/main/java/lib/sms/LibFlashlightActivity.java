/*
 * A settings screen for the flashlight feature, with a count field, a speed seek bar, an on/off
 * switch and a test button, all stored through the shared SettingHelper. Listeners are attached in
 * onGetView and stored values are loaded in onSetUpView, so loading passes through the same
 * listeners. Outside the pro package the controls stay disabled, and an upgrade control opens the
 * store page. Pressing back runs checkSave, which commits the settings.
 */
package lib.sms;

import aba.giang.lib.SettingHelper;
import aba.giang.lib.data.Contact;
import aba.giang.lib.data.DataHelperV2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import hit.util.ListUtil;
import hit.util.ViewUtil;

import java.util.List;

import lib.popupsms.R;

public class LibFlashlightActivity extends BaseActivity {

	private EditText times;
	private SeekBar seek;
	private Toolbar toolbar;
	private SwitchCompat enable;
	private SettingHelper sh;
	private View parent_flashlight;
	private View upgrade_pro;
	private View layout_enable;
	private View test;
	
	private final TextWatcher textChange = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			final String time = times.getText().toString();

			// Only non-empty, all-digit text is saved; any other text, or digits above
			// 2147483647, keeps the stored value.
			if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
				try {
					sh.setSpinkSMSTime(Integer.valueOf(time));
				} catch (NumberFormatException e) {
				}
			}
		}

		public void afterTextChanged(Editable s) {
		}
	};

	final SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Every progress step is written, including the one made by setProgress in
			// onSetUpView.
			sh.setSpeedSpink(progress);
		}
	};

	private final CompoundButton.OnCheckedChangeListener onCheckChange = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final int viewId = buttonView.getId();

			// Only the enable switch uses this listener, so other ids are ignored.
			if (viewId == R.id.enable) {
				// The flag is saved even when the controls stay disabled outside the pro package.
				SettingHelper.getInstance().setFlashlight(isChecked);
				// Settings stay disabled unless this is the pro package
				if (!"sms.popupsms.pro".equalsIgnoreCase(getPackageName())) {
					setEnable(false);

				} else {
					setEnable(isChecked);
				}
			}
		}
	};

	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			final int viewId = v.getId();

			if (viewId == R.id.layout_enable) {
				// Tapping the row toggles the switch, and that change then goes through
				// onCheckChange.
				enable.setChecked(!enable.isChecked());
			
			} else if (viewId ==R.id.test) {
				// init runs with the application context before every test start.
				PlayFlashlight.getInstance().init(getApplicationContext());
				PlayFlashlight.getInstance().startSMSFlashLight();
			} else if (viewId == R.id.upgrade_pro) {
				gotoPro();
			}
		}

	};

	@Override
	public void onGetView() {
		
		enter_anim_in = R.anim.in_from_right;
        enter_anim_out = R.anim.out_to_left;
        exit_anim_in = R.anim.in_from_left;
        exit_anim_out = R.anim.out_to_right;
		
		super.onGetView();
        
		this.times = findView(R.id.times);
		this.seek = findView(R.id.seek);
		this.toolbar = findView(R.id.toolbar);
		this.enable = findView(R.id.enable);
		this.parent_flashlight = findView(R.id.parent_flashlight);
		upgrade_pro = findView(R.id.upgrade_pro);
		layout_enable = findView(R.id.layout_enable);
		test = findView(R.id.test);
		
		// Listeners are attached here, before onSetUpView loads the stored values, so setText,
		// setProgress and setChecked there also reach them.
		seek.setOnSeekBarChangeListener(seekChangeListener);
		layout_enable.setOnClickListener(onClickListener);
		times.addTextChangedListener(textChange);
		enable.setOnCheckedChangeListener(onCheckChange);
		upgrade_pro.setOnClickListener(onClickListener);
		test.setOnClickListener(onClickListener);
		
		findView(R.id.test).setOnClickListener(onClickListener);
		
		// Reads SettingHelper.getInstance directly because sh is only assigned in onSetUpView.
		if (!"sms.popupsms.pro".equalsIgnoreCase(getPackageName())) {
			setEnable(false);
		} else {
			setEnable(SettingHelper.getInstance().isFlashlight()); 
			 
			upgrade_pro.setVisibility(View.GONE);
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

	}

	@Override
	public void onSetUpView(Bundle savedInstanceState) {
		super.onSetUpView(savedInstanceState);
		// sh must be set before times.setText below, because that text change calls textChange,
		// which writes through sh.
		sh 		= SettingHelper.getInstance();
		sh.init(this);
		times.setText(String.valueOf(sh.getSpinkSMSTime()));
		seek.setProgress(sh.getSpeedSpink());
		final boolean flashlight = sh.isFlashlight();
		// setChecked notifies onCheckChange only when the state changes, so an unchanged switch
		// keeps the enabled state chosen in onGetView.
		enable.setChecked(flashlight);
	}

	@Override
	public void onBackPressed() {
		// Settings are checked and committed before the screen closes.
		checkSave();
		super.onBackPressed();
	}

	public int getLayout() {
		return R.layout.lib_activity_flashlight;
	}

	private void setEnable(boolean enable) {
		ViewUtil.setEnabled(parent_flashlight, enable);
		ViewUtil.setEnabled(times, enable);
		ViewUtil.setEnabled(seek, enable);
		ViewUtil.setEnabled(test, enable);
	}

	private void gotoPro() {
		// If no app can open the store page, ActivityNotFoundException is caught and a message is
		// shown instead.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s",
							"sms.popupsms.pro")));
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressWarnings("unused")
	private String formatTime(final long timeInput) {

		return TimeUtil.formatTimeShowing(timeInput);
	}

	private boolean checkSave() {
		// Specific-contact mode needs at least one stored contact. When ListUtil reports the list
		// empty, an error is shown and the mode is switched off.
		if (sh.isSpecifyContact()) {
			List<Contact> list = DataHelperV2.getInstance().getContact();
			if (ListUtil.isEmpty(list)) {
				Toast.makeText(this, getText(R.string.msg_error_save), Toast.LENGTH_LONG).show();
				sh.setSpecifyContact(false);
			}
		}

		// The commit happens in every case, and the method always returns true.
		sh.commit();
		return true;
	}
}
