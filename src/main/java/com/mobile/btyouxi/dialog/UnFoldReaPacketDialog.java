/*
 * Shows an amount passed as text, with a button that dismisses; taps outside do not close it.
 */
package com.mobile.btyouxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.btyouxi.R;

public class UnFoldReaPacketDialog extends Dialog {

	private Context context;
	private Button btn_cancel;
	private TextView tv_money;

	public UnFoldReaPacketDialog(Context context) {
		this(context, R.style.red_packet);
		this.context = context;
	}

	public UnFoldReaPacketDialog(Context context, int themeResId) {
		super(context, R.style.red_packet);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_unfold_red_packet);
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		setCanceledOnTouchOutside(false);
		tv_money = (TextView) this.findViewById(R.id.tv_money);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}


	/**
	 * Needs tv_money from onCreate, so call it only after show(); the text is set as given, with
	 * no default for empty input.
	 */
	public void setMoney(String money) {
		tv_money.setText(money);
	}
}
