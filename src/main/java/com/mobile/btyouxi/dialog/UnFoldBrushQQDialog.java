/*
 * Displays an amount in one large text view with a button that only dismisses. setMoney needs the
 * view from onCreate, so it must be called after the dialog is shown.
 */
package com.mobile.btyouxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.btyouxi.R;

public class UnFoldBrushQQDialog extends Dialog {

	private Context context;
	private TextView tv_money;
	private Button btn_cancel;

	public UnFoldBrushQQDialog(Context context) {
		super(context, R.style.brush_qq);
		this.context = context;
	}

	public UnFoldBrushQQDialog(Context context, int themeResId) {
		super(context, R.style.brush_qq);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_unfold_brush_qq);
		tv_money = (TextView) this.findViewById(R.id.tv_money);
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Empty or null input becomes "0.00". The whole string is drawn at 120px through an
	 * AbsoluteSizeSpan; for example, "12.5" gets the span over 0..4. Length is measured after
	 * substitution, so the span always matches the text.
	 */
	public void setMoney(String money) {
		if (TextUtils.isEmpty(money)) {
			money = "0.00";
		}
		StringBuilder builder = new StringBuilder();
		builder.append(money);

		Spannable span = new SpannableString(builder);
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(120);
		span.setSpan(absoluteSizeSpan, 0, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_money.setText(span);

	}
}
