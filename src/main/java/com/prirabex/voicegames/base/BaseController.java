package com.prirabex.voicegames.base;

import android.os.Handler;

import com.prirabex.voicegames.AppContext;

import java.util.concurrent.ExecutorService;

/**
 * 
 * @Description:    BaseController
 */
public abstract class BaseController
{

    /**
     * handler
     */
    protected Handler mHandlerUI;

    /**
     * 线程池
     */
    protected ExecutorService mPools;

    /**
     * Runs from the super constructor, before subclass field initializers run. A subclass field
     * with an explicit initializer gets reset after setBaseActivity or initUIHandler assigns it.
     */
    public BaseController(BaseActivity baseActivity)
    {
    	setBaseActivity(baseActivity);
        mPools = AppContext.getInstance().getGlobalThreadPools();
        initUIHandler();
    }

    public abstract void initUIHandler();

    public void onCreate()
    {

    }

    public void onStart()
    {

    }

    public void onReStart()
    {

    }

    public void onResume()
    {

    }

    public void onPause()
    {

    }

    public void onStop()
    {

    }

    public void onDestory()
    {

    }
    
    /**
     * 
     * @Description: run asyn method in pools
     * @param runnable
     */
    protected void asynCall(BaseRunnable runnable)
    {
        // A null runnable, or no pool, makes the call a silent no-op.
        if (runnable != null && mPools != null)
        {
            mPools.execute(runnable);
        }
    }

    /**
     * Give the controller a reference to the hosting {@link BaseActivity}. Called from the constructor.
     * 
     * @param activity
     */
    public abstract void setBaseActivity(BaseActivity activity);

    /**
     * @return the hosting {@link BaseActivity} that this controller communicate with
     */
    public abstract BaseActivity getActivity();

}
