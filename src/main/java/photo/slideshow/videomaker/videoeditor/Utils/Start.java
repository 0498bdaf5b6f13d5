/*
 * Launch screen that first stores the screen width and density in UtilsData, then checks a
 * RanBefore flag in this activity's own preferences. On a first run it shows the consent layout
 * and a start button that proceeds only when the checkbox is ticked. Proceeding sets RanBefore and
 * relaunches this activity, which then takes the other path. On later runs it shows loading dots
 * and loads a splash interstitial, shows it once loaded, and moves to MainActivity when the ad
 * closes or fails to load.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import photo.slideshow.videomaker.videoeditor.R;

public class Start extends Activity {
        public LoadingDots dots;
        public LinearLayout first, privacy;
        public InterstitialAd mInterstitialAd;
        public RelativeLayout start;
        public SharedPreferences sPref;
        public CheckBox checkbox;
        public SharedPreferences preferences;

        @Override
        @RequiresApi(api = Build.VERSION_CODES.O)
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.start);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Pixel width and density scale, for example 1080 and 3.0 on a 1080-pixel-wide screen
            // at three times the baseline density, stored for other code to read.
            UtilsData.widthPixels = metrics.widthPixels;
            UtilsData.density = metrics.density;
            dots = findViewById(R.id.dots);
            first = findViewById(R.id.first);
            start = findViewById(R.id.start);
            checkbox = findViewById(R.id.checkbox);
            privacy = findViewById(R.id.privacy);

            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UtilsData.privacy_policy)));
                    } catch (Exception e) {
                    }
                }
            });

            // isFirstTime must run before GivePermission can be reached, because it is what
            // assigns the preferences field GivePermission writes to.
            if (isFirstTime()) {
                first.setVisibility(View.VISIBLE);
                dots.setVisibility(View.GONE);

                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GivePermission();
                    }
                });
            } else {
                first.setVisibility(View.GONE);
                dots.setVisibility(View.VISIBLE);
                // Built with the application context, so the ad does not hold this activity.
                mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId(UtilsData.Google_Intertitial_Splash);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                mInterstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        // Rechecks readiness before showing. Navigation waits for onAdClosed, so
                        // MainActivity opens only after the user dismisses the ad.
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // If loading fails the app moves on at once, and finish keeps Start out of
                        // the back stack.
                        startActivity(new Intent(Start.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(Start.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            }
        }

        /**
         * getPreferences uses a file private to this activity class, separate from the "var_"
         * file. It returns true until GivePermission stores RanBefore. As a side effect, every
         * call writes "first" under key "first", so getVar("first") reads "first" afterwards.
         */
        public final boolean isFirstTime() {
            preferences = getPreferences(MODE_PRIVATE);
            boolean ranBefore = preferences.getBoolean("RanBefore", false);
            setVar("first", "first");
            return !ranBefore;
        }

        /**
         * Returns "" when the key is absent or reading the preferences throws.
         */
        public String getVar(String key) {
            try {
                sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
                return sPref.getString(key, "");
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * commit writes synchronously; an exception while writing is dropped.
         */
        public void setVar(String key, String var) {
            try {
                sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();
                ed.putString(key, var);
                ed.commit();
            } catch (Exception e) {
            }
        }

        /**
         * An unticked checkbox only shows a toast and leaves the flag unset. Whatever getVar
         * returns, this activity is started again, and its next onCreate sees RanBefore true and
         * takes the ad path.
         */
        public void GivePermission() {
            if (checkbox.isChecked()) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("RanBefore", true);
                editor.commit();
                if (getVar("first").equals("first")) {
                    startActivity(new Intent(getApplicationContext(), Start.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), Start.class));
                }
                finish();
            } else {
                Toast.makeText(this, "Please Accept terms of Service to Continue", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onBackPressed() {

        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }
}
