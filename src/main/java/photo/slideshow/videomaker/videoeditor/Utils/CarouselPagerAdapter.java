/*
 * Feeds ItemFragment pages to MoreActivity's top pager and, as its page-change listener, rescales
 * the two pages on either side of the scroll point. Page positions run over ViewPagerList LOOPS
 * times and are folded back onto the list with a modulo. Only the page at MoreActivity.FIRST_PAGE
 * is created at full size, and the others start small until scrolling enlarges them.
 */
package photo.slideshow.videomaker.videoeditor.Utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Carousel of MoreActivity.ViewPagerList: the pages repeat LOOPS times so that the pager can start
 * on FIRST_PAGE and scroll both ways; the page in front is shown at BIG_SCALE, its neighbours at
 * SMALL_SCALE.
 */
public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    public static final int LOOPS = 1000;
    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.7f;
    /**
     * Needed for viewpager_top's id, which the fragment tags contain.
     */
    public MoreActivity context;
    public FragmentManager fragmentManager;

    public CarouselPagerAdapter(MoreActivity context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages created later at other positions start small, and only scrolling them into the
        // middle brings them to BIG_SCALE.
        float scale = position == MoreActivity.FIRST_PAGE ? BIG_SCALE : SMALL_SCALE;
        // Folds a looped position onto the list. With 5 items, position 2502 shows item 2502 % 5 =
        // 2.
        return ItemFragment.newInstance(context, position % MoreActivity.ViewPagerList.size(), scale);
    }

    @Override
    public int getCount() {
        // An empty ViewPagerList gives 0 pages, so getItem and its modulo by zero are never
        // reached.
        return MoreActivity.ViewPagerList.size() * LOOPS;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        CarouselLinearLayout current = getRoot(position);
        CarouselLinearLayout next = getRoot(position + 1);
        if (current != null) {
            // Shrinks linearly as the next page comes in. At offset 0.5 both pages are at 1.0 -
            // 0.3 * 0.5 = 0.85, and at offset 1 the current page is 0.7 and the next is 1.0.
            current.setScaleBoth(BIG_SCALE - (BIG_SCALE - SMALL_SCALE) * positionOffset);
        }
        if (next != null) {
            next.setScaleBoth(SMALL_SCALE + (BIG_SCALE - SMALL_SCALE) * positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public CarouselLinearLayout getRoot(int position) {
        // FragmentPagerAdapter tags each fragment "android:switcher:" plus the pager id and item
        // id, and the item id is the position here. A page not yet created, or without a view,
        // gives null and is skipped.
        Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + context.viewpager_top.getId() + ":" + position);
        return fragment == null || fragment.getView() == null ? null
                : (CarouselLinearLayout) fragment.getView().findViewById(photo.slideshow.videomaker.videoeditor.R.id.root_container);
    }
}
