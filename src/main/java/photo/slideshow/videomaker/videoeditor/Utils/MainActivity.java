/*
 * Wires five home buttons to one click handler. Photos and videos both start the SDK's media
 * selection and differ only in the boolean, creations and settings open their screens, and the
 * remaining button opens MoreActivity.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rd.veuisdk.SdkEntry;

import photo.slideshow.videomaker.videoeditor.R;
import photo.slideshow.videomaker.videoeditor.Utils.Creation.CreationActivity;

/**
 * Home screen: starts each of the app's jobs; back opens the exit screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : new int[]{R.id.photos, R.id.videos, R.id.creations, R.id.settings, R.id.more}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.photos || id == R.id.videos) {
            // Passes true only for the videos button.
            SdkEntry.selectMedia(this, id == R.id.videos);
        } else if (id == R.id.creations) {
            startActivity(new Intent(this, CreationActivity.class));
        } else if (id == R.id.settings) {
            startActivity(new Intent(this, Setting.class));
        } else {
            startActivity(new Intent(this, MoreActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this activity itself; it only opens the exit
        // screen on top.
        startActivity(new Intent(this, Exit_Activity.class));
    }
}
