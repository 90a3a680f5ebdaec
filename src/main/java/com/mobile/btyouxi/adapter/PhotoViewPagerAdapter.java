/*
 * Full-screen image viewer: each page is an ImageView that Picasso loads from a URL in the list. A
 * tap on any page calls the optional back listener's singleTap.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobile.btyouxi.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 大图浏览：每页一张图，单击退出
 */
public class PhotoViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imageList;
    /**
     * Optional and may be set at any time; each click reads the current value, so setting it after
     * pages exist still works.
     */
    private PhotoViewBackListener backListener;

    public PhotoViewPagerAdapter(Context context, List<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    public void setBackListener(PhotoViewBackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new ImageView is built every time the pager needs this page, and destroyItem removes
        // it when the page leaves the pager's range.
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Only a placeholder is set, with no separate error image.
        Picasso.with(context).load(imageList.get(position)).placeholder(R.drawable.deafult750x280).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.singleTap();
                }
            }
        });
        // Added at full width and height; with FIT_CENTER, the whole image stays visible inside
        // the page.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
