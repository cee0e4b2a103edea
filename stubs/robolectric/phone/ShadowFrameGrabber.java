/*
 * Stand-in for the phone's frame grabber (MediaMetadataRetriever), which Robolectric lacks:
 * getFrameAtTime grabs the frame of the data source's file at that time with the machine's ffmpeg
 * program and decodes it to a Bitmap, or gives null where the file has no such frame.
 */
package phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;

@Implements(MediaMetadataRetriever.class)
public class ShadowFrameGrabber extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        super.setDataSource(context, uri);
        path = uri.getPath();
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(timeUs / 1e6),
                    "-i", path, "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            byte[] png = process.getInputStream().readAllBytes();
            process.waitFor();
            return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
