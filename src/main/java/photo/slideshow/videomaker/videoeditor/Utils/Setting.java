/*
 * Settings screen that shows a folder path under the public DCIM directory and a fixed version
 * label, and wires three rows. Rate opens this app's store page, trying the store app's scheme
 * first and a web page if no app handles it. Privacy opens UtilsData.privacy_policy, and share
 * sends a plain-text invite through a chooser. Rate and privacy check connectivity first and show
 * a toast when offline; share does not check.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.File;

import photo.slideshow.videomaker.videoeditor.R;

public class Setting extends Activity {
    public TextView location_txt, version_txt;
    public RelativeLayout rate, share, privacy;

    /**
     * Counts only a connection that is up, while UtilsData.isOnline also accepts one still
     * connecting. The privacy row uses this check and the rate row uses UtilsData.isOnline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        FrameLayout google_native_banner = findViewById(R.id.google_native_banner);
        LinearLayout app_small_ad = findViewById(R.id.app_small_ad);
        location_txt = findViewById(R.id.location_txt);
        version_txt = findViewById(R.id.version_txt);
        privacy = findViewById(R.id.privacy);
        rate = findViewById(R.id.rate);
        share = findViewById(R.id.share);
        // Only builds the path for display; no folder is created here.
        File imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Video Editor & Video Maker");
        // Concatenating with "" turns the File into its path string.
        location_txt.setText(imageDir + "");
        // Produces "Version 1.2 (3)"; both numbers are literals, not read from the package.
        version_txt.setText("Version " + 1.2 + " (" + 3 + ")");

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsData.isOnline(Setting.this)) {
                    // The store page is looked up by this app's own package name.
                    final String packageName = getPackageName();//your application package name
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY drops the store screen from the back stack once the user leaves
                    // it, and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task each
                    // time.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // With no store app to handle the scheme, the same page is opened through
                        // its web address instead.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean state = isOnline(getApplicationContext());
                if (state) {
                    try {
                        Uri uri = Uri.parse(UtilsData.privacy_policy);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK starts the viewer in its own task. Any failure to start it,
                        // including having no handler, is caught, and the tap then does nothing.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection And Try Again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
                    // The text embeds a fixed package name rather than getPackageName, so it
                    // always points to the same store page.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "\nDownload Now: \n\n" + "https://play.google.com/store/apps/details?id=" + "photo.slideshow.videomaker.videoeditor" + "\n\n");
                    // The chooser asks the user for a target each time, even when a default share
                    // app exists.
                    startActivity(Intent.createChooser(sendIntent, "choose one"));
                } catch (Exception e) {
                }

            }
        });
    }
}
