/*
 * Builds paths under a working directory on external storage and a matching one in the app cache,
 * creating folders on demand, and writes bitmaps there as PNG files. getRootDir and
 * getCacheRootDir keep the created path in static fields. getFilePath, generateFileName and
 * createSubDir append to that root, which is why every directory constant ends with a slash.
 * clearCache deletes a file tree recursively.
 */
package com.nortator.baselib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheUtils {
    /**
     * 工作目录中下载文件的存放位置
     */
    public static final String DOWNLOAD_DIR = "下载的文件/";

    /**
     * 工作目录中，临时文件的存放位置
     */
    public static final String TEMP_DIR = "临时文件/";

    /**
     * 工作目录中，考勤背景图的存放位置
     */
    public static final String CHECK_IN_BG_DIR = "打卡背景图/";

    /**
     * 工作目录中，分享的图片的存放位置
     */
    public static final String SHARED_IMAGE_DIR = "分享的图片/";

    /**
     * 工作目录中，学友圈的存放位置
     */
    public static final String CIRCLE_DIR = "学友圈/";

    /**
     * 工作目录中的根目录
     */
    private static final String ROOT_DIR = "/学术通/";
    /**
     * Set only after the directory exists or has been created, so a failed mkdirs leaves it null
     * and the next call retries.
     */
    private static String rootDir;
    /**
     * Built from the first Context that succeeds; later calls return it without reading their own
     * context.
     */
    private static String cacheRootDir;

    /**
     * 获取指定文件名的文件路径
     *
     * @param fileName  文件名
     * @param extension 扩展名
     * @return 带路径的文件名
     */
    public static String getFilePath(String fileName, String extension) {
        // A null extension gives the bare name with no dot, while an empty one still adds the dot.
        if (extension == null) {
            return getRootDir() + fileName;
        }
        return getRootDir() + fileName + "." + extension;
    }

    /**
     * 获取指定文件名的文件路径
     *
     * @param fileName 文件名
     * @return 带路径的文件名
     */
    public static String getFilePath(String fileName) {
        return getFilePath(fileName, null);
    }

    /**
     * 生成文件名
     *
     * @param extension 扩展名
     * @return 带路径的文件名
     */
    public static String generateFileName(String extension) {
        // Names take the form millis, a dash, then 0 to 9999 (for example millis plus "-4271" plus
        // ".png"). Two calls in the same millisecond collide only if the random parts also match.
        int random = (int) (Math.random() * 10000);
        String fileName = System.currentTimeMillis() + "-" + random;
        return getFilePath(fileName, extension);
    }

    /**
     * 获取随机文件名
     */
    public static String generateFileName() {
        return generateFileName(null);
    }

    /**
     * 创建工作目录中的子目录
     */
    @SuppressWarnings("SameParameterValue")
    public static String createSubDir(String subDir) {
        String rootDir = getRootDir();

        // A null root means the working directory could not be created, so no sub-directory is
        // attempted.
        if (TextUtils.isEmpty(rootDir)) {
            return null;
        }

        String path = rootDir + subDir;
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            if (!pathFile.mkdirs()) {
                return null;
            }
        }
        return path;
    }

    /**
     * 获取工作目录中的根路径
     *
     * @return 根路径
     */
    public static String getRootDir() {
        if (rootDir == null) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT_DIR;
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
            rootDir = path;
        }
        return rootDir;
    }

    /**
     * 获取缓存目录
     */
    @SuppressWarnings("unused")
    public static String getCacheRootDir(Context context) {
        if (context == null) {
            return null;
        }

        if (cacheRootDir == null) {
            String path = context.getCacheDir().getAbsolutePath() + ROOT_DIR;
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
            cacheRootDir = path;
        }

        return cacheRootDir;
    }

    /**
     * 保存临时的bitmap对象
     */
    public static String saveTempBitmap(final Bitmap bitmap) {
        String path = CacheUtils.generateFileName("png");

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Only a failure to open the file sets the result to null; otherwise the generated
            // path is returned.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            path = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        return path;
    }


    /** 保存图片到指定目录
     * @param subDir 子目录
     * @param fileName 文件名
     * @param bitmap  图片
     * @return 保存的文件路径，失败返回null
     */
    public static String saveBitmap(String subDir, String fileName, final Bitmap bitmap) {
        // subDir must end with a separator, because the file path is plain concatenation. The
        // mkdirs result is not used, so a missing folder shows up as a failure to open the stream
        // and a null return.
        File file = new File(subDir);
        if (!file.exists()){
            file.mkdirs();
        }
        final String path = subDir + fileName;

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return path;
    }



    /**
     * 清除缓存
     */
    public static void clearCache(Context context, File directory) {
        if (directory == null) {
            // With no directory given, the target is the procalendar folder inside the app cache.
            directory = new File(context.getCacheDir().getAbsolutePath(), "procalendar");
        }
        if (directory.isFile()) {
            directory.delete();
        } else if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles returns null on an I/O error, and in either case the directory itself is
            // simply deleted.
            if (files == null || files.length == 0) {
                directory.delete();
                return;
            }
            // Children are emptied first because File.delete removes only empty directories. A
            // path that is neither a file nor a directory, such as a missing one, is left
            // untouched.
            for (File childFile : files) {
                clearCache(context, childFile);
            }
            directory.delete();
        }
    }

}
