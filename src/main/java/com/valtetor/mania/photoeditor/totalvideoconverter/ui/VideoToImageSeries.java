package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;
import com.valtetor.mania.photoeditor.totalvideoconverter.FileHelper;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;

import java.util.ArrayList;

/**
 * Writes one JPEG for each second of the clip, which MyImageActivity lists.
 */
public class VideoToImageSeries extends ToolActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_video_to_image_series;
    }

    @Override
    protected String[] command(String stamp) {
        // ffmpeg numbers the images from 1 in place of %03d: Series_<stamp>_001.jpg and so on.
        outputPath = AppUtils.storagePath + AppUtils.appFolder + "/Series_" + stamp + "_%03d.jpg";
        return new String[]{"-y", "-i", inputPath, "-vf", "fps=1", outputPath};
    }

    /**
     * outputPath is only ffmpeg's pattern; the images are the files whose paths share its start.
     */
    @Override
    protected String[] writtenPaths() {
        String start = outputPath.substring(0, outputPath.indexOf("%"));
        ArrayList<String> paths = new ArrayList<>();
        for (String path : FileHelper.getImagePaths(FileHelper.folderName)) {
            if (path.startsWith(start)) {
                paths.add(path);
            }
        }
        return paths.toArray(new String[0]);
    }
}
