package photo.slideshow.videomaker.videoeditor.Utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's trim dialog for the picked clip (UtilsData.mediaObject).
 */
public class DialogActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Trim");
    }
}
