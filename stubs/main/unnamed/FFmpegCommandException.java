/*
 * Stand-in for the ffmpeg library's exception (see FFmpeg): thrown while another command runs.
 */
package unnamed;

public class FFmpegCommandException extends Exception {

    public FFmpegCommandException(String message) {
        super(message);
    }
}
