/*
 * Shows a bare indeterminate ProgressBar as the whole dialog while a request runs. Only touches
 * outside are disabled, so the Back key can still cancel it unless setCancelable(false) is also
 * called.
 */
package com.mobile.btyouxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.mobile.btyouxi.R;

/**
 * 请求网络时的等待框
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context, R.style.Dialog);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(getContext()));
	}
}
