/*
 * Base screen class that fixes the setup order for subclasses: onCreate hides the title, inflates
 * getContentViewLayoutId, registers with AppContext, calls initViewsUIController then
 * initViewsAndListeners, and finally the controller's onCreate. Each lifecycle callback is
 * forwarded to the controller from getUIController when it is non-null, and analytics resume and
 * pause calls bracket the visible period. A HomeWatcher is built on every resume and stopped on
 * pause, routing home presses to keyCodePressedHome. It also offers a shared progress dialog,
 * toasts, avatar loading into an ImageView, and navigation to the chat screen.
 */
package com.prirabex.voicegames.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.ImageUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.reveiver.HomeWatcher;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.ui.dialog.CustomizecProgress;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity
{
    
	 /**
     * 
     * @Description:    hooks for layout, views and controller set up by subclasses
     */
    public abstract int getContentViewLayoutId();
    public abstract void initViewsAndListeners();
    public abstract BaseController getUIController();
    public abstract void initViewsUIController();
    public abstract void keyCodePressedHome();
    
    /**
     * Shared by both showProgressDialog overloads; non-null from the first show until
     * cancelProgressDialog.
     */
    CustomizecProgress m_uploadProgress = null;
    
    private HomeWatcher mHomeWatcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentViewLayoutId());

        //add activity
        AppContext.getInstance().addActivity(this);
        
		// initViewsUIController runs first so getUIController can return the controller when
		// initViewsAndListeners and the onCreate forward below run.
		initViewsUIController();
		initViewsAndListeners();
	  
		if (getUIController() != null)
		{
			getUIController().onCreate();
		}
	}
	
	@Override  
	public void startActivity(Intent intent) 
	{ 
	   super.startActivity(intent);  
	}  

	@Override 
	public void startActivityForResult(Intent intent, int requestCode) 
	{ 
	  super.startActivityForResult(intent, requestCode);
	}
	
    public String getTopActivityNameAndProcessName(Context context)
    {
        String topActivityName = null;

        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        // Only the top task is requested; the class name of its top activity is returned, or null
        // when the system returns no list.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

        if (runningTaskInfos != null)
        {
            ComponentName comp = runningTaskInfos.get(0).topActivity;
            topActivityName = comp.getClassName();
        }

        return topActivityName;
    }
	
	//======================================================================================
    //ProgressDialog
    //======================================================================================
	
	/**
     * 
     * @Description: Show Progress Dialog
     * @param progressStr
     * @param isCancel void
     */
    public void showProgressDialog(String progressStr, boolean isCancel)
    {
    	// Text is applied only when a new dialog is built; while one exists, progressStr is
    	// ignored and only cancelability changes.
    	if (m_uploadProgress == null)
    	{
    		m_uploadProgress = new CustomizecProgress(this);
    		m_uploadProgress.setProgressText(progressStr);
    	}
    	m_uploadProgress.setCancelable(isCancel);
	    m_uploadProgress.show();
    }
    
    /**
     * 
     * @Description: showProgressDialog in baseActivity
     * @param progressStr
     * @param isCancel
     * @param context void
     */
    public void showProgressDialog(String progressStr, boolean isCancel, Activity context)
    {
    	if (m_uploadProgress == null)
    	{
    		// Same as the overload above, except a new dialog is built on the given activity
    		// rather than this one.
    		m_uploadProgress = new CustomizecProgress(context);
    		m_uploadProgress.setProgressText(progressStr);
    	}
    	m_uploadProgress.setCancelable(isCancel);
    	m_uploadProgress.show();
    }
	
    /**
     * @Description:    Cancel Progress Dialog
     */
    public void cancelProgressDialog()
    {
    	if (m_uploadProgress != null)
    	{
    		m_uploadProgress.cancel();
    		// Clearing the field makes the next showProgressDialog build a fresh dialog that takes
    		// the new text.
    		m_uploadProgress = null;
    	}
    }
    
    /**
     * 
     * @Description: Show Toast
     * @param strResource void
     */
    public void showToast(int strResource)
    {
        Toast.makeText(this, strResource, Toast.LENGTH_SHORT).show();
    }
    
    public void showToast(String str)
    {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
	//======================================================================================
	  
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();    
	} 
	   
	@Override
	protected void onStart() 
	{
	   super.onStart();
	   if (getUIController() != null)
	   {
		   getUIController().onStart();
	   }
	}
	  
	@Override
	protected void onRestart() 
	{
	   super.onRestart();
	   if (getUIController() != null)
	   {
		   getUIController().onReStart();
	   }
	}
	  
	@Override
	protected void onResume() 
	{
	   super.onResume();
	   if (getUIController() != null)
	   {
		   getUIController().onResume();
	   }
	   MobclickAgent.onResume(this);
	   
	    // A fresh watcher each resume; onPause detaches its listener and stops it, so each resume
	    // and pause pair owns one watcher.
	    mHomeWatcher = new HomeWatcher(this);
	    mHomeWatcher.setOnHomePressedListener(homePressedListener);
	    mHomeWatcher.startWatch();
	      
	}
	  
	@Override
	protected void onPause() 
	{
	   // The controller is told before super.onPause, the reverse of onResume where it is told
	   // after super.onResume.
	   if (getUIController() != null)
	   {
		   getUIController().onPause();
	   }
	   super.onPause();
	   
	   MobclickAgent.onPause(this);
		
	   mHomeWatcher.setOnHomePressedListener(null);
	   mHomeWatcher.stopWatch();
	   
		
	}
	  
	@Override
	protected void onStop() 
	{
	   if (getUIController() != null)
	   {
		   getUIController().onStop();
	   }
	   super.onStop();
	}
	  
	@Override
	public void finish() 
	{  
	   super.finish();
	}

	@Override
	protected void onDestroy() 
	{
	   // The controller is torn down and this activity unregistered first, so the list scanned
	   // below no longer holds it.
	   if (getUIController() != null)
	   {
		   getUIController().onDestory();
	   }
	   
	   AppContext.getInstance().removeActivity(this);
	   
	   String processStr = getTopActivityNameAndProcessName(this);
	   if (!StringUtils.stringEmpty(processStr))
	   {
	       // Example: a screen is destroyed, the top task's activity class name contains
	       // "Launcher" and MainActivity is still listed, so every tracked activity is finished
	       // and the app is restarted; if MainActivity is absent, nothing more happens.
	       if (processStr.contains("Launcher"))
	       {
	           List<Activity> list = AppContext.getInstance().getActivityList();
	           for (int i = 0; i < list.size(); i++)
	           {
	               String item = list.get(i).getClass().getName();
	               if (item.equals(MainActivity.class.getName()))
	               {
	                   AppContext.getInstance().finishAllActivity();
	                   AppUtils.reStartApp(AppContext.getInstance().getApplication());
	                   break;
	               }
	           }
	       }
	   }
	   super.onDestroy();
	} 
	
    public void setImageBitMap(final String faceUrl, final ImageView imageView, final int imageType)
	{
		if (!StringUtils.stringEmpty(faceUrl))
		{
			// The first lookup passes a callback; when it fires, the bitmap is fetched again on
			// the UI thread without a callback and set if non-null. A non-null immediate result is
			// set at once.
			Bitmap bitmap = getImageSizeType(imageType, faceUrl, new FastCallBack(){

				@Override
				public void callback(int eventModel, Object ob)
				{
					BaseActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Bitmap result = getImageSizeType(imageType, faceUrl, null);
							if (result != null)
							{
							    imageView.setImageBitmap(result);
							}
						}
					});
				}
				
			});
			if (bitmap != null)
			{
			    imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * 
	 * @Description: get bitmap
	 * @param type
	 * @param imgUrl
	 * @return Bitmap
	 */
		private static Bitmap getImageSizeType(int type, String imgUrl,FastCallBack fastCallBack) {
		// Type 1 picks the big head image, 2 the max zoom image, 3 the small head image; any other
		// value gives null, so setImageBitMap leaves the view unchanged.
		if (type == 1) {
			return ImageUtils.getBigHeadBitmap(imgUrl, fastCallBack);
		} else if (type == 2) {
			return ImageUtils.getMaxBigZoomBitmap(imgUrl, fastCallBack);
		} else if (type == 3) {
			return ImageUtils.getSmallHeadBitmap(imgUrl, fastCallBack);
		}
		return null;
	}

	/**
	 * 
	 * @Description: open the chatting screen with the given user
	 * @param activity
	 * @param userID
	 * @param userNick
	 */
	public void startAddFriendActivityForward(Activity activity,long userID,String userNick)
	{
		boolean isFriend = false;
		// A user found in FriendList counts as a friend and their converted user info goes into
		// the bundle; otherwise only id, nick, flag and source are sent.
		BasicsFriendInfo friendInfo = FriendList.getInstance().SearchUserInFriendList(userID);
		if (friendInfo != null) 
		{
			isFriend = true;
		}
		Bundle data = new Bundle();
		data.putLong("user_id", userID);
		if (isFriend) {
			data.putSerializable("userinfo", BasicsFriendInfo
					.FriendInfoConverBasicUserInfo(friendInfo));
		}
		data.putBoolean("user_isfriend", isFriend);
		data.putString("user_nick", userNick);
		data.putInt("chat_view_from", 1);
		AppUtils.startForwardActivity(activity, ChattingActivity.class, false,
				data);
	}
	
	
	 /**
	  * Held in a field so each new HomeWatcher from onResume gets the same listener; long presses
	  * do nothing.
	  */
	 HomeWatcher.OnHomePressedListener homePressedListener = new HomeWatcher.OnHomePressedListener()
	    {

	        @Override
	        public void onHomePressed()
	        {
	            keyCodePressedHome();
	        }

	        @Override
	        public void onHomeLongPressed()
	        {
	            
	        }
	    };
	   

}
