/*
 * Writes output files of chosen sizes into the app's folder, then opens My Videos, My Images or My
 * GIFs and checks the rows, their names and sizes, and what tapping a row, its share and its
 * delete do. The helpers idle the main looper before reading rows and after answering a dialog,
 * because the lists lay out and update through posted work. Share is polled because its callback
 * comes from another thread.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Videos, My Images and My GIFs over files that the tools wrote into the app's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {

    /**
     * Creates or resizes the file to exactly kilobytes * 1024 bytes, all zeros; 1024L keeps the
     * product a long, so sizes past the int range do not overflow.
     */
    private static File output(String name, int kilobytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), FileHelper.folderName + "/" + name);
        // The app's folder may not exist yet in a fresh test, so it is made first.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(kilobytes * 1024L);
        }
        return file;
    }

    /**
     * Idling first lets the RecyclerView finish its pending layout; position is a child of the
     * laid-out list, not an adapter position.
     */
    private static View row(Activity screen, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) screen.findViewById(list)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter's count, which follows the list's data even when no row has been laid out.
     */
    private static int rows(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * Taps a row's delete and answers the question.
     */
    private static void delete(View row, int answer) {
        // The question shows as the latest dialog; answer is one of the AlertDialog.BUTTON_*
        // constants.
        row.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        // Idling runs what the answer posted, so the file and the row count can be checked right
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a row's share and returns the intent sent, once the scanner has called back on its
     * own thread.
     */
    private static Intent assertShared(Activity screen, View row, File file) throws Exception {
        row.findViewById(R.id.imgShare).performClick();
        Intent chooser = null;
        // Up to 100 tries of 20 ms, about 2 s, each idling the main looper so that a callback
        // posted to it can start the chooser.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is expected as a file URI of the output itself.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send;
    }

    @Test
    public void myVideosListsOpensDeletesAndShares() throws Exception {
        File fast = output("Fast_01.mp4", 10);
        File slow = output("Slow_02.mp4", 20);
        MyVideoActivity screen = Robolectric.setupActivity(MyVideoActivity.class);
        // With Fast_01 and Slow_02 in the folder, the second row is expected to show Slow_02
        // without its extension.
        assertEquals("Slow_02", text(row(screen, R.id.lstfavouriteVideo, 1), R.id.txtName));
        row(screen, R.id.lstfavouriteVideo, 1).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(slow.getPath(), view.getData().getPath());
        assertEquals("video/*", assertShared(screen, row(screen, R.id.lstfavouriteVideo, 1), slow).getType());
        // Deleting the first row with a yes is expected to remove Fast_01 from disk and leave one
        // row.
        delete(row(screen, R.id.lstfavouriteVideo, 0), AlertDialog.BUTTON_POSITIVE);
        assertFalse(fast.exists());
        assertEquals(1, rows(screen, R.id.lstfavouriteVideo));
    }

    @Test
    public void myImagesListsPreviewsDeletesAndShares() throws Exception {
        File image = output("Image_01.jpg", 1);
        MyImageActivity screen = Robolectric.setupActivity(MyImageActivity.class);
        View row = row(screen, R.id.recyclerview_img, 0);
        assertEquals("Image_01", text(row, R.id.txtName));
        row.performClick();
        // Tapping an image row opens a preview dialog holding an image view rather than starting
        // another activity.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.image));
        assertEquals("image/*", assertShared(screen, row, image).getType());
        delete(row, AlertDialog.BUTTON_POSITIVE);
        assertFalse(image.exists());
        // With its only image gone, the list's adapter is expected to report no rows.
        assertEquals(0, rows(screen, R.id.recyclerview_img));
    }

    @Test
    public void myGifsListsPreviewsDeletesTheTappedOneAndShares() throws Exception {
        File tiny = output("Gif_01.gif", 1);
        File gif = output("Gif_02.gif", 2);
        MyGifActivity screen = Robolectric.setupActivity(MyGifActivity.class);
        // Gif_02 is expected in the first row, ahead of Gif_01, so the delete below has to hit the
        // tapped file and leave the other one.
        View row = row(screen, R.id.lstfavouriteVideo, 0);
        assertEquals("Gif_02", text(row, R.id.txtName));
        // 2 * 1024 bytes show as "2KB".
        assertEquals("2KB", text(row, R.id.txtSize));
        row.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.image));
        assertShared(screen, row, gif);
        delete(row, AlertDialog.BUTTON_POSITIVE);
        assertFalse(gif.exists());
        assertTrue(tiny.exists());
    }

    @Test
    public void theSizeShowsKilobytesUpTo1024AndMegabytesAbove() throws Exception {
        // 1024 KB is 1048576 bytes; 1025 KB is 1049600 bytes, just over one megabyte.
        output("Fast_01.mp4", 1024);
        output("Fast_02.mp4", 1025);
        MyVideoActivity screen = Robolectric.setupActivity(MyVideoActivity.class);
        // Exactly 1024 KB still shows in kilobytes, while 1025 KB shows as a whole "1MB".
        assertEquals("1024KB", text(row(screen, R.id.lstfavouriteVideo, 0), R.id.txtSize));
        assertEquals("1MB", text(row(screen, R.id.lstfavouriteVideo, 1), R.id.txtSize));
    }

    @Test
    public void withNoOutputEachScreenShowsItsEmptyLayout() throws Exception {
        // The folder holds only a video, so the image and GIF screens must ignore it and show
        // their empty layouts.
        output("Fast_01.mp4", 1);
        for (Class<? extends Activity> screen : new Class[]{MyImageActivity.class, MyGifActivity.class}) {
            Activity activity = Robolectric.setupActivity(screen);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.linNoVideo).getVisibility());
        }
        // With the folder empty, My Videos hides its list and shows the empty layout.
        new File(Environment.getExternalStorageDirectory(), FileHelper.folderName + "/Fast_01.mp4").delete();
        MyVideoActivity videos = Robolectric.setupActivity(MyVideoActivity.class);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.linNoVideo).getVisibility());
        assertEquals(View.GONE, videos.findViewById(R.id.lstfavouriteVideo).getVisibility());
    }

    @Test
    public void noOnDeleteKeepsTheFileAndItsRow() throws Exception {
        File video = output("Fast_01.mp4", 1);
        MyVideoActivity screen = Robolectric.setupActivity(MyVideoActivity.class);
        // Answering no must leave both the file and the row.
        delete(row(screen, R.id.lstfavouriteVideo, 0), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(video.exists());
        assertEquals(1, rows(screen, R.id.lstfavouriteVideo));
    }
}
