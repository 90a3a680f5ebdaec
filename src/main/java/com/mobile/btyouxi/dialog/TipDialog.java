/*
 * A two-button dialog with no close path of its own: the back key and outside taps cannot cancel
 * it. Callers show it first and then attach handlers to its buttons.
 */
package com.mobile.btyouxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mobile.btyouxi.R;

/**
 * 通用Dialog
 */
public class TipDialog extends Dialog {
	private Button btn_positive, btn_negative;

	public TipDialog(Context context) {
		this(context, R.style.red_packet);
	}

	public TipDialog(Context context, int themeResId) {
		super(context, R.style.red_packet);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tip);
		btn_positive = (Button) findViewById(R.id.btn_positive);
		btn_negative = (Button) findViewById(R.id.btn_negative);
		setCancelable(false);
	}

	/**
	 * 设置确定
	 */
	public TipDialog setPositiveClick(android.view.View.OnClickListener click) {
		// A null listener is skipped and leaves any earlier one in place; the dialog is returned
		// so calls can be chained.
		if (click != null) {
			btn_positive.setOnClickListener(click);
		}
		return this;
	}

	/**
	 * 设置取消按钮
	 */
	public TipDialog setNegativiClick(android.view.View.OnClickListener click) {
		if (click != null) {
			btn_negative.setOnClickListener(click);
		}
		return this;
	}
}
