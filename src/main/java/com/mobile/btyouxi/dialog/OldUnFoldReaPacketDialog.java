/*
 * Small dialog that shows a red-packet amount and closes from its cancel button, with touches
 * outside ignored. setMoney writes to a view found in onCreate, so it must be called after show().
 */
package com.mobile.btyouxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.btyouxi.R;

public class OldUnFoldReaPacketDialog extends Dialog{
	private Context context;
	private Button btn_cancel;
	private TextView tv_money;
	
	public OldUnFoldReaPacketDialog(Context context) {
		this(context, R.style.red_packet);
		this.context=context;
	}

	public OldUnFoldReaPacketDialog(Context context, int theme) {
		super(context, R.style.red_packet);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_old_unfold_red_packet);
		btn_cancel=(Button) findViewById(R.id.btn_cancel);
		setCanceledOnTouchOutside(false);
		tv_money=(TextView)findViewById(R.id.tv_money);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setMoney(String money){
		// The unit string is appended to the amount, so "5" is shown as 5 followed by that unit
		// text.
		tv_money.setText(money+context.getResources().getString(R.string.unit));
	}
}
