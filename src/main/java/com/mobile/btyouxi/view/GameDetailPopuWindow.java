/*
 * A popup with a text tip and a close icon that dismisses it; the constructor fixes its size,
 * background and text, and showPopuWindow places it above an anchor view.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobile.btyouxi.R;

/**
 * 游戏详情popuwindow
 *
 */
public class GameDetailPopuWindow extends PopupWindow {
	private TextView tv_tip;
	private ImageView iv_close;
	/**
	 * Holds this popup so the anonymous click listener can dismiss it.
	 */
	private GameDetailPopuWindow popu;
	private int width;
	private int height;
	
	public GameDetailPopuWindow(Context context,int width,int height, String content) {
		View view = LayoutInflater.from(context).inflate(R.layout.popuwindow_game_detail, null);
		popu = this;
		this.setContentView(view);
		this.setWidth(width);
		this.setHeight(height);
		this.width = width;
		this.height = height;
		tv_tip = ((TextView) view.findViewById(R.id.tv_tip));
		iv_close = (ImageView) view.findViewById(R.id.iv_close);
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.black_bg));
		tv_tip.setText(content);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popu.dismiss();
			}
		});
	}

	public void showPopuWindow(View view){
		int [] location = new int[2];
		view.getLocationOnScreen(location);
		// Centers the popup over the anchor and puts its bottom edge on the anchor's top: an
		// anchor at x 100 with width 200 and a popup width of 300 give x = 100 + 100 - 150 = 50.
		showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth()/2-width/2, location[1] - height);
	}
}
