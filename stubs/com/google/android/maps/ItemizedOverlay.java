// Stand-in for Google Maps v1 (com.google.android.maps) ItemizedOverlay: keeps the items read by populate() and
// hands a tap on an item's point to onTap(index); draws no markers. Not the real library.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * The default marker is ignored in this stub, unlike Google Maps, which draws items that have
	 * no marker of their own with it.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Bounds the marker so that its centre sits on the item's point. */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** A tap on the point of a populated item goes to onTap(index) of the topmost (last) such item. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (int i = items.size() - 1; i >= 0; i--)
			if (items.get(i).getPoint().equals(p))
				return onTap(i);
		return false;
	}
}
