/*
 * Shows a list of purchasable items and starts a purchase when one is tapped. onCreate reads the
 * server id and mark from the launch intent, splits the configured product string into ids and
 * asks CometPassport for their details. The delegate callback ends in initData, which fills
 * mDataList, attaches the adapter and sets up the top, other-payment and offer buttons. Static
 * fields such as svrID, mark and lastClick are shared by all instances and read by the button
 * listeners, so onCreate must set svrID and mark before any purchase click. onCreate also offers
 * to retry a stored order and, outside Locale.CHINA, requests a share.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldevel.passport.model.billing.SkuDetails;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryActivity extends Activity{
	
	public static String svrID; //服务器ID
	public static String mark;//支付标记
	public static Integer golds;//充值货币值
	public static Double totalfee;//充值总价
	public static Integer level;
	/**
	 * Holds seconds, not milliseconds; being static, the click throttle in ChargeListAdapter spans
	 * every instance of this activity.
	 */
	public static long lastClick = 0L; //上次点击充值的时间（秒）
	private ListView mChargeList;       //充值总列表
	private List<ChargeBean> mDataList; //充值数据
	private ImageView mTopBtn;         //顶部按钮
	private ImageButton mOtherBtn;   //其他充值按钮
	
	//顶部按钮响应函数
	private View.OnClickListener mTopBtnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			CometPassport.model().passportPayCancelled(mark);
			finish();
		}
	};
	
	//其他充值按钮响应函数
	private View.OnClickListener mOtherBtnClickListener = new View.OnClickListener(){
		// Rereads every payment parameter from the launch intent at click time, overwriting the
		// static fields, so the activity must have been started with extras.
		public void onClick(View v) {
			//处理游戏传过来的参数
	    	Bundle bundle = getIntent().getExtras();
	    	svrID = bundle.getString("svrId");
	    	mark = bundle.getString("mark");
	    	golds = bundle.getInt("golds");
	    	totalfee = bundle.getDouble("totalfee");
			level = bundle.getInt("level");
	    	CometPassport.model().passportThirdPay(CometOptions.appActivity,
	    			svrID, golds, totalfee, mark,level,PassportHelper.model(CometOptions.appActivity).m_passport_delegete);
		}
	};
	
	/**
	 * Registers this instance in CometOptions as both the current and the inventory activity as
	 * soon as it is constructed, before onCreate runs.
	 */
	public InventoryActivity() {
		super();
		CometOptions.appActivity = this;
		CometOptions.inventoryActivity = this;
	}
	
	private View findView(String id, String type) {
		return this.findViewById(getIdentifier(id, type));
	}
	
	/**
	 * Resolves layouts, ids and strings by name in the app's own package at runtime; an unknown
	 * name yields id 0.
	 */
	private int getIdentifier(String id, String type) {
		return getApplicationContext().getResources().getIdentifier(id, type,getPackageName());
	} 
	
	/*
	 * 获取支付的物品库存
	 */
	private List<String> getInventory() {
		// Drops empty entries, so "a,,b," gives [a, b] and a string of only commas gives an empty
		// list.
		String[] entries = PassportHelper.model(CometOptions.appActivity).m_products.split(",");
		Log.e("products", PassportHelper.model(CometOptions.appActivity).m_products);
		List<String> products = new ArrayList<String>();
		for(int i=0; i<entries.length; i++) {
			if(!entries[i].isEmpty()) {
				products.add(entries[i]);
			}
		}
		return products;
	}
	
	//填充充值数据
	void initData(List<SkuDetails> inventoryData){
		// A null list skips the product rows but still installs the header, adapter and buttons;
		// the no-data delegate callback takes this path.
		if(inventoryData != null) {
			//填充谷歌商店
			for(int i=1; i<=inventoryData.toArray().length; i++){
				SkuDetails sku = (SkuDetails)inventoryData.toArray()[i-1];
				if(sku!=null) {
					// A price containing ".00" after its first character is cut at the first dot,
					// so "4.00" shows as "4" while "4.99" stays whole. Each title is cut before
					// its first "(", so it must contain one, and the amount must parse as an
					// integer.
					if(sku.getPrice().indexOf(".00")>0) {
						mDataList.add(new ChargeBean(
								sku.getTitle().substring(0, sku.getTitle().indexOf("(")),
								sku.getPrice().substring(0, sku.getPrice().indexOf(".")),
								sku.getSku(),
								Integer.valueOf(sku.getAmount()),
								sku.getCur()));
					} else {
						mDataList.add(new ChargeBean(
								sku.getTitle().substring(0, sku.getTitle().indexOf("(")),
								sku.getPrice(),
								sku.getSku(),
								Integer.valueOf(sku.getAmount()),
								sku.getCur()));
					}
				}
			}
		}
		//头信息
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(this.getIdentifier("layout_list_header", "layout"), null);
		// The header is added before setAdapter; getView still receives adapter positions, so the
		// position tags index mDataList directly.
		mChargeList.addHeaderView(view);
		mChargeList.setAdapter(new ChargeListAdapter());
		//注册顶部按钮响应函数
    	mTopBtn.setOnClickListener(mTopBtnClickListener);
    	// The other-payment button gets a listener and is shown only when m_third_pay is 1 and the
    	// incoming level reaches the threshold, e.g. level 5 against threshold 5; otherwise it is
    	// hidden.
    	if(PassportHelper.model(CometOptions.appActivity).m_third_pay == 1) {
			if(PassportHelper.model(CometOptions.appActivity).m_incoming_pay_level >= 
					PassportHelper.model(CometOptions.appActivity).m_third_pay_level) {
				mOtherBtn = (ImageButton) findView("other_pay_id", "id");
				mOtherBtn.setVisibility(View.VISIBLE);
		    	//注册其他充值按钮响应函数
		    	mOtherBtn.setOnClickListener(mOtherBtnClickListener);
			} else {
				mOtherBtn = (ImageButton) findView("other_pay_id", "id");
				mOtherBtn.setVisibility(View.INVISIBLE);
			}
		} else {
			mOtherBtn = (ImageButton) findView("other_pay_id", "id");
			mOtherBtn.setVisibility(View.INVISIBLE);
		}
    	// Both offer buttons become visible only when the app id and key are both non-empty;
    	// otherwise they keep their layout visibility.
    	if(!PassportHelper.model(CometOptions.appActivity).m_tapjoy_appid.isEmpty() &&
				!PassportHelper.model(CometOptions.appActivity).m_tapjoy_appkey.isEmpty()) {
			ImageView tapjoyotf = (ImageView) findView("topjoy_offer_btn", "id");
			tapjoyotf.setVisibility(View.VISIBLE);
			ImageView tapjoyae = (ImageView) findView("topjoy_offer_adexchange_btn", "id");
			tapjoyae.setVisibility(View.VISIBLE);
		}
	}
	
	//初始化视图 
	private void initView(){	
		//列表
		mTopBtn = (ImageView) findView("top_btn", "id");
		mChargeList = (ListView) findView("center_list", "id");
	}
	
	//充值参数数据类
	public class ChargeBean {
		public String mGet = null; //得到虚拟货币说明
		public String mPay = null; //支付说明
		public String mTag = null;
		public Number mPrice = null;
		public String mCur = null;
		public ChargeBean(String get ,String pay,String tag, Number price, String cur){
			mGet = get;
			mPay = pay;
			mTag = tag;
			mPrice = price;
			mCur = cur;
		}
	}
		
	//充值列表
	class ChargeListAdapter extends BaseAdapter {
		
		/**
		 * Caches a row's child views so recycled rows skip the findViewById lookups.
		 */
		class Holder{
			public TextView mGetTv;
			public TextView mPayTv;
			public ImageView mPayBtn;
			public ImageView mIcon;
		};
		
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates and tags a new row only when no recycled view is offered; otherwise it
			// reuses the Holder stored on it.
			if(convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(InventoryActivity.this);
				convertView = inflater.inflate(InventoryActivity.this.getIdentifier("layout_list_item", "layout"), null);
				holder = new Holder();
				holder.mIcon = (ImageView)convertView.findViewById(InventoryActivity.this.getIdentifier("pay_icon_id", "id")); //充值图标
				holder.mGetTv = (TextView)convertView.findViewById(InventoryActivity.this.getIdentifier("pay_get_id", "id")); //购买游戏币
				holder.mPayTv = (TextView)convertView.findViewById(InventoryActivity.this.getIdentifier("pay_pay_id", "id")); //价格
				holder.mPayBtn = (ImageView)convertView.findViewById(InventoryActivity.this.getIdentifier("pay_btn_id", "id")); //充值
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			ChargeBean bean = mDataList.get(position);
			holder.mGetTv.setText(bean.mGet);
			holder.mPayTv.setText(bean.mPay);
			// All rows share one listener; the position stored as the button's tag tells it which
			// bean was tapped.
			holder.mPayBtn.setOnClickListener(mOnClickListener);
			holder.mPayBtn.setTag(Integer.valueOf(position));
			return convertView;
		}
		public static final long CLICK_DELAY_TIME = 15;
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: lastClick 100 and now 110 gives a gap of 10, under 15, so the click is
				// ignored; at now 115 it proceeds and lastClick becomes 115.
				long now = System.currentTimeMillis()/1000;
				//间隔内的重复点击不处理
				if(now - lastClick < CLICK_DELAY_TIME) {
					return;
				} else {
					lastClick = now;
				}
				ChargeBean bean = mDataList.get((Integer)v.getTag());
				if(bean != null){
					Log.d("m_pay_delegete", bean.mTag);
					Log.d("m_pay_delegete", "" + bean.mPrice);
					Log.d("m_pay_delegete", bean.mCur);
					// Starts the store purchase with the static svrID and mark plus the row's
					// product id, reporting through the shared delegate.
					SDKTxwyPassportEx.passportGooglePay(InventoryActivity.this, 
							svrID, bean.mTag, mark, PassportHelper.model(CometOptions.appActivity).m_passport_delegete);
				}
			}
		};
	}

	public void checkOrder(final Activity activity) {
		try {
			// The saved order must hold the orderid, currency, amounts and sku keys; otherwise the
			// JSONException is caught and printed and no dialog appears.
			JSONObject object = new JSONObject(CometPreferences.getOrder());
			final String orderid = object.getString("orderid");
			final String currency = object.get("currency").toString();
			final String amounts = object.get("amounts").toString();
			final String sku = object.get("sku").toString();
			if( object != null ) {
				String MSG_ORDER_RETRY = CometOptions.appActivity.getString(this.getIdentifier("MSG_ORDER_RETRY", "string"));
				String msg = String.format(CometOptions.lang, MSG_ORDER_RETRY,
						amounts, currency);
				new AlertDialog.Builder(activity).setTitle(
						activity.getString(this.getIdentifier("MSG_ORDER_TITLE", "string")))
						.setMessage(msg).setPositiveButton(
								activity.getString(this.getIdentifier("MSG_CONFIRM", "string")), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Log.e("order", orderid);
										Log.e("amounts", amounts);
										// Confirming rewrites the static mark as "mis
										// order<orderid>,<sku>", e.g. "mis order42,gold100", and
										// passes it with the sku to missOrderPay; cancelling does
										// nothing.
										mark = String.format(CometOptions.lang, "mis order%s,%s", orderid, sku);
										Log.e("mark", mark);
										CometIabHelper.model().missOrderPay(sku, mark);
									}

								}).setNegativeButton(
										activity.getString(this.getIdentifier("MSG_CANCEL", "string")),
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
											}
										}).create().show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 *  尚未分享时请求分享
	 */
	public void checkShare(final Activity activity) {
		// Requests a share through CometPassport, using the static svrID, only when the stored
		// flag says none has happened.
		boolean isShared = CometPreferences.getIsShared();
		if( isShared ) {
		} else {
			CometPassport.model().getShare(svrID, activity);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Lets the billing helper handle the result first and forwards to default handling only
		// when it declines.
		if (!PassportIabHelper.model().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because the locale check below and the order dialog's formatting read
		// CometOptions.lang.
		CometOptions.lang = PassportHelper.GetLang(PassportHelper.model(this).m_appid);
		// requestWindowFeature has to run before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(this.getIdentifier("layout_charge", "layout"));
		Advertise.tapjoyOnCreate(this);
		initView();
		//处理游戏传过来的参数
		final Bundle bundle = this.getIntent().getExtras();
		// Only svrId and mark are read here; golds, totalfee and level are read later, in the
		// other-payment click.
		svrID = bundle.getString("svrId");
		mark = bundle.getString("mark");
		//获取库存
		List<String> inventory = getInventory();
		//充值项目显示
		mDataList = new ArrayList<ChargeBean>();
		// The no-data callback calls initData(null) directly; the other posts the list to the UI
		// thread of CometIabHelper.m_ctx through InventoryDataRunnable.
		CometPassport.model().googleInventory(this, svrID, 
				inventory, mark, new SDKTxwyPassportEx.InventoryDelegete() {
					
					@Override
					public void txwyDidInventory() {
						initData(null);
					}
					
					@Override
					public void txwyDidInventory(List<SkuDetails> aInventoryData) {
						CometIabHelper.m_ctx.runOnUiThread(new InventoryDataRunnable(InventoryActivity.this, aInventoryData));
					}
				});
		if( CometOptions.lang != Locale.CHINA ) {
			checkShare(InventoryActivity.this);
		}
		checkOrder(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		// Only the first back event, not auto-repeats, reports the cancellation; the default
		// handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{ 
			CometPassport.model().passportPayCancelled(mark);
		} 
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers this activity each time it returns to the foreground, as onStart also does,
		// so CometOptions.appActivity points at it while it is visible.
		CometOptions.appActivity = this;
		if(PassportHelper.model(this).m_tapjoy_appid.isEmpty() &&
				PassportHelper.model(this).m_tapjoy_appkey.isEmpty()) {
		}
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
	
	public void onTapjoyOfferClick(View view) {
		Advertise.onOffersClick();
	}

	public void onTapjoyOfferAdExchangClick(View view) {
		Advertise.model().getTapjoyPoints();
	}
}
