/*
 * Supplies the editing SDK's callback. A request for a photo or a video opens AlbumActivity with
 * the MediaStore external images or videos URI as the intent data. A trim request opens
 * DialogActivity, and the path and trim-time reports are received but change nothing. getCallBack
 * returns the one callback instance held by each SdkHandler.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.rd.veuisdk.callback.ISdkCallBack;

public class SdkHandler {

    public String TAG = "SdkHandler";
    public ISdkCallBack isdk = new ISdkCallBack() {
        @Override
        public void onGetPhoto(Context context) {
            Intent intent = new Intent(context, AlbumActivity.class);
            // The data URI tells AlbumActivity which media collection to list; the same activity
            // serves both photo and video requests.
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            context.startActivity(intent);
        }

        @Override
        public void onGetVideo(Context context) {
            Intent intent = new Intent(context, AlbumActivity.class);
            intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            context.startActivity(intent);
        }

        @Override
        @Deprecated
        public void onGetVideoPath(Context context, int type, String path) {
            // The reported path is not used.
            if (type == 3) {
            } else if (type == 1) {
            } else if (type == 2) {
            } else if (type == 4) {
            } else if (type == 5) {
            } else {
            }

        }

        @Override
        public void onGetVideoTrim(Context from, int type) {
            if (type == 4) {
            } else if (type == 5) {
            } else {
            }

            // Opened for every type value, since the branches above do nothing.
            from.startActivity(new Intent(from, DialogActivity.class));


        }

        @Override
        public void onGetVideoTrimTime(Context from, int type, float offset, float duration) {
            // The trim times are not used.
            if (type == 4) {
            } else if (type == 5) {
            } else {
            }
        }
    };

    /**
     * Returns the same field on every call, not a new callback.
     */
    public ISdkCallBack getCallBack() {
        return isdk;
    }
}
