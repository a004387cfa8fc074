/*
 * Existence checks and single-level directory creation that FileManager builds its directory tree
 * on.
 */
package com.prirabex.voicegames.file;

import com.prirabex.voicegames.common.StringUtils;

import java.io.File;

/**
 * 文件目录相关操作
 */
public class FileManagerBase {

    /**
     * @Title: checkDirIsExists
     * @Description: 检查目录是否是存在，参数为空时视为存在
     */
    public static boolean checkDirIsExists(File File) {
        // A null argument counts as existing, so only a non-null File that is missing on disk
        // gives false.
        return File==null ? true : File.exists();
    }

    /**
     * @Title: checkDirIsExists
     * @Description: 检查目录是否是存在  boolean
     */
    public static boolean checkDirIsExists(String filePath) {
        boolean isExists = false;
        if (!StringUtils.stringEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                isExists = true;
            }
        }
        return isExists;
    }

    /**
     * @Title: createDirByFilePath
     * @Description:根据文件路径创建目录
     */
    public static boolean createDirByFilePath(String filePath) {

        // Returns true when the path already exists, otherwise the result of mkdir, which creates
        // one level and fails when the parent is missing.
        boolean result = true;
        boolean isExists = checkDirIsExists(filePath);
        if (!isExists) {
            File file = new File(filePath);//目录不存在，创建
            result = file.mkdir();
        }
        return result;
    }


}
