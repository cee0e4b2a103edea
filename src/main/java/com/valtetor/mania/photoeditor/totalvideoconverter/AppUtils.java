package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.format.DateFormat;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Where the app writes its outputs, the shared FFmpeg, and the crop window that CropImgView hands
 * to VideoCropActivity.
 */
public class AppUtils {
    /**
     * The phone's external storage folder, ending in "/". Set by getFFmpeg, which every tool calls
     * before it writes.
     */
    public static String storagePath;
    /**
     * The app's output folder under storagePath. MyVideoActivity and MyGifActivity cut the names
     * they show at this folder.
     */
    public static final String appFolder = "Total_Video_Converter";
    /**
     * The crop window in video pixels, written by CropImgView.getCroppedImage().
     */
    public static int cropX, cropY, cropWidth, cropHeight;

    /**
     * Returns the app's FFmpeg. The app's folder is made here, since ffmpeg makes no folders.
     */
    public static FFmpeg getFFmpeg(Context context) {
        storagePath = Environment.getExternalStorageDirectory().getPath() + "/";
        new File(storagePath + appFolder).mkdirs();
        return FFmpeg.getInstance(context);
    }

    /**
     * A playback position as "mm:ss". Example: 75500 gives "01:15".
     */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Saves a captured frame as a JPEG in the app's folder, under a name not yet taken, and hands
     * it to the media scanner.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        String name = storagePath + appFolder + "/Image_"
                + DateFormat.format("hh_mm_ss_dd_MM_yyyy", new Date());
        File file = new File(name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(name + "_" + i + ".jpg");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()},
                new String[]{"image/jpeg"}, null);
    }
}
