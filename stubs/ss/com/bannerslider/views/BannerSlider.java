// Stand-in for BannerSlider (no registry serves it): its banners in a swipeable pager, a tap reports the banner's position.
package ss.com.bannerslider.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;

/**
 * Shows only the pager, with no page indicators and no timed auto-sliding or looping, unlike the
 * library, whose slider can show indicators and move through its banners on an interval.
 */
public class BannerSlider extends FrameLayout {

    private final List<Banner> banners = new ArrayList<>();
    private final ViewPager pager;
    private OnBannerClickListener onBannerClickListener;

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new BannerAdapter());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBanners(List<Banner> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        pager.getAdapter().notifyDataSetChanged();
    }

    public void removeAllBanners() {
        setBanners(new ArrayList<>());
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    /** One image view per banner; every page counts as changed, so a new list rebuilds them all. */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Banner banner = banners.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(banner.getScaleType());
            imageView.setOnClickListener(v -> {
                if (onBannerClickListener != null) {
                    onBannerClickListener.onClick(position);
                }
            });
            banner.loadInto(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    public interface OnBannerClickListener {
        void onClick(int position);
    }
}
