/*
 * Stand-in for the phone's media scanner callback, which Robolectric never calls: once the scan
 * ends, the callback hears on the main thread of each path with a Uri for the file.
 */
package phone;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        if (callback != null) {
            for (String path : paths) {
                new Handler(Looper.getMainLooper()).post(
                        () -> callback.onScanCompleted(path, Uri.fromFile(new File(path))));
            }
        }
    }
}
