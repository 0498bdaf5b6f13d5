/*
 * Checks Start, whose behaviour depends on the "RanBefore" flag in the "Utils.Start" preferences.
 * On a first run, Start shows the consent panel and refuses to go on until the checkbox is
 * checked. It then finishes and starts a fresh Start, which shows only the splash dots. On later
 * runs the splash shows at once and hands over to MainActivity.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;
import photo.slideshow.videomaker.videoeditor.Launcher;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void firstRunAsksForConsentThenShowsTheSplash() throws Exception {
        Start start = (Start) Launcher.start();
        assertEquals(View.VISIBLE, start.first.getVisibility());
        // Tapping start with the box unchecked keeps Start in front and explains why with a toast.
        assertEquals(start, Launcher.tap("start"));
        assertEquals("Please Accept terms of Service to Continue", ShadowToast.getTextOfLatestToast());

        start.checkbox.setChecked(true);
        start.start.performClick();
        assertTrue(start.isFinishing());
        // Robolectric does not launch started activities itself, so the next Start is built from
        // the intent the first one sent.
        Start splash = Robolectric.buildActivity(Start.class, Shadows.shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, splash.first.getVisibility());
        assertEquals(View.VISIBLE, splash.dots.getVisibility());
    }

    @Test
    public void laterRunsShowTheSplashThenTheHomeScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Utils.Start", 0).edit().putBoolean("RanBefore", true).commit();
        Start splash = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals(View.VISIBLE, splash.dots.getVisibility());
        // The next activity started is the home screen.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the splash hands over: back from the home screen never lands on it
        assertTrue(splash.isFinishing());
    }
}
