/*
 * Abstract store that keeps a map of integer keys to long values in a private SharedPreferences
 * file named by the subclass, writing each key as its decimal string. isExternalKey lets a
 * subclass reserve other entries in the same file: get skips them, and put and clear leave them in
 * place. put replaces the whole stored map, clear is put with null, and stored reports whether any
 * map entry exists.
 */
package com.briravex.cpustatsreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.briravex.utilities.LogUtilities;

import java.util.HashMap;
import java.util.Map;

public abstract class CpuHistoryPersistent {
	private final String iFilename;

	CpuHistoryPersistent(String filename) {
		iFilename = filename;
	}
	
	protected SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(iFilename, Context.MODE_PRIVATE);
	}
	
	protected boolean isExternalKey(String key) {
		return false;
	}
	
	@SuppressLint("UseSparseArrays")
	public synchronized Map<Integer, Long> get(Context context) {
		SharedPreferences preferences = getPreferences(context);
		Map<Integer, Long> map = null;
		// Returns null, not an empty map, when the file holds no non-external key, which stored
		// relies on. A key that fails Integer.parseInt is logged and skipped.
		for (String key : preferences.getAll().keySet()){
			try {
				if (!isExternalKey(key)) {
					if (map == null) {
						map = new HashMap<Integer, Long>();
					}
					map.put(Integer.parseInt(key), preferences.getLong(key, 0));
				}
			} catch (Exception e) {
				LogUtilities.show(MainActivity.class, e);
			}
		}
		return map;
	}
	
	/**
	 * Reading and clearing happen under the same lock, so a put on this instance cannot slip in
	 * between them.
	 */
	public synchronized Map<Integer, Long> get(Context context, boolean clear) {
		Map<Integer, Long> map = get(context);
		if (clear) {
			clear(context);
		}
		return map;
	}
	
	protected synchronized void put(SharedPreferences preferences, SharedPreferences.Editor editor, Map<Integer, Long> map) {
		// Every non-external key is removed first so keys absent from the new map do not survive;
		// a null map therefore only clears.
		for (String key : preferences.getAll().keySet()){
			if (!isExternalKey(key)){
				editor.remove(key);
			}
		}
		if (map != null) {
			for (Integer key : map.keySet()){
				editor.putLong(Integer.toString(key), map.get(key));
			}
		}
	}
	
	public synchronized void put(Context context, Map<Integer, Long> map) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		put(preferences, editor, map);
		// commit writes synchronously before put returns.
		editor.commit();
	}

	public void clear(Context context) {
		put(context, null);
	}

	public boolean stored(Context context) {
		return get(context) != null;
	}
}
