/*
 * Builds one horizontal row of game cards from a GameItem list and exposes it through getParent
 * for the caller to place. Each add call clears the row, inflates findgame_item per item, fills
 * name, size and icon, and sets margins by position. Tapping a card opens DownLoadDetailActivity
 * with the game id. The recommended variant loads icons with Universal Image Loader and closes the
 * current Activity shortly after, while the other uses Picasso and passes a ref extra instead.
 */
package com.mobile.btyouxi.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.bean.GameItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FindGameHorizontalController {
	/**
	 * Three shared LayoutParams, each reused by every card in its position, give 11 dp outer edges
	 * and 19 dp gaps between cards.
	 */
	private LinearLayout.LayoutParams firstLp;
	private LinearLayout.LayoutParams lp;
	private LinearLayout.LayoutParams lastLp;

	private LinearLayout parent;
	private Context context;

	public FindGameHorizontalController(Context context) {
		this.context = context;

		parent = new LinearLayout(context);
		parent.setOrientation(LinearLayout.HORIZONTAL);

		firstLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lastLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		firstLp.leftMargin = Tools.dip2px(context, 11);
		lp.leftMargin = Tools.dip2px(context, 19);
		lastLp.leftMargin = Tools.dip2px(context, 19);
		// Only the last card gets a right margin, so a single-item list, which takes firstLp, ends
		// with none.
		lastLp.rightMargin = Tools.dip2px(context, 11);
	}

	public LinearLayout getParent() {
		return parent;
	}
	/**
	 * Rebuilt for every card in getRecommendedView, with the same default picture for loading and
	 * failure.
	 */
	private DisplayImageOptions displayImageOptions;
	public void addRecommendedChildView(List<GameItem> mList) {
		parent.removeAllViews();
		if (mList != null && mList.size() != 0) {
			for (int i = 0; i < mList.size(); i++) {
				View view = getRecommendedView(mList, i, parent);
				// For three items, card 0 gets an 11 dp left margin, card 1 gets 19 dp, and card 2
				// gets 19 dp left and 11 dp right.
				if (i == 0) {
					view.setLayoutParams(firstLp);
				} else if (i == mList.size() - 1) {
					view.setLayoutParams(lastLp);
				} else {
					view.setLayoutParams(lp);
				}
				parent.addView(view);
			}
		}
	}

	private View getRecommendedView(List<GameItem> mList, int position,LinearLayout parent) {
		ImageLoaderOptionUtils.BuildParams params = new ImageLoaderOptionUtils.BuildParams();
		params.setLoadingImg(R.drawable.default_load_pic);
		params.setFailImg(R.drawable.default_load_pic);
		displayImageOptions = ImageLoaderOptionUtils.instanceOption(params);
		final GameItem mHomeRecommendedGameItem = mList.get(position);
		// Inflated with the row as parent but not attached, so the caller adds it after swapping
		// its layout params.
		View view = LayoutInflater.from(context).inflate(R.layout.findgame_item, parent,false);
		ImageView iv_game_logo = (ImageView) view.findViewById(R.id.iv_game_logo);
		TextView game_name = (TextView) view.findViewById(R.id.game_name);
		TextView game_size = (TextView) view.findViewById(R.id.game_size);
		LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The inner item layout is reset to wrap its content in both directions.
		ll_item.setLayoutParams(lp);
		game_size.setText(mHomeRecommendedGameItem.getSize());
		ImageLoader.getInstance().displayImage(mList.get(position).getPhoto(),iv_game_logo, displayImageOptions);
		game_name.setText(mHomeRecommendedGameItem.getGame());
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DownLoadDetailActivity.class);
				intent.putExtra("gameId", mHomeRecommendedGameItem.getId());
				context.startActivity(intent);
				// The context must be an Activity; it is finished 500 ms after the detail screen
				// starts.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (context != null) {
							((Activity) context).finish();
						}
					}
				}, 500);
			}
		});
		return view;
	}

	/**
	 * Same layout rules as addRecommendedChildView; ref is forwarded to every card's click.
	 */
	public void addChildView(List<GameItem> list,String ref) {
		parent.removeAllViews();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				View view = getView(list, i, parent,ref);
				if (i == 0) {
					view.setLayoutParams(firstLp);
				} else if (i == list.size() - 1) {
					view.setLayoutParams(lastLp);
				} else {
					view.setLayoutParams(lp);
				}
				parent.addView(view);
			}
		}
	}
	
	private View getView(List<GameItem> list, int position,LinearLayout parent,final String ref) {
		final GameItem item = list.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.findgame_item,parent,false);
		ImageView iv_game_logo = (ImageView) view.findViewById(R.id.iv_game_logo);
		TextView game_name = (TextView) view.findViewById(R.id.game_name);
		TextView game_size = (TextView) view.findViewById(R.id.game_size);
		LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_item.setLayoutParams(lp);
		game_size.setText(item.getSize());
		// Picasso shows the default picture while loading and on failure.
		Picasso.with(context).load(list.get(position).getPhoto()).placeholder(R.drawable.default_load_pic).error(R.drawable.default_load_pic).into(iv_game_logo);
		game_name.setText(item.getGame());
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DownLoadDetailActivity.class);
				intent.putExtra("gameId", item.getId());
				// Unlike the recommended cards, this does not finish the current screen.
				intent.putExtra("ref", ref);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
