package com.mobile.btyouxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.btyouxi.R;

/**
 * 红包提示（如余额不足不能提现）
 */
public class RedPacketWarnDialog extends Dialog {

	private TextView tv_warn;
	private Button btn_iknow;

	public RedPacketWarnDialog(Context context) {
		// Defaults to the red_packet style; subclasses pass their own.
		this(context, R.style.red_packet);
	}

	public RedPacketWarnDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views exist only after onCreate runs, so showDialog must be called after show().
		setContentView(R.layout.dialog_warn);
		tv_warn = (TextView) findViewById(R.id.tv_warn);
		btn_iknow = (Button) findViewById(R.id.btn_iknow);
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * type 1 shows the message with a single button that closes the dialog.
	 */
	public void showDialog(int type, String message) {
		// Before onCreate these fields are null, so calling this earlier throws
		// NullPointerException.
		tv_warn.setText(message);
		// Any type other than 1 hides the only button; the dialog can then be closed only by
		// cancelling it.
		btn_iknow.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
	}
}
