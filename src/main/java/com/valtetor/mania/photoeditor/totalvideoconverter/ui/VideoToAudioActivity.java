package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;

/**
 * Writes the clip's sound as an MP3.
 */
public class VideoToAudioActivity extends ToolActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_video_to_audio;
    }

    @Override
    protected String[] command(String stamp) {
        outputPath = AppUtils.storagePath + AppUtils.appFolder + "/Audio_" + stamp + ".mp3";
        // -vn drops the picture and libmp3lame encodes the sound as MP3.
        return new String[]{"-y", "-i", inputPath, "-vn", "-acodec", "libmp3lame", outputPath};
    }
}
