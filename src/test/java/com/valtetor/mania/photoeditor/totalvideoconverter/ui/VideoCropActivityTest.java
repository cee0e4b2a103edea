/*
 * Tests the crop screen under Robolectric, each on a clip from makeClip. Setup finds where the
 * frame sits in the crop view, so drag can take points in frame pixels and send them as touch
 * events. The tests then read the crop window from the AppUtils fields, and for the conversion
 * also probe the written file. A file without video must close the screen with a toast.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;

import com.valtetor.mania.photoeditor.totalvideoconverter.AppUtils;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;
import com.valtetor.mania.photoeditor.totalvideoconverter.img_cropper.CropImgView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.valtetor.mania.photoeditor.totalvideoconverter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {
    private VideoCropActivity screen;
    private CropImgView cropView;
    /**
     * Where the 320x240 frame is shown in the view, and view pixels per frame pixel.
     */
    private RectF picture;
    private float scale;

    @Before
    public void openTheScreen() throws Exception {
        File clip = makeClip("clip.mp4", 1);
        screen = Robolectric.buildActivity(VideoCropActivity.class,
                new Intent().putExtra("key", clip.getPath())).setup().get();
        cropView = screen.findViewById(R.id.ivSet);
        // The drawable's bounds start in image coordinates, and mapping them through the image
        // matrix gives the frame's rectangle in view pixels.
        picture = new RectF(cropView.getDrawable().getBounds());
        cropView.getImageMatrix().mapRect(picture);
        // View pixels per frame pixel: if the frame is shown 640 wide, scale is 2.
        scale = picture.width() / 320;
    }

    /**
     * A finger drag on the crop view, between points given in frame pixels.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        // The up event repeats the move's end point, so the finger lifts where the drag ended.
        float[][] points = {{fromX, fromY}, {toX, toY}, {toX, toY}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Each frame point becomes a view point as the frame's view origin plus the point
            // times scale.
            cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i],
                    picture.left + points[i][0] * scale, picture.top + points[i][1] * scale, 0));
        }
    }

    @Test
    public void writesTheVideoOfTheDraggedWindow() throws Exception {
        // The bottom right corner to an odd size, 161x121, then the window moved by 40x30
        drag(319, 239, 161.5f, 121.5f);
        // Starting at (80, 60) lands inside the window, which now reaches about (161, 121), so
        // this moves the window by 40x30 rather than resizing it.
        drag(80, 60, 120, 90);
        convertAndScan(screen.findViewById(R.id.btnMute));
        assertEquals(output(".mp4").getPath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        String written = probe(output(".mp4"));
        assertTrue(written, written.contains("width=" + AppUtils.cropWidth + "|height=" + AppUtils.cropHeight));
        assertEquals("40 30 160 120", AppUtils.cropX + " " + AppUtils.cropY + " "
                + AppUtils.cropWidth + " " + AppUtils.cropHeight);
    }

    @Test
    public void aFileWithNoPictureClosesTheScreen() throws Exception {
        File sound = new File(Environment.getExternalStorageDirectory(), "sound.mp4");
        // A sine source gives a file with sound and no picture. Only create() runs below, and the
        // screen must already be finishing by then.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", sound.getPath());
        VideoCropActivity screen = Robolectric.buildActivity(VideoCropActivity.class,
                new Intent().putExtra("key", sound.getPath())).create().get();
        assertTrue(screen.isFinishing());
        assertEquals("Something may be Wrong...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWindowStaysInsideThePicture() {
        // A corner dragged out past the picture stops at its edge, and a half-size window moved
        // far stops at the opposite corner
        drag(1, 1, -100, -100);
        drag(319, 239, 160, 120);
        // A 160x120 window can move at most to 320-160 and 240-120, so the expected corner is
        // (160, 120).
        drag(80, 60, 1000, 1000);
        cropView.getCroppedImage();
        assertEquals("160 120 160 120", AppUtils.cropX + " " + AppUtils.cropY + " "
                + AppUtils.cropWidth + " " + AppUtils.cropHeight);
    }
}
