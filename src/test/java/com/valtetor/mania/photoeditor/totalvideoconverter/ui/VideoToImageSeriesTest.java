package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.content.Intent;
import android.os.Environment;

import com.valtetor.mania.photoeditor.totalvideoconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.FileHelper;

import static com.valtetor.mania.photoeditor.totalvideoconverter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoToImageSeriesTest {

    @Test
    public void writesOneJpegForEachSecond() throws Exception {
        File clip = makeClip("clip.mp4", 3);
        VideoToImageSeries screen = Robolectric.buildActivity(VideoToImageSeries.class,
                new Intent().putExtra("key", clip.getPath())).setup().get();
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Done", awaitToast());
        File[] images = new File(Environment.getExternalStorageDirectory(), FileHelper.folderName)
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(3, images.length);
        for (File image : images) {
            assertTrue(probe(image).contains("codec_name=mjpeg|codec_type=video|width=320|height=240"));
        }
    }
}
