/*
 * Shows a scrollable menu of DialogMenuItem entries, each with an id and a text, in a dialog three
 * quarters of the screen wide. The constructor inflates the layout and binds the given list to a
 * CustomizeListDialogAdapter. Taps on a row are reported to a FastCallBack with the row position.
 * onCreate installs the inflated layout as the window content.
 */
package com.prirabex.voicegames.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.ScreenUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.ui.adapter.CustomizeListDialogAdapter;

import java.util.List;

public class CustomizeListDialogs extends Dialog
{
    private LinearLayout m_dialogLayout = null;
    private Context m_context;
    private ListView customMenuList;
    private List<DialogMenuItem> menuListData;
    private FastCallBack menuListClickBack;
    private CustomizeListDialogAdapter adapter;

    public CustomizeListDialogs(Context context,List<DialogMenuItem> listData)
    {
        super(context, R.style.MyDialogStyleBottom);
        m_context = context;
        // The list is handed to the adapter as given; changes to it are not shown here unless the
        // adapter is notified.
        menuListData = listData;
        initView();
    }
    
    public void setClickFastCallBack(FastCallBack callBack)
    {
        // Unlike the other dialogs here, this accepts null, which turns off item reporting.
        this.menuListClickBack = callBack;
    }

    private void initView()
    {
        m_dialogLayout = (LinearLayout) LayoutInflater.from(m_context).inflate(R.layout.control_customize_list_dialogs,
                null);
        customMenuList = (ListView) m_dialogLayout.findViewById(R.id.dialog_menu_list);
        // Turns off the overscroll glow and bounce at the list ends.
        customMenuList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new CustomizeListDialogAdapter(m_context, menuListData);
        customMenuList.setAdapter(adapter);
        customMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
            {
                if (menuListClickBack != null)
                {
                    // Always sends code 1 with the tapped position, not the item's menuID: tapping
                    // the third row sends position 2. The dialog stays open, so the caller must
                    // dismiss it.
                    menuListClickBack.callback(1, position);
                }
            }
        });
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

    
    @Override 
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(m_dialogLayout);
    }

    public static class DialogMenuItem
    {
        /**
         * Menu id stored with the entry; the click callback does not pass it, so the caller looks
         * it up by position.
         */
        public int menuID;
        public String menuText;

        public DialogMenuItem(int menuID, String menuText)
        {
            this.menuID = menuID;
            this.menuText = menuText;
        }
    }
}
