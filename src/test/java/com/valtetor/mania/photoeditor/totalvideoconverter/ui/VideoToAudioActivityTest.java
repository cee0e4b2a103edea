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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoToAudioActivityTest {

    @Test
    public void writesTheClipsSoundAsAnMp3() throws Exception {
        File clip = makeClip("clip.mp4", 2);
        VideoToAudioActivity screen = Robolectric.buildActivity(VideoToAudioActivity.class,
                new Intent().putExtra("key", clip.getPath())).setup().get();
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Done", awaitToast());
        String written = probe(output(".mp3"));
        assertTrue(written.contains("codec_name=mp3|codec_type=audio"));
        assertFalse(written.contains("codec_type=video"));
    }
}
