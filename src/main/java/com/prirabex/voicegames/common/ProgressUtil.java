/*
 * Wraps one lazily created spinner ProgressDialog and a throttled long Toast for a BaseActivity.
 * Each show overload builds the dialog only while the field is null, so a cancel flag passed to a
 * later call does not change a dialog that already exists. Every call then sets the message and
 * shows the dialog, and does nothing while the activity is finishing. cancelProgressDialog
 * dismisses the dialog and drops it, so the next show builds a fresh one. Both showToast overloads
 * share one timestamp, so at most one toast appears per three seconds.
 */
package com.prirabex.voicegames.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.prirabex.voicegames.base.BaseActivity;

public class ProgressUtil {
	private BaseActivity mContext;
	/**
	 * Stays null until a show call; cleared again only by cancelProgressDialog.
	 */
	private ProgressDialog progressDialog = null;
	public ProgressUtil(BaseActivity context) {
		mContext=context;
	}
	public void showProgressDialog(String showMessage,DialogInterface.OnKeyListener listener){
		if(!mContext.isFinishing()){ 
			if(progressDialog==null){
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
			}
			progressDialog.setMessage(showMessage);
			// Replaces any listener set by an earlier call, since the same dialog object is
			// reused.
			progressDialog.setOnKeyListener(listener);
			progressDialog.show();
		}
	}
	public void showProgressDialog(String showMessage,boolean isCamel,DialogInterface.OnDismissListener listener){
		if(!mContext.isFinishing()){ 
			if(progressDialog==null){
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(isCamel);
			}
			progressDialog.setMessage(showMessage);
			progressDialog.setOnDismissListener(listener);
			progressDialog.show();
		}
	}
	public void showProgressDialog(String showMessage,DialogInterface.OnDismissListener listener){
		showProgressDialog(showMessage, true, listener);
	}
	
	public void showProgressDialog(String showMessage){
		if(!mContext.isFinishing()){
			if(progressDialog == null){
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
			}
			progressDialog.setMessage(showMessage);
			progressDialog.show();
		}
	} 
	
	public void showProgressDialog(String showMessage ,boolean isCancelable){
		if(!mContext.isFinishing()){  
			if(progressDialog == null){
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(isCancelable);
			} 
			progressDialog.setMessage(showMessage);
			// A dialog already on screen is dismissed and shown again with the new message.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			progressDialog.show();
		}
	} 
	public void updateProgressDialog(String showMessage){
		if(!mContext.isFinishing() && progressDialog !=null && showMessage !=null){
			progressDialog.setMessage(showMessage);
		}
	}
	
	public void cancelProgressDialog(){
		if(!mContext.isFinishing() && progressDialog !=null && progressDialog.isShowing()){
			progressDialog.dismiss();
	    	// Clearing the field makes the next show call build a new dialog and apply its cancel
	    	// flag; if the dialog was not showing, the field is kept and reused.
	    	progressDialog = null;
		}
	}
	
	 long tostShowTime = 0;
    public void showToast(int strResource) {
        // Example: a toast shown at 1000 ms blocks toasts from either overload until the clock
        // passes 4000 ms; the starting value 0 lets the first call through.
        if (System.currentTimeMillis() - tostShowTime > 3000) {
        	tostShowTime =System.currentTimeMillis();
            Toast.makeText(mContext, strResource, Toast.LENGTH_LONG).show();
        }
    }

    public void showToast(String str) {
        if (System.currentTimeMillis() - tostShowTime > 3000) {
        	tostShowTime =System.currentTimeMillis();
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
        }
    }
}
