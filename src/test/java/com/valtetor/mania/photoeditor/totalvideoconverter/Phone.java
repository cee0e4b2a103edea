package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in the tests: clips made with the ffmpeg program, the main looper, and what
 * ffmpeg and ffprobe tell of a file.
 */
public class Phone {

    /**
     * A 320x240 clip with a tone, of the given seconds, in external storage; like a phone's
     * recording, it has a key frame each second.
     */
    public static File makeClip(String name, int seconds) throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", clip.getPath());
        return clip;
    }

    /**
     * Runs a program and returns what it printed; fails the test when it fails.
     */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /**
     * ffprobe's view of a file: one line per stream and the format, e.g.
     * "codec_name=h264|codec_type=video|width=320|height=240".
     */
    public static String probe(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,codec_type,width,height:format=duration", "-of", "compact=p=0", file.getPath());
    }

    /**
     * The length of a media file in seconds.
     */
    public static double duration(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    /**
     * Runs the main looper until a Toast shows, as after a tool's ffmpeg command, and returns
     * its text.
     */
    public static String awaitToast() throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(120);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getLatestToast() != null) {
                return ShadowToast.getTextOfLatestToast();
            }
            Thread.sleep(50);
        }
        fail("no Toast");
        return null;
    }

    /**
     * Taps a tool's action with its task's background part run within the tap, and waits for
     * "Done": nothing is scanned before ffmpeg has written it, and something is scanned after.
     */
    public static void convertAndScan(View action) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        action.performClick();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertEquals("Done", awaitToast());
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    /**
     * The one file that the app wrote into its folder with this extension.
     */
    public static File output(String extension) {
        File[] files = new File(Environment.getExternalStorageDirectory(), FileHelper.folderName)
                .listFiles((dir, name) -> name.endsWith(extension));
        assertEquals(1, files.length);
        return files[0];
    }
}
