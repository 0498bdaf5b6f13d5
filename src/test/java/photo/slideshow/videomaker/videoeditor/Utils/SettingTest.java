/*
 * Checks the settings screen. It must show the output folder and the version, and its rate,
 * privacy and share controls must open the store page, the policy URL and a share chooser. When
 * the device reports no active network, rate and privacy must show a message each and start
 * nothing.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SettingTest {

    @Test
    public void showsTheFolderAndVersionAndOpensRatePrivacyAndShare() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        assertTrue(setting.location_txt.getText().toString().endsWith("DCIM/Video Editor & Video Maker"));
        assertEquals("Version 1.2 (3)", setting.version_txt.getText().toString());

        setting.rate.performClick();
        assertEquals("market://details?id=photo.slideshow.videomaker.videoeditor", Shadows.shadowOf(setting).getNextStartedActivity().getDataString());
        setting.privacy.performClick();
        assertEquals(UtilsData.privacy_policy, Shadows.shadowOf(setting).getNextStartedActivity().getDataString());
        setting.share.performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent share = Shadows.shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void offlineRateAndPrivacyShowMessages() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // A null active network makes the device look offline to the screen.
        Shadows.shadowOf((ConnectivityManager) setting.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        setting.rate.performClick();
        assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
        setting.privacy.performClick();
        assertEquals("Please Check Your Internet Connection And Try Again.", ShadowToast.getTextOfLatestToast());
        // A null here means neither offline click started any activity.
        assertNull(Shadows.shadowOf(setting).getNextStartedActivity());
    }
}
