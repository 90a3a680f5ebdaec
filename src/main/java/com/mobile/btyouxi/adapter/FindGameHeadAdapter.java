/*
 * Supplies pages for a banner ViewPager, one per ad. instantiateItem builds a full-size,
 * center-cropped ImageView and loads the ad's photo with Universal Image Loader and a placeholder.
 * It adds the view to the container and records it in map under its position. destroyItem later
 * looks the view up there to remove it. Tapping a banner opens DownLoadDetailActivity with the
 * ad's advurl as gameId.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.bean.SelectAd;
import com.mobile.btyouxi.tools.ImageLoaderOptionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindGameHeadAdapter extends PagerAdapter {
    private Context context;
    private List<SelectAd.SelectAdInfo> topList;
    private DisplayImageOptions displayImageOptions;
    /**
     * Maps each instantiated position to its ImageView so destroyItem can remove exactly the view
     * it created.
     */
    private Map<Integer, ImageView> map;

    public FindGameHeadAdapter(Context mContext,
                               List<SelectAd.SelectAdInfo> mTopList
    ) {
        context = mContext;
        topList = mTopList;
        map = new HashMap<Integer, ImageView>();

    }

    @Override
    public int getCount() {
        return topList == null ? 0 : topList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        String image = topList.get(position).getAdvphoto();
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(lp);
        ImageLoaderOptionUtils.BuildParams buildParams = new ImageLoaderOptionUtils.BuildParams();
        buildParams.setLoadingImg(R.drawable.deafult750x280);
        buildParams.setFailImg(R.drawable.deafult750x280);
        displayImageOptions = ImageLoaderOptionUtils.instanceOption(buildParams);
        ImageLoader.getInstance().displayImage(image, imageView, displayImageOptions);
        // put replaces any earlier view stored for the same position, so the map keeps one view
        // per position.
        map.put(position, imageView);
        container.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DownLoadDetailActivity.class);
                intent.putExtra("gameId", topList.get(position).getAdvurl());
                // The ref records the banner's index, so the second banner sends "lb_1".
                intent.putExtra("ref", "lb_"+position);
                context.startActivity(intent);
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Positions absent from map are ignored, so the container is only changed for views this
        // adapter recorded.
        if (map != null && map.containsKey(position)) {
            ImageView imageView = map.get(position);
            container.removeView(imageView);
            map.remove(position);
        }
    }

}
