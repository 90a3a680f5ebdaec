/*
 * Handles QQ sign-in, session restore, profile lookup and sharing through the Tencent SDK for one
 * Context. login() starts the SDK flow, and its result must be routed back through
 * onActivityTencentResult. From there loginListener stores the token, expiry and openid in the
 * "login" preferences and then calls updateUserInfo. Later, isLogin rebuilds the SDK session from
 * those preferences. Profile replies are posted to mHandler, which passes the saved credentials,
 * nickname and avatar URL to the CompleteLoginListener last given to login or hasLoginUpdate,
 * while the two share methods report to a ShareListener looked up by tag.
 */
package com.mobile.btyouxi.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.interfaces.CompleteLoginListener;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.tools.ShareDialogController;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentManager {
	
	/**
	 * Must be an Activity when login is called, since it is cast for the SDK login screen.
	 */
	private Context context;
	public Tencent mTencent;
	private UserInfo mInfo;
	private TencentManager mTencentManager;
	
	/**
	 * Credentials for the current session, filled either by initOpenidAndToken after a fresh login
	 * or by isLogin from preferences; mHandler passes them on unchanged.
	 */
	private String token;
	private String expires;	
	private String openId;
	
	private CompleteLoginListener completeLoginListener;

	public  TencentManager(Context context) {
		this.context = context;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}
	
	/**判断是否已登录，已登录时恢复会话*/
	public boolean isLogin() {
		// The stored flag is returned as is; the restore below runs only when the SDK instance is
		// missing or reports an invalid session, so a still-valid session keeps its current token.
		boolean login = SharePreferenceUtils.getBoolean("login", false, context, "login");
		if(login) {
			if(mTencent==null||!mTencent.isSessionValid()) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
				token = SharePreferenceUtils.getString("token", "", context, "login");
				expires = SharePreferenceUtils.getString("expires", "", context, "login");
				openId = SharePreferenceUtils.getString("openId", "", context, "login");
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		}
		return login;
	}
	
	/**已登录时刷新用户信息*/
	public void hasLoginUpdate(CompleteLoginListener completeLoginListener) {
		// Stored before the check so a later profile reply reaches this listener; when not logged
		// in nothing else happens and the listener is not called.
		this.completeLoginListener = completeLoginListener;
		if(isLogin()) {
			updateUserInfo();
		}
	}
	
	/**更新用户信息*/
	public void updateUserInfo() {
		IUiListener listener = new IUiListener() {
			@Override
			public void onError(UiError e) {
				// A failed profile request clears the "login" preferences, the same file isLogin
				// reads its flag from.
				SharePreferenceUtils.clear(context, "login");
			}

			@Override
			public void onComplete(Object response) {
				// The reply is handed to mHandler, which runs on the thread that constructed this
				// manager, before the listener is called.
				Message msg = new Message();
				msg.obj = response;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onCancel() {
			}
		};
		// Uses the SDK's current token, so it must follow setAccessToken and setOpenId from a
		// login or a restored session.
		mInfo = new UserInfo(context, mTencent.getQQToken());
		mInfo.getUserInfo(listener);
	}
	
	/**登录监听接口*/
	IUiListener loginListener = new BaseUiListener() {
		@Override
		public void doComplete(JSONObject values) {
			Log.i("ceshi", "QQ登录成功: ");
			// Credentials are stored first so updateUserInfo has a token to use.
			initOpenidAndToken(values);
			updateUserInfo();
		}

		@Override
		public void onError(UiError uiError) {
			super.onError(uiError);
			Log.i("ceshi", "QQ登录失败: "+uiError.errorDetail);
		}
		@Override
		public void onCancel() {
			super.onCancel();
			Log.i("ceshi", "QQ登录取消: ");
		}			
	};
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The SDK reply is expected to be a JSONObject; any other type would fail this
				// cast.
				JSONObject response = (JSONObject) msg.obj;
				String nickName = null;
				String imageUrl = null;
		        try {
					if(response.has("nickname")) {
						nickName = response.getString("nickname");
					}
					// The avatar is read from figureurl_qq_2 but gated on figureurl; if figureurl
					// exists and figureurl_qq_2 does not, getString throws, the catch prints the
					// trace and the listener is not called.
					if(response.has("figureurl")) {
						imageUrl = response.getString("figureurl_qq_2");
					}
					if(completeLoginListener!=null) {
						// token, expires and openId are set by a fresh login or a restored session.
						completeLoginListener.loginComplete(token, expires, openId,nickName,imageUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
	};
	
	/** 登录信息保存到本地*/
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// getString throws for any missing key, and the empty catch then drops the reply with
			// nothing saved; all three values must also be non-empty before the SDK or preferences
			// are touched.
			token = jsonObject.getString("access_token");
			expires = jsonObject.getString("expires_in");
			openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					 && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				// Saved under the keys isLogin() reads, so the session can be restored later.
				SharePreferenceUtils.putString("token", token, context, "login");
				SharePreferenceUtils.putString("expires", expires, context, "login");
				SharePreferenceUtils.putString("openId", openId, context, "login");
				SharePreferenceUtils.putInt("login_platform",1, context, "login");
				SharePreferenceUtils.putBoolean("login", true, context, "login");
			}
		} catch(Exception e) {
		}
	}
	
	public void clear() {
		mTencentManager = null;
	}
	
	
	/**登录设置监听接口*/
	public void login(CompleteLoginListener completeLoginListener) {
		this.completeLoginListener = completeLoginListener;
		// The result comes back through the hosting Activity's onActivityResult, which must call
		// onActivityTencentResult or loginListener never fires.
		mTencent.login((Activity)context, "all", loginListener);
	}
	
	/**回调*/
	public void onActivityTencentResult(int requestCode, int resultCode,Intent data) {
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener); 
	}
	
	/** QQ好友*/
	public void QQShare(String title,String describe,String url,String imageUrl,final Activity activity,final String tag) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1); // 类型
		params.putString("title", title); // 标题
		params.putString("summary", describe);// 摘要
		params.putString("targetUrl", url);// 内容地址
		params.putString("imageUrl", imageUrl);// 网络图片地址
		params.putString("appName", null);// 应用名称
		params.putInt("cflag", 2);

		mTencent.shareToQQ(activity, params, new IUiListener() {
			@Override
			public void onComplete(Object arg0) {
				// The listener is looked up only when the SDK replies; if none is found for tag, a
				// toast asks the user to try again.
				ShareListener listener = ShareDialogController.getInstance().getListener(tag);
				if(listener==null) {
					Toast.makeText(activity, "返回出错,可再次尝试", Toast.LENGTH_SHORT).show();
				} else {
					listener.successShare();
				}
			}

			@Override
			public void onError(UiError arg0) {
				ShareListener listener = ShareDialogController.getInstance().getListener(tag);
				if(listener==null) {
					Toast.makeText(activity, "返回出错,可再次尝试", Toast.LENGTH_SHORT).show();
				} else {
					listener.failedShare();
				}
			}

			// Cancelling the share calls nothing.
			@Override
			public void onCancel() {
			}

		});
	}
	
	
	
	//分享网页到QQ空间
	public void QQzoneShare(String title,String describe,String url,String imageUrl,final Activity activity,final String tag) {
		
		Bundle params = new Bundle();
		params.putInt("req_type", 1); // 类型
		params.putString("title", title); // 标题
		params.putString("summary", describe); // 摘要
		params.putString("targetUrl", url); // 内容地址
		ArrayList<String> list = new ArrayList<String>();
		list.add(imageUrl);
		// Qzone takes a list of image URLs, here holding just the one given.
		params.putStringArrayList("imageUrl", list);// 网络图片地址
		mTencent.shareToQzone(activity, params, new IUiListener() {
			@Override
			public void onComplete(Object arg0) {
				ShareListener listener = ShareDialogController.getInstance().getListener(tag);
				// Unlike QQShare, a missing listener on success shows no toast.
				if(listener!=null) {
					listener.successShare();
				}
			}

			@Override
			public void onError(UiError arg0) {
				ShareListener listener = ShareDialogController.getInstance().getListener(tag);
				if(listener==null) {
					Toast.makeText(activity, "返回出错,可再次尝试", Toast.LENGTH_SHORT).show();
				} else {
					listener.failedShare();
				}
			}

			@Override
			public void onCancel() {

			}
		});

	}
}
