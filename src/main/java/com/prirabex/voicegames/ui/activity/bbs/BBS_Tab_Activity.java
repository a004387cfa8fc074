/*
 * Shows three community list fragments (reply, theme, collection) in one container and switches
 * between them with three header tabs. A fragment is created the first time its tab is chosen and
 * is afterwards only hidden and shown, never removed, so it keeps its state across switches. Each
 * switch runs in a fixed order: hideFragments opens a transaction in the shared field and hides
 * every existing fragment, then one add method adds or shows the chosen fragment and commits that
 * same transaction. Each switch also restyles the tabs and sends a broadcast naming the tab that
 * opened.
 */
package com.prirabex.voicegames.ui.activity.bbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.ui.view.MyTextView;

/**
 * 社区界面
 */
public class BBS_Tab_Activity extends BaseActivity implements
        View.OnClickListener {
    private MyTextView bt_reply;
    private MyTextView bt_collection;
    private MyTextView bt_theme;
    private BBS_Tab_ReplyFragment communityReplyFragment;
    private BBS_Tab_ThemeFragment communityThemeFragment;
    private BBS_Tab_CollectionFragment communityCollectionFragment;
    private FragmentManager fm;
    /**
     * Begun by hideFragments and committed by one add method; it is null until the first call to
     * hideFragments, so an add method must always follow that call.
     */
    private FragmentTransaction transaction;
    /**
     * Selected tab index: 1 is theme, 2 is collection, 3 is reply. The default 3 opens the reply
     * tab first, and getFragmentSelectIndex returns this value.
     */
    private int currentIndex = 3;
    private ImageView title_back;

    public int getFragmentSelectIndex() {
        return currentIndex;
    }


    @Override
    public int getContentViewLayoutId() {
        return R.layout.theme_reply_activity;
    }

    @Override
    public void initViewsUIController() {

    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsAndListeners() {
        fm = getSupportFragmentManager();
        communityReplyFragment = new BBS_Tab_ReplyFragment();
        // The reply fragment is placed first with replace, so the first updateTabSelect(3) finds
        // it non-null and shows it instead of adding a second copy.
        fm.beginTransaction().replace(R.id.fl_page, communityReplyFragment).commit();
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        bt_theme = (MyTextView) findViewById(R.id.bt_theme);
        bt_collection = (MyTextView) findViewById(R.id.bt_collection);
        bt_reply = (MyTextView) findViewById(R.id.bt_reply);
        bt_theme.setOnClickListener(this);
        bt_collection.setOnClickListener(this);
        bt_reply.setOnClickListener(this);
        updateTabSelect(currentIndex);
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.bt_theme:
                updateTabSelect(1);
                break;
            case R.id.bt_collection:
                updateTabSelect(2);
                break;
            case R.id.bt_reply:
                updateTabSelect(3);
                break;
        }
    }

    @SuppressLint("NewApi")
    private void hideFragments() {
        // Starts a new transaction in the field and skips fragments that have not been created
        // yet.
        transaction = fm.beginTransaction();
        if (communityReplyFragment != null) {
            transaction.hide(communityReplyFragment);
        }
        if (communityThemeFragment != null) {
            transaction.hide(communityThemeFragment);
        }
        if (communityCollectionFragment != null) {
            transaction.hide(communityCollectionFragment);
        }
    }

    /**
     * Adds the theme fragment on first use and shows it otherwise, then commits the transaction
     * begun by hideFragments; the collection and reply methods follow the same pattern.
     */
    private void addThemeTransaction() {
        if (communityThemeFragment == null) {
            communityThemeFragment = new BBS_Tab_ThemeFragment();
            transaction.add(R.id.fl_page, communityThemeFragment);
        } else {
            transaction.show(communityThemeFragment);
        }
        transaction.commit();
    }

    private void addCollectionTransaction() {
        if (communityCollectionFragment == null) {
            communityCollectionFragment = new BBS_Tab_CollectionFragment();
            transaction.add(R.id.fl_page, communityCollectionFragment);
        } else {
            transaction.show(communityCollectionFragment);
        }
        transaction.commit();
    }

    private void addReplyTransaction() {
        if (communityReplyFragment == null) {
            communityReplyFragment = new BBS_Tab_ReplyFragment();
            transaction.add(R.id.fl_page, communityReplyFragment);
        } else {
            transaction.show(communityReplyFragment);
        }
        transaction.commit();
    }

    public void updateTabSelect(int index) {
        // Hides all fragments before storing the new index, so only the chosen fragment ends up
        // visible; for example, updateTabSelect(2) hides reply and theme, then adds or shows
        // collection. An index outside 1 to 3 is stored, but no fragment is shown, no tab is
        // restyled and no broadcast is sent.
        hideFragments();
        currentIndex = index;
        switch (currentIndex) {
            case 1:
                addThemeTransaction();
                // The selected tab gets a background and orange text; the other two get
                // transparent backgrounds and white text.
                bt_theme.setBackgroundResource(R.drawable.bg_title_tab01);
                bt_collection.setBackgroundResource(android.R.color.transparent);
                bt_reply.setBackgroundResource(android.R.color.transparent);
                bt_theme.setTextColor(getResources().getColor(R.color.orange_text_color));
                bt_collection.setTextColor(getResources().getColor(R.color.white_color));
                bt_reply.setTextColor(getResources().getColor(R.color.white_color));
                // Sends the theme tab's action so receivers of that action can react; the other
                // cases each send their own action.
                sendBroadcast(new Intent("theme_fragment_open_action"));
                break;
            case 2:
                addCollectionTransaction();
                bt_collection.setBackgroundResource(android.R.color.white);
                bt_theme.setBackgroundResource(android.R.color.transparent);
                bt_reply.setBackgroundResource(android.R.color.transparent);
                bt_collection.setTextColor(getResources().getColor(R.color.orange_text_color));
                bt_theme.setTextColor(getResources().getColor(R.color.white_color));
                bt_reply.setTextColor(getResources().getColor(R.color.white_color));
                sendBroadcast(new Intent("collection_fragment_open_action"));
                break;
            case 3:
                addReplyTransaction();
                bt_reply.setBackgroundResource(R.drawable.bg_title_tab02);
                bt_collection.setBackgroundResource(R.drawable.transparent);
                bt_theme.setBackgroundResource(android.R.color.transparent);
                bt_reply.setTextColor(getResources().getColor(R.color.orange_text_color));
                bt_theme.setTextColor(getResources().getColor(R.color.white_color));
                bt_collection.setTextColor(getResources().getColor(R.color.white_color));
                sendBroadcast(new Intent("reply_fragment_open_action"));
                break;
            default:
                break;
        }
    }

    @Override
    public void keyCodePressedHome() {

    }
}
