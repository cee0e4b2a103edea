/*
 * Opens each tool screen the way the video list does, with the clip's path under "key", then
 * checks the common screen behavior and what each tool writes. The convert helper makes a 2 s
 * clip, checks an option and taps the action through convertAndScan. The test then uses ffprobe to
 * look at the single output in the app's folder. One test keeps an ffmpeg command blocked on a
 * named pipe to check how the other tools act while it runs.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.valtetor.mania.photoeditor.totalvideoconverter.FileHelper;
import com.valtetor.mania.photoeditor.totalvideoconverter.MainActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.MyImageActivity;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.valtetor.mania.photoeditor.totalvideoconverter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tool screens as the video list opens them: the clip's path under "key", the option checked,
 * the action tapped, and the file that ffmpeg wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    /**
     * Same order as the grid positions; the tests use these indexes, with 2 for slow motion.
     */
    private static final Class<?>[] TOOLS = {VideoCropActivity.class, VideoTrimmingActivity.class,
            SlowMotionVideoActivity.class, FastMotionVideoActivity.class, VideoToGifActivity.class,
            VideoMuttingActivity.class, VideoResizeActivity.class, VideoToAudioActivity.class,
            AudioVideoMixActivity.class, VideoToImgActivity.class, VideoToImageSeries.class,
            VideoRotationActivity.class};

    /**
     * A fresh 2 s 320x240 clip, each second a key frame.
     */
    private static void convert(Class<? extends Activity> tool, int option) throws Exception {
        File clip = makeClip("clip.mp4", 2);
        Activity screen = Robolectric.buildActivity(tool, new Intent().putExtra("key", clip.getPath())).setup().get();
        // 0 means no option is touched, so the screen's default choice is used.
        if (option != 0) {
            ((RadioButton) screen.findViewById(option)).setChecked(true);
        }
        convertAndScan(screen.findViewById(R.id.btnMute));
    }

    @Test
    public void everyToolPlaysPausesGoesHomeAndStopsItsTicks() throws Exception {
        File clip = makeClip("clip.mp4", 1);
        // The tool's simple name serves as the message, so a failing tool is named.
        for (Class<?> tool : TOOLS) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    tool.asSubclass(Activity.class), new Intent().putExtra("key", clip.getPath())).setup();
            Activity screen = controller.get();
            VideoView video = screen.findViewById(R.id.vvVideoView);
            // The play button toggles between play and pause.
            screen.findViewById(R.id.btnvideoPlay).performClick();
            assertTrue(video.isPlaying());
            screen.findViewById(R.id.btnvideoPlay).performClick();
            assertFalse(video.isPlaying());
            shadowOf(screen).clickMenuItem(R.id.action_home);
            Intent home = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // getFlags must equal CLEAR_TOP alone, so no other flag may be set on the intent home.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
            assertTrue(screen.isFinishing());
            // The screen is run through to destroy, and then the main looper is idled.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            // A next task time of zero means nothing is left scheduled on the main looper, so the
            // tool must have removed its repeating ticks.
            assertEquals(tool.getSimpleName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    public void aToolTappedWhileFfmpegRunsClosesItsDialogAndSaysSo() throws Exception {
        File clip = makeClip("clip.mp4", 1);
        // The slow motion screen's ffmpeg reads a pipe, and runs until the clip is written into it
        File pipe = new File(clip.getParent(), "pipe.mp4");
        // mkfifo makes a named pipe; a reader of it blocks until something writes into it.
        run("mkfifo", pipe.getPath());
        Activity[] screens = new Activity[TOOLS.length];
        for (int i = 0; i < TOOLS.length; i++) {
            // All screens are built before any tap, and only the slow motion screen, index 2, gets
            // the pipe.
            screens[i] = Robolectric.buildActivity(TOOLS[i].asSubclass(Activity.class),
                    new Intent().putExtra("key", (i == 2 ? pipe : clip).getPath())).setup().get();
        }
        screens[2].findViewById(R.id.btnMute).performClick();
        FFmpeg ffmpeg = FFmpeg.getInstance(screens[2]);
        // Wait up to 1000 * 10 ms, about 10 s, for the slow motion command to start running.
        for (int wait = 0; wait < 1000 && !ffmpeg.isFFmpegCommandRunning(); wait++) {
            Thread.sleep(10);
        }
        // From here on, each task's background part runs inside the tap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Crop, trimming, fast motion, GIF, mute, resize and rotation must each close their dialog
        // and say to try again while ffmpeg is busy.
        for (int i : new int[]{0, 1, 3, 4, 5, 6, 11}) {
            // Reset so that each tool's check sees only its own Toast.
            ShadowToast.reset();
            screens[i].findViewById(R.id.btnMute).performClick();
            assertFalse(TOOLS[i].getSimpleName(), ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please try again!!"));
        }
        ShadowToast.reset();
        // Writing the clip into the pipe, as Matroska, lets the blocked slow motion command finish
        // and report "Done".
        run("ffmpeg", "-v", "error", "-y", "-i", clip.getPath(), "-c", "copy", "-f", "matroska", pipe.getPath());
        assertEquals("Done", awaitToast());
    }

    @Test
    public void slowLengthensTheClipByTheCheckedSpeed() throws Exception {
        convert(SlowMotionVideoActivity.class, R.id.rb3x);
        // The 2 s clip at the checked 3x is expected to come out at 5 s, within 0.2 s.
        assertEquals(5.0, duration(output(".mp4")), 0.2);
    }

    @Test
    public void fastShortensTheClipByTheCheckedSpeed() throws Exception {
        convert(FastMotionVideoActivity.class, R.id.rb2x);
        // The 2 s clip at the checked 2x is expected at 0.66 s, within 0.2 s.
        assertEquals(0.66, duration(output(".mp4")), 0.2);
    }

    @Test
    public void muteWritesTheVideoWithoutSound() throws Exception {
        convert(VideoMuttingActivity.class, 0);
        String written = probe(output(".mp4"));
        assertTrue(written.contains("codec_type=video"));
        assertFalse(written.contains("codec_type=audio"));
    }

    @Test
    public void resizeWritesTheCheckedSize() throws Exception {
        convert(VideoResizeActivity.class, R.id.rb640);
        // The 320x240 clip is expected at the checked 640x480.
        assertTrue(probe(output(".mp4")).contains("width=640|height=480"));
    }

    @Test
    public void rotateBy90SwapsWidthAndHeight() throws Exception {
        convert(VideoRotationActivity.class, R.id.rb90);
        // A 90 degree turn is expected to give 240x320.
        assertTrue(probe(output(".mp4")).contains("width=240|height=320"));
    }

    @Test
    public void gifWritesTheClipAsAGif() throws Exception {
        convert(VideoToGifActivity.class, 0);
        assertTrue(probe(output(".gif")).contains("codec_name=gif|codec_type=video"));
    }

    @Test
    public void videoToAudioWritesTheSoundAsAnMp3() throws Exception {
        convert(VideoToAudioActivity.class, 0);
        String written = probe(output(".mp3"));
        assertTrue(written.contains("codec_name=mp3|codec_type=audio"));
        assertFalse(written.contains("codec_type=video"));
    }

    @Test
    public void imageSeriesWritesOneJpegForEachSecond() throws Exception {
        convert(VideoToImageSeries.class, 0);
        File[] images = new File(Environment.getExternalStorageDirectory(), FileHelper.folderName)
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        // A 2 s clip is expected to give two JPEGs, each at the clip's 320x240.
        assertEquals(2, images.length);
        for (File image : images) {
            assertTrue(probe(image).contains("codec_name=mjpeg|codec_type=video|width=320|height=240"));
        }
    }

    @Test
    public void videoToImageShowsTheFrameForASecondAndSavesIt() throws Exception {
        File clip = makeClip("clip.mp4", 2);
        VideoToImgActivity screen = Robolectric.buildActivity(VideoToImgActivity.class,
                new Intent().putExtra("key", clip.getPath())).setup().get();
        ((VideoView) screen.findViewById(R.id.vvVideoView)).seekTo(1000);
        screen.findViewById(R.id.btnMute).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // The JPEG must already be written when the tap returns, while the preview still shows.
        assertTrue(probe(output(".jpg")).contains("codec_name=mjpeg|codec_type=video|width=320|height=240"));
        // Moving the main looper's clock forward 1 s must dismiss the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(preview.isShowing());
        // The saved frame must also show as the one row of My Images.
        MyImageActivity images = Robolectric.setupActivity(MyImageActivity.class);
        assertEquals(1, ((android.support.v7.widget.RecyclerView) images.findViewById(R.id.recyclerview_img))
                .getAdapter().getItemCount());
    }
}
