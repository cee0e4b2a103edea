package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the app's outputs. Each listing is sorted by path, so the same folder gives the same order
 * on every call, and a folder that does not exist gives an empty list.
 */
public class FileHelper {
    /**
     * The app's output folder, relative to external storage.
     */
    public static final String folderName = AppUtils.appFolder;

    public static ArrayList<String> getVideoPaths(String folder) {
        return getPaths(folder, ".mp4");
    }

    public static ArrayList<String> getImagePaths(String folder) {
        return getPaths(folder, ".jpg");
    }

    public static ArrayList<String> getGifPaths(String folder) {
        return getPaths(folder, ".gif");
    }

    /**
     * The part of text after the first start and before the next end.
     */
    public static String getFileName(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    private static ArrayList<String> getPaths(String folder, String extension) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(extension)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }
}
