/*
 * Keeps map pins in a list; each addOverlay appends one and calls populate, so the base class
 * reads them again through size and createItem.
 */
package and.mind.coon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The map pins of one kind, all drawn with the marker given at construction.
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public CustomItemizedOverlay(Drawable defaultMarker, Context context) {
		// The marker's bottom centre is placed on each pin's point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		items.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
