/*
 * Adds to a ListView a header bar and a footer bar, each holding a hidden progress bar and a
 * label. It watches touches to spot pulls: dispatchTouchEvent records where a press began and, on
 * release, compares the travel with pullDistance. setActive and a non-null listener must both
 * allow a pull before it calls the listener. onRefreshComplete resets the header bar only.
 */
package and.mind.coon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a header and a footer, each a progress bar and a text. While active, a pull
 * down at the top calls onRefresh and a pull up at the bottom calls onRefresh2.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();

		void onRefresh2();
	}

	/** How far, in pixels, a touch must travel to count as a pull. */
	private static final int pullDistance = 60;

	TextView mRefreshViewText, mRefreshViewText2;
	ProgressBar mRefreshViewProgress, mRefreshViewProgress2;
	private OnRefreshListener onRefreshListener;
	private boolean active = true;
	private float downY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshViewProgress = new ProgressBar(context);
		mRefreshViewText = new TextView(context);
		// Passing false makes the header unselectable, but it still takes list position 0.
		addHeaderView(bar(mRefreshViewProgress, mRefreshViewText, R.string.pull_to_refresh_tap_label), null, false);
		mRefreshViewProgress2 = new ProgressBar(context);
		mRefreshViewText2 = new TextView(context);
		addFooterView(bar(mRefreshViewProgress2, mRefreshViewText2, R.string.pull_to_refresh_tap_label2), null, false);
	}

	private View bar(ProgressBar progress, TextView text, int label) {
		LinearLayout bar = new LinearLayout(getContext());
		progress.setVisibility(View.GONE);
		text.setText(label);
		text.setTextColor(getResources().getColor(R.color.text_color));
		bar.addView(progress, 32, 32);
		bar.addView(text);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void onRefreshComplete() {
		mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
		mRefreshViewProgress.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && active && onRefreshListener != null) {
			// A positive value means the finger moved down. A press at 50 and a release at 250
			// give 200, which is past 60, so onRefresh runs if row 0 is visible.
			float pulled = event.getY() - downY;
			if (pulled > pullDistance && getFirstVisiblePosition() == 0) {
				onRefreshListener.onRefresh();
			} else if (pulled < -pullDistance && getLastVisiblePosition() == getCount() - 1) {
				onRefreshListener.onRefresh2();
			}
		}
		// The event is still handed on, so the list scrolls and clicks as usual whatever the pull
		// did.
		return super.dispatchTouchEvent(event);
	}
}
