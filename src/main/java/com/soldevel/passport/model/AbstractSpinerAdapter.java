/*
 * Subclasses draw the rows, while this base answers count, item and id from one shared list. A
 * call to refreshData swaps in a new list and selected index, then makes attached views query
 * everything again.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the drop-down list of saved usernames: holds the names and the selected index.
 */
public abstract class AbstractSpinerAdapter extends BaseAdapter {

	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	protected Context mContext;
	protected List<String> mObjects = new ArrayList<String>();
	protected int mSelectItem = 0;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list object itself (a plain assignment, not a copy), so later edits to
	 * that list show in the adapter. The list must not be null, as getCount calls size() on it.
	 * selIndex is not range-checked.
	 */
	public void refreshData(List<String> objects, int selIndex) {
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	/**
	 * The position doubles as the id.
	 */
	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
