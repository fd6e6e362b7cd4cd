/*
 * Shows one of two screens picked by the "type" extra. For "services" it parses the "result" JSON
 * string and turns data.unresolved and data.resolved into two lists of ServicesBean, each bound to
 * its own ListView through an adapter. Tapping a row starts this same activity with type
 * "services_replies" and that row's raw replies JSON, and that screen shows the first reply's time
 * and text. All layouts and views are looked up by resource name at runtime through getIdentifier.
 * The send and close buttons reach onServicesSendClick and onCloseClick, which hand typed text to
 * CometPassport or finish the screen.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassportActivity extends Activity {
	/**
	 * Holds this activity so the adapters' click listeners can start the replies screen from it.
	 */
	private Activity ctx;
	/**
	 * Rows from data.unresolved. The adapter reads this list on every call, so it is built before
	 * the adapter is set.
	 */
	private List<ServicesBean> mUntreatedList;
	private List<ServicesBean> mProcessedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title and fullscreen
		// setup come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		ctx = this;
		Bundle extra = getIntent().getExtras();
		// Only "services" and "services_replies" set a layout; any other value leaves the activity
		// with no content view.
		String strType = extra.getString("type");
		if (strType.equals("services")) {
			setContentView(getIdentifier("activity_txwy_passport_services", "layout"));
			LinearLayout untreatedLy = (LinearLayout)findView("untreated_ly", "id");
			LinearLayout processedLy = (LinearLayout)findView("processed_ly", "id");
			// Both arrays start empty. When ret is not 0 or parsing fails, the loops below run
			// zero times and both lists stay empty. If only "unresolved" is missing, the resolved
			// rows already read are still kept.
			JSONArray arrayResolved = new JSONArray();
			JSONArray arrayunResolved = new JSONArray();
			JSONObject json = null;
			String strInfo = extra.getString("result");
			Log.d("result",strInfo);
			try {
				json = new JSONObject(strInfo);
				// json.get throws JSONException when "ret" is absent. That lands in the catch
				// below and leaves both arrays empty before the has check is reached.
				Log.d("(ret)",json.get("ret")+"");
				// ret is parsed from its string form, so both 0 and "0" count as success.
				if (json.has("ret") && Integer.parseInt(json.get("ret").toString()) == 0) {
					JSONObject objectTmp = (JSONObject) json.get("data");
					arrayResolved = objectTmp.getJSONArray("resolved");
					arrayunResolved = objectTmp.getJSONArray("unresolved");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			//未處理
			mUntreatedList = new ArrayList<ServicesBean>();
			// Each entry has its own try, so an entry missing a key is skipped and the rest still
			// load.
			for(int i=0;i<arrayunResolved.length();i++){
				try {
					String strId = ((JSONObject) arrayunResolved.get(i)).get("id").toString();
					String strTitle = ((JSONObject) arrayunResolved.get(i)).get("title").toString();
					String strTime = ((JSONObject) arrayunResolved.get(i)).get("time").toString();
					int iStar = ((JSONObject) arrayunResolved.get(i)).getInt("star");
					// replies is kept as raw JSON text, and the replies screen parses it again as
					// an array.
					String strReplies = ((JSONObject) arrayunResolved.get(i)).get("replies").toString();
					ServicesBean services = new ServicesBean(strId,strTitle,strTime,iStar,strReplies);
					mUntreatedList.add(services);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			ListView lv = (ListView)findView("untreated_lv","id");
			UntreatedListAdapter ua = new UntreatedListAdapter();
			lv.setAdapter(ua);

			//已處理
			mProcessedList = new ArrayList<ServicesBean>();
			for(int i=0;i<arrayResolved.length();i++){
				try {
					String strId = ((JSONObject) arrayResolved.get(i)).get("id").toString();
					String strTitle = ((JSONObject) arrayResolved.get(i)).get("title").toString();
					String strTime = ((JSONObject) arrayResolved.get(i)).get("time").toString();
					int iStar = ((JSONObject) arrayResolved.get(i)).getInt("star");
					String strReplies = ((JSONObject) arrayResolved.get(i)).get("replies").toString();
					ServicesBean services = new ServicesBean(strId,strTitle,strTime,iStar,strReplies);
					mProcessedList.add(services);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			ListView processedLv = (ListView)findView("processed_lv","id");
			ProcessedListAdapter pa = new ProcessedListAdapter();
			processedLv.setAdapter(pa);
		}

		if (strType.equals("services_replies")) {
			setContentView(getIdentifier("activity_txwy_passport_services_replies", "layout"));
			String strReplies = extra.getString("replies");
			try {
				// Only the first reply in the array is shown. An empty array throws JSONException,
				// and the text view then keeps whatever the layout gives it.
				JSONObject jsonObject =  (JSONObject)new JSONArray(strReplies).get(0);
				String strTime = jsonObject.getString("time");
				String strReply = jsonObject.getString("reply");
				TextView infoTv = (TextView)findViewById(getIdentifier("info_tv","id"));
				infoTv.setText(strTime + "\n\n\r" + strReply);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onCloseClick(View v) {
		finish();
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and findViewById then returns null.
	 */
	private View findView(String objID, String type) {
		return findViewById(getIdentifier(objID, type));
	}

	/**
	 * Names are looked up in this app's own package, so they must match the layout and id names
	 * shipped with it.
	 */
	private int getIdentifier(String objID, String type) {
		return (getApplicationContext().getResources().getIdentifier(objID, type, getPackageName()));    	
	}

	public void onServicesSendClick(View v){
		TextView te = (TextView)findViewById(getIdentifier("send_et", "id"));
		// The text is sent exactly as typed. Nothing here checks for empty input or shows the
		// outcome on screen.
		CometPassport.model().bugReportAddWithText(this,te.getText().toString());
		Log.d("send", "send ok");
	}

	/**
	 * One support item. Every value is the text of its JSON field, except star, which is read with
	 * getInt.
	 */
	public class ServicesBean{
		public String mId = null;
		public String mTitle = null;
		public String mTime = null;
		public int mStar = 0;
		public String mReplies = null;

		public ServicesBean(String strId,String strTitle,String strTime,int iStar,String strReplies) {
			this.mId = strId;
			this.mTitle = strTitle;
			this.mTime = strTime;
			this.mStar = iStar;
			this.mReplies = strReplies;
		}
	}

	//未處理
	class UntreatedListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mUntreatedList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUntreatedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A recycled row reuses the TextView stored in its tag, so inflating and looking up
			// the view happen only once per row view.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(PassportActivity.this);
				convertView = inflater.inflate(getIdentifier("activity_txwy_passport_services_list", "layout"), null);
				holder = new Holder();
				holder.mGetTv = (TextView) convertView.findViewById(getIdentifier("info_tv", "id"));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			ServicesBean bean = mUntreatedList.get(position);
			holder.mGetTv.setText(bean.mTime + "\n\n\r" + bean.mTitle);
			// The row position is stored on the TextView so the one shared listener can find which
			// bean was tapped.
			holder.mGetTv.setTag(position);
			holder.mGetTv.setOnClickListener(mOnClickListener);
			return convertView;
		}

		class Holder {
			public TextView mGetTv;
		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServicesBean bean = mUntreatedList.get((Integer)v.getTag());
				if (bean != null) {
					Intent intent = new Intent(ctx, PassportActivity.class);
					intent.putExtra("type", "services_replies");
					intent.putExtra("replies", bean.mReplies);			
					intent.setClass(ctx, PassportActivity.class);
					// Uses request code 1. onActivityResult only passes the result on, so nothing
					// is read back from the replies screen.
					ctx.startActivityForResult(intent, 1);
				}			
			}
		};
	}

	// 已處理
	class ProcessedListAdapter extends BaseAdapter {		
		@Override
		public int getCount() {
			return mProcessedList.size();
		}

		@Override
		public Object getItem(int position) {
			return mProcessedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(PassportActivity.this);
				convertView = inflater.inflate(getIdentifier("activity_txwy_passport_services_list", "layout"), null);
				holder = new Holder();
				holder.mGetTv = (TextView) convertView.findViewById(getIdentifier("info_tv", "id"));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Uses the same row layout and click handling as the unresolved list, but reads
			// mProcessedList.
			ServicesBean bean = mProcessedList.get(position);
			holder.mGetTv.setText(bean.mTime + "\n\n\r" + bean.mTitle);
			holder.mGetTv.setOnClickListener(mOnClickListener);
			holder.mGetTv.setTag(position);
			return convertView;
		}

		class Holder {
			public TextView mGetTv;
		}

		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServicesBean bean = mProcessedList.get((Integer)v.getTag());
				if (bean != null) {
					Intent intent = new Intent(ctx, PassportActivity.class);
					intent.putExtra("type", "services_replies");
					intent.putExtra("replies", bean.mReplies);			
					intent.setClass(ctx, PassportActivity.class);
					ctx.startActivityForResult(intent, 1);
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
}
