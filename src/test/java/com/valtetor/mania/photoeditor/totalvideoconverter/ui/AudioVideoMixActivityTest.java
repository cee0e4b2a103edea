/*
 * Drives the audio and video mix screen with a 3 s clip. One test picks a 1 s tone through the
 * content picker, taps the action and checks the single MP4 written. The other taps the action
 * without picking an audio and expects only a Toast, with no dialog and no file written.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.valtetor.mania.photoeditor.totalvideoconverter.FileHelper;
import com.valtetor.mania.photoeditor.totalvideoconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.valtetor.mania.photoeditor.totalvideoconverter.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioVideoMixActivityTest {

    /**
     * The clip's path goes under "key", as the video list passes it.
     */
    private AudioVideoMixActivity open() throws Exception {
        return Robolectric.buildActivity(AudioVideoMixActivity.class,
                new Intent().putExtra("key", makeClip("clip.mp4", 3).getPath())).setup().get();
    }

    @Test
    public void writesTheClipWithThePickedAudio() throws Exception {
        File audio = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        // A 1 s 1000 Hz tone written as an MP3, to be picked as the audio.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=1000:duration=1", audio.getPath());
        AudioVideoMixActivity screen = open();
        screen.findViewById(R.id.btnAudio).performClick();
        // The audio button starts a picker for a result, which the shadow keeps instead of
        // running.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker's answer is delivered as if the user chose the MP3's file URI.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        // btnMute is the action button on each tool screen, whatever the tool does.
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Done", awaitToast());
        // Exactly one MP4 is expected in the app's folder.
        File mix = output(".mp4");
        // The mix must carry the clip's H.264 video and an AAC audio stream.
        assertTrue(probe(mix).contains("codec_name=h264|codec_type=video"));
        assertTrue(probe(mix).contains("codec_name=aac|codec_type=audio"));
        // As long as the 1 s audio, not the 3 s clip.
        assertTrue(duration(mix) < 1.5);
    }

    @Test
    public void asksForAnAudioFirst() throws Exception {
        open().findViewById(R.id.btnMute).performClick();
        assertEquals("Please select an audio", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // list() returns null for a folder that does not exist, so the folder is expected to exist
        // and hold nothing.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), FileHelper.folderName).list().length);
    }
}
