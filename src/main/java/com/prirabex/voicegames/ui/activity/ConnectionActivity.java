/*
 * Screen where the user picks which gender to match with (male, female or all) and then starts
 * matching. Only code moves the scroll view: tapping the select view scrolls up to reveal the
 * options and starts a three-second timer. Picking an option, tapping the background, or the timer
 * running out calls scrollToDOWN, which waits 300 ms, scrolls back down, cancels the timer and
 * repaints the options from currentSelectType. The choice is saved through AppSharedData and read
 * back when the activity is constructed. The start button checks the network before opening
 * MatchingActivity.
 */
package com.prirabex.voicegames.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.ui.activity.call.MatchingActivity;

@SuppressLint("NewApi")
public class ConnectionActivity extends BaseActivity implements View.OnClickListener{

    
    private LinearLayout selectSexLayout;
    private LinearLayout activityLayout;
    private ScrollView myScrollView;
    private TextView allText;
    private TextView fmaleText;
    private TextView maleText;
    private LinearLayout selectSexView;
    
    private TextView selectText;
    
    private Button startMatchingBtn;
    /**
     * Codes that updateSexSelected switches on and that are saved as the match preference; any
     * other value hits the default branch and leaves the views as they are.
     */
    private final static int TYPE_MALE = 0;
    private final static int TYPE_FMALE = 1;
    private final static int TYPE_ALL = 2;
    /**
     * Filled from the saved preference when the instance is built, so the first scrollToDOWN
     * paints the choice the user made in an earlier session.
     */
    private   int currentSelectType = AppSharedData.getSaveMatchSex();
    
    /**
     * Stays null until the select view is first tapped; each later tap replaces it.
     */
    private CountDownTimer mDownTimer = null;
    
    @Override
    public int getContentViewLayoutId() {
        
        return R.layout.tab_connection_layout;
    }

    @Override
    public void initViewsUIController() { 
        
    }
    
    @Override
    public BaseController getUIController() { 
        
        // No controller is used, so callers get null.
        return null;
    }
    
