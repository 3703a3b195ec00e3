/*
 * Re-encodes an image file as JPEG, lowering quality in steps of ten until it fits the size limit,
 * then writes the bytes to a file.
 */
package com.privitec.police.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class PictureCompressUtil {

    /**
     * 按质量压缩为JPEG，直到不超过maxSizeKb
     *
     * @param srcPath   原图路径
     * @param outPath   压缩后保存的路径，可与原图相同
     * @param maxSizeKb 最大大小(KB)
     * @param recycle   压缩后是否回收图片
     */
    public void compressByQuality(String srcPath, String outPath, int maxSizeKb, boolean recycle) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            throw new IOException("图片无法读取：" + srcPath);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality stops at 10, so the output can still exceed maxSizeKb. Example: 100 gives 900
        // KB, 90 gives 600 KB, 80 gives 400 KB; with a 500 KB limit the loop stops at 80.
        while (baos.size() > maxSizeKb * 1024 && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        FileOutputStream fos = new FileOutputStream(outPath);
        try {
            baos.writeTo(fos);
        } finally {
            fos.close();
        }
        if (recycle) {
            bitmap.recycle();
        }
    }
}
