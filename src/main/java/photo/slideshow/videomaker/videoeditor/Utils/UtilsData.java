/*
 * Process-wide state held in static fields: the catalogue list that MoreActivity fills and reuses,
 * screen metrics set by Start, flags and lists, endpoint and ad-unit strings, and one shared
 * interstitial. The strings are assigned in the static initializer. Start passes
 * Google_Intertitial_Splash to setAdUnitId, LoadGoogle uses Google_Intertitial, and MoreActivity
 * requests app_data_service.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rd.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

public class UtilsData {
    public static boolean purchessing, coin3;
    public static boolean speed, trim;
    public static String app_data_service;
    public static int widthPixels;
    public static float density;
    /**
     * Starts empty and is not replaced in this class. MoreActivity treats an empty list as
     * "download needed" and appends to it, so entries last until the process ends.
     */
    public static List<MoreAppsDatum> list = new ArrayList<>();
    public static ArrayList<Integer> mvList = new ArrayList<>();
    public static ArrayList<Integer> aeList = new ArrayList<>();
    public static String privacy_policy;
    public static String app_Ad_service;
    public static ArrayList<AppAddDataList> Big_native = new ArrayList<>();
    public static String Ironsource;
    public static String Google_Intertitial_Splash, Google_Native_Main_Activity;
    public static String Google_Native_Save, Google_Native_Creation, Google_Native_Exit, Google_Banner, Google_Intertitial;
    public static String filter;
    public static String text_effectfontfamily, transition_category, transition_type, text_effectsubtitle, text_sticker;
    public static int TimeInterval, LastTime;
    public static MediaObject mediaObject;
    public static InterstitialAd mInterstitialAd;

    /**
     * True for a network that is up or still being set up; false when there is no active network.
     */
    public static boolean isOnline(Context context) {
        boolean state = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            state = true;
        }
        return state;
    }

    /**
     * Each call replaces the shared ad with a new one for Google_Intertitial and starts loading
     * it. No listener is set here, so whoever shows it has to check that it has loaded.
     */
    public static void LoadGoogle(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(Google_Intertitial);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    static {
        // Runs once when the class is first initialized, before any of these fields can be read.
        app_data_service = "http://www.apps-catalog.example/json_data/video.php";
        app_Ad_service = "http://www.apps-catalog.example/appdata/all_native_data.php";
        privacy_policy = "https://sites.google.com/view/example-privacy-policy";
        Ironsource = "YOUR_IRONSOURCE_APP_KEY";
        Google_Intertitial_Splash = "YOUR_ADMOB_INTERSTITIAL_SPLASH_UNIT_ID";
        Google_Native_Main_Activity = "YOUR_ADMOB_NATIVE_MAIN_UNIT_ID";
        Google_Native_Save = "YOUR_ADMOB_NATIVE_SAVE_UNIT_ID";
        Google_Native_Creation = "YOUR_ADMOB_NATIVE_CREATION_UNIT_ID";
        Google_Native_Exit = "YOUR_ADMOB_NATIVE_EXIT_UNIT_ID";
        Google_Intertitial = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        Google_Banner = "YOUR_ADMOB_BANNER_UNIT_ID";
        filter = "http://www.editor-assets.example/json_data/text_filter.php";
        text_effectfontfamily = "http://www.editor-assets.example/json_data/text_fontfamily.php";
        text_effectsubtitle = "http://www.editor-assets.example/json_data/text_subtitle.php";
        text_sticker = "http://www.editor-assets.example/json_data/text_sticker.php";
        transition_type = "http://www.editor-assets.example/json_data/text_transitioncategory.php";
        transition_category = "http://www.editor-assets.example/json_data/text_transitiondata.php";
        TimeInterval = 22;
    }
}
