/*
 * Stand-in for the phone running the ffmpeg library's own ffmpeg binary, an Android program that
 * cannot run here: the library's command runs the machine's ffmpeg program (Debian package ffmpeg)
 * with the same arguments.
 */
package phone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(className = "com.github.hiteshsondhi88.libffmpeg.ShellCommand", isInAndroidSdk = false)
public class ShadowShellCommand {

    @Implementation
    protected Process run(String[] command) {
        String[] program = command.clone();
        program[0] = "ffmpeg";
        try {
            return Runtime.getRuntime().exec(program);
        } catch (IOException e) {
            return null;
        }
    }
}
