/*
 * Shows the user-center web page in a WebView and exposes a JavaScript bridge named "jsObj"
 * through which the page starts native actions: the login choice, the red packet and brush-QQ
 * reward flows, invite sharing, opening activities, and back navigation. Each server action builds
 * an ordered, signed query map and calls requestGet with a tag constant. requestSuccess matches
 * the tag and routes the resultData JSON to a parsing method, which shows the matching dialog. The
 * two check parsers write the spread fields, and dialog click handlers read them later. The
 * loadPage and loadSuccess flags, set by the WebViewClient, decide whether showing the fragment
 * again reloads the page or only refreshes it through script.
 */
package com.mobile.btyouxi.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadActivity;
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.activity.MyselfActivity;
import com.mobile.btyouxi.activity.WebViewActivity;
import com.mobile.btyouxi.bean.BrushQQMoney;
import com.mobile.btyouxi.bean.CheckBrushQQ;
import com.mobile.btyouxi.bean.CheckRedPacketIsValid;
import com.mobile.btyouxi.bean.FoldRedPacketMoney;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.ShareInviteFriendInfo;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.BrushQQDialog;
import com.mobile.btyouxi.dialog.BrushQQWarnDialog;
import com.mobile.btyouxi.dialog.CustomDialog;
import com.mobile.btyouxi.dialog.RedPacketDialog;
import com.mobile.btyouxi.dialog.RedPacketWarnDialog;
import com.mobile.btyouxi.dialog.UnFoldBrushQQDialog;
import com.mobile.btyouxi.dialog.UnFoldReaPacketDialog;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.tools.BrushQQController;
import com.mobile.btyouxi.tools.RedPacketController;
import com.mobile.btyouxi.tools.ShareDialogController;
import com.mobile.btyouxi.wxapi.WXEntryActivity;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The content is one WebView. requestGet, showDialog, dismissDialog, showToast, setLoadView and
 * recycleLoadView are inherited helpers that this class calls throughout.
 */
public class MyselfFragment extends BaseFragment {
    /**
     * Invite data stays null until the first successful getinvitinfo reply. showShareDialog sends
     * a request while it is null and reuses the cached object on every later call.
     */
    private ShareInviteFriendInfo shareInviteFriendInfo;
    private SQLiteDao dao;
    private Gson gson;
    private String ucenterUrl;
    /**
     * Holds the time of the last "press again to exit" toast. handleMessage finishes the activity
     * only when a second goBack arrives within 2000 ms of it.
     */
    private long exitTime = 0;
    private WebView webView;
    private View loading_view;
    private GifImageView gifImageView;
    private View empty_view;
    private View status_bg;
    /**
     * Set true in onPageStarted and false in onReceivedError. onPageFinished hides the loading
     * view only while it is true, so a page that fails and then finishes stays on the empty view.
     */
    private boolean loadPage;
    /**
     * Starts true and turns false after a load error. onHiddenChanged reloads the whole page only
     * while it is false.
     */
    private boolean loadSuccess = true;
    /**
     * The spread fields are overwritten by whichever check reply (red packet or brush-QQ) was
     * parsed last, and only when that reply carries spreadData. Click handlers read them at click
     * time, so they see the latest values, not the values from when their dialog was built.
     */
    private CheckRedPacketIsValid.SpreadCont spreadCont;
    private CheckRedPacketIsValid.SpreadTo spreadTo;
    private CheckRedPacketIsValid.SpreadMode spreadMode;
    /**
     * Used by the second login button in showLoginDialog. The host must set it before that button
     * is pressed.
     */
    private QQLooginListener qqLooginListener;

    /**
     * Called by the host so the QQ login button in showLoginDialog can hand the login off to it.
     */
    public void setQqLooginListener(QQLooginListener qqLooginListener) {
        this.qqLooginListener = qqLooginListener;
    }

    /**
     * Stores the URL in the arguments under "ucenterUrl". onCreate reads that key back, so the
     * value survives fragment re-creation.
     */
    public static MyselfFragment newInstance(String url) {
        MyselfFragment fragment = new MyselfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ucenterUrl", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // findView must run first, because showLoadView and setWebView use the view fields it
        // fills. The loading view is shown before the URL starts loading.
        View view = inflater.inflate(R.layout.fragment_myself, container, false);
        dao = SQLiteDao.getInstance(getActivity());
        gson = new Gson();
        findView(view);
        showLoadView(true);
        setWebView();
        return view;
    }

