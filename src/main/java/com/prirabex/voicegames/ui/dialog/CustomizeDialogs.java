/*
 * Builds a general dialog frame with a title, a message area whose content can be swapped, up to
 * two bottom buttons and a download progress section. The constructor inflates the frame and looks
 * up all its views. onCreate then installs the frame as the real window content. The overridden
 * setContentView methods put views only into the inner content area, so callers can swap the
 * content before or after showing. Button clicks go through one shared listener to an
 * IDialogsCallBack, which receives the button side and the dialog. The upgrade methods switch the
 * bottom area between the buttons and the progress bar.
 */
package com.prirabex.voicegames.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.ScreenUtils;
import com.prirabex.voicegames.common.StringUtils;

/**自定义Dialog相关
 */
public class CustomizeDialogs extends Dialog
{
    private LinearLayout m_dialogLayout = null;                     //布局
    private LinearLayout m_switchView = null;                       //显示的内容布局
    private TextView dialogTitleText = null;                        //标题
    private TextView dialogMsgText = null;                          //Dialog显示的内容
    /**
     * Stays null until setButtonProperty or setSingleButton supplies a listener; while it is null,
     * button clicks do nothing.
     */
    private IDialogsCallBack m_listener = null;                     //点击两个按钮的监听事件
    private LinearLayout leftButtonLayout;
    private LinearLayout rightButtonLayout;
    private View bottomSplitView;
    private View splitView;
    private LinearLayout bottomLayout;
    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout upgradeLayout;
    private SeekBar upgradeGress;
    private TextView upgradeText;
    private Context m_context;
    /**
     * Percentage shown while the real progress is below 8; it starts at 3 and keeps counting
     * across calls for the life of the dialog.
     */
    int tempProgress = 3;                                         //进度条显示的临时变量
    //监听事件
    private View.OnClickListener m_buttonOnClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The dialog does not dismiss itself here; the callback gets the dialog so the caller
            // can close it.
            if (null != m_listener)
            {
                switch (v.getId())
                {
                case R.id.dialog_left_button_layout:
                    m_listener.DialogsCallBack(ButtonType.leftButton, CustomizeDialogs.this);
                    break;
                case R.id.dialog_right_button_layout:
                    m_listener.DialogsCallBack(ButtonType.rightButton, CustomizeDialogs.this);
                    break;
                }
            }
        }
    };

    //按钮的枚举类型
    public static enum ButtonType
    {
        leftButton,
        rightButton,
    }

    //回调接口
    public static interface IDialogsCallBack
    {
        /**点击后的回调接口
         * @param _pos
         * @param dlg
         */
        public void DialogsCallBack(ButtonType _pos, CustomizeDialogs dlg);
    }

    /**构造方法，传入上下文内容
     * @param context
     */
    public CustomizeDialogs(Context context)
    {
        super(context, R.style.MyDialogStyleBottom);                //对布局的样式属性设置

        m_context = context;
        // Views are found in the constructor, so the setters below work before show, before
        // onCreate has run.
        initView();
    }

    //布局的初始化方法
    private void initView()
    {
        m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context).inflate(R.layout.control_customize_dialogs, null);  //布局

        m_switchView = (LinearLayout) m_dialogLayout.findViewById(R.id.control_customize_dialog_view_switch);        //内容显示的位置

        dialogMsgText = (TextView) m_dialogLayout.findViewById(R.id.control_customize_dialog_text);                  //内容

        dialogTitleText = (TextView) m_dialogLayout.findViewById(R.id.control_customize_title);                      //标题

        leftButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.dialog_left_button_layout);              //左边按钮的背景
        rightButtonLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.dialog_right_button_layout);            //右边按钮的背景
        bottomSplitView = m_dialogLayout.findViewById(R.id.bottom_center_line);                         
        splitView = m_dialogLayout.findViewById(R.id.split_view);
        bottomLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.bottom_layout);
        leftButton = (TextView) m_dialogLayout.findViewById(R.id.dialog_left_button_text);
        rightButton = (TextView) m_dialogLayout.findViewById(R.id.dialog_right_button_text);
        upgradeLayout = (LinearLayout) m_dialogLayout.findViewById(R.id.app_upgrade_layout);
        upgradeGress = (SeekBar) m_dialogLayout.findViewById(R.id.app_upgrade_progress);
        // Returning true consumes every touch, so the user cannot drag the bar; only code moves
        // it.
        upgradeGress.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        upgradeText = (TextView) m_dialogLayout.findViewById(R.id.download_progress_text);
        
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Calls Dialog's own setContentView directly, because the overrides in this class would
        // put the frame inside its own content area.
        super.setContentView(m_dialogLayout);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        setContentView(layoutResID, null);
    }

    /**设置表现内容的布局视图
     * @param layoutResID   布局ID号
     * @param params        布局参数
     */
    public void setContentView(int layoutResID, ViewGroup.LayoutParams params)
    {
        View view_load = LayoutInflater.from(m_context).inflate(layoutResID, null);
        setContentView(view_load, params);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        if (m_switchView != null)
        {
            // Any earlier content is removed first, so the content area holds at most one view.
            if (m_switchView.getChildCount() > 0)
            {
                m_switchView.removeAllViews();
            }

            if (view != null)
            {
                // Without params the container's default layout params are used;
                // setContentView(View) always passes MATCH_PARENT width and WRAP_CONTENT height.
                if (params == null)
                {
                    m_switchView.addView(view);
                }
                else
                {
                    m_switchView.addView(view, params);
                }
            }
        }
    }

    @Override
    public void setContentView(View view)
    {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTitle(int messageID)
    {
        if (dialogTitleText != null)
        {
            // The title is made visible only when one is set here; the String form of setTitle is
            // not overridden.
            dialogTitleText.setVisibility(View.VISIBLE);
            dialogTitleText.setText(StringUtils.getResourcesString(messageID));
        }
    }

    public void setMessage(int messageID)
    {
        setMessage(StringUtils.getResourcesString(messageID));
    }

    //设置内容
    public void setMessage(String messageStr)
    {
        if (dialogMsgText != null)
        {
            dialogMsgText.setText(messageStr);
        }
    }

    //内容左对齐设置
    public void setMessageAlignLeft()
    {
        if (m_switchView != null)
        {
            // Besides left-aligning the message text, this resets the content area to full width
            // and wrapped height.
            LinearLayout.LayoutParams lpLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialogMsgText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            m_switchView.setLayoutParams(lpLayoutParams);
        }
    }

    //设置两个按钮的内容，通过系统ID号
    public void setButtonText(int leftButtonText, int rightButtonText)
    {
        // Both ids must be positive, or nothing changes; for example, (id, 0) leaves both buttons
        // as they were.
        if (leftButtonText > 0 && rightButtonText > 0)
        {
            setButtonText(StringUtils.getResourcesString(leftButtonText),
                    StringUtils.getResourcesString(rightButtonText));
        }
    }

    //设置按钮的内容
    public void setButtonText(String leftButtonText, String rightButtonText)
    {
        // A null left text keeps the current label. A null right text hides the right button, and
        // non-null text does not show it again.
        if (leftButtonText != null)
        {
            leftButton.setText(leftButtonText);
        }
        if (rightButtonText != null)
        {
            rightButton.setText(rightButtonText);
        }
        else
        {
            rightButtonLayout.setVisibility(View.GONE);
        }
    }

    //设置按钮的点击事件监听
    public void setButtonProperty(IDialogsCallBack button_Listener)
    {
        // Null hides the divider and the whole button bar. Otherwise both buttons report to the
        // given listener through m_buttonOnClick.
        if (button_Listener == null)
        {
            splitView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            ;
        }
        else
        {
            splitView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            ;
            m_listener = button_Listener;
            leftButtonLayout.setOnClickListener(m_buttonOnClick);
            rightButtonLayout.setOnClickListener(m_buttonOnClick);
        }
    }

    //设置单一按钮候事件监听
    public void setSingleButton(IDialogsCallBack button_Listener)
    {
        // Hides the centre line and the right button so that only the left button stays. A null
        // listener is accepted, and clicks then do nothing.
        bottomSplitView.setVisibility(View.GONE);
        rightButtonLayout.setVisibility(View.GONE);
        splitView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        m_listener = button_Listener;
        leftButtonLayout.setOnClickListener(m_buttonOnClick);
    }

    //app升级开始
    public void appStartUpgrade()
    {
        bottomLayout.setVisibility(View.GONE);
        // The bar starts at 8 while the label reads 3%, matching the floor used in appUpgradeing.
        upgradeGress.setProgress(8);
        upgradeLayout.setVisibility(View.VISIBLE);
        upgradeText.setText("3%");
    }

    //升级结束
    public void appEndUpgrade()
    {
        bottomLayout.setVisibility(View.VISIBLE);
        upgradeLayout.setVisibility(View.GONE);
    }
    //app正在升级
    public void appUpgradeing(long progress)
    {
        // Below 8 the bar holds at 8 and the label counts up from tempProgress: calls with 2 and
        // then 5 show 3% and 4%. From 8 up, bar and label both show the given value; 42 gives 42%.
        // The cast to int loses values above the int range.
        if (progress < 8)
        {
            upgradeGress.setProgress(8);
            upgradeText.setText(tempProgress + "%");
            tempProgress++;
        }
        else
        {
            upgradeGress.setProgress((int) progress);
            upgradeText.setText(progress + "%");
        }
    }

    //设置对话框单一按钮，不可点击
    public void setSingleButtonClickable()
    {
        // View.setOnClickListener makes a view clickable again, so this must follow
        // setSingleButton or setButtonProperty to have an effect.
        if (leftButtonLayout != null)
        {
            leftButtonLayout.setClickable(false);
        }
    }
    
    public void show()
    {
        super.show();
        // The width is set after super.show; screenWidth 1080 gives 810.
        setProperty();
    }

    public void setProperty()
    {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = ScreenUtils.screenWidth * 3 / 4;
        getWindow().setAttributes(wl);
    }
}
