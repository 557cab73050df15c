// Stand-in for BannerSlider's RemoteBanner (no registry serves it): a banner loaded from a URL with Glide.
package ss.com.bannerslider.banners;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class RemoteBanner extends Banner {

    private final String url;

    public RemoteBanner(String url) {
        this.url = url;
    }

    @Override
    public void loadInto(ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
