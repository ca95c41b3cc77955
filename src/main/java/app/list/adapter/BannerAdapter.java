/*
 * Supplies the pages of a ViewPager banner from a list of BannerDetail. Each page is inflated on
 * demand and shows the banner image with rounded corners. Tapping a page opens the animator screen
 * with the banner's media URL. The page view itself is the key object that the pager later passes
 * back to destroyItem.
 */
package app.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BannerDetail;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.util.ImageLoader;
import app.util.ViewUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BannerAdapter extends PagerAdapter {

    private Context context;
    private List<BannerDetail> banners;
    private jp.wasabeef.glide.transformations.RoundedCornersTransformation transformation;

    public BannerAdapter(Context context, List<BannerDetail> banners) {
        this.context = context;
        this.banners = banners;
        // Built once and shared by every page; the corner radius comes from a dimension resource
        // and the margin is 0.
        transformation = new RoundedCornersTransformation(
                context, context.getResources().getDimensionPixelSize(R.dimen.height_common_8), 0
        );
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = ViewUtil.inflate(context, R.layout.banner_item_layout);
        ImageView view = itemView.findViewById(R.id.banner_item);

        BannerDetail bannerDetail = banners.get(position);

        ImageLoader.loadWithTransform(context, view, bannerDetail.getImageUrl(), transformation);
        // A tap does nothing unless the banner has a DemLib and its media URL is non-empty.
        itemView.setOnClickListener(v -> {
            if (bannerDetail.getDemLib() != null) {
                String pContentMediaUrl = bannerDetail.getDemLib().getpContentMediaUrl();
                if (!ViewUtil.isEmpty(pContentMediaUrl)) {
                    ActivityNavigator.startAnimatorActivity(context, bannerDetail.getDemLib().getpContentMediaUrl());
                }
            }
        });

        // Under the PagerAdapter contract, instantiateItem must add the page to the container
        // itself.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }
}
