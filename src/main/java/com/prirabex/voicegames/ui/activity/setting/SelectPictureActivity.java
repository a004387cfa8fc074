/*
 * Shows a grid of system avatar images for one sex and returns the tapped image's file name to the
 * caller. The grid first fills from a locally saved server response, which SelectPictureController
 * parses and which is then filtered by whether each file path contains "/male" or "/female". The
 * controller is then asked to load the list over the network, and updateGridListData applies the
 * same filter to a fresh list and swaps it into PictureGridAdapter. Intent extras choose the title
 * bar colour and the sex, both defaulting to 0.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonHeadListBean.SystemFaceListData;
import com.prirabex.voicegames.ui.adapter.PictureGridAdapter;
import com.prirabex.voicegames.ui.controller.setting.SelectPictureController;
import com.prirabex.voicegames.ui.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片
 */
public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {
    public static final int Request_Picture_CODE = 1001;// 选择图片返回码
    public static final String SELECT_HEAD_NAME = "select_name";
    public static final String From_key = "select_type";// 头部判断来源
    public static final String SELECT_SEX = "select_sex";

    private int selectType = 0;// 头部选择类型
    // 顶部class
    private RelativeLayout titleLayout;// title
    private ImageView titleBack;// back
    // 其他variable
    private int currentSex = LoginUserSession.getInstance().getCurrentSex();// 用户性别
    private MyGridView showPictureGrid;// 展示图片GridView
    private PictureGridAdapter pictureGridAdapter;

    private SelectPictureController selectPictureController = null;// 默认头像控制器
    private List<SystemFaceListData.BasicsFriendInfo> listBitmapMap = null;// 默认本地图片数据

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_select_picture_activity;
    }

    @Override
    public void initViewsUIController() {
        // Created here so it exists before initViewsAndListeners uses it for parsing and for the
        // network request.
        selectPictureController = new SelectPictureController(this);
        selectType = getIntent().getIntExtra(From_key, 0);
        currentSex = getIntent().getIntExtra(SELECT_SEX, 0);
    }

    @Override
    public BaseController getUIController() {
        return selectPictureController;
    }

    @Override
    public void initViewsAndListeners() {
        // title
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        // 0 keeps the standard title bar and 1 uses the orange one; any other value leaves the
        // layout's own background.
        if (selectType == 0) {
            titleLayout.setBackgroundResource(R.drawable.public_titlebar_bg);
        } else if (selectType == 1) {
            titleLayout.setBackgroundResource(R.drawable.bg_public_title_orange);// 显示橙色
        }
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);

        listBitmapMap = getLocalShowGridData(currentSex);

        showPictureGrid = (MyGridView) findViewById(R.id.show_picture_grid);
        pictureGridAdapter = new PictureGridAdapter(this, listBitmapMap);
        // Event 1 asks for a redraw, which is posted through runOnUiThread so the event may be
        // raised off the main thread.
        pictureGridAdapter.setFastCallBack(new FastCallBack() {

            @Override
            public void callback(int eventModel, Object ob) {
                if (eventModel == 1 && pictureGridAdapter != null) {// 更新adapter
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pictureGridAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        showPictureGrid.setAdapter(pictureGridAdapter);
        showPictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                SystemFaceListData.BasicsFriendInfo item = pictureGridAdapter.getItem(position);

                // Items without a file name are ignored, and the screen stays open.
                if (item != null && !StringUtils.stringEmpty(item.file)) {
                    setSelectResult(item.file);// 返回选择图片名称
                }
            }
        });
        // 从网络读取数据
        selectPictureController.getHttpSystemUserHeadList();
    }

    /**
     * 获得本地展示性别数据
     */
    public List<SystemFaceListData.BasicsFriendInfo> getLocalShowGridData(int selectSex) {
        String indexStr = null;

        // Only 0 and 1 map to a path fragment, and the filter below needs one of them.
        if (selectSex == 0) {// 男性头像
            indexStr = "/male";
        } else if (selectSex == 1) {// 女性头像
            indexStr = "/female";
        }

        String saveLocalNetStr = AppUtils.readSystemHeadStr(this);
        // Returns null, not an empty list, when nothing is cached, parsing yields nothing, or no
        // file matches the sex.
        if (!StringUtils.stringEmpty(saveLocalNetStr)) {
            List<SystemFaceListData.BasicsFriendInfo> tempList = selectPictureController.parseSystemUserHeadList(saveLocalNetStr);
            if (tempList != null && tempList.size() > 0) {
                List<SystemFaceListData.BasicsFriendInfo> faceList = new ArrayList<SystemFaceListData.BasicsFriendInfo>();
                for (SystemFaceListData.BasicsFriendInfo basicsFriendInfo : tempList) {
                    if (basicsFriendInfo != null && !StringUtils.stringEmpty(basicsFriendInfo.file)) {
                        if (basicsFriendInfo.file.contains(indexStr)) {
                            faceList.add(basicsFriendInfo);
                        }
                    }
                }

                if (faceList != null && faceList.size() > 0) {
                    return faceList;
                }
            }
        }
        return null;
    }

    // 根据性别选择更新头像数据
    public void updateGridListData(List<SystemFaceListData.BasicsFriendInfo> faceList) {
        String indexStr = null;
        if (currentSex == 0) {// 男性头像
            indexStr = "/male";
        } else if (currentSex == 1) {// 女性头像
            indexStr = "/female";
        }

        List<SystemFaceListData.BasicsFriendInfo> currentSexList = new ArrayList<SystemFaceListData.BasicsFriendInfo>();
        if (faceList != null && faceList.size() > 0) {
            for (SystemFaceListData.BasicsFriendInfo basicsFriendInfo : faceList) {
                if (basicsFriendInfo != null && !StringUtils.stringEmpty(basicsFriendInfo.file)) {
                    if (basicsFriendInfo.file.contains(indexStr)) {
                        currentSexList.add(basicsFriendInfo);
                    }
                }
            }

            // Data is replaced only when at least one image matches, so an empty or unmatched list
            // keeps what the grid already shows.
            if (pictureGridAdapter != null && currentSexList != null && currentSexList.size() > 0) {
                pictureGridAdapter.ResetListData(currentSexList);// 更新数据
            }
        }
    }

    // 返回头像名称
    public void setSelectResult(String facename) {
        Intent intent = new Intent();
        intent.putExtra(SELECT_HEAD_NAME, facename);
        // The result code is Request_Picture_CODE itself, and the file name goes under
        // SELECT_HEAD_NAME.
        setResult(Request_Picture_CODE, intent);
        SelectPictureActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the list built from the cache at startup and drops the reference.
        if (listBitmapMap != null) {
            listBitmapMap.clear();
            listBitmapMap = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes without setting a result.
            case R.id.title_back:
                finish();
                break;

        }
    }

    @Override
    public void keyCodePressedHome() {
    }
}
