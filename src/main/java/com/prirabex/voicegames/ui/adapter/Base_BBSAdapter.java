/*
 * Supplies list adapters with shared helpers that load avatar bitmaps at three sizes into an
 * ImageView and check whether an audio file for a URL is already stored locally. As written, the
 * BaseAdapter methods report zero rows and no views, so a subclass must override getCount and
 * getView for any rows to appear. Each image helper asks ImageUtils for a bitmap and assigns it
 * only when both the bitmap and the view are non-null.
 */
package com.prirabex.voicegames.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prirabex.voicegames.common.ImageUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.net.FileDownloader;

/**
 * 所有BBs Adapter基类
 */
public class Base_BBSAdapter extends BaseAdapter{
    @Override
    public int getCount() {
        // Zero rows means list views never ask this class for a view.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     *    获取图片大分辨率
     * @param faceUrl
     * @param userHead
     * @param fastCallBack
     */
    public void setItemSelectPictureBigHead(String faceUrl , ImageView userHead , FastCallBack fastCallBack){
        // Uses the largest zoom variant. If no bitmap comes back, the view keeps whatever image it
        // already had.
        Bitmap getBitmap = ImageUtils.getMaxBigZoomBitmap(faceUrl, fastCallBack);
        if (getBitmap != null && userHead != null) {
            userHead.setImageBitmap(getBitmap);
        }
    }

    /**
     * 获取图片较小尺寸
     * @param faceUrl
     * @param userHead
     * @param fastCallBack
     */
    public void setItemContactChatHeadBitmap(String faceUrl , ImageView userHead , FastCallBack fastCallBack){
        // Same pattern as above, but uses the big-head bitmap size.
        Bitmap getBitmap = ImageUtils.getBigHeadBitmap(faceUrl, fastCallBack);
        if (getBitmap != null && userHead != null) {
            userHead.setImageBitmap(getBitmap);
        }
    }

    /**
     * 获取较小图片
     * @param faceUrl
     * @param userHead
     * @param fastCallBack
     */
    public void setItemBBsHeadBitmap(String faceUrl , ImageView userHead , FastCallBack fastCallBack){
        // Same pattern, with the small-head bitmap, for compact rows.
        Bitmap getBitmap = ImageUtils.getSmallHeadBitmap(faceUrl, fastCallBack);
        if (getBitmap != null && userHead != null) {
            userHead.setImageBitmap(getBitmap);
        }
    }

    /**
     * 检查音频文件是否已在本地
     * @param faceUrl
     * @return
     */
    public boolean checkDownloadLocal(String faceUrl){
        boolean isLocalFile = false;
        // An empty or null URL returns false without any lookup. Otherwise the local file name is
        // derived from the URL and checked in the Audio storage area.
        if(!StringUtils.stringEmpty(faceUrl)){
            String signFileName = FileDownloader.getNetUrlNameBy(faceUrl);
            isLocalFile = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
        }
        return isLocalFile;
    }
}
