package com.mobile.btyouxi.tools;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class ShareController {

	public static ShareController shareController;

	public static ShareController getInstance() {
		if (shareController == null) {
			shareController = new ShareController();
		}
		return shareController;
	}

	/**
	 * Builds a WeChat webpage share request. friendOrZone true targets a chat session, false the
	 * timeline.
	 */
	public SendMessageToWX.Req shareWX(String webUrl, String title,
			String describe, Bitmap bitmap, String transaction,
			boolean friendOrZone) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.description = describe;
		msg.title = title;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
		// The caller's bitmap is recycled here, so it must not be drawn or reused after this call;
		// a bitmap already 150x150 is the thumbnail itself and is kept.
		if (thumbBmp != bitmap) {
			bitmap.recycle();
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Scaled to 150x150 and JPEG quality 80 to keep thumbData small.
		thumbBmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		msg.thumbData = baos.toByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = transaction;
		req.message = msg;
		req.scene = friendOrZone ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		return req;
	}
}
