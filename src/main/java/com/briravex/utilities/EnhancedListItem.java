package com.briravex.utilities;

import android.content.Context;
import android.view.View;

/**
 * One row of an EnhancedArrayAdapter. The item names its layout and fills the view the adapter
 * gives it.
 */
public abstract class EnhancedListItem {
	protected final EnhancedArrayAdapter iAdapter;

	/**
	 * Only keeps the adapter; the item is shown once it is added to it.
	 */
	protected EnhancedListItem(EnhancedArrayAdapter adapter) {
		iAdapter = adapter;
	}

	/**
	 * Must be one of the layouts the adapter was built with.
	 */
	public abstract int getLayout();

	public abstract void initializeView(Context context, View view, int position);

	/**
	 * Asked on every notifyDataSetChanged; a hidden item is left out of the list.
	 */
	public boolean isVisible() {
		return true;
	}

	public void notifyDataSetChanged() {
		iAdapter.notifyDataSetChanged();
	}
}
