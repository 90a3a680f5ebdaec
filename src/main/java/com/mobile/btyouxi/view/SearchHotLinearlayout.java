/*
 * Builds one horizontal row of equal-width hot-search cells from a list of labels. Every
 * constructor runs init, which sets the orientation and creates one weight-1 layout param that all
 * cells share. A caller then invokes addChildView with a column count. Each filled cell loads its
 * image with Picasso, shows the game name and opens the detail screen when tapped, and columns
 * with no label get invisible cells. The method returns the row, so calls can be chained.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.bean.HotSearchLabel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchHotLinearlayout extends LinearLayout {
	private Context context;
	private LinearLayout.LayoutParams lp;
	private LayoutInflater layoutInflater;
	public SearchHotLinearlayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SearchHotLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchHotLinearlayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		
		// Width 0 with weight 1 splits the row's width equally among the cells, and every cell
		// reuses this one params object.
		lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight=1;
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Always adds exactly pageSize children, whatever the list length: pageSize 4 with 3 labels
	 * gives 3 visible cells and 1 invisible one. Children are appended, so a second call doubles
	 * the row.
	 */
	public SearchHotLinearlayout addChildView(int pageSize,final List<HotSearchLabel.HotSearchImgLabel> imgData){
	
		for (int i = 0; i < pageSize; i++) {
			// The click listener needs a final copy of the index, because the loop variable cannot
			// be captured.
			final int position = i;
			if(i < imgData.size()){
				// attachToRoot is false, so the cell joins the row only through addView below,
				// after its params are set.
				View view = layoutInflater.inflate(R.layout.search_hot_item, this, false);
				view.setLayoutParams(lp);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
				TextView tv = (TextView) view.findViewById(R.id.tv_name);
				Picasso.with(context).load(imgData.get(i).getPhoto())
				.placeholder(R.drawable.default_load_pic)
				.error(R.drawable.default_load_pic).into(iv);
				tv.setText(imgData.get(i).getGame());
				
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, DownLoadDetailActivity.class);
						// Sends the label's id under the key "gameId"; imgData is read at click
						// time, so the list must still hold this position then.
						intent.putExtra("gameId",imgData.get(position).getId());
						context.startActivity(intent);
					}
				});
				
				this.addView(view);
			}else{
				// placeholder cell keeps the row's column widths even
				View view = layoutInflater.inflate(R.layout.search_hot_item, this, false);
				view.setLayoutParams(lp);
				// INVISIBLE rather than GONE, because a GONE child would be left out when the
				// weights are shared.
				view.setVisibility(View.INVISIBLE);
				this.addView(view);
			}
		}
		
		return this;
	}
	
}
