/*
 * Lets the user pick a target from six share rows and forwards the share data stored by
 * setUpDialog. The two WXEntryActivity rows and the ll_sina row start activities with that data as
 * extras. The QQ rows hand it to TencentManager, and the copy row puts the URL on the clipboard.
 * Each row then dismisses the dialog. setUpDialog must run before a row is tapped. setShareTitle,
 * showInviteFriend and setInviteMoneyTip use views looked up in onCreate, so they need the dialog
 * to have been shown first.
 */
package com.mobile.btyouxi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.WBShareActivity;
import com.mobile.btyouxi.application.MyApplication;
import com.mobile.btyouxi.tencent.TencentManager;
import com.mobile.btyouxi.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class ShareDialog extends Dialog implements View.OnClickListener {

	private Context context;

	private LinearLayout ll_friend_circle, ll_weixin_friend, ll_share_qq, ll_share_qqzone, ll_copy, ll_sina;
	private ImageView iv_dismiss;
	private String shareUrl;
	private String describe;
	private String title;
	private String imageUrl;
	private String tag;
	private TextView tv_dialog_title, tv_invite_money_tip;
	private LinearLayout ll_invite_friend_tip;

	private IWXAPI api;

	/**
	 * Stores the share values that every row in onClick sends; without this call those fields are
	 * still null when sent.
	 */
	public void setUpDialog(String shareUrl, String title, String describe, String imageUrl, String tag) {
		this.shareUrl = shareUrl;
		this.title = title;
		this.describe = describe;
		this.imageUrl = imageUrl;
		this.tag = tag;
	}

	public ShareDialog(Context context) {
		this(context, R.style.CustomDialog);
	}

	public ShareDialog(Context context, int themeResId) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_share);
		findView();
		setCanceledOnTouchOutside(false);
		api = MyApplication.api;
	}

	/**
	 * Also registers this dialog as the click handler for all six rows and the dismiss icon, so
	 * onClick dispatches on the view id.
	 */
	private void findView() {
		ll_friend_circle = (LinearLayout) findViewById(R.id.ll_friend_circle);
		ll_weixin_friend = (LinearLayout) findViewById(R.id.ll_weixin_friend);
		ll_share_qq = (LinearLayout) findViewById(R.id.ll_share_qq);
		ll_share_qqzone = (LinearLayout) findViewById(R.id.ll_share_qqzone);
		ll_copy = (LinearLayout) findViewById(R.id.ll_copy);
		iv_dismiss = (ImageView) findViewById(R.id.iv_dismiss);
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		ll_invite_friend_tip = (LinearLayout) findViewById(R.id.ll_invite_friend_tip);
		ll_sina = (LinearLayout)findViewById(R.id.ll_sina);
		tv_invite_money_tip = (TextView) findViewById(R.id.tv_invite_money_tip);
		ll_weixin_friend.setOnClickListener(this);
		ll_friend_circle.setOnClickListener(this);
		iv_dismiss.setOnClickListener(this);
		ll_share_qq.setOnClickListener(this);
		ll_share_qqzone.setOnClickListener(this);
		ll_copy.setOnClickListener(this);
		ll_sina.setOnClickListener(this);
	}

	public void setShareTitle(String s) {
		tv_dialog_title.setText(s);
	}

	/**
	 * The tip row only becomes visible through this call; nothing in this class hides it again.
	 */
	public void showInviteFriend() {
		ll_invite_friend_tip.setVisibility(View.VISIBLE);
	}

	/**
	 * money is inserted as given between fixed prefix and suffix text, with no formatting or null
	 * check.
	 */
	public void setInviteMoneyTip(String money) {
		tv_invite_money_tip.setText("邀请一位好友奖励" + money + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dismiss:
			dismiss();
			break;
		// This row and the next differ only in the friendOrZone extra: false here, true for
		// ll_weixin_friend.
		case R.id.ll_friend_circle:
			Intent friend_circle = new Intent(context, WXEntryActivity.class);
			friend_circle.putExtra("weixin", "wx_share");
			friend_circle.putExtra("url", shareUrl);
			friend_circle.putExtra("title", title);
			friend_circle.putExtra("describe", describe);
			friend_circle.putExtra("imageUrl", imageUrl);
			friend_circle.putExtra("tag", tag);
			friend_circle.putExtra("friendOrZone", false);
			context.startActivity(friend_circle);
			dismiss();
			break;
		case R.id.ll_weixin_friend:
			Intent weixin_friend = new Intent(context, WXEntryActivity.class);
			weixin_friend.putExtra("weixin", "wx_share");
			weixin_friend.putExtra("url", shareUrl);
			weixin_friend.putExtra("title", title);
			weixin_friend.putExtra("describe", describe);
			weixin_friend.putExtra("imageUrl", imageUrl);
			weixin_friend.putExtra("tag", tag);
			weixin_friend.putExtra("friendOrZone", true);
			context.startActivity(weixin_friend);
			dismiss();
			break;
		case R.id.ll_sina:
			Intent WBIntent = new Intent(context, WBShareActivity.class);
			WBIntent.putExtra("url", shareUrl);
			WBIntent.putExtra("title", title);
			WBIntent.putExtra("describe", describe);
			WBIntent.putExtra("imageUrl", imageUrl);
			WBIntent.putExtra("tag", tag);
			context.startActivity(WBIntent);
			dismiss();
			break;
		case R.id.ll_share_qq:
			// The context is cast to Activity for TencentManager, so this row expects the dialog
			// to have been built from an Activity.
			new TencentManager(context).QQShare(title, describe, shareUrl, imageUrl, (Activity) context, tag);
			dismiss();
			break;
		case R.id.ll_share_qqzone:
			new TencentManager(context).QQzoneShare(title, describe, shareUrl, imageUrl, (Activity) context, tag);
			dismiss();
			break;
		case R.id.ll_copy:
			// Copies the URL itself rather than the title or description, then confirms with a
			// short toast after dismissing.
			ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(shareUrl);
			dismiss();
			Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
}
