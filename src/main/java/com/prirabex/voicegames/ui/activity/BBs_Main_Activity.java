package com.prirabex.voicegames.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseFragment;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.model.json.BasicsBbsPlateBean;
import com.prirabex.voicegames.model.json.BasicsBbsPlateBean.BasicsBbsPlateItem;
import com.prirabex.voicegames.model.json.JsonBBSCountBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.bbs.BBS_CreateActivity;
import com.prirabex.voicegames.ui.activity.bbs.BBS_Tab_Activity;
import com.prirabex.voicegames.ui.utils.PlantSelectWindowUtil;
import com.prirabex.voicegames.ui.view.MyButton;
import com.prirabex.voicegames.ui.view.MyTextView;
import com.prirabex.voicegames.ui.view.PagerSlidingTabStrip;
import com.prirabex.voicegames.webapi.CommunityApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要用法描述： 论坛列表
 */
public class BBs_Main_Activity extends BaseActivity implements OnClickListener{
	
	/**
	 * 和pagerSlidingTabStrip联合使用并且自定义样式
	 */
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ViewPager pager;
	private BBs_All_Fragment chatFragment;
	private BBs_Essence_Fragment foundFragment;
	private MyButton bt_tiltle_add;
	private ImageView bt_title_num;
	private LinearLayout open_menuBtn;//弹出选择栏目
	private MyTextView titleText;//标题
	public int plantType=1;//默认显示连麦
	public  String plantTitle="连麦";
	private TextView tv_showDot_text;
	private List<BasicsBbsPlateItem> listData=null;
	public static final int GET_PLATE_LIST_SUCCESS = 1;
	public static final int GET_PLATE_LIST_FAILURE = 2;
	public static final int GET_BBS_REPLY_COUNT_SUCCESS = 3;
	private MyReceiver myReceiver;
	@Override
	public int getContentViewLayoutId() {
		 return R.layout.bbs_main_activity_layout;
	}
	
	public int getPlantType(){
		return plantType;
	}
	
