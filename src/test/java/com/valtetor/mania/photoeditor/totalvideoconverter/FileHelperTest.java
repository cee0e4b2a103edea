/*
 * Checks FileHelper's listings of a folder in external storage, its cutting of a name out of a
 * path, and AppUtils' duration text, each against fixed inputs. The listing test builds one folder
 * with files of several extensions and expects each listing to take only its own extension, sorted
 * by name, with the same result on a repeated call.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Test
    public void eachListingTakesItsOwnFilesInTheSameOrderEveryTime() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "outputs");
        // mkdirs makes both the "outputs" folder and a directory named like a video, so the video
        // listing is expected to leave that directory out.
        new File(folder, "Clip.mp4").mkdirs();
        for (String name : new String[]{"b.gif", "a.mp4", "c.jpg", "a.gif", "d.txt"}) {
            new File(folder, name).createNewFile();
        }
        // Each expected entry is the folder's path, a slash and the file's name.
        String path = folder.getPath() + "/";
        assertEquals(Arrays.asList(path + "a.mp4"), FileHelper.getVideoPaths("outputs"));
        assertEquals(Arrays.asList(path + "c.jpg"), FileHelper.getImagePaths("outputs"));
        List<String> gifs = FileHelper.getGifPaths("outputs");
        // b.gif was created before a.gif, yet a.gif is expected first, so the order comes from the
        // names and not from creation.
        assertEquals(Arrays.asList(path + "a.gif", path + "b.gif"), gifs);
        assertEquals(gifs, FileHelper.getGifPaths("outputs"));
        // A folder that does not exist gives an empty list rather than an exception.
        assertTrue(FileHelper.getVideoPaths("missing").isEmpty());
    }

    @Test
    public void theNameIsCutBetweenTheFolderAndTheExtension() {
        assertEquals("Fast_01", FileHelper.getFileName("/sd/Total_Video_Converter/Fast_01.mp4",
                "Total_Video_Converter/", ".mp4"));
        // The path holds ".mp4" once before the folder as well, so a cut at its first ".mp4" would
        // not give "a".
        assertEquals("a", FileHelper.getFileName("/sd.mp4/Total_Video_Converter/a.mp4",
                "Total_Video_Converter/", ".mp4"));
    }

    @Test
    public void aPositionShowsAsMinutesAndSeconds() {
        // Milliseconds are cut down to whole seconds: 999 ms is 0 s, shown as "00:00".
        assertEquals("00:00", AppUtils.formatDuration(999));
        assertEquals("01:15", AppUtils.formatDuration(75500));
        // 3725000 ms is 3725 s, or 62 min 5 s; minutes are not carried over into hours.
        assertEquals("62:05", AppUtils.formatDuration(3725000));
    }
}
