/*
 * Lets the user pick male (0) or female (1) and returns the choice to the caller. The incoming sex
 * and title style arrive as intent extras, and updateSelectState shows the check image for the
 * incoming sex. Tapping either row sends that row's value back under Sex_Str and closes the
 * screen.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;

/**
 * 输入用户性别
 */
public class SelectSexActivity extends BaseActivity implements View.OnClickListener {
    public static final int Request_Sex_CODE = 1004;// 输入性别返回码
    public static final String Sex_Str = "sex_str";
    public static final String From_key = "select_type";// 头部判断来源

    private int selectType = 0;// 头部选择类型
    // 顶部class
    private RelativeLayout titleLayout;// title
    private ImageView backImage;// back
    // 其他variable
    private LinearLayout maleLayout;// male layout
    private LinearLayout femaleLayout;// female layout
    private ImageView maleImage;// male selected
    private ImageView femaleImage;// female selected
    // 传值值
    private int selectSex = 0;// select sex

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_select_sex_activity;
    }

    @Override
    public void initViewsUIController() {
        selectType = getIntent().getIntExtra(From_key, 0);
        selectSex = getIntent().getIntExtra(Sex_Str, 0);
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsAndListeners() {
        // title
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        // 0 keeps the standard title bar and 1 uses the orange one; other values keep the layout
        // background.
        if (selectType == 0) {
            titleLayout.setBackgroundResource(R.drawable.public_titlebar_bg);
        } else if (selectType == 1) {
            titleLayout.setBackgroundResource(R.drawable.bg_public_title_orange);// 显示橙色
        }
        backImage = (ImageView) findViewById(R.id.title_back);
        backImage.setOnClickListener(this);
        // 其他view
        maleLayout = (LinearLayout) findViewById(R.id.activity_male_layout);
        femaleLayout = (LinearLayout) findViewById(R.id.activity_fmale_layout);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        maleImage = (ImageView) findViewById(R.id.male_selected);
        femaleImage = (ImageView) findViewById(R.id.fmale_selected);
        updateSelectState();
    }

    // 更新选择选项
    public void updateSelectState() {
        // Values other than 0 and 1 leave both check images as the layout sets them.
        if (selectSex == 0) {// 男性为选择样式
            maleImage.setVisibility(View.VISIBLE);
            femaleImage.setVisibility(View.GONE);
        } else if (selectSex == 1) {// 女性为选择样式
            maleImage.setVisibility(View.GONE);
            femaleImage.setVisibility(View.VISIBLE);
        }
    }

    // 返回结果
    public void setSelectResult(int selectType) {
        Intent intent = new Intent();
        intent.putExtra(Sex_Str, selectType);
        // The result code is Request_Sex_CODE itself rather than RESULT_OK.
        setResult(Request_Sex_CODE, intent);
        SelectSexActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes with no result set.
            case R.id.title_back:
                finish();
                break;
            case R.id.activity_male_layout:

                updateSelectState();
                // The returned value is fixed by the tapped row, 0 here and 1 for the female row,
                // whatever selectSex holds.
                setSelectResult(0);
                break;
            case R.id.activity_fmale_layout:
                updateSelectState();
                setSelectResult(1);
                break;
        }
    }

    @Override
    public void keyCodePressedHome() {
    }
}
