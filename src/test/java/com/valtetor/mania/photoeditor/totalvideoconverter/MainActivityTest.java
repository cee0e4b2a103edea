/*
 * Taps each of the home screen's four buttons and checks which activity each one starts. It then
 * builds that screen from the same intent, so the screen must also set up without failing.
 */
package com.valtetor.mania.photoeditor.totalvideoconverter;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Each button and the screen it should open share an index in these two arrays.
        int[] buttons = {R.id.btnTools, R.id.btnMyVideos, R.id.btnMyImages, R.id.btnMyGifs};
        Class<?>[] screens = {OptionActivity.class, MyVideoActivity.class, MyImageActivity.class,
                MyGifActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
            // only the intent from its own tap.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup();
        }
    }
}
