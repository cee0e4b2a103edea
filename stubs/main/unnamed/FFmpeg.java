/*
 * Stand-in for the app's ffmpeg library, whose Android binaries cannot run here: it hands each
 * command on to the machine's own ffmpeg program (Debian package ffmpeg). execute returns at once;
 * the program runs in the background and the handler hears of it on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean running;

    public synchronized void execute(final String[] args, final FFmpegResponseHandler handler)
            throws FFmpegCommandException {
        if (running) {
            throw new FFmpegCommandException("FFmpeg command is already running");
        }
        running = true;
        mainThread.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                List<String> command = new ArrayList<>();
                command.add("ffmpeg");
                command.addAll(Arrays.asList(args));
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    mainThread.post(() -> handler.onProgress(progress));
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e);
            }
            final boolean succeeded = success;
            mainThread.post(() -> {
                synchronized (FFmpeg.this) {
                    running = false;
                }
                if (succeeded) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }).start();
    }
}
