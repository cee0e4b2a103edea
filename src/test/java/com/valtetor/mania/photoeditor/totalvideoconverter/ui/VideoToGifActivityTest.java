package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.content.Intent;

import com.valtetor.mania.photoeditor.totalvideoconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.valtetor.mania.photoeditor.totalvideoconverter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoToGifActivityTest {

    @Test
    public void writesTheClipAsAGif() throws Exception {
        File clip = makeClip("clip.mp4", 2);
        VideoToGifActivity screen = Robolectric.buildActivity(VideoToGifActivity.class,
                new Intent().putExtra("key", clip.getPath())).setup().get();
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Done", awaitToast());
        assertTrue(probe(output(".gif")).contains("codec_name=gif|codec_type=video"));
    }
}
