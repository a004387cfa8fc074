/*
 * Lets the user edit a single line of text and hands the trimmed result back to the caller through
 * setResult. The OPERA_TYPE extra (0 to 3) picks the title, hint, length rules and result code,
 * and From_key picks the title bar background. initViewsUIController reads the intent extras, and
 * initViewsAndListeners uses those fields to set up the views and prefill the field. The save
 * button and the keyboard Done action both run checkEditTextFinish, which validates the text,
 * checks the network, and only then returns the text and closes.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;

public class UpdateNickNameActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Passed to setResult as the result code when type 0 succeeds; types 1 to 3 use their own
     * literal codes in checkEditTextFinish.
     */
    public static final int Request_Nickname_CODE = 1002;

    /**
     * Intent extra key: 0 selects the default title bar background and 1 the orange one. Any other
     * value leaves the layout's own background.
     */
    public static final String From_key ="select_type";
    /**
     * The same key carries the incoming prefill text and the outgoing edited text in the result
     * intent.
     */
    public static final String Edit_TextStr = "content_str";
    /**
     * Intent extra key for the edit type, which drives the title, hint, validation and result
     * code; an absent extra means type 0.
     */
    public static final String OPERA_TYPE ="opera_type";

    private int selectType = 0;
    private String selectNickName;
    private int opearType = 0;
    private TextView backTextView;
    private TextView saveTextView;
    private EditText inputNickName;
    private ImageView clearImage;
    private RelativeLayout titleLayout;
    private TextView titleText;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.user_update_nickname_activity;
    }

    @Override
    public void initViewsUIController() {
        // Missing extras give 0 for both ints and null for the prefill string.
        selectType = getIntent().getIntExtra(From_key, 0);
        opearType = getIntent().getIntExtra(OPERA_TYPE, 0);
        selectNickName = getIntent().getStringExtra(Edit_TextStr);
    }

    @Override
    public BaseController getUIController() {
        // This screen has no controller; all of its logic lives in the activity.
        return null;
    }

    @Override
    public void initViewsAndListeners() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        titleText = (TextView) findViewById(R.id.show_title);

        if(selectType == 0){
            titleLayout.setBackgroundResource(R.drawable.public_titlebar_bg);
        }else if(selectType == 1){
            titleLayout.setBackgroundResource(R.drawable.bg_public_title_orange);
        }

        backTextView = (TextView)findViewById(R.id.title_back);
        saveTextView = (TextView)findViewById(R.id.title_finish);

        inputNickName = (EditText)findViewById(R.id.user_nickname);
        inputNickName.requestFocus();
        clearImage = (ImageView)findViewById(R.id.clear_image);

        // Type 0 keeps the title and hint from the layout; only types 1 to 3 replace them.
        if(opearType == 1){
            titleText.setText("修改备注名");
            inputNickName.setHint("请输入备注名");
        }else if(opearType == 2){
            titleText.setText("修改备注事件");
            inputNickName.setHint("请输入备注事件");
        }else if(opearType == 3){
            titleText.setText("补充说明");
            inputNickName.setHint("举报理由");
        }

        backTextView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
        clearImage.setOnClickListener(this);

        // Shows the clear button only while the field has text, so it follows typing, prefilling
        // and clearing alike.
        inputNickName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 ) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done runs the same checks as the save button. Returning false also lets the
                // editor do its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkEditTextFinish();
                }
                return false;
            }
        });

        // Prefills the incoming text and moves the cursor to its end so the user can append to it
        // or delete from it.
        if(!StringUtils.stringEmpty(selectNickName))
        {
            clearImage.setVisibility(View.VISIBLE);
            inputNickName.setText(selectNickName);
            inputNickName.requestFocus();
            inputNickName.setSelection(selectNickName.length());
        }
    }

    public void checkEditTextFinish()
    {
        // The trimmed text is both validated and returned, so leading and trailing spaces never
        // count toward the limits.
        String content = inputNickName.getText().toString().trim();

        // Empty input is rejected only for types 0 and 3. For types 1 and 2 it falls through,
        // passes the max-length check and is returned, so a blank value can be saved.
        if(StringUtils.stringEmpty(content))
        {
            if(opearType == 0)
            {
                showToast(R.string.nickname_empty);
                return;
            }else if(opearType == 3){
                showToast(R.string.report_empty);
                return;
            }
        }

        // Length limits are in chars of the trimmed text: type 0 needs 2 to 10 (for example "ab"
        // passes and "a" fails), type 1 allows at most 10, and types 2 and 3 allow at most 30.
        if(opearType == 0)
        {
            if(content.length() < 2 || content.length() > 10)
            {
                showToast(R.string.nickname_empty_law);
                return;
            }
        }else if(opearType == 1)
        {
            if(content.length() > 10)
            {
                showToast(R.string.friendmemo_empty_law);
                return;
            }
        }else if(opearType == 2)
        {
            if(content.length() > 30)
            {
                showToast(R.string.friendmemodesc_empty_law);
                return;
            }
        }else if(opearType == 3)
        {
            if(content.length() > 30)
            {
                showToast(R.string.report_empty_law);
                return;
            }
        }

        // Without a network the screen stays open with the text intact and nothing is returned.
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            showToast(R.string.net_disconnect_error);
        }else{

            Intent intent = new Intent();
            intent.putExtra(Edit_TextStr, content);
            // Each type returns its own result code with the text. Any other type sets no result
            // but the screen still closes.
            if(opearType == 0)
            {
                setResult(Request_Nickname_CODE, intent);
            }else if(opearType == 1)
            {
                setResult(10011, intent);
            }else if(opearType == 2)
            {
                setResult(10022, intent);
            }else if(opearType == 3)
            {
                setResult(10010, intent);
            }
            finish();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.title_back:
                // Back closes without calling setResult, so the caller receives no text.
                finish();
                break;
            case R.id.title_finish:
                checkEditTextFinish();
                break;
            case R.id.clear_image:
                // Setting empty text also fires onTextChanged with length 0.
                inputNickName.setText("");
                clearImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Both exits, back and a successful save, pass through here. The 0 means no enter
        // animation for the screen underneath.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    public void keyCodePressedHome() {

    }
}
