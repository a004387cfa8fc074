/*
 * Fragment counterpart of BaseActivity. onCreateView takes the shared pool from AppContext,
 * inflates the layout, then calls initViewsUIController before initViewsAndListeners. Lifecycle
 * callbacks are forwarded to the controller when getUIController is non-null, analytics page start
 * and end are keyed by the fragment tag, and a HomeWatcher built on each resume routes home
 * presses to keyCodePressedHome. Toasts use the application object from AppContext rather than the
 * hosting activity.
 */
package com.prirabex.voicegames.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.reveiver.HomeWatcher;

import java.util.concurrent.ExecutorService;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment
{
	public View fragmentView;

    private HomeWatcher mHomeWatcher;
    
    protected ExecutorService mPools;

    public abstract int getContentViewLayoutId();
    public abstract void initViewsAndListeners();
    public abstract BaseController getUIController();
    public abstract void initViewsUIController();
    public abstract void keyCodePressedHome();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        mPools = AppContext.getInstance().getGlobalThreadPools();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		fragmentView = inflater.inflate(getContentViewLayoutId(), container,false);

		initViewsUIController();
		initViewsAndListeners();
		
		return fragmentView;
	}
	
	/**
     * 
     * @Description: run asyn method in pools
     * @param runnable
     */
    protected void asynCall(BaseRunnable runnable)
    {
        // mPools is assigned in onCreateView, so calls are valid only after the view has been
        // created.
        if (runnable != null)
        {
            mPools.execute(runnable);
        }
    }
    
	@Override
	public void onStart()
	{
		super.onStart();
		if (getUIController() != null)
		{
			getUIController().onStart();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (getUIController() != null)
		{
			getUIController().onResume();
		}
		// The fragment tag serves as the page name for both onPageStart here and onPageEnd in
		// onPause.
		MobclickAgent.onPageStart(getTag()); 
		MobclickAgent.onResume(getActivity()); 
		
        mHomeWatcher = new HomeWatcher(getActivity());
        mHomeWatcher.setOnHomePressedListener(homePressedListener);
        mHomeWatcher.startWatch();
	}
	
	@Override
	public void onPause()
	{
		if (getUIController() != null)
		{
			getUIController().onPause();
		}
		super.onPause();

		MobclickAgent.onPageEnd(getTag());
		MobclickAgent.onPause(getActivity());
		
		// This watcher is the one created in onResume, so onPause relies on onResume having run
		// first.
		mHomeWatcher.setOnHomePressedListener(null);
        mHomeWatcher.stopWatch();
	}
	
	@Override
	public void onStop()
	{
		if (getUIController() != null)
		{
			getUIController().onStop();
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		if (getUIController() != null)
		{
			getUIController().onDestory();
		}
		super.onDestroy();
	}

    /**
     * 
     * @Description: 显示toast
     * @param strResource
     */
    public void showToast(int strResource)
    {
        Toast.makeText(AppContext.getInstance().getApplication(), strResource, Toast.LENGTH_SHORT).show();
    }
    
    public void showToast(String content)
    {
    	// Null or empty content shows nothing; the resource overload always shows.
    	if (!StringUtils.stringEmpty(content))
    	{
    		 Toast.makeText(AppContext.getInstance().getApplication(), content, Toast.LENGTH_SHORT).show();
    	}
       
    }
		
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
