/*
 * Feeds a spinner plain texts by building two parallel arrays at construction: the text shown at
 * each position and the id reported for it. getItem and getItemId read these arrays by position,
 * and the closed spinner and its drop-down share one private getView that differ only in the
 * framework layout inflated.
 */
package com.briravex.utilities;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter over plain texts. Each text has an id: its position for an array, its key for
 * a LongSparseArray (in the array's key order), which is what getSelectedItemId returns.
 */
public class EnhancedSpinnerAdapter extends BaseAdapter {
	private final Context iContext;
	private final String[] iTexts;
	private final long[] iIds;

	public EnhancedSpinnerAdapter(Context context, String[] texts) {
		iContext = context;
		iTexts = texts;
		iIds = new long[texts.length];
		// For an array the id equals the position, so texts {"A", "B"} give ids 0 and 1.
		for (int i=0; i<texts.length; i++) iIds[i] = i;
	}

	public EnhancedSpinnerAdapter(Context context, LongSparseArray<String> texts) {
		iContext = context;
		iTexts = new String[texts.size()];
		iIds = new long[texts.size()];
		// Indexes of a LongSparseArray follow ascending key order, so keys 5 and 2 give positions
		// 0 and 1 with ids 2 and 5.
		for (int i=0, count=texts.size(); i<count; i++) {
			iTexts[i] = texts.valueAt(i);
			iIds[i] = texts.keyAt(i);
		}
	}

	@Override
	public int getCount() {
		return iTexts.length;
	}

	@Override
	public String getItem(int position) {
		return iTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return iIds[position];
	}

	private View getView(int layout, int position, View convert_view, ViewGroup parent) {
		// The text is set on every call, so a recycled view never keeps an earlier row's text.
		View view = (convert_view != null) ? convert_view : LayoutInflater.from(iContext).inflate(layout, parent, false);
		((TextView) view).setText(getItem(position));
		return view;
	}

	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		return getView(android.R.layout.simple_spinner_item, position, convert_view, parent);
	}

	@Override
	public View getDropDownView(int position, View convert_view, ViewGroup parent) {
		return getView(android.R.layout.simple_spinner_dropdown_item, position, convert_view, parent);
	}
}
