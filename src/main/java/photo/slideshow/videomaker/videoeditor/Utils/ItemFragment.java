/*
 * One page of a carousel. It shows the icon and name of the entry at its position in
 * `MoreActivity.ViewPagerList`, and opens that entry's link when tapped. The position and scale
 * travel in the arguments bundle set by `newInstance`. `onCreateView` applies the scale to the
 * root `CarouselLinearLayout`.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import photo.slideshow.videomaker.videoeditor.R;

public class ItemFragment extends Fragment {

    public int screenHeight;
    public int screenWidth;

    /**
     * Arguments set through `Fragment.instantiate` are kept by the framework when the fragment is
     * recreated.
     */
    public static Fragment newInstance(Context context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);

        return Fragment.instantiate(context, ItemFragment.class.getName(), b);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs while the fragment is attached, when `getActivity` returns the host activity that
        // `getWidthAndHeight` needs.
        getWidthAndHeight();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }
        int postion = getArguments().getInt("position");
        float scale = getArguments().getFloat("scale");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
        final View view = inflater.inflate(R.layout.fragment_image, container, false);
        final CarouselLinearLayout root = view.findViewById(R.id.root_container);

        final ImageView image = view.findViewById(R.id.img_thumb);

        TextView tv = view.findViewById(R.id.txt_app_name);

        TextView img_download = view.findViewById(R.id.img_download);

        RelativeLayout horizontal_relative_layout = view.findViewById(R.id.relative_layout);

        // The position from the arguments indexes `ViewPagerList` directly, so it must be within
        // that list's size.
        Glide.with(getActivity())
                .load(MoreActivity.ViewPagerList.get(postion).appIcon)
                .into(image);

        tv.setText(MoreActivity.ViewPagerList.get(postion).appName);

        horizontal_relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The link is looked up at tap time. If no app handles it, the exception is
                    // caught and nothing happens.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MoreActivity.ViewPagerList.get(postion).appLink));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        // Scales the page's root layout by the value passed to `newInstance`.
        root.setScaleBoth(scale);
        return view;
    }


    /**
     * Fills the two public fields with the default display's size in pixels, taken from the host
     * activity's window manager.
     */
    public final void getWidthAndHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
    }
}
