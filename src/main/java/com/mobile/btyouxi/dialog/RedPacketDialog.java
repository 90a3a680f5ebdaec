/*
 * Red-packet dialog whose look is set by chained calls after show(), once onCreate has found its
 * views. hasMoney chooses between the money background with its amount panel and the plain
 * background. hasFoldRedPacket chooses the images and texts for the folded or unfolded state on
 * both backgrounds, so the two calls work in either order. The remaining setters put the amount
 * and the caller's click listeners on the share button and the panel's buttons.
 */
package com.mobile.btyouxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.btyouxi.R;

public class RedPacketDialog extends Dialog{
	private Context context;
	private RelativeLayout rl_money_info;
	private Button btn_share;
	private TextView tv_title;
	private TextView tv_tip;
	private ImageView iv_close;
	private ImageView iv_bg_money;
	private ImageView iv_bg;
	
	public RedPacketDialog(Context context) {
		this(context,R.style.red_packet);
		this.context=context;
	}

	public RedPacketDialog(Context context, int theme) {
		super(context, R.style.red_packet);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_red_packet);
		setCanceledOnTouchOutside(false);
		iv_bg_money=(ImageView)findViewById(R.id.iv_bg_money);
		iv_bg=(ImageView)findViewById(R.id.iv_bg);
		tv_tip=(TextView)findViewById(R.id.tv_tip);
		btn_share=(Button)findViewById(R.id.btn_share);
		iv_close=(ImageView)findViewById(R.id.iv_close);
		tv_title=(TextView)findViewById(R.id.tv_title);
		rl_money_info=(RelativeLayout)findViewById(R.id.rl_money_info);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * True shows the money background and amount panel in place of the plain background, and false
	 * does the reverse.
	 */
	public RedPacketDialog hasMoney(boolean flag){
		if(flag){
			iv_bg_money.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.GONE);
			rl_money_info.setVisibility(View.VISIBLE);
		}else{
			iv_bg_money.setVisibility(View.GONE);
			iv_bg.setVisibility(View.VISIBLE);
			rl_money_info.setVisibility(View.GONE);
		}
		return this;
	}
	
	public RedPacketDialog hasFoldRedPacket(boolean flag){
		// Both backgrounds get their images here, so the state stays right whichever one hasMoney
		// shows. True also hides the close icon, leaving btn_share with its setButtnClick listener
		// as the dialog's button.
		if(flag){
			iv_bg_money.setImageResource(R.drawable.unfold_new_redpacket_money);
			iv_bg.setImageResource(R.drawable.unfold_new_redpacket);
			tv_tip.setVisibility(View.INVISIBLE);
			btn_share.setText(context.getString(R.string.iknow));
			iv_close.setVisibility(View.GONE);
			tv_title.setText(context.getString(R.string.has_fold_red_packet));
		}else{
			iv_bg_money.setImageResource(R.drawable.fold_new_redpacket_money);
			iv_bg.setImageResource(R.drawable.fold_new_redpacket);
			tv_tip.setVisibility(View.VISIBLE);
			btn_share.setText(context.getString(R.string.unfold_red_packet_btn));
			iv_close.setVisibility(View.VISIBLE);
			tv_title.setText(context.getString(R.string.redpacket_tip));
		}
		return this;
	}
	
	public RedPacketDialog setMoney(String money){
		((TextView)rl_money_info.findViewById(R.id.tv_money)).setText(money);
		return this;
	}
	
	public RedPacketDialog setHistoryClick(View.OnClickListener click){
		rl_money_info.findViewById(R.id.btn_detail).setOnClickListener(click);
		return this;
	}
	
	public RedPacketDialog setWithdrawalClick(View.OnClickListener click){
		rl_money_info.findViewById(R.id.btn_money).setOnClickListener(click);
		return this;
	}
	
	public RedPacketDialog setButtnClick(View.OnClickListener click){
		btn_share.setOnClickListener(click);
		return this;
	}
}
