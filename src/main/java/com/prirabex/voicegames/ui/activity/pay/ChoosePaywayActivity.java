/*
 * Shows a grid of payment methods and lets the user close the screen or pick one. Each grid cell
 * pairs an entry of titles with the drawable at the same index in images. initViewsAndListeners
 * binds the grid to MyAdapter and MyOnItemClickListener. The layout id and the controller come
 * from overridden base-activity hooks. Picking the second cell forwards to
 * RechargeResualtActivity, and the other cells do nothing.
 */
package com.prirabex.voicegames.ui.activity.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.ui.controller.pay.ChoosePaywayController;
import com.prirabex.voicegames.ui.view.MyGridView;
import com.prirabex.voicegames.ui.view.MyTextView;

@SuppressWarnings("deprecation")
public class ChoosePaywayActivity extends BaseActivity implements View.OnClickListener{

	private ChoosePaywayController choosePaywayController;
	
	private ImageView iv_close_dialog;
	private MyTextView tv_choosed_timer,tv_present_timer,tv_totle_price;
	
	private MyGridView gv_show_payway;
	
	/**
	 * titles and images are parallel arrays, and getCount uses titles.length, so images needs at
	 * least as many entries or getView throws ArrayIndexOutOfBoundsException for the extra
	 * positions.
	 */
	private String[] titles = {"支付宝","微信","财付通","手机充值卡","银联"};
	private int[] images = {R.drawable.btn_recharge_alipay_bg,R.drawable.btn_recharge_wechat_bg,
			R.drawable.btn_recharge_tenopay_bg,R.drawable.btn_recharge_pc_bg,R.drawable.btn_recharge_card_bg};

	@Override
	public int getContentViewLayoutId() {
		return R.layout.choose_payway_activity;
	}

	@Override
	public void initViewsUIController() {
		choosePaywayController = new ChoosePaywayController(this);
	}

	@Override
	public BaseController getUIController() {
		return choosePaywayController;
	}

	@Override
	public void initViewsAndListeners() {
		
		iv_close_dialog = (ImageView) findViewById(R.id.iv_close_dialog);
		iv_close_dialog.setOnClickListener(this);
		
		tv_choosed_timer = (MyTextView) findViewById(R.id.tv_choosed_timer);
		tv_present_timer = (MyTextView) findViewById(R.id.tv_present_timer);
		tv_totle_price = (MyTextView) findViewById(R.id.tv_totle_price);
		
		gv_show_payway = (MyGridView) findViewById(R.id.gv_show_payway);
		
		MyAdapter adapter = new MyAdapter();
		gv_show_payway.setAdapter(adapter);
		
		MyOnItemClickListener listener = new MyOnItemClickListener();
		gv_show_payway.setOnItemClickListener(listener);
		
	}

	/**
	 * Only the close image registers this listener, so every click that arrives here finishes the
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		
		this.finish();
		
	}

	@Override
	public void keyCodePressedHome() {
	}
	
	/**
	 * Builds grid cells straight from the two arrays by position.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0 for every position, so callers have to
			// go by position alone, as MyOnItemClickListener does.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new cell is inflated on every call and convertView is not consulted, so each cell
			// is rebuilt from the layout.
			View view = View.inflate(ChoosePaywayActivity.this, R.layout.adapter_select_sharetype_item, null);
			
			ImageView share_item_image = (ImageView) view.findViewById(R.id.share_item_image);
			MyTextView share_item_name = (MyTextView) view.findViewById(R.id.share_item_name);
			
			share_item_image.setImageResource(images[position]);
			share_item_name.setText(titles[position]);
			
			return view;
		}
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position is the array index, so case 1 is the second title and icon pair in titles
			// and images.
			switch(position){
			case 0://支付宝
				break;
			case 1://微信
				AppUtils.startForwardActivity(ChoosePaywayActivity.this, RechargeResualtActivity.class,true);
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			}
		}
		
	}
}
