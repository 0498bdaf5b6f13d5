/*
 * Collects MP4 files from a DCIM subfolder into a shared static list and shows them in a vertical
 * RecyclerView through CreationAdapter, or shows an empty-state text when none qualify. On
 * creation it also requests a Google native ad for a frame; if that request fails, it falls back
 * to an in-house ad picked from UtilsData.Big_native. On each resume it may show the shared
 * interstitial, but only once UtilsData.TimeInterval seconds have passed since UtilsData.LastTime.
 * VideoEditList is static, so fetchVideo must clear it before listAllVideo refills it.
 */
package photo.slideshow.videomaker.videoeditor.Utils.Creation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import photo.slideshow.videomaker.videoeditor.R;
import photo.slideshow.videomaker.videoeditor.Utils.UtilsData;

public class CreationActivity extends Activity {
    /**
     * Holds absolute path strings and is static, so it outlives any one activity instance; without
     * the clear in fetchVideo a recreated activity would list every video twice.
     */
    public static ArrayList<String> VideoEditList = new ArrayList();
    /**
     * Stays null unless App_Native inflates the fallback ad.
     */
    public LinearLayout adapp;
    public TextView notcreated;
    public RecyclerView recyclerView;
    /**
     * The ad request starts first but completes asynchronously, so the list is filled, ordered and
     * displayed without waiting for it.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_fragment);
        Load_Google_Native(this,findViewById(R.id.frame),findViewById(R.id.app_ad));
        recyclerView = findViewById(R.id.rv_videolist);
        notcreated = findViewById(R.id.notcreated);
        fetchVideo();
        // Sorting then reversing gives descending order of the full path strings; since all paths
        // share one folder this orders by file name, e.g. ".../b.mp4" comes before ".../a.mp4".
        Collections.sort(VideoEditList); //sort ascending order
        Collections.reverse(VideoEditList);
        // The size is checked after filtering, so a folder holding only small or non-MP4 files
        // also shows the empty-state text.
        if (VideoEditList.size() == 0) {
            notcreated.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            notcreated.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        CreationAdapter videolistAdapter = new CreationAdapter(this,VideoEditList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(videolistAdapter);
    }


    /**
     * Scans only the top level of the folder; subfolders are not descended into.
     */
    public final void fetchVideo() {
        VideoEditList.clear();
        listAllVideo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Video Editor & Video Maker"));
    }

    /**
     * File.listFiles returns null when the folder is missing, is not a directory or cannot be
     * read; the list then stays as it was and only "Empty Folder" is printed.
     */
    public static void listAllVideo(File directory) {
        File[] filesAndDirs = directory.listFiles();
        if (filesAndDirs != null) {
            // Walks the array from its last index to its first; listFiles gives no guaranteed
            // order, so the sort in onCreate decides the final order.
            for (int i = filesAndDirs.length - 1; i >= 0; i--) {
                String path = filesAndDirs[i].toString();
                File mFile = new File(path);
                // Keeps files larger than 1024 bytes whose path contains ".mp4" anywhere, so a
                // 500-byte "a.mp4" is dropped while "clip.mp4.tmp" of 2 KB is kept.
                if (mFile.length() > 1024 && mFile.toString().contains(".mp4")) {
                    VideoEditList.add(path);
                }
                // Every entry is printed, whether or not it passed the filter.
                System.out.println(path);
            }
            return;
        }
        System.out.println("Empty Folder");
    }

