/*
 * Keeps one pending ShareListener per share in the singleton's map, keyed by channel plus link.
 * Each share starts through a ShareDialog, through WXEntryActivity, or through TencentManager.
 * Each show method stores the listener under that tag and hands the same tag onward. getListener
 * with that tag returns the listener and removes it, so a stored listener is handed out at most
 * once. A later share with the same channel and link replaces the earlier listener through put.
 */
package com.mobile.btyouxi.tools;

import android.app.Activity;
import android.content.Intent;

import com.mobile.btyouxi.dialog.ShareDialog;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.tencent.TencentManager;
import com.mobile.btyouxi.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

public class ShareDialogController {

    public static ShareDialogController shareDialogController;
    public static final String ENTERTAINMENT = "entertainment";
    public static final String INVITEFRIEND = "invitefriend";
    public static final String DOWNLOADDETAIL = "downloaddetail";
    public static final String BRUSHQQ = "brushQQ";
    public static final String REDPACKET = "redPacket";


    /**
     * Keys are channel concatenated with link; for example, channel "invitefriend" with link "x"
     * gives "invitefriendx".
     */
    private Map<String, ShareListener> map = new HashMap<String, ShareListener>();


    private ShareDialogController() {

    }

    public static ShareDialogController getInstance() {
        if (shareDialogController == null) {
            shareDialogController = new ShareDialogController();
        }

        return shareDialogController;
    }


    /**
     * Returns null for an unknown tag or one already fetched. The entry is removed on fetch, so a
     * second call with the same tag gets null.
     */
    public ShareListener getListener(String tag) {
        ShareListener listener = null;
        if (map != null && map.containsKey(tag)) {
            listener = map.get(tag);
            map.remove(tag);
        }


        return listener;
    }


    /**
     * Only INVITEFRIEND and ENTERTAINMENT change the title; other channels keep the dialog's own.
     * channel must not be null, since equals is called on it.
     */
    public void showShareDialog(Activity activity, String link, String title, String content,
                                String image, String channel, ShareListener listener) {
        ShareDialog shareDialog = new ShareDialog(activity);
        // The same tag goes to the dialog so the share result can find its listener through
        // getListener.
        String tag = channel + link;
        // setUpDialog runs before show, while the title and invite section are set after show.
        shareDialog.setUpDialog(link, title, content, image, tag);
        shareDialog.show();


        if (channel.equals(INVITEFRIEND)) { //邀请好友
            shareDialog.setShareTitle("邀请好友");
            shareDialog.showInviteFriend();
        } else if (channel.equals(ENTERTAINMENT)) { //游戏娱乐
            shareDialog.setShareTitle("转发到");
        }


        if (map.containsKey(tag)) {
            map.remove(channel);
        }


        // put overwrites any listener already stored under the same tag.
        map.put(tag, listener);
    }

    /**
     * Same flow as the other showShareDialog, except that the invite branch also sets the invite
     * money tip before showInviteFriend.
     */
    public void showShareDialog(Activity activity, String link, String title, String content,
                                String image, String channel, String inviteMoney, ShareListener listener) {
        ShareDialog shareDialog = new ShareDialog(activity);
        String tag = channel + link;
        shareDialog.setUpDialog(link, title, content, image, tag);
        shareDialog.show();

        if (channel.equals(INVITEFRIEND)) { //邀请好友
            shareDialog.setShareTitle("邀请好友");
            shareDialog.setInviteMoneyTip(inviteMoney);
            shareDialog.showInviteFriend();
        } else if (channel.equals(ENTERTAINMENT)) { //游戏娱乐
            shareDialog.setShareTitle("转发到");
        }


        if (map.containsKey(tag)) {
            map.remove(channel);
        }

        map.put(tag, listener);
    }

    /**
     * Shows no dialog and stores the listener before starting the share. type picks the target:
     * "2" WeChat timeline, "6" WeChat friend, "3" QQ, "4" Qzone. Any other type leaves the
     * listener stored but starts nothing.
     */
    public void showShareRed(Activity activity, String type, String link, String title, String describe,
                             String image, String channel, ShareListener listener) {
        String tag = channel + link;

        if (map.containsKey(tag)) {
            map.remove(channel);
        }
        map.put(tag, listener);


        if (type.equals("2")) { //微信朋友圈

            Intent intent = new Intent(activity, WXEntryActivity.class);
            intent.putExtra("weixin", "wx_share");
            intent.putExtra("url", link);
            intent.putExtra("title", title);
            intent.putExtra("describe", describe);
            intent.putExtra("imageUrl", image);
            // WXEntryActivity receives the tag so it can route the result back through
            // getListener.
            intent.putExtra("tag", tag);
            // false selects the timeline, matching how ShareController.shareWX maps friendOrZone
            // false to WXSceneTimeline.
            intent.putExtra("friendOrZone", false);


            activity.startActivity(intent);

        } else if (type.equals("3")) { //qq
            // A new TencentManager is made for each share and receives the same tag as the map
            // key.
            TencentManager tencentManager = new TencentManager(activity);
            tencentManager.QQShare(title, describe, link, image, activity, tag);

        } else if (type.equals("4")) { //qq 空间
            TencentManager tencentManager = new TencentManager(activity);
            tencentManager.QQzoneShare(title, describe, link, image, activity, tag);

        } else if (type.equals("6")) {//微信好友
            Intent intent = new Intent(activity, WXEntryActivity.class);
            intent.putExtra("weixin", "wx_share");
            intent.putExtra("url", link);
            intent.putExtra("title", title);
            intent.putExtra("describe", describe);
            intent.putExtra("imageUrl", image);
            intent.putExtra("tag", tag);
            // true selects a WeChat chat session rather than the timeline.
            intent.putExtra("friendOrZone", true);
            activity.startActivity(intent);

        }
    }
}
