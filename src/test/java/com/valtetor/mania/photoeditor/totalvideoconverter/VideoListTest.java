/*
 * Covers the twelve-tool grid and the list of the phone's videos that it opens. The grid passes
 * the tapped position under "position". The list asks for the read permission with request code 5
 * and shows the media store's videos once granted. A denial asks again only while the phone says a
 * rationale should be shown. A tap on a video starts the tool for that position with the clip's
 * path under "key" and finishes the list.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valtetor.mania.photoeditor.totalvideoconverter.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.RandomAccessFile;

import static com.valtetor.mania.photoeditor.totalvideoconverter.Phone.makeClip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tool grid and the list of the phone's videos that it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * The same one-permission array serves for granting, for the result sent to the list and for
     * the rationale setting.
     */
    private static final String[] PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void theGridShowsTwelveToolsAndOpensTheListWithTheTappedPosition() {
        OptionActivity options = Robolectric.setupActivity(OptionActivity.class);
        GridView grid = options.findViewById(R.id.gridEditItem);
        assertEquals(12, grid.getAdapter().getCount());
        // The cell for position 7 is built straight from the adapter, so no grid layout is needed
        // to tap it.
        View cell = grid.getAdapter().getView(7, null, grid);
        assertEquals("Video to Audio", ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
        // Position and id are both 7; the list is expected to receive the position.
        grid.performItemClick(cell, 7, 7);
        Intent opened = shadowOf(options).getNextStartedActivity();
        assertEquals(ListAllVideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("position", -1));
    }

    @Test
    public void theListAsksForStorageAndShowsTheVideosOnceGranted() throws Exception {
        // A 3 * 1024 * 1024 byte file, all zeros, in the app's private files folder.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "holiday.mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            file.setLength(3 * 1024 * 1024);
        }
        // Only the media store entry makes the file visible to the list; its size of 3145728 bytes
        // is expected to show as "3MB".
        Start.addVideo(video);
        ListAllVideoActivity list = Robolectric.setupActivity(ListAllVideoActivity.class);
        // Without the permission, setup is expected to ask for it with request code 5.
        assertEquals(5, shadowOf(list).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // Robolectric does not answer a permission request by itself, so the grant is made and
        // then handed to the activity by hand.
        list.onRequestPermissionsResult(5, PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        // The list is filled through work on the main looper, so it is idled before the first row
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) list.findViewById(R.id.ListView)).getChildAt(0);
        // The name is shown without its ".mp4" extension.
        assertEquals("holiday", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("3MB", ((TextView) row.findViewById(R.id.TextView)).getText().toString());
    }

    /**
     * The user's denial, handed to the list as the phone hands it.
     */
    private static void deny(ListAllVideoActivity list) {
        // These extras carry the names and results that Activity reads when it hands back a
        // permission answer.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSION)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // Calling Activity's own dispatch method sends the denial through the framework's path,
        // which is where the rationale check takes place, instead of straight to
        // onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(Activity.class, list, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 5), ClassParameter.from(Intent.class, answer));
    }

    @Test
    public void aDenialAsksAgainUntilTheUserSaysNeverAgain() {
        ListAllVideoActivity list = Robolectric.setupActivity(ListAllVideoActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        // With a rationale to show, a denial is expected to lead to a new request, a different
        // object from the first one.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION[0], true);
        deny(list);
        assertNotSame(asked, shadowOf(list).getLastRequestedPermission());
        asked = shadowOf(list).getLastRequestedPermission();
        // Once the phone says no rationale should be shown, a denial must not ask again, so the
        // last request stays the same object.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION[0], false);
        deny(list);
        assertSame(asked, shadowOf(list).getLastRequestedPermission());
    }

    @Test
    public void withNoVideoTheListShowsItsEmptyLayout() {
        // The permission is granted before setup, so the list loads at once and finds no video.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        ListAllVideoActivity list = Robolectric.setupActivity(ListAllVideoActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.linNoVideo).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ListView).getVisibility());
    }

    @Test
    public void aTapOpensTheToolOfThePositionWithThePathAndClosesTheList() throws Exception {
        // Index i is the tool expected for grid position i.
        Class<?>[] tools = {VideoCropActivity.class, VideoTrimmingActivity.class,
                SlowMotionVideoActivity.class, FastMotionVideoActivity.class, VideoToGifActivity.class,
                VideoMuttingActivity.class, VideoResizeActivity.class, VideoToAudioActivity.class,
                AudioVideoMixActivity.class, VideoToImgActivity.class, VideoToImageSeries.class,
                VideoRotationActivity.class};
        // The clip is added to the media store, and the list is expected to hand the tool the path
        // of that media store copy.
        File clip = Start.addVideo(makeClip("clip.mp4", 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        for (int position = 0; position < tools.length; position++) {
            // A fresh list for each position, since a tap finishes the list.
            ListAllVideoActivity list = Robolectric.buildActivity(ListAllVideoActivity.class,
                    new Intent().putExtra("position", position)).setup().get();
            ((RecyclerView) list.findViewById(R.id.ListView)).getChildAt(0).performClick();
            Intent opened = shadowOf(list).getNextStartedActivity();
            assertEquals(tools[position].getName(), opened.getComponent().getClassName());
            assertEquals(clip.getPath(), opened.getStringExtra("key"));
            assertTrue(list.isFinishing());
        }
    }
}