	@Override
	public void initViewsUIController() {
		listData = AppSharedData.getBBsPlateList(); 
		pager = (ViewPager) findViewById(R.id.vPager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs = (PagerSlidingTabStrip) findViewById(R.id.pager_sliding_strip);
		tabs.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if(position==0){
					sendBroadcast(new Intent("all_fragment_open_action"));
				}else if(position==1){
					sendBroadcast(new Intent("essence_fragment_open_action"));
				}
			}
		});
		tabs.setViewPager(pager);
		setTabsValue();
		myReceiver = new MyReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("bbs_reply_no_read_count");//更新回复小黑点
		intentFilter.addAction("read_reply_count_action");//更新回复小黑点
		registerReceiver(myReceiver, intentFilter);
	}
	
	
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "全部" ,"精华" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (chatFragment == null) {
					chatFragment=new BBs_All_Fragment();
				}
				fragment = chatFragment;
				break;
			case 1:
				if (foundFragment == null) {
					foundFragment = new BBs_Essence_Fragment();
				}
				fragment = foundFragment;
				break;
			default:
				break;
			}
			return fragment;
		}
	}
	
	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		bt_tiltle_add=(MyButton) findViewById(R.id.bt_tiltle_add);
		bt_title_num =(ImageView) findViewById(R.id.bt_title_num);
		open_menuBtn=(LinearLayout)findViewById(R.id.open_menu_layout);
		tv_showDot_text=(TextView) findViewById(R.id.show_new_dot);
		titleText=(MyTextView) findViewById(R.id.title_text);
		if(!StringUtils.stringEmpty(plantTitle)){
			titleText.setText(plantTitle);
		}
		bt_tiltle_add.setOnClickListener(this);
		bt_title_num.setOnClickListener(this);
		open_menuBtn.setOnClickListener(this);
	}
	
	
	
	private void setTabsValue() {
		// 获取屏幕的默认分辩率
		dm = getResources().getDisplayMetrics();
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab栏的高度
		int height = 36;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, dm));
		int pd=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm);
		lp.setMargins(pd, 0, 0, 0);
		tabs.setLayoutParams(lp);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        //设置tab的字体大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#F7AA85"));
		// 设置Tab文字及选中Tab文字的颜色
		tabs.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));
		tabs.setSelectedTextColor(StringUtils.getResourceColor(R.color.orange_text_color));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	@Override
	public void keyCodePressedHome() {
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(checkReadCount()){//查询取得回复数量
		 httpRequestBbsCount();
		}
		if(checkReadList()){//查询板块列表
			httpRequestPlateList(0);
		}
	}

	private boolean checkReadCount(){//距上次刷新超过30秒才重新请求
		boolean isResetTime=false;
		long lastRefershTime=AppSharedData.getBBSRefreshSecond(2);
		if(lastRefershTime==0){
			return true;
		}
		long timeSpace=System.currentTimeMillis()-lastRefershTime;
		if(timeSpace>30*1000l){//30秒
			isResetTime=true;
		}
		return isResetTime;
	}
	
	private boolean checkReadList(){//距上次刷新超过5分钟才重新请求
		boolean isResetTime=false;
		long lastRefershTime=AppSharedData.getBBSRefreshSecond(3);
		if(lastRefershTime==0){
			return true;
		}
		long timeSpace=System.currentTimeMillis()-lastRefershTime;
		if(timeSpace>30*1000l*10l){//5分钟
			isResetTime=true;
		}
		return isResetTime;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_menu_layout://显示栏目选择
			if(listData==null||(listData!=null&&listData.size()==0)){
				  listData=new ArrayList<BasicsBbsPlateBean.BasicsBbsPlateItem>();
				  listData.add(new BasicsBbsPlateBean.BasicsBbsPlateItem(1, "连麦", "同道中人，马上call你"));
				  listData.add(new BasicsBbsPlateBean.BasicsBbsPlateItem(2, "唱歌", "这里有我，为你转身"));
				  listData.add(new BasicsBbsPlateBean.BasicsBbsPlateItem(3, "讲故事", "睡前故事，补补脑子"));
				  listData.add(new BasicsBbsPlateBean.BasicsBbsPlateItem(4, "灌水", "随便吹牛，聊聊人生"));
			}
			showPopupWindow(v, listData);
			break;
		case R.id.bt_tiltle_add:
		    //发布帖子
			sendBroadcast(new Intent("all_fragment_open_action"));//通知刷新全部
			sendBroadcast(new Intent("essence_fragment_open_action"));//通知刷新精华
			Bundle bundle=new Bundle();
			bundle.putInt("plant_type", plantType);
			AppUtils.startForwardActivityForResult(this, BBS_CreateActivity.class, bundle,10010);
		break;
		case R.id.bt_title_num:
			sendBroadcast(new Intent("all_fragment_open_action"));//通知刷新全部
			sendBroadcast(new Intent("essence_fragment_open_action"));//通知刷新精华
			AppUtils.startForwardActivity(this, BBS_Tab_Activity.class,false,false);
			break;
		}
		
	}
	
	
	/**
	 * 显示弹出栏目列表
	 * @param view
	 */
	public void showPopupWindow(View view,List<BasicsBbsPlateItem> plateList) {
		PlantSelectWindowUtil pupWindow=new PlantSelectWindowUtil(this);
		pupWindow.setFastCallBack(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object object) {
				if(eventModel==0&&object!=null){
					BasicsBbsPlateItem plateItem=(BasicsBbsPlateItem) object;
					if(plateItem!=null){
						plantType=plateItem.id;
						plantTitle=plateItem.name;
						if(!StringUtils.stringEmpty(plantTitle)){
							titleText.setText(plantTitle);
						}
						pager.setCurrentItem(0);
						//通知刷新
						Intent intent=new Intent("plant_list_reset_action");
						intent.putExtra("plant_type", plantType);
						sendBroadcast(intent);
					}
				}
			}
		});
		pupWindow.showPlantSelectPopupWindown(plantType,open_menuBtn, plateList);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==10010){//发布帖子返回事件
			sendBroadcast(new Intent("com.voicegame.create.bbs.success"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!StringUtils.stringEmpty(action)){
				if("bbs_reply_no_read_count".equals(action)){//更新回复消息
					int count= intent.getIntExtra("count", 0);
					if(count>0){
						tv_showDot_text.setText(String.valueOf(count));
						tv_showDot_text.setVisibility(View.VISIBLE);
					}else{
						tv_showDot_text.setVisibility(View.GONE);
					}
				}else if("read_reply_count_action".equals(action)){//更新回复小黑点
					httpRequestBbsCount();
				}
			}
		}
	}

	/**
	 * 查询取得回复数量
	 */
	public void httpRequestBbsCount(){
		if (NetworkUtils.isNetworkAvailable(this)) {//网络判断
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					String requestResult=CommunityApi.getInstance().bbsGetReplyCount();
					// 解析数据
					ResponseParse.getInstance().parseJsonData(requestResult, JsonBBSCountBean.class,
							new ResponseListener() {
								@Override
								public void requestSuccess(Object result) {
							        AppSharedData.saveBBSRefreshSecond(2);//set read time
									// 发送数据
									Message msg = new Message();
									msg.what = GET_BBS_REPLY_COUNT_SUCCESS;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}

								@Override
								public void requestFailure(int errorCode, String failureStr) {
								}
							});
				}
			});
		}
	}
	
	
	/**
	 * 从服务器获取板块列表
	 * @param lastSortKey
	 */
	public void httpRequestPlateList(final long lastSortKey) {
		if (!NetworkUtils.isNetworkAvailable(this)) {// 网络判断
			mHandler.sendEmptyMessage(GET_PLATE_LIST_FAILURE);// 网络未准备好的话直接返回
		} else {
			// 创建线程获取数据
			AppContext.getInstance().getGlobalThreadPools()
					.execute(new Runnable() {
						@Override
						public void run() {
							String result=CommunityApi.getInstance().getPlateList(lastSortKey);
							// 解析数据
							ResponseParse.getInstance().parseJsonData(result, BasicsBbsPlateBean.class,
									new ResponseListener() {

										@Override
										public void requestSuccess(
												Object result) {
											AppSharedData.saveBBSRefreshSecond(3);//set read time
											// 发送数据
											Message msg = new Message();
											msg.what = GET_PLATE_LIST_SUCCESS;
											msg.obj = result;
											mHandler.sendMessage(msg);
											
										}

										@Override
										public void requestFailure(
												int errorCode,
												String failureStr) {
											// 发送数据
											Message msg = new Message();
											msg.what = GET_PLATE_LIST_FAILURE;
											msg.obj = failureStr;
											mHandler.sendMessage(msg);
										}
									});
						}
					});
		}
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PLATE_LIST_SUCCESS:// 从网络获取到标签列表成功
			if(msg.obj!=null){
				BasicsBbsPlateBean communityListBean = (BasicsBbsPlateBean) msg.obj;
				if(communityListBean!=null&&communityListBean.data!=null){
					List<BasicsBbsPlateItem> communityList=communityListBean.data.list;
					if(communityList!=null&&communityList.size()>0){
						listData=communityList;
						AppSharedData.saveBBsPlateList(communityList);
					}
				}
			}
				break;
			case GET_BBS_REPLY_COUNT_SUCCESS:
				try {
					JsonBBSCountBean countBean=(JsonBBSCountBean) msg.obj;
					int count=0;
					if(countBean!=null&&countBean.data.count>0){
						count=countBean.data.count;
						tv_showDot_text.setText(String.valueOf(count));
						tv_showDot_text.setVisibility(View.VISIBLE);
					}else{
						tv_showDot_text.setVisibility(View.GONE);
					}
					Intent intent=new Intent("bbs_reply_no_read_count");//广播未读回复数量
					intent.putExtra("count", count);
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_PLATE_LIST_FAILURE:// 从网络获取到标签列表失败
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(myReceiver!=null){
			unregisterReceiver(myReceiver);
			myReceiver=null;
		}
	}
	
}
