/*
 * Popup list of strings built on a ListView fed by an inner adapter. The owner fills it through
 * refreshData, shows it, and learns the tapped position through the listener set with
 * setItemListener.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down under the username field listing the saved usernames. Tapping row i reports i to the
 * listener and closes the window.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private NameAdapter mAdapter;
	/**
	 * May stay null; taps then only close the window.
	 */
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		mAdapter = new NameAdapter(context);
		mListView = new ListView(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		setContentView(mListView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Closing first means the window is gone before the listener runs, whether or not a
		// listener is set.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}

	private static class NameAdapter extends AbstractSpinerAdapter {

		public NameAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. simple_list_item_1 is a single TextView,
			// which is why the cast below holds.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						android.R.layout.simple_list_item_1, parent, false);
			}
			TextView tv = (TextView) convertView;
			tv.setText(mObjects.get(pos));
			// Black text is set explicitly because the constructor forces the popup's background
			// to white.
			tv.setTextColor(Color.BLACK);
			return convertView;
		}
	}
}
