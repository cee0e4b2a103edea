/*
 * Stand-in for the phone keeping the app's installed state apart from the app's own
 * ApplicationInfo: the ffmpeg library asks whether the app is debuggable by masking that object's
 * flags in place, which a phone shrugs off but Robolectric reads as the app being uninstalled.
 * Here the same question is asked without the write.
 */
package phone;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.github.hiteshsondhi88.libffmpeg.Util", isInAndroidSdk = false)
public class ShadowFFmpegUtil {

    @Implementation
    protected static boolean isDebug(Context context) {
        return (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
