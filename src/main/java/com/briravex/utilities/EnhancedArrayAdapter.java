package com.briravex.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over EnhancedListItem rows, with one view type per layout. Only the items whose
 * isVisible() holds are shown; that is worked out again on every notifyDataSetChanged, so an item
 * can hide itself without a reload. Must be used from the main thread.
 */
public class EnhancedArrayAdapter extends BaseAdapter {
	private final Context iContext;
	private final int[] iLayouts;
	private final List<EnhancedListItem> iItems = new ArrayList<EnhancedListItem>();
	private final List<EnhancedListItem> iVisibleItems = new ArrayList<EnhancedListItem>();

	public EnhancedArrayAdapter(Context context, int[] layouts) {
		iContext = context;
		iLayouts = layouts;
	}

	public void add(EnhancedListItem item) {
		iItems.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Replaces every item with the given ones, in their order.
	 */
	public void reload(List<EnhancedListItem> items) {
		iItems.clear();
		iItems.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		iVisibleItems.clear();
		for (EnhancedListItem item : iItems) {
			if (item.isVisible()) iVisibleItems.add(item);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return iVisibleItems.size();
	}

	@Override
	public EnhancedListItem getItem(int position) {
		return iVisibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return iLayouts.length;
	}

	/**
	 * The index of the item's layout among the adapter's layouts, so recycled views always have
	 * the item's layout.
	 */
	@Override
	public int getItemViewType(int position) {
		int layout = getItem(position).getLayout();
		for (int i=0; i<iLayouts.length; i++) {
			if (iLayouts[i] == layout) return i;
		}
		throw new IllegalArgumentException(String.format("Layout %d isn't one of the adapter's layouts", layout));
	}

	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		EnhancedListItem item = getItem(position);
		View view = (convert_view != null) ? convert_view : LayoutInflater.from(iContext).inflate(item.getLayout(), parent, false);
		item.initializeView(iContext, view, position);
		return view;
	}
}
