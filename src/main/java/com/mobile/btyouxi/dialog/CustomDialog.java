/*
 * Prompt dialog whose views are found and wired in onCreate, so callers call show() first and then
 * chain setters, each filling one section and making it visible. The close icon dismisses through
 * the dialog field, and the underlined contact text opens an external chat link or shows a toast.
 * showCashLayout adds a cash section: its button dismisses this dialog, then either opens a second
 * CustomDialog for small amounts or calls the caller's WithdrawalListener.
 */
package com.mobile.btyouxi.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.tools.Tools;

/**
 * 自定义提示dialog
 * 
 */
public class CustomDialog extends Dialog {

	private Context context;
	private TextView tv_title;
	private TextView tv_subtitle;   //代表第一个信息
	private TextView tv_describe;
	private RelativeLayout rl_cash;
	private TextView tv_cash;
	private Button btn_cash;
	private Button btn_positive;
	private RelativeLayout btn_negative;
	private TextView tv_contact;
	/**
	 * Amount parsed by showCashLayout and read later, when the cash button is clicked.
	 */
	private float QQmoney;

	private ImageView iv_dismiss;

	public CustomDialog(Context context, int theme) {
		super(context, R.style.CustomDialog);

		this.context = context;
	}

	public CustomDialog(Context context) {
		this(context, R.style.CustomDialog);

		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		// Click handlers dismiss through this field, which stays null until onCreate runs.
		dialog = this;

		findView();
		registerListener();
	}

	private void registerListener() {
		// Touches outside the window no longer close the dialog; the close icon and buttons handle
		// closing.
		this.setCanceledOnTouchOutside(false);
		iv_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		btn_positive = (Button) findViewById(R.id.btn_positive);
		btn_negative = (RelativeLayout) findViewById(R.id.btn_negative);
		iv_dismiss = (ImageView) findViewById(R.id.iv_dismiss);
		tv_cash = (TextView) findViewById(R.id.tv_cash);
		rl_cash = (RelativeLayout) findViewById(R.id.rl_cash);
		btn_cash = (Button) findViewById(R.id.btn_cash);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		// setFlags replaces all paint flags with underline only, so anti-aliasing has to be
		// switched back on afterwards.
		tv_contact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_contact.getPaint().setAntiAlias(true);
		tv_contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the chat URI only when Tools.isAppInstalled reports the package; a failing
				// startActivity shows the exception text as a toast instead of crashing.
				if(Tools.isAppInstalled(context, "com.tencent.mobileqq")) {
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")));
					} catch (Exception e) {
						Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private CustomDialog dialog;

	public CustomDialog setDialogTitle(String str) {
		tv_title.setText(str);
		tv_title.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomDialog setSubtitle(String str) {
		tv_subtitle.setText(str);
		tv_subtitle.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * textSize goes to setTextSize(float), which reads it in scaled pixels.
	 */
	public CustomDialog setSubtitle(Spanned str, int textSize) {
		tv_subtitle.setText(str);
		tv_subtitle.setTextSize(textSize);
		tv_subtitle.setVisibility(View.VISIBLE);
		return this;
	}
	
	public CustomDialog setDescribe(String str) {
		tv_describe.setText(str);
		tv_describe.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Empty text, a null drawable or a null listener leaves that part as it was; the button is
	 * made visible in every case.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public CustomDialog setPositiveBtn(String string, Drawable drawable,
			View.OnClickListener listener) {
		if (!TextUtils.isEmpty(string))
			btn_positive.setText(string);
		if (drawable != null)
			btn_positive.setBackground(drawable);
		if (listener != null)
			btn_positive.setOnClickListener(listener);
		btn_positive.setVisibility(View.VISIBLE);
		return this;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public CustomDialog setNegativeBtn(String string, Drawable drawable,
			View.OnClickListener listener) {
		if (drawable != null)
			btn_negative.setBackground(drawable);
		if (listener != null)
			btn_negative.setOnClickListener(listener);
		btn_negative.setVisibility(View.VISIBLE);
		return this;
	}

	/** 显示提现布局 **/
	public void showCashLayout(String QMoney, final WithdrawalListener withdrawalListener) {
		// The amount text is shown before parsing, so even an unparseable value is displayed. A
		// parse failure, e.g. "abc" or null, dismisses the dialog with a toast and sets no cash
		// listener.
		rl_cash.setVisibility(View.VISIBLE);
		tv_cash.setText(QMoney+"Q币");
		
		try {
			QQmoney = Float.parseFloat(QMoney);
			// 点击提现
			btn_cash.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses this dialog first, whatever the amount turns out to be.
					dialog.dismiss();
					
					// 9.5 opens a second notice dialog and returns; 10 or more, e.g. 12, falls
					// through to withdrawalListener.
					if (QQmoney<10) {
						final CustomDialog dialog=new CustomDialog(context);
						// show() must come before the setters because it runs onCreate, which
						// finds the views they write to.
						dialog.show();
						dialog.setDialogTitle(context.getResources().getString(R.string.not_withdrawal)).
						setSubtitle(context.getResources().getString(R.string.qq_withdrawal_request)).
						setPositiveBtn(context.getResources().getString(R.string.iknow), 
								context.getResources().getDrawable(R.drawable.dialog_custom_btn_bg),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						
						return;
					}
					
					withdrawalListener.qqWithdrawal(); //提现回调
				}
			});
		} catch (Exception e) {
			dialog.dismiss();
			Toast.makeText(context, "服务器返回数据出错，请下次尝试", Toast.LENGTH_SHORT).show();
			return;
		}
		
	}
	
	/**
	 * Called by the cash button only when the parsed amount is at least 10.
	 */
	public interface WithdrawalListener{
		public void qqWithdrawal();
	}
}
