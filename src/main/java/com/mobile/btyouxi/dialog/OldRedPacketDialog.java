/*
 * Red-packet dialog in two text states chosen by isOpen, with its card popping in through a bounce
 * scale animation each time show() is called. The close icon dismisses it, while the share
 * button's action comes from the caller through setShareClick. The views are looked up in
 * onCreate, so isOpen and setShareClick must be called after show().
 */
package com.mobile.btyouxi.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.btyouxi.R;

public class OldRedPacketDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private Button btn_share;
	private TextView tv_title;
	private TextView tv_subtitle;
	private ImageView iv_close;
	private boolean isOpen;//true-开, false, 关
	private RelativeLayout rl_bg;
	
	public OldRedPacketDialog(Context context) {
		this(context, R.style.red_packet);
	}

	public OldRedPacketDialog(Context context, int theme) {
		// The dialog always uses the R.style.red_packet theme.
		super(context, R.style.red_packet);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_old_red_packet);
		// Touches outside the card do not close the dialog.
		setCanceledOnTouchOutside(false);
		iv_close=(ImageView) findViewById(R.id.iv_close);
		btn_share=(Button)findViewById(R.id.btn_share);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_subtitle=(TextView)findViewById(R.id.tv_subtitle);
		rl_bg=(RelativeLayout)findViewById(R.id.rl_bg);
		// Only the close icon is wired to this class's onClick.
		iv_close.setOnClickListener(this);
	}
	
	/**
	 * true-开, false, 关
	 */
	public OldRedPacketDialog isOpen(boolean isOpen){
		this.isOpen=isOpen;
		// True shows the opened title and button text and hides the subtitle, while false shows
		// the fold title, the subtitle and the unfold button text.
		if(isOpen){
			tv_title.setText(context.getString(R.string.has_fold_red_packet));
			tv_subtitle.setVisibility(View.GONE);
			btn_share.setText(context.getString(R.string.has_fold_red_packet_btn));
		}else{
			tv_title.setText(context.getString(R.string.fold_red_packet_share));
			tv_subtitle.setVisibility(View.VISIBLE);
			btn_share.setText(context.getString(R.string.unfold_red_packet_btn));
		}
		return this;
	}

	@Override
	public void show() {
		// super.show() comes first because it runs onCreate on the first call, which finds rl_bg
		// before the animation uses it.
		super.show();
		// The card scales from 0 to full size on both axes at once over 1000 ms, with a bounce at
		// the end.
		ObjectAnimator anim=ObjectAnimator.ofFloat(rl_bg, "scaleX", 0,1);
		ObjectAnimator anim2=ObjectAnimator.ofFloat(rl_bg, "scaleY", 0,1);
		AnimatorSet animSet=new AnimatorSet();
		animSet.setDuration(1000);
		animSet.setInterpolator(new BounceInterpolator());
		animSet.playTogether(anim, anim2);
		animSet.start();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	public void setShareClick(View.OnClickListener click){
		btn_share.setOnClickListener(click);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		default:
			break;
		}
	}
}
