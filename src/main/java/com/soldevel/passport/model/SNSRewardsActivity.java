/*
 * Shows a rewards screen as a ListActivity. onCreate inflates the layout by resource name, stores
 * the svrId and mark extras in static fields, prepares an empty list and asks CometPassport to
 * load rewards for this activity. Billing results are offered to CometIabHelper before the default
 * handling, and CometOptions.appActivity is pointed here on start and resume. A nested adapter
 * renders a single row whose pay button gets a throttled click listener.
 */
package com.soldevel.passport.model;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.txwy.and.ttgj.R;

import java.util.ArrayList;
import java.util.List;

public class SNSRewardsActivity extends ListActivity {

	/**
	 * These statics outlive the instance and are shared with any later SNSRewardsActivity.
	 * lastClick counts whole seconds and is separate from RegActivity.lastClick.
	 */
	public static long lastClick = 0;
	public static String svrID;
	public static String mark;
	public static Integer golds;
	public static Double totalfee;

	private ImageView mTopBtn;
	private View mRootView;
	private ListView mChargeList;
	private List<InventoryActivity.ChargeBean> mDataList;
	private TextView mTView;

	private View findView(String name, String type) {
		return this.findViewById(this.getIdentifier(name, type));
	}

	private int getIdentifier(String name, String type) {
		return this.getApplicationContext().getResources()
				.getIdentifier(name, type, this.getPackageName());
	}

	private void initView() {

		mTopBtn = (ImageView) findView("top_btn", "id");
		mChargeList = (ListView) findView("center_list", "id");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CometIabHelper's return value says whether the result was its own; only results it did
		// not consume reach the default handler.
		if (!CometIabHelper.model().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CometOptions.lang = PassportHelper.GetLang(PassportHelper.model(this).m_appid);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getIdentifier("activity_txwy_passport_rewards", "layout"));

		initView();
		// getExtras returns null when the launching Intent has no extras, and the getString calls
		// would then throw, so the caller must supply svrId and mark.
		Bundle bundle = getIntent().getExtras();
		svrID = bundle.getString("svrId");
		mark = bundle.getString("mark");
		mDataList = new ArrayList<InventoryActivity.ChargeBean>();
		CometPassport.model().snsRewards(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		CometOptions.appActivity = this;
	}
	
	@Override
	protected void onStart() {
		CometOptions.appActivity = this;
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	class Holder {
		public ImageView mIcon;
		public TextView mGetTv;
		public TextView mPayTv;
		public ImageView mPayBtn;
	}

	private static class ItemViewCache {
		public ImageView mImageView;
		public TextView mTextView;
	}
	
	private class TextImageAdapter extends BaseAdapter{
		private Context mContext;
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis() / 1000;
				// The 15-second gate only refreshes lastClick: with lastClick 100, a tap at 110
				// changes nothing and a tap at 115 stores 115.
				if ((now - lastClick) >= 15) {
					lastClick = now;
				}
			}
		};
		
		
		public TextImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Always reports exactly one row, whatever mDataList holds, so getView is asked only
			// for position 0.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A recycled row keeps its looked-up children in its tag, which avoids repeated
			// findViewById calls. The child ids are resolved by name, while the row layout comes
			// from the generated R class.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.com_facebook_picker_list_row, null);
				
				holder = new Holder();

				holder.mIcon = (ImageView) convertView.findViewById(getIdentifier("pay_icon_id", "id"));
				holder.mGetTv = (TextView) convertView.findViewById(getIdentifier("pay_get_id", "id"));
				holder.mPayTv = (TextView) convertView.findViewById(getIdentifier("pay_pay_id", "id"));
				holder.mPayBtn = (ImageView) convertView.findViewById(getIdentifier("pay_btn_id", "id"));
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
 			
			// The listener and the position tag are set on every bind, recycled rows included, so
			// the tag always matches the current position.
			holder.mPayBtn.setOnClickListener(mOnClickListener);
			
			holder.mPayBtn.setTag(position);
			
			return convertView;
			
		}
		
		
	}
}
