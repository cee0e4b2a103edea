package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.VideoView;

import com.valtetor.mania.photoeditor.totalvideoconverter.R;
import com.valtetor.mania.photoeditor.totalvideoconverter.widget.TrimVideoImgview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static com.valtetor.mania.photoeditor.totalvideoconverter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmingActivityTest {
    private VideoTrimmingActivity screen;
    private TrimVideoImgview bar;

    @Before
    public void openAPreparedClip() throws Exception {
        File clip = makeClip("clip.mp4", 10);
        screen = Robolectric.buildActivity(VideoTrimmingActivity.class,
                new Intent().putExtra("key", clip.getPath())).setup().get();
        bar = screen.findViewById(R.id.seek_bar);
        // The phone has loaded the clip and tells the screen, with a player that knows its length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) (duration(clip) * 1000), 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip.getPath());
        player.prepare();
        VideoView video = screen.findViewById(R.id.vvVideoView);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    /**
     * A finger drag on the bar, between points given as parts of its width.
     */
    private void drag(float from, float to) {
        float[] points = {from, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], points[i] * bar.getWidth(), 10, 0));
        }
    }

    /**
     * The trim start and end labels, which the cut reads.
     */
    private String labels() {
        return ((TextView) screen.findViewById(R.id.tvminduration)).getText() + " "
                + ((TextView) screen.findViewById(R.id.tvmaxduration)).getText();
    }

    @Test
    public void cutsTheSpanBetweenTheHandles() throws Exception {
        drag(0, 0.35f);
        drag(1, 0.85f);
        assertEquals("00:03 00:08", labels());
        // Played a while and paused, which must leave the span alone
        screen.findViewById(R.id.btnvideoPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen.findViewById(R.id.btnvideoPlay).performClick();
        assertTrue(((TextView) screen.findViewById(R.id.txtDuration)).getText().toString().matches("\\d\\d:\\d\\d"));
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Done", awaitToast());
        assertTrue(probe(output(".mp4")).contains("codec_type=video"));
        assertEquals(5, duration(output(".mp4")), 0.3);
    }

    @Test
    public void theHandlesKeepTheirRules() {
        // The screen's setters span the whole clip, and the listener shows it
        assertEquals("00:00 00:10", labels());
        // Blocked, a drag moves nothing
        bar.setSliceBlocked(true);
        drag(1, 0.5f);
        assertEquals("00:00 00:10", labels());
        // The left handle dragged onto the right stops a tenth of the clip before it
        bar.setSliceBlocked(false);
        drag(0, 1);
        assertEquals("00:09 00:10", labels());
    }
}
