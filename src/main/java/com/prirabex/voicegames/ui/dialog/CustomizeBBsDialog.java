/*
 * Shows a small menu dialog for a list item with up to three rows, delete, jubao and huifu. It
 * reports the tapped row to a FastCallBack as a number and then closes itself. The caller sets the
 * operation type and the callback before the first show. onCreate reads the type to choose the
 * visible rows, and show then sets the window width.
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

public class CustomizeBBsDialog extends Dialog implements android.view.View.OnClickListener
{
    /**
     * DELETE_ITEM shows delete and huifu, and JUBAO_HUIFU_ITEM shows jubao and huifu; with no type
     * set, the rows keep the visibility the layout gives them.
     */
    public enum DialogOperaType
    {
        DELETE_ITEM,// 删除
        JUBAO_HUIFU_ITEM,// 回复举报
    }
    private FastCallBack fastCallBack;

    private LinearLayout deleteLayout;
    private LinearLayout jubaoLayout;
    private LinearLayout huifuLayout;
    
    private DialogOperaType currentType;

    public CustomizeBBsDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public void setFastCallBack(FastCallBack fastCallBack)
    {
        // A null argument is ignored, so a callback, once set, cannot be cleared here.
        if (fastCallBack != null)
        {
            this.fastCallBack = fastCallBack;
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_item_dialog_layout);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        jubaoLayout = (LinearLayout) findViewById(R.id.jubao_layout);
        huifuLayout = (LinearLayout) findViewById(R.id.huifu_layout);

        deleteLayout.setOnClickListener(this);
        jubaoLayout.setOnClickListener(this);
        huifuLayout.setOnClickListener(this);
        // currentType is read only here, when the dialog is created, so a type set after the first
        // show does not change the rows.
        if (currentType == DialogOperaType.DELETE_ITEM)
        {
            deleteLayout.setVisibility(View.VISIBLE);
            jubaoLayout.setVisibility(View.GONE);
            huifuLayout.setVisibility(View.VISIBLE);

        }
        else if (currentType == DialogOperaType.JUBAO_HUIFU_ITEM)
        {
            deleteLayout.setVisibility(View.GONE);
            jubaoLayout.setVisibility(View.VISIBLE);
            huifuLayout.setVisibility(View.VISIBLE);

        }
    }

    public void setDialogOperaType(DialogOperaType buttonType)
    {
        currentType = buttonType;
    }

    public void show()
    {
        super.show();
        // The width is applied after super.show; ScreenUtils.screenWidth 1080 gives 1080*3/4 = 810
        // in integer arithmetic.
        setProperty();
    }

    public void setProperty()
    {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = ScreenUtils.screenWidth * 3 / 4;
        getWindow().setAttributes(wl);
    }

    @Override
    public void onClick(View view)
    {
        // Each row sends a fixed code with a null payload: 1 for delete, 2 for jubao and 3 for
        // huifu. The dialog dismisses itself whether or not a callback is set.
        switch (view.getId())
        {
        case R.id.delete_layout:// 点击删除
            if (fastCallBack != null)
            {
                fastCallBack.callback(1, null);
            }
            dismiss();
            break;
        case R.id.jubao_layout:
            if (fastCallBack != null)
            {
                fastCallBack.callback(2, null);
            }
            dismiss();
            break;
        case R.id.huifu_layout:
            if (fastCallBack != null)
            {
                fastCallBack.callback(3, null);
            }
            dismiss();
            break;
        default:
            break;
        }
    }
}
