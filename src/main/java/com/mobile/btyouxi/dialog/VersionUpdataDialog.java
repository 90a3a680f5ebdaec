/*
 * Offers an app update from a download URL. Before a download, the button row is shown; during
 * one, a progress area replaces it. Pressing update starts an UpdataController with this dialog's
 * handler right away on Wi-Fi, or after the user confirms in a TipDialog otherwise. The controller
 * reports progress back through that handler. setVersionInfo and setNeedUpdata use views from
 * onCreate, so call them after show().
 */
package com.mobile.btyouxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.tools.UpdataController;

public class VersionUpdataDialog extends Dialog implements View.OnClickListener {

	private TextView tv_version_info;

	private Context context;
	private Button btn_negative;
	private Button btn_positive;
	private ProgressBar progressBar;
	private RelativeLayout rl_updata;
	private Button btn_updata;
	private TextView tv_needupdate;

	/**
	 * Set by setNeedUpdata; the shown code only writes it, and the visibility changes there do the
	 * actual work.
	 */
	private boolean isNeedUpdata = false;
	private LinearLayout ll_updata_btn;
	private Button btn_updata_cancel;

	private UpdataController updataController;
	private TextView tv_load;
	private String url;
	private ImageView iv_close;

	public VersionUpdataDialog(Context context, int themeResId, String url) {
		super(context, R.style.CustomDialog);
		this.url = url;
		this.context = context;
	}

	public VersionUpdataDialog(Context context, String url) {
		this(context, R.style.CustomDialog, url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version_updata2);
		tv_version_info = (TextView) findViewById(R.id.tv_version_info);
		rl_updata = (RelativeLayout) findViewById(R.id.rl_updata);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_load = (TextView) findViewById(R.id.tv_load);
		btn_updata_cancel = (Button) findViewById(R.id.btn_updata_cancel);
		btn_updata = (Button) findViewById(R.id.btn_updata);
		ll_updata_btn = (LinearLayout) findViewById(R.id.ll_updata_btn);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		showUpdataProgress(false);
		this.setCancelable(false);
		btn_updata.setOnClickListener(this);
		btn_updata_cancel.setOnClickListener(this);
		iv_close.setOnClickListener(this);
	}

	public VersionUpdataDialog setVersionInfo(String content) {
		tv_version_info.setText(content);
		return this;
	}

	public VersionUpdataDialog setNeedUpdata(boolean isNeed) {
		isNeedUpdata = isNeed;
		// A required update hides both the close icon and the cancel button. Together with
		// setCancelable(false) in onCreate, that leaves update as the only way out. The false
		// branch restores only the cancel button.
		if (isNeed) {
			iv_close.setVisibility(View.INVISIBLE);
			btn_updata_cancel.setVisibility(View.GONE);
		} else {
			btn_updata_cancel.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public void showUpdataProgress(boolean isShow) {
		if (isShow) {
			ll_updata_btn.setVisibility(View.GONE);
			rl_updata.setVisibility(View.VISIBLE);
		} else {
			ll_updata_btn.setVisibility(View.VISIBLE);
			rl_updata.setVisibility(View.GONE);
		}
	}

	/**
	 * The no-argument Handler uses the Looper of the thread that builds the dialog, so progress
	 * messages update the views on that thread. Only what == 1, carrying an UpdataInfo, is
	 * handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				UpdataController.UpdataInfo info = (UpdataController.UpdataInfo) msg.obj;
				// Skips the update when the total size is unknown (zero), which would otherwise
				// divide by zero.
				if (info.getTotalSize() == 0) {
					return;
				}
				// E.g. 512 of 2048 bytes gives 512*100.0/2048 = 25.0, passed through
				// Tools.getFloat2, so the bar shows 25 and the label shows "25.0%".
				double percentage = Tools.getFloat2(info.getCurrentSize() * 100.0F / info.getTotalSize());
				progressBar.setProgress((int) percentage);
				tv_load.setText(percentage + "%");
				break;

			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.btn_updata_cancel:
			dismiss();
			break;
		case R.id.btn_updata:
			if (HttpTools.isWifiConnected(context)) {
				showUpdataProgress(true);
				// Resets the label and bar before starting, so a new download does not show stale
				// progress.
				tv_load.setText("0.0%");
				progressBar.setProgress(0);
				updataController = new UpdataController(handler, context, url);
				updataController.startLoad();
			} else {
				// When not on Wi-Fi, the TipDialog must be shown before its handlers are set,
				// because its buttons are only looked up in its onCreate. Its positive handler
				// repeats the Wi-Fi steps.
				final TipDialog dialog = new TipDialog(context);
				dialog.show();
				dialog.setPositiveClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showUpdataProgress(true);
						tv_load.setText("0.0%");
						progressBar.setProgress(0);
						updataController = new UpdataController(handler, context, url);
						updataController.startLoad();
					}
				}).setNegativiClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			break;

		default:
			break;
		}
	}

}
