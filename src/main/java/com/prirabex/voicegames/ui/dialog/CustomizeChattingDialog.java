/*
 * Shows a menu dialog for a chat item with a delete row and an optional copy row. The tapped row
 * is reported to a FastCallBack as a number before the dialog closes itself. setDialogOperaType
 * and setFastCallBack must be called before the first show, because onCreate reads the type once
 * to choose the visible rows. show widens the window to three quarters of ScreenUtils.screenWidth.
 */
package com.prirabex.voicegames.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.ScreenUtils;
import com.prirabex.voicegames.event.FastCallBack;

public class CustomizeChattingDialog extends Dialog implements android.view.View.OnClickListener
{
    /**
     * DELETE_ITEM shows only delete, and DELETE_COPY_ITEM shows both rows; with no type set, the
     * layout's own visibility stays.
     */
    public enum DialogOperaType
    {
        DELETE_ITEM,// 删除
        DELETE_COPY_ITEM,// 删除和复制
    }
   
    private LinearLayout deleteLayout;
    private LinearLayout copyLayout;
    private FastCallBack fastCallBack;
    
    private DialogOperaType currentType;

    public void setDialogOperaType(DialogOperaType buttonType)
    {
        currentType = buttonType;
    }

    public CustomizeChattingDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public void setFastCallBack(FastCallBack fastCallBack)
    {
        // Null is ignored, so an earlier callback stays in place.
        if (fastCallBack != null)
        {
            this.fastCallBack = fastCallBack;
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_item_dialog_layout);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        copyLayout = (LinearLayout) findViewById(R.id.copy_layout);

        deleteLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        // Evaluated only once, at creation, so a type change after the first show has no effect.
        if (currentType == DialogOperaType.DELETE_ITEM)
        {
            deleteLayout.setVisibility(View.VISIBLE);
            copyLayout.setVisibility(View.GONE);
        }
        else if (currentType == DialogOperaType.DELETE_COPY_ITEM)
        {
            deleteLayout.setVisibility(View.VISIBLE);
            copyLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view)
    {
        // The delete row sends code 1 and the copy row sends code 2, both with a null payload.
        // Either way the dialog dismisses itself, even without a callback.
        switch (view.getId())
        {
        case R.id.delete_layout:// 删除
            if (fastCallBack != null)
            {
                fastCallBack.callback(1, null);
            }
            dismiss();
            break;
        case R.id.copy_layout:// 复制
            if (fastCallBack != null)
            {
                fastCallBack.callback(2, null);
            }
            dismiss();
            break;
        default:
            break;
        }
    }

    public void show()
    {
        super.show();
        // Set after super.show; a screen width of 720 gives 720*3/4 = 540.
        setProperty();
    }

    public void setProperty()
    {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = ScreenUtils.screenWidth * 3 / 4;
        getWindow().setAttributes(wl);
    }
}
