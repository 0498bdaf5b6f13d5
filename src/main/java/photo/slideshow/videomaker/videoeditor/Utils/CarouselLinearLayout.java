package photo.slideshow.videomaker.videoeditor.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a carousel page, scaled by the pager as it scrolls.
 */
public class CarouselLinearLayout extends LinearLayout {

    public CarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleBoth(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
