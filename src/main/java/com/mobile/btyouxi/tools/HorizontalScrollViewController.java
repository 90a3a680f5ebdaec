/*
 * Fills a HorizontalScrollView with one row of 140 by 210 dp cropped screenshots loaded from URLs.
 * Tapping an image opens PhotoViewActivity with its index and the full URL list. A null list adds
 * nothing.
 */
package com.mobile.btyouxi.tools;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.btyouxi.activity.PhotoViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollViewController {

	private Context context;
	public HorizontalScrollViewController(Context context) {
		this.context = context;
	}
	
	public void addImageView(HorizontalScrollView mScrollView,List<String> mList) {
		if(mList!=null) {
			// Copied into an ArrayList because putStringArrayListExtra needs one; every click
			// shares this copy.
			final ArrayList<String> list = new ArrayList<String>();
			for(String str:mList) {
				list.add(str);
			}
			FrameLayout.LayoutParams horizontalScrollViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(horizontalScrollViewLp);
			for (int i = 0; i < mList.size(); i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tools.dip2px(context, 140), Tools.dip2px(context, 210));
				// Gaps are 11 dp between images, with 6 dp at the outer edges and at top and
				// bottom; a single image takes this first branch and has no right margin.
				if (i == 0) {
					lp.setMargins(Tools.dip2px(context, 6), Tools.dip2px(context, 6), 0, Tools.dip2px(context, 6));
				} else if (i == mList.size() - 1) {
					lp.setMargins(Tools.dip2px(context, 11), Tools.dip2px(context, 6), Tools.dip2px(context, 6), Tools.dip2px(context, 6));
				} else {
					lp.setMargins(Tools.dip2px(context, 11), Tools.dip2px(context, 6), 0, Tools.dip2px(context, 6));
				}
				
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(lp);
				
				ImageLoader.getInstance().displayImage(mList.get(i), iv);
				final int position = i;
				
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,PhotoViewActivity.class);
						// position is captured per image, so the viewer opens on the tapped one.
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("imageList", list);
						context.startActivity(intent);
					}
				});
				linearLayout.addView(iv);
			}
			// HorizontalScrollView takes only one direct child, so calling again on a view that
			// already holds a row throws.
			mScrollView.addView(linearLayout);
		}
	}
}
