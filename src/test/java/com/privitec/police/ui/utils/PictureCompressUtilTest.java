/*
 * Checks PictureCompressUtil.compressByQuality on a hard-to-compress source. A 300x300
 * random-noise PNG must come out as a JPEG of at most 60 KB, and the source file must keep its
 * size.
 */
package com.privitec.police.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PictureCompressUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lowersTheQualityUntilThePictureFits() throws Exception {
        int[] noise = new int[300 * 300];
        // The fixed seed 7 makes the noise, and so the source size, the same on every run. Noise
        // defeats PNG compression, which gives a large source.
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            // OR-ing in 0xff000000 makes each pixel fully opaque, and nextInt(0x1000000) picks any
            // 24-bit RGB colour.
            noise[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File src = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(noise, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long srcSize = src.length();
        File small = new File(folder.getRoot(), "small.jpg");
        new PictureCompressUtil().compressByQuality(src.getPath(), small.getPath(), 60, false);
        byte[] jpeg = Files.readAllBytes(small.toPath());
        // The limit is 60 × 1024 = 61440 bytes. The message reports the actual length on failure.
        assertTrue(jpeg.length + " bytes", jpeg.length <= 60 * 1024);
        // The first two bytes are combined little-endian, so FF followed by D8 gives 0xD8FF. FF D8
        // is the JPEG start-of-image marker.
        assertEquals(0xD8FF, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
        // The source must keep its original size, so compression writes only to the destination
        // path.
        assertEquals(srcSize, src.length());
    }
}
