/*
 * Adds a gap below each row of a RecyclerView and draws a filled line of that height in it. The
 * line spans the list's width inside its left and right padding.
 */
package lib.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import lib.popupsms.R;

/**
 * A thin line under each row of a RecyclerView.
 */
public class DividerRecyclerView extends RecyclerView.ItemDecoration {
	private final Paint paint = new Paint();
	private final int height;

	public DividerRecyclerView(Context context) {
		paint.setColor(context.getResources().getColor(R.color.hit_divider));
		// The thickness is about one pixel per density step, using integer division. At 480 dpi it
		// is 3 px, and at 120 dpi the division gives 0, which max raises to 1.
		height = Math.max(1, context.getResources().getDisplayMetrics().densityDpi / 160);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// The gap reserved under each child is exactly as tall as the line, so onDraw fills it
		// without covering any row.
		outRect.set(0, 0, 0, height);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The line starts at the child's bottom edge, which falls into the gap reserved by
			// getItemOffsets.
			int top = child.getBottom();
			c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
		}
	}
}
