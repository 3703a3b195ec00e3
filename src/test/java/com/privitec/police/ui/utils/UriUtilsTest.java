package com.privitec.police.ui.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.privitec.police.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

    @Test
    public void pathsBehindFileAndMediaUris() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("/sdcard/DCIM/a b.jpg", UriUtils.getPath(context, Uri.parse("file:///sdcard/DCIM/a%20b.jpg")));

        TestUtil.Rows.rows = new Object[][]{{"/sdcard/DCIM/Camera/IMG_1.jpg"}};
        Robolectric.setupContentProvider(TestUtil.Rows.class, MediaStore.AUTHORITY);
        assertEquals("/sdcard/DCIM/Camera/IMG_1.jpg", UriUtils.getPath(context, Uri.parse("content://media/external/images/media/12")));
    }
}
