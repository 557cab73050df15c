// Stand-in for BannerSlider's Banner (no registry serves it): one page of the slider, shown in an ImageView.
package ss.com.bannerslider.banners;

import android.widget.ImageView;

/** A banner knows how it is scaled and puts its picture into the slider's image view. */
public abstract class Banner {

    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /** Shows this banner's picture in the given view. */
    public abstract void loadInto(ImageView imageView);
}
