/*
 * Receives JPush broadcasts and acts on each by its action. A custom message is parsed from JSON
 * into a NotificationInfo. If it lists games, each game's photo is fetched asynchronously, and the
 * notification is shown once as many bitmaps have arrived as there are games. Otherwise the
 * notification is shown at once. Opening a notification launches StartActivity with the push
 * extras. The bitmaps list is the state shared between the loader callbacks and showNotification,
 * which empties it after building the icons.
 */
package com.mobile.btyouxi.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.StartActivity;
import com.mobile.btyouxi.bean.NotificationInfo;
import com.mobile.btyouxi.http.BitmapRequest;

import java.util.ArrayList;
import java.util.List;

public class JPushBroadCastReceiver extends BroadcastReceiver {

	/**
	 * Collects icons from the BitmapRequest callbacks until their count equals the game count;
	 * showNotification reads the list and then clears it.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.i("ceshi", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Only custom messages lead to the app's own notification; SDK-displayed notifications
			// are just logged below.
			parsingNotificationInfo(bundle.getString(JPushInterface.EXTRA_MESSAGE),context);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.i("ceshi", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, StartActivity.class);
			i.putExtras(bundle);
			// NEW_TASK is required because a receiver's Context is not an Activity; CLEAR_TOP
			// brings an existing StartActivity forward and removes activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.i("ceshi", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.i("ceshi", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.i("ceshi", "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	/**
	 * 接收到通知 进行解析
	 */
	private void parsingNotificationInfo(String string,final Context context){
		// A null or empty payload produces no notification at all.
		if(!TextUtils.isEmpty(string)){
			Gson gson = new Gson();
			try{
				final NotificationInfo notificationInfo = gson.fromJson(string, NotificationInfo.class);
				final String content = notificationInfo.getContent();
				// Each game starts its own request; with three games, the notification appears on
				// the third callback.
				if(notificationInfo.getGames() != null && notificationInfo.getGames().size() != 0){
					for (NotificationInfo.NotificationItem item  : notificationInfo.getGames()) {
						BitmapRequest request = new BitmapRequest();
						request.setLoadBitmapListener(new BitmapRequest.LoadBitmapListener() {
							@Override
							public void finishLoad(Bitmap bitmap) {
								// The size is read from the same list that started the requests,
								// so the threshold matches the number of callbacks expected.
								addBitmap(bitmap,notificationInfo.getGames().size(),context,content);
							}
						});
						request.execute(item.getPhoto());
					}
				}else{
					showNotification(context,content);
				}
			}catch(Exception e){
				// If parsing or starting the loads throws, a notification is still shown, but with
				// the layout's own default text, since an empty content skips setTextViewText.
				showNotification(context,"");
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent callbacks cannot interleave the add with the size check. A
	 * null bitmap still counts toward completion.
	 */
	private synchronized void addBitmap(Bitmap bitmap,int size,Context context,String content){
		bitmaps.add(bitmap);
		if(bitmaps.size() == size){
			showNotification(context,content);
		}
	}
	
	/**
	 * 展示系统通知栏
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(Context context,String content) {
		// 自定义notification
		RemoteViews customView = new RemoteViews(context.getPackageName(),R.layout.customer_notitfication_layout);
		
		if(!TextUtils.isEmpty(content)){
			customView.setTextViewText(R.id.tv_describe, content);
		}
		
		// Failed loads arrive as null and are skipped here, so fewer icons than games can appear.
		for (int i = 0; i < bitmaps.size(); i++) {
			RemoteViews remoteview_icon = new RemoteViews(context.getPackageName(), R.layout.remoteview_icon);
			if(bitmaps.get(i) != null){
				remoteview_icon.setImageViewBitmap(R.id.iv_icon, bitmaps.get(i));
				customView.addView(R.id.ll_image, remoteview_icon);
			}
		}
		
		// Emptying the list lets the next message count its icons from zero.
		bitmaps.clear();
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContent(customView)
				.setContentIntent(getDefaultIntent(context, PendingIntent.FLAG_UPDATE_CURRENT))
				.setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
				.setTicker("")
				.setPriority(Notification.PRIORITY_DEFAULT)// 设置该通知优先级
				.setOngoing(false)//不是正在进行的   true为正在进行  效果和.flag一样
				.setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.mipmap.bt_games);
		Notification notify = mBuilder.build();
		// Assigning the custom view to the built Notification's contentView field puts the layout
		// on the notification directly, in addition to setContent on the builder.
		notify.contentView = customView;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动清除
		// The cast keeps only the low 32 bits of the millisecond clock; the id only needs to
		// differ between calls.
		int notifyId = (int) System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 每次使用不同的id，不会覆盖之前的通知
		mNotificationManager.notify(notifyId, notify);
	}

	/**
	 * 点击通知时打开StartActivity
	 * 
	 * @param context
	 *            上下文对象
	 * @param flags
	 *            PendingIntent的flag
	 * @return
	 */
	private PendingIntent getDefaultIntent(Context context, int flags) {
		Intent transferIntent = new Intent(context, StartActivity.class);
		transferIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code is a random value from 0 to 99. With FLAG_UPDATE_CURRENT, a
		// PendingIntent matching an existing one with the same code reuses it and updates its
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				(int) (Math.random() * 100), transferIntent, flags);
		return pendingIntent;
	}

}
