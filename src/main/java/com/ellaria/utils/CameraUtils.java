/*
 * Chooses where photos are stored and saves a downscaled JPEG copy of a photo. getOutputMediaFile
 * builds a timestamped name in the directory from getOutputMediaPath, which needs the application
 * context set by ApplicationBase. saveImageThumb first reads only the source bounds, picks a
 * power-of-two sample size, then decodes and compresses.
 */
package com.ellaria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ellaria.base.ApplicationBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照文件的存放位置与压缩保存
 */
public final class CameraUtils {
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * 保存的照片长边不超过此像素
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 照片目录：应用私有的外部图片目录，不可用时为内部文件目录（均在FileProvider的路径内）
     */
    public static File getOutputMediaPath() {
        File dir = ApplicationBase.Context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = ApplicationBase.Context.getFilesDir();
        }
        // The directory is created on demand so that a caller can write a file into it right away.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getOutputMediaFile(int type) {
        // Only images are supported; any other type returns null.
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        // Milliseconds in the name keep two photos taken within the same second apart.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(new Date());
        return new File(getOutputMediaPath(), "IMG_" + timeStamp + ".jpg");
    }

    /**
     * 把照片缩小后按quality压缩成JPEG存到dstPath，返回缩小后的图像；原图无法读取时返回null
     */
    public static Bitmap saveImageThumb(String srcPath, String dstPath, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decoding only fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        // Doubles the sample size until the long side fits. A 4000x3000 photo gives 4000, then
        // 2000, then 1000, so sampleSize ends at 4 and the decoded image is about 1000x750. An
        // unreadable source leaves the sizes at -1, so the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // A null bitmap means the file could not be decoded, so nothing is written.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dstPath);
            // quality is the JPEG quality from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed whether or not writing failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
