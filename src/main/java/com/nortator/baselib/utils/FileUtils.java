/*
 * Bitmap and stream helpers: saving a bitmap as PNG to a full path, shrinking one to fit a maximum
 * side, writing PNG bytes to a file while returning them as Base64, decoding Base64 back to a
 * bitmap, and reading an asset as text. Failures are caught and reported through return values,
 * false or null. Every stream opened here is closed through closeQuietly.
 */
package com.nortator.baselib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("unused")
public class FileUtils {

    /**
     * 保存图片
     *
     * @param bitmap 图片
     * @param fileName 文件路径全名
     * @return 保存成功
     */
    public static boolean saveBitmap(final Bitmap bitmap, final String fileName) {
        if (bitmap == null) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            // 文件已存在则先删除
            File f = new File(fileName);
            // An existing file is deleted before writing, and the stream is opened only if the
            // file is absent or the delete succeeded.
            if (!f.exists() || f.delete()) {
                // 按指定的格式和文件全名创建文件，文件已存在会被覆盖
                fos = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (Exception e) {
            return false;
        } finally {
            FileUtils.closeQuietly(fos);
        }
        return true;
    }

    /**
     * 图片按比例压缩
     */
    public static Bitmap scaleBitmap(final Bitmap bitmap, int maxSize, boolean recyclePrevious) {
        // Images already within maxSize on both sides are returned as they are: not copied and not
        // recycled.
        if (bitmap.getWidth() <= maxSize && bitmap.getHeight() <= maxSize) {
            return bitmap;
        }

        // 宽高比例
        float scale = bitmap.getWidth() > bitmap.getHeight()
                ? maxSize / (float) bitmap.getWidth()
                : maxSize / (float) bitmap.getHeight();

        // Example: 2000 x 1000 with maxSize 500 gives scale 0.25 and a 500 x 250 result. A square
        // image takes the height branch with the same outcome.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        // 回收之前的bitmap
        if (recyclePrevious) {
            // After this the caller's bitmap is unusable. The two-argument overload always passes
            // true here.
            bitmap.recycle();
        }

        return result;
    }

    public static Bitmap scaleBitmap(final Bitmap bitmap, int maxSize) {
        return scaleBitmap(bitmap, maxSize, true);
    }

    /**
     * 将bitmap图片保存为本地路径文件，同时把图片转成BASE64返回
     */
    public static String saveBitmapAsBase64(final Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }

        FileOutputStream fout = null;
        String strBase64 = null;
        ByteArrayOutputStream out = null;

        try {
            out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            byte[] bitmapBytes = out.toByteArray();
            fout = new FileOutputStream(path);
            fout.write(bitmapBytes);
            // The input bitmap is recycled once the bytes are written, so callers must not reuse
            // it. A failure before this point leaves it unrecycled and returns null.
            bitmap.recycle();

            strBase64 = encodeBase64(bitmapBytes);
        } catch (Exception e) {
            if (LoggerUtils.isDebugEnabled()) {
                e.printStackTrace();
            }
        } finally {
            FileUtils.closeQuietly(fout);
            FileUtils.closeQuietly(out);
        }

        return strBase64;
    }

    /**
     * 将字节编码为base64字符串
     */
    public static String encodeBase64(byte[] b) {
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * 解码bitmap
     */
    public static Bitmap decodeBase64(String strBase64) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[] decode = Base64.decode(strBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }


    public static String readAssetText(Context context, String assetFilePath) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        BufferedReader in = null;
        try {
            is = context.getAssets().open(assetFilePath);
            in = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = in.readLine()) != null) {
                // Every space is removed and lines are joined with no separator, so line breaks
                // vanish. On an error, the text read so far is returned.
                sb.append(line.replaceAll(" ", ""));
            }
        } catch (Exception e) {
            if (LoggerUtils.isDebugEnabled()) {
                e.printStackTrace();
            }
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(is);
        }

        return sb.toString();
    }

    /**
     * 关闭IO
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

}
