/*
 * Stand-in for the ffmpeg library's response handler (see FFmpeg): its calls come on the main
 * thread.
 */
package unnamed;

public interface FFmpegResponseHandler {

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
