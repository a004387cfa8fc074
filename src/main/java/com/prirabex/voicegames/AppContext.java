/*
 * Holds process-wide state in a lazily created singleton: the application object, the live
 * activities, the current locale with its language string, and a shared thread pool. init must run
 * before getApplication, getLocale or getLanguage return non-null values. Activities add
 * themselves on create and remove themselves on destroy, so finishAllActivity closes every screen
 * still listed.
 */
package com.prirabex.voicegames;

import android.app.Activity;

import com.prirabex.voicegames.common.LanguageUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @Description:    AppContext
 */
public class AppContext
{

    //application context
    private ApplicationBase app;
    /**
     * Activities in the order they registered; null is never added.
     */
    private List<Activity> listActivity = new LinkedList<Activity>();
    private Locale locale;
    private String language;
    
    //some util and global set here
    private ExecutorService pools;
    
    public static AppContext getInstance()
    {
        return AppContextHolder.INSTANCE;
    }
    
    public void init(ApplicationBase application)
    {
    	this.app = application;
    	// The locale and language are read once here; setLocale keeps both in step after later
    	// configuration changes.
    	locale = app.getResources().getConfiguration().locale;
    	language = LanguageUtils.getLocalLang(locale);
    	pools = Executors.newCachedThreadPool();
    }
    
    public void addActivity(Activity act)
    {
        if (act != null )
        {
            this.listActivity.add(act);
        }
    }
    
    public void removeActivity(Activity act)
    {
        if (listActivity != null)
        {
            listActivity.remove(act);
        }
    }
    
    public List<Activity> getActivityList()
    {
        return listActivity;
    }
    
    public void finishAllActivity()
    {
       List<Activity> list = this.getActivityList();
       if (list != null && list.size() > 0)
       {
           for (Activity act : list)
           {
               if (act != null)
               {
                   act.finish();
               }
           }
       }
    }
    
    public Locale getLocale()
	{
		return locale;
	}

	public void setLocale(Locale locale)
	{
		if (locale != null)
		{
			this.locale = locale;
			this.language = LanguageUtils.getLocalLang(locale);
		}
	}
	
	public String getLanguage()
	{
		return language;
	}

	public ApplicationBase getApplication()
    {
        return app;
    }
	
	public ExecutorService getGlobalThreadPools()
	{
		// Before init runs, the first caller gets a fixed pool of two threads; init later assigns
		// a new cached pool to this field, and callers holding the earlier reference keep the
		// fixed one.
		if (pools == null)
		{
			pools = Executors.newFixedThreadPool(2);
		}
		return pools;
	}
	
    private static class AppContextHolder
    {
        /**
         * The class loader builds INSTANCE once, on the first access to this holder from
         * getInstance.
         */
        private final static AppContext INSTANCE = new AppContext();
    }


}
