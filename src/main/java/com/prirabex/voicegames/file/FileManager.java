/*
 * Builds and manages a fixed directory tree on external storage: a VoiceGame root with image, log,
 * temp and audio subdirectories. It creates, finds, deletes, renames, reads and copies files
 * inside that tree. Most methods find their directory through getInitModelFullDir, which creates
 * any missing directories on each call. That method returns the path with a trailing separator, or
 * an empty string when the root cannot be made, and callers append file names directly. Directory
 * creation uses the single-level mkdir in FileManagerBase, so the root must exist before any
 * subdirectory. The path-based helpers at the end work on arbitrary full paths, and MoveFile
 * copies through SaveFile.
 */
package com.prirabex.voicegames.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.prirabex.voicegames.common.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager extends FileManagerBase {


    public static final String TAG = "FileManager";
    /**
     * Resolved once when the class loads; every path below is built from it.
     */
    private static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
    private static final String CATALOG_NAME = "VoiceGame";

    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_LOG = "log";
    private static final String TYPE_TEMP = "temp";
    private static final String TYPE_AUDIO = "audio";
    /**
     * Root directory, e.g. <external storage>/VoiceGame; each subdirectory is this plus a
     * separator and one of the TYPE_ names.
     */
    private static final String appGenPath = sdcardPath + File.separator + CATALOG_NAME;

    /**
     * @Title: initAppDir
     * @Description: 根据配置文件创建总的文件目录
     */
    public static void initAppDir() {
        // Directories are created only when the external storage state is MEDIA_MOUNTED; otherwise
        // nothing is created and an error is logged.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            checkAppDirExists();
        } else {
            Log.e(TAG, "SD卡不存在!");
        }
    }

    /**
     * @Title: checkFileTypeGen
     * @Description: 检查或创建APP产生的总文件夹: VoiceGame
     */
    private static boolean checkFileTypeGen() {
        return createDirByFilePath(appGenPath);
    }

    /**
     * @param type 创建文件类型：目录【Image、LOG、Temp、Audio】
     * @Title: checkFileTypeDir
     * @Description: 根据参数创建子目录如: image log temp audio
     */
    private static boolean checkFileTypeDir(String type) {
        return createDirByFilePath(appGenPath + File.separator + type);
    }

    /**
     * @Title: checkAppDirExists
     * @Description: 检查或如果不存在创建APP的所有子目录
     */
    private static boolean checkAppDirExists() {
        // The root is created first because createDirByFilePath makes one level only and fails for
        // a subdirectory whose parent is missing. Each result is stored separately rather than
        // chained with && so that every subdirectory is still attempted when an earlier one fails.
        boolean genExist = checkFileTypeGen();
        boolean imageExist = checkFileTypeDir(TYPE_IMAGE);
        boolean logExist = checkFileTypeDir(TYPE_LOG);
        boolean tempExist = checkFileTypeDir(TYPE_TEMP);
        boolean audioExist = checkFileTypeDir(TYPE_AUDIO);
        return genExist && imageExist && logExist && tempExist && audioExist;
    }


    /**
     * @param fileType 目录【Image、LOG、Temp、Audio】
     * @Title: getInitModelFullDir
     * @Description: 获取FileType 某子目录的全称加路径
     */
    public static String getInitModelFullDir(FileType fileType) {
        String fileDir = "";
        // A false result means the root neither existed nor could be created, and then the method
        // returns an empty string, which callers test with stringEmpty.
        boolean isSDExists = checkFileTypeGen();
        if (isSDExists) {
            fileDir = "";
            // Each case makes sure its own subdirectory exists and keeps only the relative part,
            // e.g. Audio gives "audio/"; the default leaves it empty, so the result is just the
            // root plus a separator.
            switch (fileType) {
                case Image:
                    checkFileTypeDir(TYPE_IMAGE);//如果不存在则创建
                    fileDir = TYPE_IMAGE + File.separator;
                    break;
                case LOG:
                    checkFileTypeDir(TYPE_LOG);//同上
                    fileDir = TYPE_LOG + File.separator;
                    break;
                case Temp:
                    checkFileTypeDir(TYPE_TEMP);
                    fileDir = TYPE_TEMP + File.separator;
                    break;
                case Audio:
                    checkFileTypeDir(TYPE_AUDIO);
                    fileDir = TYPE_AUDIO + File.separator;
                    break;
                default:
                    break;
            }
            // Runs on every call, so all four subdirectories are re-checked or created whenever
            // any path is requested.
            checkAppDirExists();
            // Example: Audio yields <external storage>/VoiceGame/audio/ with a trailing separator,
            // so callers can append a file name directly.
            fileDir = appGenPath + File.separator + fileDir;
        } else {
            Log.e(TAG, "目录不存在!");
            fileDir = "";
        }
        return fileDir;
    }

    /**
     * @Title: getInitModelFullDir
     * @Description: 获取文件的全路径
     */
    public static String getInitModelFullDir(FileType fileType, String fileName) {
        // If the directory cannot be resolved, the empty prefix leaves only fileName.
        String fileDir = getInitModelFullDir(fileType);
        return fileDir + fileName;
    }


    /**
     * @Title: checkFileIsExists
     * @Description:检查文件是否存在
     */
    public static Boolean checkFileIsExists(FileType fileType, String fileName) {
        Boolean isExists = false;
        File file = getFileByTypeName(fileType, fileName);
        // getFileByTypeName already returns null for a missing file, so this exists check repeats
        // that test.
        if (null != file && file.exists()) {
            isExists = true;
        }

        return isExists;
    }

    /**
     * @return 返回文件
     * @Title: getFileByTypeName
     * @Description: 根据文件目录类型、文件名称获取文件
     */
    public static File getFileByTypeName(FileType fileType, String fileName) {
        File file = null;
        String fileDir = getInitModelFullDir(fileType);
        // Returns null when the directory is unavailable. Otherwise the File is kept only if it
        // exists on disk, because checkDirIsExists(File) reports false for a non-null missing
        // file.
        if (!(StringUtils.stringEmpty(fileDir))) {
            file = new File(fileDir + fileName);
            if (!checkDirIsExists(file)) {
                file = null;//如果不存在，文件对象置为空
            }
        }
        return file;
    }


    /**
     * @param deleteOld 是否删除目录中的旧文件
     * @Title: createFileByName
     * @Description: 根据文件名字创建文件
     */
    public static Boolean createFileByName(FileType fileType, String fileName, boolean deleteOld) {

        Boolean isCreate = false;
        String fileDirString = getInitModelFullDir(fileType);
        if (!StringUtils.stringEmpty(fileDirString)) {
            File file = getFileByTypeName(fileType, fileName);
            // If the file exists and deleteOld is false, it is left untouched and reported as
            // created (true). If deleteOld is true, the file is deleted and then created again
            // empty.
            if (null != file && file.exists()) {
                if (deleteOld) {//文件存在删除旧文件
                    deleteFileByName(fileType, fileName);
                } else {
                    return true;
                }
            }
            File filenew = new File(fileDirString + fileName);
            try {
                // createNewFile returns false if something already exists at the path; an
                // IOException is printed and leaves the result false.
                isCreate = filenew.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return isCreate;
    }

    /**
     * @Title: createFileByName
     * @Description: 根据文件名字创建文件
     */
    public static File createFileByName(FileType fileType, String fileName) {
        // Unlike the Boolean overload, this always replaces an existing file. It returns the new
        // empty File, or null when the directory is unavailable, creation returns false or an
        // IOException occurs.
        File createFile = null;
        String fileDirString = getInitModelFullDir(fileType);
        if (!StringUtils.stringEmpty(fileDirString)) {
            File file = getFileByTypeName(fileType, fileName);
            if (null != file && file.exists()) {//文件存在删除旧文件
                deleteFileByName(fileType, fileName);
            }
            File filenew = new File(fileDirString + fileName);
            try {
                if (filenew.createNewFile()) {
                    createFile = filenew;
                } else {
                    createFile = null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return createFile;
    }


    /**
     * @Title: createFileByNameDeleteExists
     * @Description: 根据文件名字创建文件，首先删除掉，原来相同名字的文件。如果存在的话
     */
    public static Boolean createFileByNameDeleteExists(FileType fileType, String fileName) {
        Boolean isCreate = false;
        File file = FileManager.getFileByTypeName(fileType, fileName);
        if (null != file && file.exists()) {
            // The same File object is reused below to create the file again after deletion.
            file.delete();

        }
        // A null file means either the file did not exist or the directory is unavailable. The
        // path is rebuilt here, and it stays null only when the directory is unavailable, which
        // ends with false.
        if (null == file) {
            String fileDir = getInitModelFullDir(fileType);
            if (!StringUtils.stringEmpty(fileDir)) {
                file = new File(fileDir + fileName);
            }
        }
        try {
            if (null != file && file.createNewFile()) {
                isCreate = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isCreate;
    }


    /**
     * @Title: deleteFileByName
     * @Description: 根据名称删除文件
     */
    public static Boolean deleteFileByName(FileType fileType, String fileName) {
        Boolean isDeleted = false;
        File file = getFileByTypeName(fileType, fileName);
        // Returns true whenever the file existed before delete() was called.
        if (null != file && file.exists()) {//文件存在删除旧文件
            file.delete();
            isDeleted = true;
        }
        return isDeleted;
    }


    public static Bitmap GetBitmap(FileType FileType, String fileName) {
        Bitmap bitmap = null;
        try {

            String tempPath = getInitModelFullDir(FileType);
            String path = tempPath + fileName;
            File tempf = new File(path);
            // Returns null when the file is missing. BitmapFactory.decodeFile also gives null for
            // a file it cannot decode, and any exception is caught and printed.
            if (tempf.exists()) {
                bitmap = BitmapFactory.decodeFile(path, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 音频目录中文件的大小，以 1900 字节为单位四舍五入
     */
    public static long fileSize(String fileName) {
        long size = 0;
        String fullName = getInitModelFullDir(FileType.Audio) + fileName;
        if (!TextUtils.isEmpty(fullName)) {
            File f = new File(fullName);
            if (f.exists()) {
                // Dividing by 1900.0 keeps the quotient fractional before rounding. For example,
                // 3800 bytes gives 2, 2849 gives 1 (1.499...) and 2850 gives 2 (1.5 rounds up); a
                // missing file gives 0.
                size = Math.round(f.length() / 1900.0);
            }
        }
        return size;
    }


    /**
     * 在音频目录中重命名文件，目标文件已存在时先删除
     */
    public static void renameFile(FileType fileType, String oldname, String newname) {
        // The fileType argument is not consulted; both names are resolved in the audio directory.
        String filePath = getInitModelFullDir(FileType.Audio);
        // Equal names are logged and skipped, so the delete below cannot remove the file being
        // renamed.
        if (!oldname.equals(newname)) {
            File oldfile = new File(filePath + oldname);
            File newfile = new File(filePath + newname);
            // An existing target is deleted first so that renameTo has a free destination.
            if (newfile.exists()) {
                Log.i(TAG, "删除旧的文件");
                deleteFileByName(FileType.Audio, newname);
            }
            if (!oldfile.exists()) {
                Log.i(TAG, "重命名文件不存在");
                return;
            }
            oldfile.renameTo(newfile);
        } else {
            Log.i(TAG, "新文件名和旧文件名相同...");
        }
    }


    /**
     * @param FilePath 文件路径，包含文件名
     * @return 文件对象
     */
    public static File GetCheckFileExistsObject(String FilePath) {

        File ff = GetFileObject(FilePath);

        // Returns null for a null or empty path, a missing path or a directory, so a non-null
        // result is an existing regular file.
        if (ff == null || !ff.exists() || !ff.isFile()) {
            ff = null;
        }

        return ff;
    }


    public static File GetFileObject(String FilePath) {

        File ff = null;
        // A null or empty path yields null instead of a File object.
        if (FilePath != null && !FilePath.equals("")) {
            ff = new File(FilePath);
        }

        return ff;
    }


    public static boolean DeleteFile(String FilePath) {

        boolean result = false;
        try {
            File file = GetFileObject(FilePath);
            // Returns true whenever no exception occurs, including when the path is missing or is
            // a directory and nothing is deleted. A null or empty path makes file null, so isFile
            // throws and the result stays false.
            if (file.isFile()) {
                file.delete();
            }

            result = true;
        } catch (Exception e) {
        }

        return result;
    }


    public static boolean MoveFile(String SourceFullPath, String DesFullPath,
                                   boolean DeleteSourceFile) {

        boolean result = false;
        // Only an existing regular file at SourceFullPath is moved; otherwise the method returns
        // false without touching the destination.
        File oldFile = GetCheckFileExistsObject(SourceFullPath);

        if (oldFile != null) {

            FileInputStream reader = null;
            try {
                reader = new FileInputStream(oldFile);
            } catch (FileNotFoundException e) {
                return result;
            }

            // SaveFile writes the whole stream to DesFullPath but does not close it, so the reader
            // is closed here in both branches.
            if (SaveFile(DesFullPath, reader)) {

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }

                // The source is removed only after a successful copy, so a failed copy leaves it
                // in place; a failed delete still returns true.
                if (DeleteSourceFile) {
                    try {
                        oldFile.delete();
                    } catch (Exception e) {
                    }
                }

                result = true;

            } else {

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

        }

        return result;
    }

    public static boolean SaveFile(String SavePath, InputStream reader) {
        FileOutputStream outputStream = null;
        if (reader != null) {

            try {

                // FileOutputStream replaces any existing content at SavePath, and the data is
                // copied in 1024-byte chunks.
                outputStream = new FileOutputStream(SavePath);
                byte[] segment = new byte[1024];
                int len = reader.read(segment, 0, segment.length);
                // read returns -1 at end of stream, which ends the loop after the last chunk is
                // written.
                while (len > 0) {
                    outputStream.write(segment, 0, len);
                    len = reader.read(segment, 0, segment.length);
                }

                outputStream.flush();

                return true;
            } catch (Exception e) {
                // On any failure the partly written destination is removed, and the method falls
                // through to return false.
                DeleteFile(SavePath);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }

                if (reader != null) {
                    try {
                        // reset rewinds the caller's stream only if it supports mark/reset; for
                        // others, such as FileInputStream, the IOException is swallowed. The
                        // reader is not closed here; its owner closes it.
                        reader.reset();
                    } catch (IOException e) {
                    }
                }
            }

        }

        return false;
    }


    /**
     * Selects the subdirectory used by getInitModelFullDir; each constant maps to one TYPE_ name.
     */
    public enum FileType {
        Image, LOG, Temp, Audio//文件类型
    }
}