    /**
     * Builds a loader for the ad unit id in UtilsData; a successful load renders into
     * nativeAdContainer, while a failed one puts the in-house ad into App_ad instead.
     */
    public  void Load_Google_Native(final Activity ctx, final FrameLayout nativeAdContainer, final LinearLayout App_ad) {
        AdLoader.Builder builder = new AdLoader.Builder(ctx, UtilsData.Google_Native_Creation);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) ctx.getLayoutInflater().inflate(R.layout.google_native, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                // Clearing the container first ensures a new ad replaces the old view rather than
                // being added beside it.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
            }
        });
        builder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                App_Native(ctx, App_ad);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Maps the ad's assets onto the inflated layout, choosing the MediaView when the ad carries
     * video and the plain ImageView otherwise, and hiding whichever is not used.
     */
    public  void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            // An empty or missing image list throws here and is swallowed, leaving the image view
            // blank instead of crashing.
            try {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            } catch (Exception e) {
            }
        }
        // The asset views are registered before any text is set, because the getters below read
        // them back; the casts rely on the layout's view types.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // A missing icon is GONE and frees its space, whereas a missing price or store below is
        // INVISIBLE and keeps the layout spacing.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        // Binding the ad comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Does nothing unless Big_native holds at least one entry; each call inflates and appends
     * another ad view to layout, since attachToRoot is false and addView follows.
     */
    public  void App_Native(final Activity ctx, LinearLayout layout) {
        int index;
        if (UtilsData.Big_native != null && UtilsData.Big_native.size() != 0) {
            adapp = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.app_big_ad, layout, false);
            layout.addView(adapp);
            final ImageView image_banner = adapp.findViewById(R.id.image_banner);
            ImageView ad_app_icon = adapp.findViewById(R.id.ad_app_icon);
            TextView ad_title = adapp.findViewById(R.id.ad_title);
            TextView ad_des = adapp.findViewById(R.id.ad_des);
            RelativeLayout ad_view = adapp.findViewById(R.id.ad_view);
            Button install_now = adapp.findViewById(R.id.install_now);
            // One entry always uses index 0; with three entries nextInt(3) picks 0, 1 or 2, and
            // both click handlers reuse that same index.
            if (UtilsData.Big_native.size() == 1) {
                index = 0;
            } else {
                index = new Random().nextInt(UtilsData.Big_native.size());
            }
            final int finalIndex = index;
            Glide.with(ctx).load(UtilsData.Big_native.get(index).getNative_banner()).into(image_banner);
            Glide.with(ctx).load(UtilsData.Big_native.get(finalIndex).getNative_icon()).into(ad_app_icon);
            // Concatenating with "" turns a null title or description into the text "null".
            ad_title.setText(UtilsData.Big_native.get(finalIndex).getNative_title() + "");
            ad_des.setText(UtilsData.Big_native.get(finalIndex).getNative_desc() + "");
            // Tries the entry's app link first; if no activity can handle it, it opens the Play
            // Store web page for the entry's package name.
            ad_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(UtilsData.Big_native.get(finalIndex).getApp_link() + "");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        ctx.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + UtilsData.Big_native.get(finalIndex).getPackage_name())));
                    }
                }
            });
            // Behaves the same as the banner click handler, so both targets lead to the same
            // destination.
            install_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(UtilsData.Big_native.get(finalIndex).getApp_link() + "");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        ctx.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + UtilsData.Big_native.get(finalIndex).getPackage_name())));
                    }
                }
            });
        }
    }

    /**
     * Compares whole seconds since the epoch with the last close time, e.g. LastTime 100,
     * TimeInterval 30 and now 135 gives 35, which is at least 30, so the dialog opens.
     */
    public void onResume() {
        super.onResume();
        if (((int) (System.currentTimeMillis() / 1000)) - UtilsData.LastTime >= UtilsData.TimeInterval) {
            final Dialog AdLoadDialog = new Dialog(this, R.style.saveDialog);
            AdLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            AdLoadDialog.setCancelable(true);
            AdLoadDialog.setContentView(R.layout.ad_load_dialog);
            ((AnimationDrawable) ((ImageView) AdLoadDialog.findViewById(R.id.loadimage)).getDrawable()).start();
            AdLoadDialog.show();
            // Waits 1000 ms with the loading animation on screen before checking whether an
            // interstitial is ready.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // When no ad is ready, the dialog closes and a reload starts, but LastTime is
                    // not updated, so the next resume tries again.
                    if (UtilsData.mInterstitialAd == null || !UtilsData.mInterstitialAd.isLoaded()) {
                        AdLoadDialog.dismiss();
                        UtilsData.LoadGoogle(getApplicationContext());
                        return;
                    }
                    UtilsData.mInterstitialAd.show();
                    // Sets the listener on the shared interstitial, replacing any listener set
                    // earlier.
                    UtilsData.mInterstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            AdLoadDialog.dismiss();
                            // The throttle clock restarts only when a shown ad is closed.
                            UtilsData.LastTime = (int) (System.currentTimeMillis() / 1000);
                            UtilsData.LoadGoogle(getApplicationContext());
                        }

                        public void onAdFailedToLoad(int errorCode) {
                        }

                        public void onAdLeftApplication() {
                        }

                        public void onAdOpened() {
                        }

                        public void onAdLoaded() {
                        }
                    });
                }
            }, 1000);
        }
    }
    }
