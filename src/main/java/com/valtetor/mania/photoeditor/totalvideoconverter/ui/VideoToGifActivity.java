package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;

/**
 * Writes the clip as an animated GIF, which MyGifActivity lists.
 */
public class VideoToGifActivity extends ToolActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_video_to_gif;
    }

    @Override
    protected String[] command(String stamp) {
        outputPath = AppUtils.storagePath + AppUtils.appFolder + "/Gif_" + stamp + ".gif";
        // 10 frames a second at 240 pixels wide keeps the GIF small; -1 keeps the aspect ratio.
        return new String[]{"-y", "-i", inputPath, "-vf", "fps=10,scale=240:-1", outputPath};
    }
}
