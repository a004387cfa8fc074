/*
 * Hosts a TabHost with a chat tab running ChatActivity and a friend tab running ContactActivity;
 * two text buttons switch between them. onCreate builds both tabs, selects the chat tab and adds
 * the activity to AppContext, and onDestroy removes it and unregisters the receiver. Resume and
 * pause are reported to MobclickAgent.
 */
package com.prirabex.voicegames.ui.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.ralbevio.sd.R;
import com.umeng.analytics.MobclickAgent;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.ui.view.MyTextView;

/**
 * ====================通迅录====================
 * 
 */

public class ContactChatTabActivity extends TabActivity implements View.OnClickListener{


	public static final String TAG = "ContactChatTabActivity";

	private MyReceiver myReceiver;
	private IntentFilter intentFilter;
	
	
	private TabHost tabHost;// 声明TabHost对象
	private Intent chatIntent; // Intent对象，聊天
	private Intent friendIntent; // Intent对象，好友

	private MyTextView  bt_friend,bt_chat;

	/**
	 * 0 selects the chat tab, 1 the friend tab.
	 */
	private int currentIndex = 0; // 当前页卡编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_chat);
		AppContext.getInstance().addActivity(this);
		
		// The tabs and buttons must exist before the first setTabSelection call, which happens
		// inside this method.
		initViewsAndListeners();
		initViewsUI();
	}
	
	public void initViewsUI() {
		myReceiver = new MyReceiver();
		intentFilter = new IntentFilter();
		// This registration pairs with the unregister in onDestroy; no actions are added to the
		// filter.
		registerReceiver(myReceiver, intentFilter);
	}

	public void initViewsAndListeners() {
		
		tabHost=this.getTabHost();

		// 实例化Intent
		chatIntent = new Intent(this, ChatActivity.class);
		friendIntent = new Intent(this, ContactActivity.class);


		// 添加标签页
		tabHost.addTab(tabHost
				.newTabSpec("chat_tab")
						.setIndicator(
								getString(R.string.tab_two_text),getResources().getDrawable(
										R.drawable.tab_discover_normal))
						.setContent(chatIntent));
		

		// The tags "chat_tab" and "friend_tab" must match the ones setTabSelection switches to.
		tabHost.addTab(tabHost
				.newTabSpec("friend_tab")
						.setIndicator(
								getString(R.string.tab_three_text),getResources().getDrawable(
										R.drawable.tab_friend_normal))
						.setContent(friendIntent));


		bt_friend = (MyTextView) findViewById(R.id.bt_friend_text);
		bt_chat = (MyTextView) findViewById(R.id.bt_chat_text);
		
		bt_friend.setOnClickListener(this);
		bt_chat.setOnClickListener(this);
		
		currentIndex = 0;
		setTabSelection(currentIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_chat_text:
			setTabSelection(0);
			break;
		case R.id.bt_friend_text:
			setTabSelection(1);
			break;
		}

	}
	
	

	/**
	 * Colours the chosen button orange with its tab background and the other white and
	 * transparent, then switches the TabHost by tag; any other index only updates currentIndex.
	 */
	private void setTabSelection(int index) {
		currentIndex = index;
		switch (currentIndex) {
		case 0:
			bt_chat.setTextColor(getResources().getColor(R.color.orange_text_color));
			bt_friend.setTextColor(getResources().getColor(R.color.white_color));
			
			bt_chat.setBackgroundResource(R.drawable.bg_title_tab01);
			bt_friend.setBackgroundResource(android.R.color.transparent);
			
			 tabHost.setCurrentTabByTag("chat_tab");
			break;
		case 1:
			
			bt_chat.setTextColor(getResources().getColor(R.color.white_color));
			bt_friend.setTextColor(getResources().getColor(R.color.orange_text_color));
			
			bt_chat.setBackgroundResource(android.R.color.transparent);
			bt_friend.setBackgroundResource(R.drawable.bg_title_tab02);
			
			tabHost.setCurrentTabByTag("friend_tab");
			break;
		
		}
	}
	
	
	
	
	
	
	

	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause calls are paired so MobclickAgent can time each session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(myReceiver != null){
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		// Matches the addActivity call in onCreate.
		AppContext.getInstance().removeActivity(this);
		
	}
	
	

}
