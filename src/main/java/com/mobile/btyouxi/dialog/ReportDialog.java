/*
 * Shows a report form whose four radio choices are split across two RadioGroups, made to act as
 * one single-choice list, plus a text field and a submit button. onCreate inflates the layout,
 * looks up the views, sizes the window, attaches listeners and then preselects the first choice.
 * Each check change stores the chosen button's label in checkText. On submit, that label and the
 * trimmed field text go to the registered onClickSubmitReportListener; the close icon dismisses
 * the dialog.
 */
package com.mobile.btyouxi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.ClearEditText;

public class ReportDialog extends Dialog implements android.widget.RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private Context context;
	private LinearLayout ll_bg;
	private RadioGroup rg_one, rg_two;
	private RadioButton rb_1, rb_2, rb_3, rb_4;
	private ImageView iv_close;
	/**
	 * Label of the currently chosen option; stays null until a choice fires onCheckedChanged,
	 * which onCreate triggers by checking rb_1.
	 */
	private CharSequence checkText;
	private ClearEditText ed_qq;
	private Button btn_submit;

	/**
	 * Receives the chosen label (possibly null) and the trimmed field text (possibly empty); the
	 * dialog stays open after the callback.
	 */
	public interface onClickSubmitReportListener {
		public void submitReport(CharSequence checkText, String sendQQ);
	}

	private onClickSubmitReportListener mOnClickSubmitReportListener;

	public void setmOnClickSubmitReportListener(onClickSubmitReportListener mOnClickSubmitReportListener) {
		this.mOnClickSubmitReportListener = mOnClickSubmitReportListener;
	}

	public ReportDialog(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}

	public ReportDialog(Context context, int themeResId) {
		super(context, R.style.Dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_report);
		findView();
		setWidth();
		setListener();
		setCanceledOnTouchOutside(false);
		// Must follow setListener: checking rb_1 notifies rg_one's listener, which seeds checkText
		// with rb_1's label.
		rb_1.setChecked(true);
	}

	private void setListener() {
		rg_one.setOnCheckedChangeListener(this);
		rg_two.setOnCheckedChangeListener(this);
		iv_close.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void findView() {
		ll_bg = (LinearLayout) this.findViewById(R.id.ll_bg);
		rg_one = (RadioGroup) findViewById(R.id.rg_one);
		rg_two = (RadioGroup) findViewById(R.id.rg_two);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		rb_4 = (RadioButton) findViewById(R.id.rb_4);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		ed_qq = (ClearEditText) findViewById(R.id.ed_qq);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private String getSendQQ() {
		return ed_qq.getText().toString().trim();
	}

	private void setWidth() {
		Window dialogWindow = getWindow();
		View decorView = dialogWindow.getDecorView();
		// Zeroing the decor padding lets the width set below apply to the content itself.
		decorView.setPadding(0, 0, 0, 0);
		int screenWidth = Tools.getScreenWidth(context);
		// Leaves a 41dp margin on each side; e.g. on a 1080px-wide screen where dip2px(41) returns
		// 123, width = 1080 - 246 = 834px.
		int width = screenWidth - Tools.dip2px(context, 41.0F) * 2;
		dialogWindow.setLayout(width, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck on the other group calls back here with checkedId -1, and this guard ignores
		// that call, so only real selections change checkText.
		if (group != null && checkedId > 0) {
			if (group == rg_one) {
				rg_two.clearCheck();
			} else if (group == rg_two) {
				rg_one.clearCheck();
			}
			group.check(checkedId);
			setCheckText(checkedId);
		}
	}

	/**
	 * Ids other than the four buttons leave checkText unchanged.
	 */
	private void setCheckText(int checkId) {
		switch (checkId) {
		case R.id.rb_1:
			checkText = rb_1.getText();
			break;
		case R.id.rb_2:
			checkText = rb_2.getText();
			break;
		case R.id.rb_3:
			checkText = rb_3.getText();
			break;
		case R.id.rb_4:
			checkText = rb_4.getText();
			break;
		default:
			break;
		}
	}

	public CharSequence getcheckText() {
		return checkText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		// Submitting does not dismiss; the listener decides what happens next, and with no
		// listener the click does nothing.
		case R.id.btn_submit:
			if (mOnClickSubmitReportListener != null) {
				mOnClickSubmitReportListener.submitReport(getcheckText(), getSendQQ());
			}
			break;
		default:
			break;
		}
	}
}
