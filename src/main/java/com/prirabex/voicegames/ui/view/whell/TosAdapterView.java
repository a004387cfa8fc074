/*
 * Base for adapter-backed view groups with one selected position. Subclasses store the adapter,
 * supply the selected child view and call fireOnSelected when the selection settles. The position
 * lives in the protected mSelectedPosition, which subclasses write directly, and INVALID_POSITION
 * (-1) means nothing is selected.
 */
package com.prirabex.voicegames.ui.view.whell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由适配器提供子视图、有一个选中项的视图组(滚轮的基类)。
 * 选中项变化后通过 OnItemSelectedListener 通知。
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    /** 选中项变化的监听 */
    public interface OnItemSelectedListener {
        /**
         * @param parent   发生选择的视图
         * @param view     选中的子视图
         * @param position 选中项在适配器中的位置
         * @param id       选中项的id
         */
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        /**
         * Called instead of onItemSelected when there is no adapter or the position lies outside
         * its current range.
         */
        void onNothingSelected(TosAdapterView<?> parent);
    }

    protected static final int INVALID_POSITION = -1;

    /** 当前选中项在适配器中的位置 */
    protected int mSelectedPosition = INVALID_POSITION;

    private OnItemSelectedListener mOnItemSelectedListener;

    public TosAdapterView(Context context) {
        super(context);
    }

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TosAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /** 选中项对应的子视图 */
    public abstract View getSelectedView();

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /** 通知监听当前的选中项 */
    protected void fireOnSelected() {
        // With no listener it returns before touching the adapter, so getSelectedView, which a
        // subclass may use to trigger layout, is not called.
        if (mOnItemSelectedListener == null) {
            return;
        }
        T adapter = getAdapter();
        // The position is checked against the adapter's current count, so a position left over
        // after the data shrank reports onNothingSelected rather than asking for an out-of-range
        // id.
        if (adapter != null && mSelectedPosition >= 0 && mSelectedPosition < adapter.getCount()) {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), mSelectedPosition,
                    adapter.getItemId(mSelectedPosition));
        } else {
            mOnItemSelectedListener.onNothingSelected(this);
        }
    }
}
