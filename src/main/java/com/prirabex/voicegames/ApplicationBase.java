/*
 * Application subclass that wires process startup and shutdown. onCreate prepares the SQLite
 * context, screen metrics and app directories, starts the background service and registers one
 * broadcast receiver, then hands the remaining setup to a pool thread. exitApp, kickoff and
 * closeApp are shutdown paths of different scope: exitApp unregisters the receiver, resets the
 * login and clears user tables, and finishes activities; kickoff clears the same session data but
 * leaves the receiver and activities; closeApp unregisters the receiver and finishes activities
 * but keeps the login and stored data. onConfigurationChanged keeps AppContext's locale current.
 */
package com.prirabex.voicegames;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.prirabex.voicegames.common.ScreenUtils;
import com.prirabex.voicegames.db.DB_Base;
import com.prirabex.voicegames.db.DB_MyFriends;
import com.prirabex.voicegames.db.DB_MyUsers;
import com.prirabex.voicegames.db.DataBaseForSQLite;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.reveiver.AppReceiver;
import com.prirabex.voicegames.service.VoiceGameService;
import com.prirabex.voicegames.ui.utils.NotificationHelper;
import com.prirabex.voicegames.voip.ImSession;

/**
 * 
 * @Description:    Application base
 * 
 */
public class ApplicationBase extends Application
{
	
    public static final String TAG = "ApplicationBase";
    
    private AppReceiver appReceiver;
    
	
    /**
     * 
     * @Description:    on create
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        
        //access internal db
        DataBaseForSQLite.initAppContext(this);
        
        //init some parameter
        ScreenUtils.init(this);
        FileManager.initAppDir();
         
        // The service and receiver are set up on the main thread, before appInit, so they exist
        // while the background setup is still running.
        startService();
        registerReceiver();
        
        appInit(this);
    }

    public void appInit(final Application context)
    {
    	// AppContext.init has not run yet at this point, so this task runs on the two-thread fixed
    	// pool that getGlobalThreadPools creates on demand.
    	AppContext.getInstance().getGlobalThreadPools().execute(new Runnable()
        {
            @Override
            public void run()
            {
        		
                // The try block only logs; a caught exception is logged by its message, with an
                // empty string appended so a null message still prints.
                try
                {
                	 //load .so library
                    Log.i(TAG, "Load library!!!!!");
                }
                catch (Exception e)
                {
                    Log.i(TAG, e.getMessage() + "");
                }
                
                // AppContext.init runs here on the pool thread, so getApplication, getLocale and
                // getLanguage return null until this task reaches this line.
                AppContext.getInstance().init(ApplicationBase.this);
                
                // init jpush push service
            	JPushInterface.setDebugMode(false);  
            	JPushInterface.init(context);     
        		
            	//set umeng error statics
                MobclickAgent.setCatchUncaughtExceptions(true);
                AnalyticsConfig.enableEncrypt(false);
                MobclickAgent.setDebugMode(false);
            }
        });
    }
    
    /**
     * 
     * @Description: start background service
     */
    public void startService()
    {
        Intent intent = new Intent();
        intent.setClass(this, VoiceGameService.class);
        startService(intent);
    }
    
    
    /**
     * 
     * @Description: register app receiver
     */
    public void registerReceiver()
    {
        appReceiver = new AppReceiver();
        IntentFilter filter = new IntentFilter();
        
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Custom action, so other components can reach AppReceiver by broadcasting this action
        // string.
        filter.addAction("com.voicegame.AppReceiver.action");
        filter.addAction("android.intent.action.HEADSET_PLUG");//headset plug
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//wifi/network
           
        registerReceiver(appReceiver, filter);
        
    }
    
    
    public void exitApp()
    {
    	// Resetting the field to null after unregistering lets exitApp and closeApp run in either
    	// order without unregistering the same receiver twice, which Android rejects.
    	if (appReceiver != null)
        {
            unregisterReceiver(appReceiver);
            appReceiver = null;
        }
    	
    	// Login state is reset first; the database helper is closed only after both user tables
    	// have been emptied.
    	LoginUserSession.setLoginState(0);
    	
    	DB_MyUsers.deleteAllData();
    	DB_MyFriends.deleteAllData();
    	
    	DB_Base.closeDbHelper();
    	LoginUserSession.ResetLoginInfo();
    	
        ImSession.GetInstance().LoginOut();
        ImSession.GetInstance().Close();
        
        AppContext.getInstance().finishAllActivity();
        NotificationHelper.cancelAll();
        
        JPushInterface.clearAllNotifications(this);
        // Unlike closeApp, exit also stops the push service, not just its notifications.
        JPushInterface.stopPush(this);
        
        MobclickAgent.onKillProcess(this);
        
    }
    
    public void kickoff()
    {
    	// Same session clearing as exitApp, but the receiver stays registered and tracked
    	// activities are not finished.
    	LoginUserSession.setLoginState(0);
    	
    	DB_MyUsers.deleteAllData();
    	DB_MyFriends.deleteAllData();
    	DB_Base.closeDbHelper();
    	LoginUserSession.ResetLoginInfo();
    	
        ImSession.GetInstance().LoginOut();
        ImSession.GetInstance().Close();
        NotificationHelper.cancelAll();
        
        JPushInterface.clearAllNotifications(this);
        JPushInterface.stopPush(this);
        
        MobclickAgent.onKillProcess(this);
    }
    
    public void closeApp(Activity context)
    {
    	if (appReceiver != null)
        {
            unregisterReceiver(appReceiver);
            appReceiver = null;
        }

    	// Only the database helper is closed; unlike exitApp, user tables and login state are left
    	// untouched.
    	DB_Base.closeDbHelper();
    	
        AppContext.getInstance().finishAllActivity();
        NotificationHelper.cancelAll();
        
        JPushInterface.clearAllNotifications(this);
        MobclickAgent.onKillProcess(this);
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// If init has not run yet the stored locale is null, equals returns false and the new
		// locale is stored; setLocale also recomputes the language string.
		if (!newConfig.locale.equals(AppContext.getInstance().getLocale()))
		{
			//change local
			AppContext.getInstance().setLocale(newConfig.locale);
		}	
	}
}
