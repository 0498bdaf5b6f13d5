package photo.slideshow.videomaker.videoeditor.Utils;

import android.content.Context;

/**
 * Keeps the application context for the SDK's face features.
 */
public class FaceHandler {
    public static Context context;

    public static void initialize(Context context) {
        FaceHandler.context = context.getApplicationContext();
    }
}
