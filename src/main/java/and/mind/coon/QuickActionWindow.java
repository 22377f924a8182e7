/*
 * Builds a focusable popup whose content is a row of item views. Each public addItem overload
 * turns resource ids into a drawable and strings, then reaches the private addItem. That method
 * stacks the icon over the text and the optional count, and sets the click listener. show places
 * the popup's top-left corner at the left and bottom edges of the anchor rectangle.
 */
package and.mind.coon;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of items, each an icon, a text and, where given, a count, shown below the anchor's
 * rectangle; tapping an item calls its listener.
 */
public class QuickActionWindow extends PopupWindow {

	private final Context context;
	private final View anchor;
	private final Rect anchorRect;
	private final LinearLayout items;

	public QuickActionWindow(Context context, View anchor, Rect anchorRect) {
		super(context);
		this.context = context;
		this.anchor = anchor;
		this.anchorRect = anchorRect;
		// A LinearLayout is horizontal by default, so the items sit side by side.
		items = new LinearLayout(context);
		items.setBackgroundResource(R.color.field);
		setContentView(items);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	public void addItem(Drawable icon, String text, OnClickListener listener) {
		addItem(icon, text, null, listener);
	}

	public void addItem(int iconRes, int textRes, OnClickListener listener) {
		addItem(context.getResources().getDrawable(iconRes), context.getString(textRes), null, listener);
	}

	public void addItem(int iconRes, String text, String count, OnClickListener listener) {
		addItem(context.getResources().getDrawable(iconRes), text, count, listener);
	}

	private void addItem(Drawable icon, String text, String count, OnClickListener listener) {
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setPadding(8, 8, 8, 8);
		ImageView image = new ImageView(context);
		image.setImageDrawable(icon);
		item.addView(image);
		// Text and count share one loop, and a null entry is left out. Overloads that pass no
		// count therefore give an icon with a single label.
		for (String line : new String[] { text, count }) {
			if (line != null) {
				TextView label = new TextView(context);
				label.setText(line);
				label.setTextColor(context.getResources().getColor(R.color.text_color));
				item.addView(label);
			}
		}
		item.setOnClickListener(listener);
		items.addView(item);
	}

	public void show() {
		// With NO_GRAVITY, the x and y offsets count from the top-left, so the popup opens just
		// under the rectangle's bottom edge.
		showAtLocation(anchor, Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom);
	}
}
