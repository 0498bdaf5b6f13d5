/*
 * Exit screen shown when leaving the app. It loads an adaptive banner ad into a container. When
 * `UtilsData.Big_native` holds at least three entries, it fills three tiles from entries 0 to 2,
 * and tapping a tile opens that entry's link. The exit button finishes the task's activities and
 * broadcasts "ACTION_CLOSE".
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import photo.slideshow.videomaker.videoeditor.R;

public class Exit_Activity extends Activity {

    public AdView adview_google;

    public ImageView app1, app2, app3;
    public TextView txt1, txt2, txt3;
    public LinearLayout lin1, lin2, lin3;
    public LinearLayout btnexit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);

        app1 = findViewById(R.id.app1);
        app2 = findViewById(R.id.app2);
        app3 = findViewById(R.id.app3);

        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);

        lin1 = findViewById(R.id.lin1);
        lin2 = findViewById(R.id.lin2);
        lin3 = findViewById(R.id.lin3);

        btnexit = findViewById(R.id.btnexit);

        // The banner container is passed as a `RelativeLayout`, so the view with that id must be
        // one.
        Load_Google_Adaptive_Banner(getApplicationContext(), findViewById(R.id.google_banner));

        // three entries are shown below
        if (UtilsData.Big_native != null && UtilsData.Big_native.size() >= 3) {

            // Only the first three entries are used. With fewer than three, the tiles keep their
            // layout defaults and get no click listeners.
            Glide.with(Exit_Activity.this)
                    .load(UtilsData.Big_native.get(0).native_icon)
                    .into(app1);

            Glide.with(Exit_Activity.this)
                    .load(UtilsData.Big_native.get(1).native_icon)
                    .into(app2);

            Glide.with(Exit_Activity.this)
                    .load(UtilsData.Big_native.get(2).native_icon)
                    .into(app3);

            // Concatenating with "" turns the title into a String for `setText`.
            txt1.setText(UtilsData.Big_native.get(0).native_title + "");
            txt2.setText(UtilsData.Big_native.get(1).native_title + "");
            txt3.setText(UtilsData.Big_native.get(2).native_title + "");

            // Marks the titles as selected, which a `TextView` needs in order to run a marquee
            // when the layout asks for one.
            txt1.setSelected(true);
            txt2.setSelected(true);
            txt3.setSelected(true);

            lin1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The list is read again at tap time. If no installed app handles the
                        // link, the exception is caught and the tap does nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UtilsData.Big_native.get(0).app_link));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }

                }
            });


            lin2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UtilsData.Big_native.get(1).app_link));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            });

            lin3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UtilsData.Big_native.get(2).app_link));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            });
        }
        btnexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `finishAffinity` closes this activity and those below it in the task. The
                // broadcast lets any registered receiver for "ACTION_CLOSE" close as well.
                finishAffinity();
                sendBroadcast(new Intent("ACTION_CLOSE"));
                finish();
            }
        });

    }


    /**
     * Creates the `AdView` from the given context and adds it to the container. It then sets the
     * adaptive size and starts the load, which completes asynchronously.
     */
    public void Load_Google_Adaptive_Banner(final Context ctx, RelativeLayout bannerContainer) {
        adview_google = new AdView(ctx);
        adview_google.setAdUnitId(UtilsData.Google_Banner);
        bannerContainer.addView(adview_google);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Get adaptive ad size and set it to the view.
        AdSize adSize = getAdSize(ctx);
        adview_google.setAdSize(adSize);
        // Start loading the ad asynchronously.
        adview_google.loadAd(adRequest);
    }

    public AdSize getAdSize(Context context) {
        // Converts the pixel width to dp for the adaptive size call; for example, 1080 px at
        // density 3.0 gives 360 dp.
        int screenWidth = (int) (UtilsData.widthPixels / UtilsData.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, screenWidth);
    }

}
