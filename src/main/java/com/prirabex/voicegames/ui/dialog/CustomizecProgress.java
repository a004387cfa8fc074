/*
 * Shows a blocking progress dialog with a single text line that the caller can update. The
 * constructor inflates the layout from the given Activity. onCreate drops the title bar and fills
 * the window with that layout, and show then sets the width to three quarters of the screen.
 */
package com.prirabex.voicegames.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.ScreenUtils;

public class CustomizecProgress extends Dialog{
	
	private Window window = null;
	private LinearLayout LayoutPanel = null;
	private TextView showProgressText;
	private Activity context_s;
		
	   public void cancel() {
			// Makes the dialog cancelable before cancelling it.
			setCancelable(true);
	        super.cancel();
	    }
	   
	   @Override
	public void dismiss() {
		super.dismiss();
	}
	
	   
	   @Override
	public void hide() {
		super.hide();
	}
	
	public CustomizecProgress(Activity context) {
		super(context, R.style.MyDialogStyleBottom);
		
		this.context_s = context;
        this.window = this.getWindow();	
		
		// LayoutPanel is always null at this point, so the views are inflated whenever an Activity
		// is given.
		if (LayoutPanel == null && context_s != null)
		{
    		LayoutPanel = (LinearLayout)LayoutInflater.from(context_s).inflate(R.layout.control_mytoast_progress, null);
    		showProgressText = (TextView)LayoutPanel.findViewById(R.id.Control_MyTotali_Text);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, since a window feature must be requested before content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(LayoutPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	//显示进度
	public void setProgressText(String progressText)
	{
		// Can be called while the dialog is showing to update the text in place.
		showProgressText.setText(progressText);
	}
	
	public void show() {
        super.show();
        // The width is set after super.show; screenWidth 720 gives 540.
        setProperty();
    }
	
	public void setProperty() {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = ScreenUtils.screenWidth * 3/4;
        getWindow().setAttributes(wl);
    }
}
