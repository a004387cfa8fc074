/*
 * Runnable base that calls onRunning and routes any Exception it throws to onException, logging
 * each failure.
 */
package com.prirabex.voicegames.base;

import android.util.Log;

public abstract class BaseRunnable implements Runnable
{
    
    private static final String TAG = "BaseRunnable";


    public BaseRunnable()
    {

    }

    @Override
    public void run()
    {
        try
        {
        	onRunning();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "runable exption!");
            try
            {
                // An exception from onException is logged and dropped, so no Exception leaves run;
                // Errors still propagate.
                onException(ex);
            }
            catch (Exception e)
            {
                Log.e(TAG, "runable on deal exption!");
            }
        }

    }

    /**
     * 
     * @Description: exception deal with
     * 		  ex
     */
    protected abstract void onException(Exception ex);

    /**
     * 
     * @Description: runing
     */
    protected abstract void onRunning();


}
