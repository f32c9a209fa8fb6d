/*
 * ViewPager that calls an optional listener on each touch event it intercepts or handles itself,
 * then leaves the paging response to the superclass unchanged.
 */
package lib.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HITViewPager extends ViewPager {
	/**
	 * Null unless set, in which case no callback is made.
	 */
	private OnReadOnlyTouchListern onReadOnlyTouchListern;

	public HITViewPager(Context context) {
		super(context);
	}

	public HITViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Fires for each event in a gesture, not once per gesture, and before the superclass acts,
		// so the listener cannot stop the touch.
		if (onReadOnlyTouchListern != null) {
			onReadOnlyTouchListern.onTouch();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (onReadOnlyTouchListern != null) {
			onReadOnlyTouchListern.onTouch();
		}
		return super.onInterceptTouchEvent(event);
	}

	public OnReadOnlyTouchListern getOnReadOnlyTouchListern() {
		return onReadOnlyTouchListern;
	}

	public void setOnReadOnlyTouchListern(OnReadOnlyTouchListern onReadOnlyTouchListern) {
		this.onReadOnlyTouchListern = onReadOnlyTouchListern;
	}

	public interface OnReadOnlyTouchListern {
		public void onTouch();
	}
}