    @Override
    public void initViewsAndListeners() {
        
        activityLayout = (LinearLayout) findViewById(R.id.connection_activity_layout);
        activityLayout.setOnClickListener(this);
        
        myScrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Consume all touches so the user cannot scroll manually
        myScrollView.setOnTouchListener(new View.OnTouchListener() { 
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        selectSexView = (LinearLayout) findViewById(R.id.select_sex_view);
        selectText = (TextView) findViewById(R.id.sex_select_text);
        selectSexView.setOnClickListener(this);
        
        selectSexLayout = (LinearLayout) findViewById(R.id.select_sex_layout);
        
        allText = (TextView) findViewById(R.id.sex_all_text);
        maleText = (TextView) findViewById(R.id.sex_male_text);
        fmaleText = (TextView) findViewById(R.id.sex_fmale_text);
        allText.setOnClickListener(this);
        maleText.setOnClickListener(this);
        fmaleText.setOnClickListener(this);
        
        startMatchingBtn = (Button) findViewById(R.id.conntction_start_button);
        startMatchingBtn.setOnClickListener(this);
        
        // Hides the option row and, after the delay, applies the saved selection's styling on
        // first display.
        scrollToDOWN();

        
    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.connection_activity_layout:
            
            scrollToDOWN();
            
            break;

        case R.id.sex_all_text:
            
            // The choice is saved at once; the scrollToDOWN that follows repaints with the same
            // value 300 ms later.
            updateSexSelected(TYPE_ALL);
            scrollToDOWN();
            break;
            
        case R.id.sex_male_text:
            
            updateSexSelected(TYPE_MALE);
            scrollToDOWN();
            break;
            
        case R.id.sex_fmale_text:
            
            updateSexSelected(TYPE_FMALE);
            scrollToDOWN();
            break;
            
        case R.id.select_sex_view :
            
            // Scrolling to the top shows the option row; the timer hides it again after three
            // seconds if nothing is chosen.
            myScrollView.fullScroll(View.FOCUS_UP);
            
            initCountDownTimer();
            
            break;
            
        case R.id.conntction_start_button:
            
            // A second tap in quick succession is ignored, so only one matching screen is opened.
            if( AppUtils.isFastDoubleClick() ){
                
                return;
            }
            
            // No connection shows a toast and stays here; a 2G connection is rejected the same
            // way.
            if(!NetworkUtils.isNetworkAvailable(this)){
                
                showToast(StringUtils.getResourcesString(R.string.net_disconnect_error));
                return;
                
            }else if(NetworkUtils.netStateIs2G(this)){
                
                showToast(StringUtils.getResourcesString(R.string.net_disconnect_2g));
                return;
                
            }
            
            Class<?> c = MatchingActivity.class;
            // An empty bundle: no selection data is passed along, since the choice is already
            // saved.
            Bundle bundle = new Bundle();
            
            AppUtils.startForwardActivity(this, c, false, bundle, true);
            
            break;

        default:
            break;
        }
        
    }
        
    public void initCountDownTimer(){
        
        // Cancelling first means repeated taps restart the three-second window instead of stacking
        // several timers.
        if(mDownTimer != null){
            
            mDownTimer.cancel();
        }
        
        // Runs for 3000 ms with 1000 ms ticks; the ticks do nothing, and only onFinish matters.
        mDownTimer = new CountDownTimer(3000,1000) {
            
            @Override
            public void onTick(long millisUntilFinished) { 
                
            }
            
            @Override
            public void onFinish() { 
                
                scrollToDOWN();
                
            }
        };
        mDownTimer.start();
    }
    
    /**
     * Writes the preference on every call, including the repaint calls from scrollToDOWN, which
     * store the same value again.
     */
    public void updateSexSelected(int selectType){
        
        currentSelectType = selectType;
        
        AppSharedData.setMatchSex(selectType);
        
        // Exactly one option gets the highlight color and background, the other two get white text
        // on a transparent background, and selectText shows the matching label.
        switch (selectType) {
        case TYPE_MALE:
            
            maleText.setTextColor(StringUtils.getResourceColor(R.color.tab_text_sel_color));
            
            allText.setTextColor(StringUtils.getResourceColor(R.color.white_color));
            fmaleText.setTextColor(StringUtils.getResourceColor(R.color.white_color));
            
            maleText.setBackgroundResource(R.drawable.btn_public_sex_bg);
            allText.setBackgroundResource(R.drawable.transparent);
            fmaleText.setBackgroundResource(R.drawable.transparent);
            
            selectText.setText(StringUtils.getResourcesString(R.string.connection_select_male) );
            
            break;
        case TYPE_FMALE:
            
            fmaleText.setTextColor(StringUtils.getResourceColor(R.color.tab_text_sel_color));
            
            allText.setTextColor(StringUtils.getResourceColor(R.color.white_color));
            maleText.setTextColor(StringUtils.getResourceColor(R.color.white_color));
            
            fmaleText.setBackgroundResource(R.drawable.btn_public_sex_bg);
            allText.setBackgroundResource(R.drawable.transparent);
            maleText.setBackgroundResource(R.drawable.transparent);
            
            selectText.setText(StringUtils.getResourcesString(R.string.connection_select_fmale) );
            
            break;
            
        case TYPE_ALL:
            
            allText.setTextColor(StringUtils.getResourceColor(R.color.tab_text_sel_color));
            
            maleText.setTextColor(StringUtils.getResourceColor(R.color.white_color));
            fmaleText.setTextColor(StringUtils.getResourceColor(R.color.white_color));
            
            allText.setBackgroundResource(R.drawable.btn_public_sex_bg);
            maleText.setBackgroundResource(R.drawable.transparent);
            fmaleText.setBackgroundResource(R.drawable.transparent);
            
            selectText.setText(StringUtils.getResourcesString(R.string.connection_select_all) );
            
            break;
            
        default:
            break;
        }
        
    }
    
    public void scrollToDOWN(){
        
        // The no-argument Handler posts to the calling thread's looper, which is the UI thread
        // here because every caller is a view callback, timer callback or setup method.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                
                // Stops a pending countdown so its onFinish does not schedule another scroll after
                // this one.
                if(mDownTimer != null){
                    
                    mDownTimer.cancel();
                }
                
                myScrollView.fullScroll(View.FOCUS_DOWN);
                
                // Re-applies styling from the field instead of taking an argument, so every path
                // that hides the row ends with the current choice highlighted.
                updateSexSelected(currentSelectType);
            }
        }, 300);
        
    }
    
    @Override
    public void onDestroy() { 
        
        super.onDestroy();
        // Stops the timer so onFinish cannot run on a destroyed activity.
        if(mDownTimer != null)
            mDownTimer.cancel();
    }

    @Override
    public void keyCodePressedHome() { 
        // Only shows a fixed toast when the home key is pressed.
        showToast("Home !!!!!");
    }
    
    
    
    
}
