package hit.widgets;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base screen: onCreate sets getLayout()'s layout, then runs onGetView and onSetUpView and plays
 * the enter animations; finish plays the exit animations (0 means none).
 */
public abstract class HITActivityLib extends AppCompatActivity {
	protected int enter_anim_in;
	protected int enter_anim_out;
	protected int exit_anim_in;
	protected int exit_anim_out;

	public abstract int getLayout();

	public void onGetView() {
	}

	public void onSetUpView(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		onGetView();
		onSetUpView(savedInstanceState);
		overridePendingTransition(enter_anim_in, enter_anim_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(exit_anim_in, exit_anim_out);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	public void setStatusBarColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(color);
		}
	}
}