    /**
     * 请求邀请好友数据
     */
    public final String REQUEST_INVITE_FRIEND = "MyselfFragment_invite_friend";

    /**
     * Sends getinvitinfo. Entries go into a LinkedHashMap, so m, c, a, securecode and urlCode keep
     * their insertion order for the MD5 sign and the joined URL. A user who is not logged in sends
     * an empty secure code. The reply arrives tagged REQUEST_INVITE_FRIEND and ends in
     * parsingShareJson.
     */
    private void requestInventData(boolean isShowDialog) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "user");
        map.put("a", "getinvitinfo");
        String secureCode = SharePreferenceUtils.getString("secureCode", "", getActivity(), "login");
        map.put("securecode", secureCode);
        map.put("urlCode", "1021");
        // The sign is computed before "sign" is added, so the hash covers only the five earlier
        // entries. The sign is then appended last.
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
        showDialog();
        requestGet(url, REQUEST_INVITE_FRIEND);
    }

    /**
     * 请求红包是否开启
     */
    public final String REQUEST_REDPACKET_ISVALID = "MyselfFragment_check_redpacket";

    /**
     * Sends checkredbagisvalid and shows the progress dialog only when isShowDialog is true. The
     * page's openRedPackage passes true. A reply with code 100 goes to parsingRedPacketJson.
     */
    private void requestRedPacketInfo(boolean isShowDialog) {
        String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "user");
        map.put("a", "checkredbagisvalid");
        map.put("securecode", secureCode);
        map.put("urlCode", "1017");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
        if (isShowDialog) {
            showDialog();
        }
        requestGet(url, REQUEST_REDPACKET_ISVALID);
    }

    /**
     * 提现余额
     */
    public final String REQUEST_CASH_WITHDRAWAL = "MyselfFragment_cash_withdrawal";
    /**
     * Each tag is a distinct string, so requestSuccess can tell the replies apart. The two
     * withdrawal tags share one branch.
     */
    public final String REQUEST_FOLD_REDPACKET = "MyselfFragment_fold_redpacket";
    public final String REQUEST_BRUSH_QQ_ISVALID = "MyselfFragment_check_brush_qq";
    public final String REQUEST_QQ_WITHDRAWAL = "MyselfFragment_qq_withdrawal";
    public final String REQUEST_BRUSH_QQ = "MyselfFragment_brush_qq";


    /**
     * 请求是否开启刷Q币
     */
    private void requestBrushQQ() {
        // The request is sent only when the stored "login" flag is true. Otherwise the call does
        // nothing, and no dialog or message appears.
        boolean isLogin = SharePreferenceUtils.getBoolean("login", false, getActivity(), "login");
        String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
        if (isLogin) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("m", "api");
            map.put("c", "user");
            map.put("a", "checkflowisvalid");
            map.put("securecode", secureCode);
            map.put("urlCode", "1018");
            String sign = HttpTools.getMD5(map);
            map.put("sign", sign);
            String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
            showDialog();
            // A reply with code 100 goes to parsingCheckBrushQQJson, which picks the brush-QQ
            // dialog.
            requestGet(url, REQUEST_BRUSH_QQ_ISVALID);
        }
    }

    @Override
    public void requestFailed(OkhttpFailure failure) {
        super.requestFailed(failure);
        dismissDialog();
    }

    @Override
    public void requestSuccess(OkhttpSuccess success) {
        super.requestSuccess(success);
        // The dismiss runs for every tag, including the withdrawal and share-claim requests that
        // were sent without showing a dialog.
        dismissDialog();
        // Each branch reads resultCode from the envelope. Only code 100 passes the resultData
        // object, re-serialized as a string, to a Gson-based parser. Any other code is dropped
        // silently, except in the withdrawal branch.
        if (success.getTag().equals(REQUEST_INVITE_FRIEND)) {
            try {
                String str = success.getStringJson();
                JSONObject obj = new JSONObject(str);
                int resultCode = obj.getInt("resultCode");
                if (resultCode == 100) {
                    String dataJson = obj.getJSONObject("resultData").toString();
                    parsingShareJson(dataJson);
                }
            } catch (Exception e) {
                Log.i("ceshi", "解析错误: " + e.toString());
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_REDPACKET_ISVALID)) {
            String str = success.getStringJson();
            try {
                JSONObject obj = new JSONObject(str);
                int resultCode = obj.getInt("resultCode");
                if (resultCode == 100) {
                    JSONObject object = obj.getJSONObject("resultData");
                    String dataJson = object.toString();
                    parsingRedPacketJson(dataJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_BRUSH_QQ_ISVALID)) {
            String str = success.getStringJson();
            try {
                JSONObject obj = new JSONObject(str);
                int resultCode = obj.getInt("resultCode");
                if (resultCode == 100) {
                    JSONObject object = obj.getJSONObject("resultData");
                    String dataJson = object.toString();
                    parsingCheckBrushQQJson(dataJson);
                }
            } catch (JSONException e) {
                Log.i("ceshi", "失败原因: " + e.toString());
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_BRUSH_QQ)) {
            String str = success.getStringJson();
            try {
                JSONObject obj = new JSONObject(str);
                int resultCode = obj.getInt("resultCode");
                if (resultCode == 100) {
                    JSONObject object = obj.getJSONObject("resultData");
                    String dataJson = object.toString();
                    parsingBrushQQJson(dataJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_FOLD_REDPACKET)) {
            String str = success.getStringJson();
            try {
                JSONObject obj = new JSONObject(str);
                int resultCode = obj.getInt("resultCode");
                if (resultCode == 100) {
                    JSONObject json = obj.getJSONObject("resultData");
                    String data = json.toString();
                    parsingFoldRedPacketJson(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_QQ_WITHDRAWAL) || success.getTag().equals(REQUEST_CASH_WITHDRAWAL)) {
            try {
                JSONObject obj = new JSONObject(success.getStringJson());
                int resultCode = obj.getInt("resultCode");
                if (resultCode == 100) {
                    String url = obj.getJSONObject("resultData").getString("duibaLink");
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                } else if (resultCode == 200) {
                    showToast(obj.getString("resultInfo"));
                }
            } catch (JSONException e) {
                showToast("提现失败");
                e.printStackTrace();
            }
        }
    }

    private void parsingFoldRedPacketJson(String s) {
        // The reply is deserialized into FoldRedPacketMoney, and its reward amount is shown in an
        // UnFoldReaPacketDialog.
        FoldRedPacketMoney foldRedPacketMoney = gson.fromJson(s, FoldRedPacketMoney.class);
        UnFoldReaPacketDialog redPacketDialog = new UnFoldReaPacketDialog(getActivity());
        redPacketDialog.show();
        redPacketDialog.setMoney(foldRedPacketMoney.getReward());
        // Posts the parsed bean on the default EventBus so subscribers outside this fragment
        // receive the claimed reward.
        EventBus.getDefault().post(foldRedPacketMoney);
    }

    /**
     * 解析分享数据
     */
    private void parsingShareJson(String s) {
        // Caching the parsed object lets later inviteFriend calls open the share dialog without
        // another request.
        shareInviteFriendInfo = gson.fromJson(s, ShareInviteFriendInfo.class);
        showShareDialog();
    }

    /**
     * 解析刷Q币的数据
     */
    private void parsingBrushQQJson(String s) {
        // The reply is deserialized into BrushQQMoney, and its reward is shown in an
        // UnFoldBrushQQDialog. Nothing is posted on EventBus here.
        BrushQQMoney brushQQMoney = gson.fromJson(s, BrushQQMoney.class);
        UnFoldBrushQQDialog dialog = new UnFoldBrushQQDialog(getActivity());
        dialog.show();
        dialog.setMoney(brushQQMoney.getReward());
    }

    /**
     * 分享邀请好友
     */
    private void showShareDialog() {
        // With no cache, this sends the request. When the reply has code 100, parsingShareJson
        // fills the cache and calls back into this method, so the dialog appears after one round
        // trip. With any other code, nothing is shown.
        if (shareInviteFriendInfo == null) {
            requestInventData(true);
        } else {
            // The share uses the cached link, title, subtitle, photo and reward under the
            // "invitefriend" label. The listener only shows a success or failure toast.
            ShareDialogController.getInstance().showShareDialog(getActivity(), shareInviteFriendInfo.getLink(), shareInviteFriendInfo.getTitle(), shareInviteFriendInfo.getSubtitle(), shareInviteFriendInfo.getPhoto(),
                    "invitefriend", shareInviteFriendInfo.getReward(), new ShareListener() {
                        @Override
                        public void successShare() {
                            MyselfFragment.this.showToast(getResources().getString(R.string.share_success));

                        }

                        @Override
                        public void failedShare() {
                            MyselfFragment.this.showToast(getResources().getString(R.string.share_failed));
                        }
                    });
        }
    }

    /**
     * 解析判断红包什么状态
     * did 为 true 时已领取红包，否则分享或领取
     * money 红包金额
     */
    private void parsingRedPacketJson(String s) {
        // The reply becomes CheckRedPacketIsValid, and its spread data updates the shared fields.
        // status is 1 when the packet was already claimed (did) and 2 otherwise. A positive
        // balance selects showHasMoney, which takes three listeners (withdraw, open details,
        // claim). Otherwise showHasNotMoney gets only the claim listener.
        final CheckRedPacketIsValid redPacketInfo = gson.fromJson(s, CheckRedPacketIsValid.class);
        CheckRedPacketIsValid.SpreadData btshareContent = redPacketInfo.getSpreadData();
        if (btshareContent != null) {
            spreadCont = btshareContent.getSpreadCont();
            spreadTo = btshareContent.getSpreadTo();
            spreadMode = btshareContent.getSpreadMode();
        }
        int status;
        if (redPacketInfo.isDid()) {//已领取
            status = 1;
        } else {//分享或者领取
            status = 2;
        }
        // hasMoney decides from the balance string alone, so "0", an empty value or a non-numeric
        // value takes the no-money dialog.
        if (hasMoney(redPacketInfo.getMoney())) {
            final RedPacketDialog redPacketDialog = new RedPacketDialog(getActivity());
            RedPacketController.getInstance().showHasMoney(redPacketDialog, redPacketInfo.getMoney(), status, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            redPacketDialog.dismiss();
                            // Unparsable values fall back to 0. For example, money "3.5" with
                            // limit "10" gives 3.5 < 10.0 and shows "余额至少10.0元才能提现". Float
                            // concatenation prints 10.0. A missing limit becomes 0, so any balance
                            // reaches the withdrawal request.
                            float money = 0.0f;
                            try {
                                money = Float.parseFloat(redPacketInfo.getMoney());
                            } catch (Exception ex) {
                            }
                            float withDrawLimit = 0.0f;
                            try {
                                withDrawLimit = Float.parseFloat(redPacketInfo.getWithDrawLimit());
                            } catch (Exception ex) {
                            }
                            if (money < withDrawLimit) {
                                RedPacketWarnDialog redPacketWarnDialog = new RedPacketWarnDialog(getActivity());
                                redPacketWarnDialog.show();
                                redPacketWarnDialog.showDialog(1, "余额至少" + withDrawLimit + "元才能提现");
                            } else {
                                // Sends mwithdraw with no progress dialog. The reply is handled as
                                // REQUEST_CASH_WITHDRAWAL, which opens the returned link or shows
                                // the server message.
                                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                                map.put("m", "api");
                                map.put("c", "withdraw");
                                map.put("a", "mwithdraw");
                                String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                                map.put("securecode", secureCode);
                                map.put("urlCode", "1028");
                                String sign = HttpTools.getMD5(map);
                                map.put("sign", sign);
                                String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
                                requestGet(url, REQUEST_CASH_WITHDRAWAL);
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            redPacketDialog.dismiss();
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            // The detail page URL is the fixed API prefix followed by the query
                            // string the server sent in redbagDetailurl.
                            intent.putExtra("url", "http://api1.gamehub.example/index.php?" + redPacketInfo.getRedbagDetailurl());
                            startActivity(intent);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Claim logic. A packet already claimed only closes the dialog. When
                            // the latest spread mode id is "1", the user must share first, and
                            // redPacketShare claims only after a successful share. Otherwise the
                            // dialog closes and rewardredbag is sent right away without cid or
                            // sid.
                            if (redPacketInfo.isDid()) {
                                redPacketDialog.dismiss();
                            } else {
                                if (spreadMode != null && spreadMode.getId().equals("1")) {
                                    redPacketShare(spreadCont.getId(), spreadTo.getId(), "http://api1.gamehub.example/" + spreadCont.getLink(), spreadCont.getTitle(), spreadCont.getIntro(), spreadCont.getPhoto(), redPacketDialog);
                                } else {
                                    redPacketDialog.dismiss();
                                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                                    map.put("m", "api");
                                    map.put("c", "user");
                                    map.put("a", "rewardredbag");
                                    String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                                    map.put("securecode", secureCode);
                                    map.put("urlCode", "1020");
                                    String sign = HttpTools.getMD5(map);
                                    map.put("sign", sign);
                                    String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
                                    showDialog();
                                    requestGet(url, REQUEST_FOLD_REDPACKET);
                                }
                            }
                        }
                    });
        } else {
            final RedPacketDialog redPacketDialog = new RedPacketDialog(getActivity());
            // The no-money dialog gets only the claim listener, and it follows the same three-way
            // logic as above.
            RedPacketController.getInstance().showHasNotMoney(redPacketDialog, status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redPacketInfo.isDid()) {
                        redPacketDialog.dismiss();
                    } else {
                        if (spreadMode != null && spreadMode.getId().equals("1")) {
                            redPacketShare(spreadCont.getId(), spreadTo.getId(), "http://api1.gamehub.example/" + spreadCont.getLink(), spreadCont.getTitle(), spreadCont.getIntro(), spreadCont.getPhoto(), redPacketDialog);
                        } else {
                            redPacketDialog.dismiss();
                            LinkedHashMap<String, String> map = new LinkedHashMap<>();
                            map.put("m", "api");
                            map.put("c", "user");
                            map.put("a", "rewardredbag");
                            String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                            map.put("securecode", secureCode);
                            map.put("urlCode", "1020");
                            String sign = HttpTools.getMD5(map);
                            map.put("sign", sign);
                            String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
                            showDialog();
                            requestGet(url, REQUEST_FOLD_REDPACKET);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the share sheet under the "redPacket" label with the spread content. On success it
     * closes the red packet dialog and sends rewardredbag, whose reply goes through
     * REQUEST_FOLD_REDPACKET to parsingFoldRedPacketJson. On failure it only logs, and the red
     * packet dialog stays open.
     */
    private void redPacketShare(final String cid, final String sid, String url, String title, String description, String logoUrl, final RedPacketDialog dialog) {
        ShareDialogController.getInstance().showShareRed(getActivity(), sid, url, title, description, logoUrl, "redPacket", new ShareListener() {
            @Override
            public void successShare() {
                dialog.dismiss();
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("m", "api");
                map.put("c", "user");
                map.put("a", "rewardredbag");
                // cid and sid are inserted before securecode and the sign, so the MD5 covers them
                // as well.
                map.put("cid", cid);
                map.put("sid", sid);
                String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                map.put("securecode", secureCode);
                map.put("urlCode", "1020");
                String sign = HttpTools.getMD5(map);
                map.put("sign", sign);
                String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
                // No progress dialog is shown for this claim. dismissDialog in requestSuccess runs
                // anyway.
                requestGet(url, REQUEST_FOLD_REDPACKET);
            }

            @Override
            public void failedShare() {
                Log.i("ceshi", "拆红包失败: ");
            }
        });
    }

    /**
     * 解析刷Q币是否开启
     */
    private void parsingCheckBrushQQJson(String dataJson) {
        // Follows the red packet flow, with the balance in qcoin, withdrawal through qwithdraw,
        // and claiming through rewardflow tagged REQUEST_BRUSH_QQ. It overwrites the same shared
        // spread fields that parsingRedPacketJson writes.
        final CheckBrushQQ brushQQ = gson.fromJson(dataJson, CheckBrushQQ.class);
        CheckRedPacketIsValid.SpreadData btshareContent = brushQQ.getSpreadData();
        if (btshareContent != null) {
            spreadCont = btshareContent.getSpreadCont();
            spreadTo = btshareContent.getSpreadTo();
            spreadMode = btshareContent.getSpreadMode();
        }
        int status;
        if (brushQQ.isDid()) {//已领取
            status = 1;
        } else {//分享或者领取
            status = 2;
        }
        if (hasMoney(brushQQ.getQcoin())) {
            final BrushQQDialog dialog = new BrushQQDialog(getActivity());
            BrushQQController.getInstance().showHasMoney(dialog, brushQQ.getQcoin(), status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // For example, qcoin "5" with an empty limit makes the limit parse fail, so
                    // the limit stays 0. Then 5 < 0 is false and qwithdraw is sent. With limit
                    // "10", the warning reads "余额至少需要10.0Q币才能提现".
                    float money = 0.0f;
                    try {
                        money = Float.parseFloat(brushQQ.getQcoin());
                    } catch (Exception ex) {
                    }
                    float withDrawLimit = 0.0f;
                    try {
                        withDrawLimit = Float.parseFloat(brushQQ.getWithDrawLimit());
                    } catch (Exception ex) {
                    }
                    if (money < withDrawLimit) {
                        BrushQQWarnDialog brushQQWarnDialog = new BrushQQWarnDialog(getActivity());
                        brushQQWarnDialog.show();
                        brushQQWarnDialog.showDialog(1, "余额至少需要" + withDrawLimit + "Q币才能提现");
                    } else {
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        map.put("m", "api");
                        map.put("c", "withdraw");
                        map.put("a", "qwithdraw");
                        String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                        map.put("securecode", secureCode);
                        map.put("urlCode", "1026");
                        String sign = HttpTools.getMD5(map);
                        map.put("sign", sign);
                        String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
                        requestGet(url, REQUEST_QQ_WITHDRAWAL);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // Builds the detail URL from the fixed API prefix plus the server-sent
                    // qcoinDetailurl query.
                    intent.putExtra("url", "http://api1.gamehub.example/index.php?" + brushQQ.getQcoinDetailurl());
                    startActivity(intent);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Already claimed only closes the dialog. Spread mode "1" routes through
                    // brushQQShare. Any other mode claims directly with rewardflow and shows the
                    // progress dialog.
                    if (brushQQ.isDid()) {
                        dialog.dismiss();
                    } else {
                        if (spreadMode != null && spreadMode.getId().equals("1")) {
                            brushQQShare(spreadCont.getId(), spreadTo.getId(), "http://api1.gamehub.example/" + spreadCont.getLink(), spreadCont.getTitle(), spreadCont.getIntro(), spreadCont.getPhoto(), dialog);
                        } else {
                            dialog.dismiss();
                            LinkedHashMap<String, String> map = new LinkedHashMap<>();
                            map.put("m", "api");
                            map.put("c", "user");
                            map.put("a", "rewardflow");
                            String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                            map.put("securecode", secureCode);
                            map.put("urlCode", "1019");
                            String sign = HttpTools.getMD5(map);
                            map.put("sign", sign);
                            String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
                            showDialog();
                            requestGet(url, REQUEST_BRUSH_QQ);
                        }
                    }
                }
            });
        } else {
            final BrushQQDialog dialog = new BrushQQDialog(getActivity());
            // The no-money brush-QQ dialog gets only the claim listener, with the same branches.
            BrushQQController.getInstance().showHasNotMoney(dialog, status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (brushQQ.isDid()) {
                        dialog.dismiss();
                    } else {
                        if (spreadMode != null && spreadMode.getId().equals("1")) {
                            brushQQShare(spreadCont.getId(), spreadTo.getId(), "http://api1.gamehub.example/" + spreadCont.getLink(), spreadCont.getTitle(), spreadCont.getIntro(), spreadCont.getPhoto(), dialog);
                        } else {
                            dialog.dismiss();
                            LinkedHashMap<String, String> map = new LinkedHashMap<>();
                            map.put("m", "api");
                            map.put("c", "user");
                            map.put("a", "rewardflow");
                            String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                            map.put("securecode", secureCode);
                            map.put("urlCode", "1019");
                            String sign = HttpTools.getMD5(map);
                            map.put("sign", sign);
                            String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
                            showDialog();
                            requestGet(url, REQUEST_BRUSH_QQ);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the share sheet under the "brushQQ" label. Only a successful share closes the dialog
     * and sends rewardflow with cid and sid inside the signed map. The reply goes to
     * parsingBrushQQJson. A failed share is only logged.
     */
    private void brushQQShare(final String cid, final String sid, String url, String title, String description, String logoUri, final BrushQQDialog dialog) {
        ShareDialogController.getInstance().showShareRed(getActivity(), sid, url, title, description, logoUri, "brushQQ", new ShareListener() {
            @Override
            public void successShare() {
                dialog.dismiss();
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("m", "api");
                map.put("c", "user");
                map.put("a", "rewardflow");
                map.put("cid", cid);
                map.put("sid", sid);
                String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                map.put("securecode", secureCode);
                map.put("urlCode", "1019");
                String sign = HttpTools.getMD5(map);
                map.put("sign", sign);
                String url = HttpTools.jointUrl("https://api1.gamehub.example/index.php?", map);
                requestGet(url, REQUEST_BRUSH_QQ);
            }

            @Override
            public void failedShare() {
                Log.i("ceshi", "刷Q币失败: ");
            }
        });
    }

    /**
     * Returns true only for a string that parses as a float greater than zero. null, "", "0",
     * "0.00", "-1" and "abc" all give false, and parse errors are swallowed.
     */
    private boolean hasMoney(String money) {
        boolean isMoney = false;
        if (!TextUtils.isEmpty(money)) {
            try {
                if (Float.parseFloat(money) > 0) {
                    isMoney = true;
                }
            } catch (Exception e) {

            }
        }
        return isMoney;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (!loadSuccess) {
                showLoadView(true);
                setWebView();
            } else {
                webView.loadUrl("javascript:getUserData()");
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.addJavascriptInterface(new JsAndAndroid(), "jsObj");
        if (TextUtils.isEmpty(ucenterUrl)) {
            ucenterUrl = SharePreferenceUtils.getString("ucenterUrl", "", getActivity(), "login");
        }
        webView.loadUrl(ucenterUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. For example,
                // "tel:123", or an https link whose host differs from ucenterUrl's host, goes to
                // an ACTION_VIEW intent. A link on the same host returns false and loads in place.
                // If no app can handle the intent, the exception is logged and true is still
                // returned, so the page does not change.
                boolean isJump = false;
                // other schemes and other sites open outside, away from the page's bridge
                if (!url.startsWith("http:") && !url.startsWith("https:")
                        || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ucenterUrl).getHost())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    isJump = true;
                }
                return isJump;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reveals the WebView only after a start was seen and no error has cleared
                // loadPage since then. This also marks the load as good for onHiddenChanged.
                if (loadPage) {
                    loadSuccess = true;
                    showLoadView(false);
                }
            }

            // This overload with WebResourceRequest exists only from API 23, so errors on older
            // devices do not reach this handler.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Clearing both flags keeps the following onPageFinished from revealing the
                // WebView and makes the next onHiddenChanged retry the load.
                loadPage = false;
                loadSuccess = false;
                empty_view.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loading_view.setVisibility(View.GONE);
                recycleLoadView(gifImageView);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Marks that a page load began. onPageFinished relies on this flag.
                loadPage = true;
            }
        });
    }


    /**
     * 供网页调用的 JS 接口
     */
    public class JsAndAndroid {
        /**
         * Bridge methods are called from the WebView's own background thread. Methods that show
         * dialogs or start requests post to runOnUiThread. The ones that only start an activity
         * call startActivity directly. This one opens MyselfActivity with the page's url and title
         * as extras.
         */
        @JavascriptInterface
        public void jumpToActivity(String url, String title) {
            Intent intent = new Intent(getActivity(), MyselfActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
        }

        @JavascriptInterface
        public void requestLogin() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginDialog();
                }
            });
        }

        @JavascriptInterface
        public void openRedPackage() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestRedPacketInfo(true);
                }
            });
        }

        @JavascriptInterface
        public void inviteFriend() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareDialog();
                }
            });
        }

        @JavascriptInterface
        public void dataRedPackge() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestBrushQQ();
                }
            });
        }

        @JavascriptInterface
        public void collection(String gamesId) {
            Intent intent = new Intent(getActivity(), DownLoadDetailActivity.class);
            intent.putExtra("gameId", gamesId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void downLoad() {
            Intent downLoadIntent = new Intent(getActivity(), DownLoadActivity.class);
            downLoadIntent.setAction("DownLoadDetailActivity_show_action");
            startActivity(downLoadIntent);
        }

        @JavascriptInterface
        public void goBack() {
            // Routes through the handler instead of touching the WebView from the bridge thread.
            handler.sendEmptyMessage(0);
        }

        /**
         * 显示红包提示
         */
        @JavascriptInterface
        public void csTips(final String str) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RedPacketWarnDialog redPacketWarnDialog = new RedPacketWarnDialog(getActivity());
                    redPacketWarnDialog.show();
                    redPacketWarnDialog.showDialog(1, str);
                }
            });
        }

        /**
         * 显示Q币提示
         */
        @JavascriptInterface
        public void qbTips(final String str) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrushQQWarnDialog brushQQWarnDialog = new BrushQQWarnDialog(getActivity());
                    brushQQWarnDialog.show();
                    brushQQWarnDialog.showDialog(1, str);
                }
            });
        }

        @JavascriptInterface
        public boolean hasDownLoad() {
            int count = dao.fileSizeQuery();
            return count != 0;
        }

        /**
         * The no-argument Handler binds to the looper of the thread that creates it. JsAndAndroid
         * is created inside setWebView on the main thread, so this back logic runs on the main
         * thread. WebView history is used first. Without history, goBack at t=10000 with exitTime
         * 0 gives a gap of 10000 > 2000, so it toasts and stores 10000. A second goBack at 11500
         * gives 1500 ≤ 2000 and finishes the activity.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    } else {
                        getActivity().finish();
                    }

                }
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ucenterUrl = getArguments().getString("ucenterUrl");
    }

    /**
     * Binds the view fields that showLoadView, setWebView and setUpTitle depend on, then adjusts
     * the status bar background.
     */
    private void findView(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
        loading_view = view.findViewById(R.id.loading_view);
        gifImageView = (GifImageView) view.findViewById(R.id.gif_loading);
        empty_view = view.findViewById(R.id.empty_view);
        status_bg = view.findViewById(R.id.status_bg);
        setUpTitle();
    }

    /**
     * The status bar background view is visible from KITKAT (API 19) up and hidden below that.
     */
    private void setUpTitle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bg.setVisibility(View.VISIBLE);
        } else {
            status_bg.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the URL for later reloads through setWebView. It loads the URL at once only when the
     * WebView already exists.
     */
    public void setUrl(String url) {
        ucenterUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * true hides the WebView behind the loading view and starts the loading GIF through
     * setLoadView. false does the reverse and hands the GIF to recycleLoadView.
     */
    private void showLoadView(boolean isShow) {
        if (isShow) {
            webView.setVisibility(View.GONE);
            loading_view.setVisibility(View.VISIBLE);
            setLoadView(gifImageView);
        } else {
            webView.setVisibility(View.VISIBLE);
            loading_view.setVisibility(View.GONE);
            recycleLoadView(gifImageView);
        }
    }

    /**
     * Two image buttons. The first opens WXEntryActivity with "weixin" set to "wx_login". The
     * second calls qqLooginListener. Each closes the dialog after it starts its action.
     */
    private void showLoginDialog() {
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.show();
        dialog.setDialogTitle(getResources().getString(R.string.unlogin)).
                setPositiveBtn(null, getResources().getDrawable(R.drawable.weixin_login_bg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WXEntryActivity.class);
                        intent.putExtra("weixin", "wx_login");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeBtn(null, getResources().getDrawable(R.drawable.qq_login_background), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqLooginListener.mySelfFragmentQQLogin();
                dialog.dismiss();
            }
        });
    }

    /**
     * QQ 登录回调
     */
    public interface QQLooginListener {
        /**
         * Called when the QQ button in the login dialog is pressed. The implementer performs the
         * QQ login.
         */
        public void mySelfFragmentQQLogin();
    }
}
