/*
 * Dialog whose title, tip, main button and optional money block are looked up in onCreate, so the
 * setters work only after show() has created it. hasBrushQQ switches the title, tip and main
 * button text between two states, and isMoneyShow toggles the money block. The set...Click methods
 * attach caller listeners to the three buttons and return this for chaining. The close icon
 * dismisses the dialog.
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

/**
 * 刷取QQ币的Dialog
 */
public class BrushQQDialog extends Dialog {
	
	private TextView tv_brushQQ_title;
	private TextView tv_bursh_tip;
	private RelativeLayout rl_money_info;
	private TextView tv_money;
	private Button btn_brush_qq;
	private Button btn_detail;
	private Button btn_money;
	private ImageView iv_close;
	
	private Context context;
	
	/**
	 * Uses the brush_qq style; the Context is kept so hasBrushQQ can resolve string resources.
	 */
	public BrushQQDialog(Context context) {
		super(context, R.style.brush_qq);
		this.context = context;
	}
	public BrushQQDialog(Context context, int theme) {
		super(context, R.style.brush_qq);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_brush_qq);
		tv_bursh_tip = (TextView)findViewById(R.id.tv_bursh_tip);
		tv_brushQQ_title = (TextView)findViewById(R.id.tv_brushQQ_title);
		btn_brush_qq = (Button)findViewById(R.id.btn_brush_qq);
		iv_close = (ImageView)findViewById(R.id.iv_close);
		rl_money_info = (RelativeLayout)findViewById(R.id.rl_money_info);
		tv_money = (TextView)findViewById(R.id.tv_money);
		btn_detail = (Button)findViewById(R.id.btn_detail);
		btn_money = (Button)findViewById(R.id.btn_money);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});

	}
	
	/**
	 * GONE takes the money block out of the layout so the dialog shrinks, unlike INVISIBLE.
	 */
	public void isMoneyShow(boolean isShow) {
		rl_money_info.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * true hides the tip with INVISIBLE, so its space is kept, and shows the already-done title
	 * and button text; false shows the tip again and restores the share title and button text.
	 */
	public void hasBrushQQ(boolean brushQQ) {
		if(brushQQ) {
			tv_bursh_tip.setVisibility(View.INVISIBLE);
			tv_brushQQ_title.setText(context.getString(R.string.has_brush_qq));
			btn_brush_qq.setText(context.getString(R.string.iknow2));
		} else {
			tv_bursh_tip.setVisibility(View.VISIBLE);
			tv_brushQQ_title.setText(context.getString(R.string.brushQQ_title));
			btn_brush_qq.setText(context.getString(R.string.brush_qq_share_btn));
		}
	}

	
	public void setMoney(String money) {
		tv_money.setText(money);
	}
	
	/**
	 * A null click is ignored, so any listener already set stays in place.
	 */
	public BrushQQDialog setBrushQQClick(View.OnClickListener click) {
		if(click != null) {
			btn_brush_qq.setOnClickListener(click);
		}
		return this;
	}
	
	public BrushQQDialog setHistoryClick(View.OnClickListener click) {
		btn_detail.setOnClickListener(click);
		return this;
	}
	
	public BrushQQDialog setWithdrawalClick(View.OnClickListener click) {
		btn_money.setOnClickListener(click);
		return this;
	}


}
