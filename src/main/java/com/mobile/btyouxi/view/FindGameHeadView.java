/*
 * Builds a vertical header for a game list by appending sections in the order its setters are
 * called: an auto-rolling banner pager, horizontal game rows, a pair of picture tiles and a
 * collection banner with its own row. Each setter inflates a layout, fills it from the passed
 * bean, wires click listeners that start a detail activity with ids and a "ref" tag, and adds the
 * result to the end of this layout. The banner's AutoRollViewPagerController is held in a field,
 * so a later setViewpager call reuses it and stopRolling can halt it.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.AlbumDetailActivity;
import com.mobile.btyouxi.activity.ClassificationDetailActivity;
import com.mobile.btyouxi.activity.RecommendedGameDetailActivity;
import com.mobile.btyouxi.adapter.FindGameHeadAdapter;
import com.mobile.btyouxi.bean.GameItem;
import com.mobile.btyouxi.bean.SelectAd;
import com.mobile.btyouxi.bean.SimilarGameList;
import com.mobile.btyouxi.tools.AutoRollViewPagerController;
import com.mobile.btyouxi.tools.FindGameHorizontalController;
import com.mobile.btyouxi.tools.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FindGameHeadView extends LinearLayout {

	/**
	 * Used for inflating, for resources and for starting activities from the click listeners.
	 */
	private Context context;

	public FindGameHeadView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FindGameHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public FindGameHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Halts the banner's rolling and drops the controller, so the next setViewpager call creates
	 * and starts a new one.
	 */
	public void stopRolling() {
		if (controller != null) {
			controller.removeRoll();
			controller = null;
		}
	}

	/**
	 * Created by the first setViewpager call and reused by later calls until stopRolling clears
	 * it.
	 */
	private AutoRollViewPagerController controller;

	/**
	 * viewpager
	 * 
	 * @param topList
	 */
	public void setViewpager(List<SelectAd.SelectAdInfo> topList) {
		// The banner height of 232 dp applies to both the placeholder image and the pager.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Tools.dip2px(context, 232));
		// With no ads, a placeholder image is added in place of the pager, and the controller is
		// neither created nor updated.
		if (topList == null || topList.size() == 0) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.deafult750x280);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(lp);
			addView(iv);
			return;
		}
		// Pads the list with the last ad at the front and the first ad at the end. For ads A, B, C
		// the adapter gets C, A, B, C, A, which is five pages and matches the topList.size() + 2
		// passed to the controller. The indicator shows only the three real ads.
		List<SelectAd.SelectAdInfo> list = new ArrayList<SelectAd.SelectAdInfo>();
		list.add(topList.get(topList.size() - 1));
		list.addAll(topList);
		list.add(topList.get(0));
		View view = LayoutInflater.from(context).inflate(
				R.layout.headview_viewpager, null);
		ViewPager vp = (ViewPager) view.findViewById(R.id.vp);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.rl_parent);
		ViewPagerIndication viewPagerIndication = (ViewPagerIndication) view
				.findViewById(R.id.viewPagerIndication);
		viewPagerIndication.setIndication(topList.size());
		FindGameHeadAdapter adapter = new FindGameHeadAdapter(context, list);
		vp.setAdapter(adapter);
		view.setLayoutParams(lp);
		// The first call creates and starts the controller; later calls hand it the new pager and
		// indicator through updataRoll instead.
		if (controller == null) {
			controller = new AutoRollViewPagerController(vp, topList.size() + 2,
					4000, viewPagerIndication);
			controller.startRolling();
		} else {
			controller.updataRoll(vp, topList.size() + 2, 4000,
					viewPagerIndication);
		}
		addView(view);
	}

	/**
	 * horizontal game list
	 * 
	 * @param similarGameList
	 * @param showDivide
	 * @param showDivideBig
	 */
	public void setHorizontalView(final SimilarGameList similarGameList,
			boolean showDivide, boolean showDivideBig) {
		List<GameItem> list = similarGameList.getGamesList();
		// Returns without adding a section when the bean has no games.
		if (list == null || list.size() == 0) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.headview_game_item, null);
		View divide = view.findViewById(R.id.divide);
		View divide_big = view.findViewById(R.id.divide_big);
		RelativeLayout rl_title = (RelativeLayout) view
				.findViewById(R.id.rl_title);
		// Each divider is shown or removed from layout independently, as the caller's two flags
		// choose.
		if (showDivide) {
			divide.setVisibility(View.VISIBLE);
		} else {
			divide.setVisibility(View.GONE);
		}
		if (showDivideBig) {
			divide_big.setVisibility(View.VISIBLE);
		} else {
			divide_big.setVisibility(View.GONE);
		}
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
		HorizontalScrollView horizontal = (HorizontalScrollView) view
				.findViewById(R.id.horizontal);
		tv_subtitle.setVisibility(View.VISIBLE);
		rl_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A section whose id is "2" opens RecommendedGameDetailActivity with the id as pid
				// and the pos text as title. Any other id opens ClassificationDetailActivity with
				// the target id as tid and the pos text as tag. Both send "recom_" plus the id as
				// ref.
				if (!similarGameList.getId().equals("2")) {
					Intent intent = new Intent(context,
							ClassificationDetailActivity.class);
					intent.putExtra("tid", similarGameList.getTargid());
					intent.putExtra("tag", similarGameList.getPos());
					intent.putExtra("ref", "recom_" + similarGameList.getId());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							RecommendedGameDetailActivity.class);
					intent.putExtra("pid", similarGameList.getId());
					intent.putExtra("title", similarGameList.getPos());
					intent.putExtra("ref", "recom_" + similarGameList.getId());
					context.startActivity(intent);
				}
			}
		});
		tv_subtitle.setText(similarGameList.getSubtitle());
		tv_title.setText(similarGameList.getPos());
		// A local FindGameHorizontalController, separate from the banner field, builds the row of
		// game items tagged with the section's ref. Its parent layout then goes into the scroll
		// view.
		FindGameHorizontalController controller = new FindGameHorizontalController(
				context);
		controller.addChildView(list, "recom_" + similarGameList.getId());
		LinearLayout parent = controller.getParent();
		horizontal.addView(parent);
		addView(view);
	}

	/**
	 * picture item
	 * 
	 * @param itemOne
	 * @param itemTwo
	 */
	public void setPictureItem(final SimilarGameList itemOne,
			final SimilarGameList itemTwo) {
		// A 10 dp bar in the divide_line colour separates this section from the one above.
		View tv = new View(context);
		tv.setBackgroundColor(context.getResources().getColor(
				R.color.divide_line));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				Tools.dip2px(context, 10));
		tv.setLayoutParams(lp);
		addView(tv);
		View view = LayoutInflater.from(context).inflate(
				R.layout.headview_picture_item, null);
		ImageView iv_one = (ImageView) view.findViewById(R.id.iv_one);
		ImageView iv_two = (ImageView) view.findViewById(R.id.iv_two);

		// Both tiles load their photo, with the banner placeholder shown while loading and on
		// error.
		Picasso.with(context)
				.load(itemOne.getPhoto())
				.placeholder(R.drawable.deafult750x280)
				.error(R.drawable.deafult750x280).into(iv_one);
		Picasso.with(context)
				.load(itemTwo.getPhoto())
				.placeholder(R.drawable.deafult750x280)
				.error(R.drawable.deafult750x280).into(iv_two);

		// Each tile opens RecommendedGameDetailActivity for its own bean, with the id as pid and
		// "recom_" plus that id as ref.
		iv_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						RecommendedGameDetailActivity.class);
				intent.putExtra("pid", itemOne.getId());
				intent.putExtra("title", itemOne.getPos());
				intent.putExtra("ref", "recom_" + itemOne.getId());
				context.startActivity(intent);

			}
		});
		iv_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						RecommendedGameDetailActivity.class);
				intent.putExtra("pid", itemTwo.getId());
				intent.putExtra("title", itemTwo.getPos());
				intent.putExtra("ref", "recom_" + itemTwo.getId());
				context.startActivity(intent);

			}
		});
		addView(view);
	}

	/**
	 * collection item
	 */
	public void setColletionItem(final SimilarGameList similarGameList) {
		// Same 10 dp separator bar as in setPictureItem.
		View tv = new View(context);
		tv.setBackgroundColor(context.getResources().getColor(
				R.color.divide_line));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				Tools.dip2px(context, 10));
		tv.setLayoutParams(lp);
		addView(tv);
		View view = LayoutInflater.from(context).inflate(
				R.layout.headview_colletion_item, null);
		ImageView iv_colletion = (ImageView) view
				.findViewById(R.id.iv_colletion);
		// The photo is loaded only when the bean has a non-empty URL; otherwise the image view is
		// left as inflated.
		if (!TextUtils.isEmpty(similarGameList.getPhoto())) {
			Picasso.with(context)
					.load(similarGameList.getPhoto())
					.placeholder(R.drawable.deafult750x280)
					.error(R.drawable.deafult750x280).into(iv_colletion);
		}

		// The game list goes to the controller as it is. The row and the album click both use the
		// fixed ref "recom_8" rather than one built from the id.
		List<GameItem> list = similarGameList.getGamesList();
		HorizontalScrollView horizontal = (HorizontalScrollView) view
				.findViewById(R.id.horizontal);
		FindGameHorizontalController controller = new FindGameHorizontalController(
				context);
		controller.addChildView(list, "recom_8");
		LinearLayout parent = controller.getParent();
		horizontal.addView(parent);
		iv_colletion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the album with the bean's id passed as tid.
				Intent intent = new Intent(context, AlbumDetailActivity.class);
				intent.putExtra("tid", similarGameList.getId());
				intent.putExtra("ref", "recom_8");
				context.startActivity(intent);
			}
		});
		addView(view);
	}

}
