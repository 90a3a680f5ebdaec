/*
 * Drives the recommended tab: it first shows the ad, head-view and game-list JSON cached in
 * SQLiteDao, then refreshes each from the API and writes fresh answers back to the cache. Every
 * request goes through the inherited requestGet with a string tag, and requestSuccess and
 * requestFailed route each answer by comparing that tag, so the tag constants are what tie senders
 * to handlers. Loading is chained: the ad request runs first and, whether it succeeds or fails,
 * starts the head-view and page-1 list requests, because setHeadView reads the parsed ads. Header
 * buttons start the red-packet, brush-QQ and invite flows, each a check request followed by
 * dialogs whose buttons send withdraw or reward requests, while currentPage and the spread fields
 * are state shared across these callbacks.
 */
package com.mobile.btyouxi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.EntertainmentActivity;
import com.mobile.btyouxi.activity.WebViewActivity;
import com.mobile.btyouxi.adapter.RecommendedAdapte;
import com.mobile.btyouxi.adapter.SelectViewPagerAdapter;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.BrushQQMoney;
import com.mobile.btyouxi.bean.CheckBrushQQ;
import com.mobile.btyouxi.bean.CheckRedPacketIsValid;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.FoldRedPacketMoney;
import com.mobile.btyouxi.bean.InviteFriend;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.bean.QuestLogin;
import com.mobile.btyouxi.bean.RecommenedList;
import com.mobile.btyouxi.bean.SelectAd;
import com.mobile.btyouxi.bean.SimilarGameList;
import com.mobile.btyouxi.bean.ViewPagerAdItem;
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
import com.mobile.btyouxi.interfaces.RecordLoadCountListener;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.tools.BrushQQController;
import com.mobile.btyouxi.tools.ListViewRefreshTimeTool;
import com.mobile.btyouxi.tools.RedPacketController;
import com.mobile.btyouxi.tools.ShareDialogController;
import com.mobile.btyouxi.view.FindGameHeadView;
import com.mobile.btyouxi.view.XListView.XListView;
import com.mobile.btyouxi.view.XListView.XListViewHeader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 推荐界面
 *
 */
public class SelectFragment extends BaseFragment implements View.OnClickListener,
        XListView.IXListViewListener, XListViewHeader.RefreshUpdateTimeListener,
        CustomDialog.WithdrawalListener, RecordLoadCountListener, XListView.OnXScrollListener {

    /**
     * Tab title; getLabel returns it, so every instance reports the same label.
     */
    public static final String label = "推荐";
    @Override
    public String getLabel() {
        return label;
    }
    private String tagId = "9";
    /**
     * Sent as the "pid" parameter of every list request built by requestData.
     */
    private String pid = "9";

    /**
     * Pull-to-load list whose header is findGameHeadView and whose rows come from
     * recommendedAdapte.
     */
    private XListView xListView;
    private RecommendedAdapte recommendedAdapte;

    /**广告轮播控件*/
    private ViewPager viewPager;

    /**ViewPager广告轮播适配器*/
    private SelectViewPagerAdapter pagerAdapter;
    /**
     * Custom list header rebuilt by setHeadView from the head-view answer and the parsed ads.
     */
    private FindGameHeadView findGameHeadView;

    private static final int pageSize = 6;

    /**当前显示页*/
    private int currentPage;

    /**
     * Animated loading indicator handed to the inherited setLoadView and recycleLoadView by
     * showLoadView.
     */
    private GifImageView gifImageView;

    /**主显示界面*/
    private RelativeLayout rl_content;
    /**加载界面布局*/
    private View loading_view;

    /**Json数据转换Bean对象工具类*/
    private Gson gson;

    private DisplayImageOptions displayImageOptions;

    private boolean isAddData = false;


    /**推荐界面数据访问key*/
    public final String REQUEST_FOLD_REDPACKET = "SelectFragment_fold_redpacket";
    /**
     * Each of these constants is passed as the tag to requestGet and matched with equals in
     * requestSuccess and requestFailed, so every value has to stay distinct or an answer would be
     * handled by the wrong branch.
     */
    public final String REQUEST_BRUSH_QQ = "SelectFragment_brush_qq";
    public final String REQUEST_SELECT_AD = "SelectFragment_select_ad";
    public final String REQUEST_SELECT_LIST = "SelectFragment_select_list";
    public final String REQUEST_HEADVIEW_TAG = "SelectFragment_headview";
    public final String REQUEST_REDPACKET_ISVALID = "SelectFragment_check_redpacket";
    public final String REQUEST_BRUSH_QQ_ISVALID = "SelectFragment_check_brush_qq";
    /**
     * Preference key for the time of the last successful page-1 list load; findView and updateTime
     * read the same key through its literal "SelectFragment_update_time", so a change here must be
     * made there too.
     */
    public final String REFRESH_KEY = "SelectFragment_update_time";
    public final String REQUEST_QQ_WITHDRAWAL = "SelectFragment_qq_withdrawal";
    public final String REQUEST_CASH_WITHDRAWAL = "SelectFragment_cash_withdrawal";
    /**
     * The invite tags use another screen's prefix; only string equality within this class matters
     * for routing.
     */
    public final String REQUEST_INVITE_FRIEND = "InviteFriendActivity_invite_friend";
    public final String REQUEST_INVITE_MONEY_TIP = "InviteFriendActivity_invite_money_tip";

    /**
     * Takes no arguments; all setup happens in the lifecycle callbacks.
     */
    public static SelectFragment newInstance() {
        return new SelectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dao is set here rather than in onCreateView because loadLocationData, which onCreateView
        // reaches through requestAd, queries it.
        dao = SQLiteDao.getInstance(getActivity());
        // Paired with the unregister in onDestroy, not onDestroyView, so events can still arrive
        // while the view is torn down and not yet rebuilt.
        EventBus.getDefault().register(this);
        gson = new Gson();
    }

    /**推荐首页布局*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findView has to run before requestAd, because requestAd immediately renders cached JSON
        // into the adapter and list and toggles rl_content and loading_view, all of which findView
        // creates.
        View view = inflater.inflate(R.layout.fragment_select, container, false);
        findView(view);
        // A rebuilt view starts again from page 1 so the first list answer replaces rows instead
        // of appending.
        currentPage = 1;
        isAddData = false;
        isFristLoadMore = true;
        requestAd();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to the base class; visibility changes start no loading here.
        super.setUserVisibleHint(isVisibleToUser);
    }

    private SQLiteDao dao;

    /**
     * 请求邀请好友的内容
     */
    private void requestInventFriend() {
        // Starts the invite chain by fetching the invite content; the answer ends in
        // parsingShareJson and from there in showShareDialog.
        requestInventData(true);
    }

    /**
     * Fetches the invite reward text; the answer, tagged REQUEST_INVITE_MONEY_TIP, stores
     * invitReward and calls showShareDialog again so the share dialog opens once both parts are
     * known.
     */
    private void requestInviteMoney() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("m", "api");
        map.put("c", "user");
        map.put("a", "getinvitreward");
        map.put("urlCode", "1029");
        // The signature is computed over the parameters put so far and only then added, so "sign"
        // is never part of its own input; LinkedHashMap keeps the puts in insertion order for
        // whatever iterates the map.
        String sign = HttpTools.getMD5(map);
        map.put("sign",sign);
        String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", map);
        requestGet(url,REQUEST_INVITE_MONEY_TIP);
    }

    /**
     * Requests the invite content with the stored securecode, defaulting to an empty string when
     * none is saved; the answer is routed to parsingShareJson.
     */
    private void requestInventData(boolean showDialog) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("m", "api");
        map.put("c", "user");
        map.put("a", "getinvitlist");
        String secureCode = SharePreferenceUtils.getString("secureCode"
                , "", getActivity(), "login");
        map.put("securecode", secureCode);
        map.put("urlCode", "1021");
        String sign = HttpTools.getMD5(map);
        map.put("sign",sign);
        String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
        Log.i("ceshi", "邀请好友地址: ");
        requestGet(url,REQUEST_INVITE_FRIEND);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Subscriber for download status events posted on EventBus; it receives them on the main
     * thread and does nothing with them.
     */
    public  void onEventMainThread(DownLoadStatusChange downLoadStatusChange){
    }
    private boolean isFristLoadMore = true;

    /**
     * 加载本地缓存，有网络时请求广告数据
     */
    private void requestAd() {
        // Resetting to page 1 makes the cached list below replace the adapter contents rather than
        // append to them.
        currentPage = 1;
        // Cached data is shown before any network call, so the screen has content even when the
        // requests fail.
        loadLocationData();
        // When the inherited isLoadData returns false, only cached content is shown and neither
        // the ad request nor the head-view and list requests that follow it are sent.
        if (!isLoadData()){
            showLoadView(false);
        }else{
            // The loading view stays up until a list answer or a page-1 list failure calls
            // showLoadView(false).
            showLoadView(true);
            LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
            map.put("m","api");
            map.put("c","adv");
            map.put("a","getlist");
            map.put("urlCode","1009");
            String sign = HttpTools.getMD5(map);
            map.put("sign",sign);
            String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", map);
            // Both the success and the failure branch for this tag go on to request the head view
            // and page-1 list, so those requests wait for the ad answer.
            requestGet(url,REQUEST_SELECT_AD);
        }
    }

    /**
     * 请求HeadView的数据
     */
    private void requesHeadViewList(){
        // Requests the header game blocks; the answer is cached as the bare listData array, which
        // is the form parsingHeadViewJson expects.
        LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
        map.put("m","api");
        map.put("c","recommend");
        map.put("a","getrecommendindex");
        map.put("urlCode","1008");
        String sign = HttpTools.getMD5(map);
        map.put("sign",sign);
        String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", map);
        requestGet(url,REQUEST_HEADVIEW_TAG);
    }


    private void requestData() {
        // Requests the page held in currentPage, so callers set or change currentPage before
        // calling; onRefresh sets 1 and onLoadMore increments it.
        LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
        map.put("m","api");
        map.put("c","recommend");
        map.put("a","getposgames");
        map.put("pid",pid);
        map.put("p",""+currentPage);
        map.put("urlCode","1008");
        String sign = HttpTools.getMD5(map);
        map.put("sign",sign);
        String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", map);
        requestGet(url,REQUEST_SELECT_LIST);
    }

    private void requestSelectData() {
        // Builds a list request with a different action and without pid or urlCode, but with the
        // same tag as requestData, so its answer would go through the same list branch.
        LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
        map.put("m","api");
        map.put("c","game");
        map.put("a","getrecommendlist");
        map.put("p",""+currentPage);
        String sign = HttpTools.getMD5(map);
        map.put("sign",sign);
        String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", map);
        requestGet(url,REQUEST_SELECT_LIST);
    }

    private void loadLocationData() {
        // Ads are parsed before the head view because setHeadView reads selectAd for its carousel.
        PageCache cache_ad = dao.pageCacheQuery("SelectFragment_ad");
        if (cache_ad != null){
            parsingAbJson(cache_ad.getSaveJson());
        }
        PageCache cache_headview = dao.pageCacheQuery(REQUEST_HEADVIEW_TAG);
        if (cache_headview != null){
            parsingHeadViewJson(cache_headview.getSaveJson());
        }
        // The list cache holds only the page-1 answer; with currentPage at 1 here, parsing it
        // clears the adapter before adding the cached rows.
        PageCache cache_list = dao.pageCacheQuery("SelectFragment");
        if (cache_list != null){
            parsingSelectListJson(cache_list.getSaveJson());
        }
    }

    @Override
    public void requestFailed(OkhttpFailure okhttpFailure) {
        super.requestFailed(okhttpFailure);
        dismissDialog();
        // Resets the inherited refreshTime field on every failure.
        refreshTime = 0l;
        onLoad();
        // A failed ad request still starts the head-view and list requests, so a missing ad answer
        // never blocks the rest of the page.
        if (okhttpFailure.tag.equals(REQUEST_SELECT_AD)){
            requesHeadViewList();
            requestData();
        } else if (okhttpFailure.tag.equals(REQUEST_SELECT_LIST)){
            // For a later page the counter is stepped back so the next load-more asks for the same
            // page again; for example a failed page 3 leaves currentPage at 2, and the next
            // onLoadMore requests 3 again.
            if (currentPage!=1){
                currentPage--;
            }else{
                // A page-1 failure only swaps the loading view for the content area, which still
                // shows whatever loadLocationData put there.
                showLoadView(false);
            }
        }else if (okhttpFailure.tag.equals(REQUEST_INVITE_FRIEND)){
            showToast("网络请求失败");
        }else if (okhttpFailure.tag.equals(REQUEST_HEADVIEW_TAG)){

        }
    }

    @Override
    public void requestSuccess(OkhttpSuccess okhttpSuccess) {
        super.requestSuccess(okhttpSuccess);
        dismissDialog();
        onLoad();
        if (okhttpSuccess.getTag().equals(REQUEST_SELECT_LIST)) {
            try {
                String str = okhttpSuccess.getStringJson();
                JSONObject jsonObject = new JSONObject(str);
                // The loading view is hidden as soon as the response parses as JSON, before the
                // result code is checked, so a non-100 answer also reveals the content area.
                showLoadView(false);
                if (jsonObject.getInt("resultCode")==100){
                    JSONObject data = jsonObject.getJSONObject("resultData");
                    parsingSelectListJson(data.toString());
                    // Only page 1 is stamped with a refresh time and cached, so the cache always
                    // holds the first page that loadLocationData can show directly.
                    if (currentPage == 1) {
                        SharePreferenceUtils.putLong(REFRESH_KEY, System.currentTimeMillis(),
                                getActivity(), "freshTime");

                        // Update when a row exists, insert otherwise; the same query-then-write
                        // step keeps one row per cache key throughout this class.
                        if (dao.pageCacheQuery("SelectFragment") != null) {
                            dao.pageCacheUpdata(new PageCache("SelectFragment", data.toString()));
                        } else {
                            dao.pageCacheInsert(new PageCache("SelectFragment", data.toString()));

                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from parsing or from the database, undoes the page
                // increment the same way a network failure does.
                refreshTime = 0l;
                showLoadView(false);
                if (currentPage !=1){
                    currentPage--;
                }
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_SELECT_AD)) {
            // The ad answer is parsed and cached without touching the view; setHeadView picks
            // selectAd up when the head-view answer arrives.
            String str = okhttpSuccess.getStringJson();
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.getInt("resultCode") == 100){
                    JSONObject data = jsonObject.getJSONObject("resultData");
                    parsingAbJson(data.toString());
                    if (dao.pageCacheQuery("SelectFragment_ad") != null) {
                        dao.pageCacheUpdata(new PageCache("SelectFragment_ad", data.toString()));
                    } else {
                        dao.pageCacheInsert(new PageCache("SelectFragment_ad", data.toString()));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether the ad JSON parsed or not, so the head-view and list requests are
                // always sent after an ad answer.
                requesHeadViewList();
                requestData();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_REDPACKET_ISVALID)) {
            // Answer to the red-packet check started from the header; parsingRedPacketJson turns
            // it into a dialog.
            String str = okhttpSuccess.getStringJson();
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.getInt("resultCode") == 100){
                    JSONObject data = jsonObject.getJSONObject("resultData");
                    parsingRedPacketJson(data.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_BRUSH_QQ_ISVALID)) {
            // Answer to the brush-QQ check; parsingCheckBrushQQJson turns it into a dialog.
            String str = okhttpSuccess.getStringJson();
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.getInt("resultCode") == 100){
                    JSONObject data = jsonObject.getJSONObject("resultData");
                    parsingCheckBrushQQJson(data.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_BRUSH_QQ)) {
            // Answer to a brush-QQ reward request sent from a dialog button or after a successful
            // share.
            String str = okhttpSuccess.getStringJson();
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.getInt("resultCode") == 100){
                    JSONObject data = jsonObject.getJSONObject("resultData");
                    parsingBrushQQJson(data.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_FOLD_REDPACKET)) {
            // Answer to a red-packet reward request sent from a dialog button or after a
            // successful share.
            String str = okhttpSuccess.getStringJson();
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.getInt("resultCode") == 100){
                    JSONObject data = jsonObject.getJSONObject("resultData");
                    parsingFoldRedPacketJson(data.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_QQ_WITHDRAWAL) || okhttpSuccess.getTag().equals(REQUEST_CASH_WITHDRAWAL)) {
            // Both withdrawal kinds share one handler: code 100 opens the returned duibaLink in
            // WebViewActivity, code 200 shows the server's resultInfo text.
            String str = okhttpSuccess.getStringJson();
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.getInt("resultCode") == 100){
                    JSONObject data = jsonObject.getJSONObject("resultData");
                    // getString throws JSONException when duibaLink is absent, which lands in the
                    // catch and shows the failure toast.
                    String duibaLink = data.getString("duibaLink");
                    if (!TextUtils.isEmpty(duibaLink)) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", duibaLink);
                        startActivity(intent);
                    }
                } else if (jsonObject.getInt("resultCode") == 200){
                    showToast(jsonObject.getString("resultInfo"));
                }
            } catch (JSONException e) {
                // Also reached when the body is not valid JSON.
                showToast("提现失败");
                e.printStackTrace();
            }
        }

        // A second if-chain, but its tags differ from all those above, so at most one branch of
        // the two chains runs per answer.
        if (okhttpSuccess.getTag().equals(REQUEST_INVITE_FRIEND)) {
            try {
                String str = okhttpSuccess.getStringJson();
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.getInt("resultCode") == 100){
                    JSONObject data = jsonObject.getJSONObject("resultData");
                    parsingShareJson(data.toString());
                    // The invite cache write is gated on the list's currentPage, so it is skipped
                    // while the list has been paged past page 1.
                    if (currentPage == 1){
                        if (dao.pageCacheQuery("InviteFriendActivity") != null){
                            dao.pageCacheUpdata(new PageCache("InviteFriendActivity", jsonObject.getJSONObject("resultData").toString()));
                        }else{
                            dao.pageCacheInsert(new PageCache("InviteFriendActivity", jsonObject.getJSONObject("resultData").toString()));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_INVITE_MONEY_TIP)) {
            String str = okhttpSuccess.getStringJson();
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.getInt("resultCode") == 100){
                    JSONObject reSultData = jsonObject.getJSONObject("resultData");
                    // Stored for later clicks; once set, showShareDialog no longer fetches it.
                    invitReward = reSultData.getString("invitReward");
                    if (!TextUtils.isEmpty(invitReward)) {
                        // With invitReward now set, showShareDialog either opens the dialog or, if
                        // inviteContent is still null, fetches the invite content first.
                        showShareDialog();
                    } else {
                        showToast(getResources().getString(R.string.request_refresh_tip));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_HEADVIEW_TAG)){
            String str = okhttpSuccess.getStringJson();
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.getInt("resultCode") == 100) {
                    JSONObject reSultData = jsonObject.getJSONObject("resultData");
                    // Only the listData array is cached, matching the array form that
                    // loadLocationData later passes to parsingHeadViewJson.
                    JSONArray listData = reSultData.getJSONArray("listData");
                    if (dao.pageCacheQuery(REQUEST_HEADVIEW_TAG) != null) {
                        dao.pageCacheUpdata(new PageCache(REQUEST_HEADVIEW_TAG, listData.toString()));
                    } else {
                        dao.pageCacheInsert(new PageCache(REQUEST_HEADVIEW_TAG, listData.toString()));
                    }
                    // Rendering happens after the cache write, so a failure inside setHeadView
                    // does not lose the cached copy.
                    parsingHeadViewJson(listData.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a JSON array of SimilarGameList; a null or empty result leaves the current header
     * untouched instead of clearing it.
     */
    private void parsingHeadViewJson(String json){
        Type itemType = new TypeToken<ArrayList<SimilarGameList>>(){}.getType();
        ArrayList<SimilarGameList> recommendedHeadGame = gson.fromJson(json,itemType);
        if (recommendedHeadGame != null && recommendedHeadGame.size() != 0){
            setHeadView(recommendedHeadGame);
        }
    }

    /**
     * Invite text, link and photo from the last invite answer; null until that answer arrives,
     * which makes showShareDialog fetch it.
     */
    private InviteFriend.InviteContent inviteContent;
    /**解析邀请好友所需要的Json数据*/
    private void parsingShareJson(String json) {
        // Called from the invite answer; on success it re-enters showShareDialog, which then moves
        // on to the reward step if invitReward is still empty.
        InviteFriend ifs = gson.fromJson(json,InviteFriend.class);
        inviteContent = ifs.getInvitContent();
        // an answer without invite content is not asked for again
        if (inviteContent != null) {
            showShareDialog();
        } else {
            showToast(getResources().getString(R.string.request_refresh_tip));
        }
    }


    /**
     * Reward text from the invite-money answer; empty or null makes showShareDialog request it.
     */
    private String invitReward;

    /**
     * Works as a small state machine over two cached answers: with no inviteContent it fetches
     * that, with no invitReward it fetches that, and only with both does it open the dialog; a
     * first click thus takes two round trips, later clicks open the dialog at once.
     */
    private void showShareDialog() {
        if (inviteContent == null){
            requestInventData(false);
            return;
        }
        if (TextUtils.isEmpty(invitReward)){
            requestInviteMoney();
            return;
        }
        // The link, title, subtitle and photo come from the invite answer and "invitefriend" names
        // the share source for ShareDialogController.
        ShareDialogController.getInstance().showShareDialog(getActivity(), inviteContent.getLink(),
                inviteContent.getTitle(), inviteContent.getSubtitle(), inviteContent.getPhoto(),
                "invitefriend", invitReward, new ShareListener() {
                    @Override
                    public void successShare() {
                        showToast(getResources().getString(R.string.share_success));
                    }

                    @Override
                    public void failedShare() {
                        showToast(getResources().getString(R.string.share_failed));
                    }
                });
    }

    /**解析拆红包JSON数据*/
    private void parsingFoldRedPacketJson(String json){
        // Shows the opened-packet dialog with the reward from the answer.
        FoldRedPacketMoney foldRedPacketMoney = gson.fromJson(json,FoldRedPacketMoney.class);
        UnFoldReaPacketDialog unFoldReaPacketDialog = new UnFoldReaPacketDialog(getActivity());
        unFoldReaPacketDialog.show();
        // The amount is set after show() is called on the dialog.
        unFoldReaPacketDialog.setMoney(foldRedPacketMoney.getReward());
        // Posts the parsed reward on EventBus so other subscribers can react to the new amount.
        EventBus.getDefault().post(foldRedPacketMoney);
    }

    /**解析刷Q币JSON数据*/
    private void parsingBrushQQJson(String json){
        // Shows the opened-reward dialog with the reward amount from the answer.
        final BrushQQMoney brushQQMoney = gson.fromJson(json,BrushQQMoney.class);
        UnFoldBrushQQDialog unFoldBrushQQDialog = new UnFoldBrushQQDialog(getActivity());
        unFoldBrushQQDialog.show();
        unFoldBrushQQDialog.setMoney(brushQQMoney.getReward());
    }

    /**
     * Share settings from the last red-packet or brush-QQ check, shared by both flows; they are
     * only overwritten when an answer carries spread data, so an answer without it leaves the
     * previous values in place.
     */
    private CheckRedPacketIsValid.SpreadCont spreadCont;
    private CheckRedPacketIsValid.SpreadTo spreadTo;
    private CheckRedPacketIsValid.SpreadMode spreadMode;

    /**解析检查刷Q币JSON数据*/
    private void parsingCheckBrushQQJson(String json) {
        // Builds one BrushQQDialog with three actions when the balance is positive (withdraw,
        // details, claim) and with only the claim action otherwise.
        final CheckBrushQQ brushQQ = gson.fromJson(json,CheckBrushQQ.class);
        CheckRedPacketIsValid.SpreadData spreadData = brushQQ.getSpreadData();
        if (spreadData != null){
            spreadCont = spreadData.getSpreadCont();
            spreadTo = spreadData.getSpreadTo();
            spreadMode = spreadData.getSpreadMode();
        }
        // Status passed to the dialog controller: 1 when isDid() reports the reward already
        // claimed, 2 otherwise.
        int status;
        if (brushQQ.isDid()){
            status = 1;
        }else{
            status = 2;
        }
        // The dialog variant depends on the balance parsing as a number above zero; see hasMoney.
        if (hasMoney(brushQQ.getQcoin())){
            final BrushQQDialog dialog = new BrushQQDialog(getActivity());
            // The three listeners are, in order, withdraw, open the balance detail page, and claim
            // the reward.
            BrushQQController.getInstance().showHasMoney(dialog,brushQQ.getQcoin(), status,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Unparsable balance or limit both fall back to 0; for example balance
                            // "3" with limit "10" shows the warning, while an unparsable limit
                            // becomes 0 and lets any balance through to the withdraw request.
                            float cash = 0;
                            try{
                                cash = Float.parseFloat(brushQQ.getQcoin());
                            }catch(Exception e){
                                cash = 0;
                            }
                            float withDrawLimit = 0;
                            try{
                                withDrawLimit = Float.parseFloat(brushQQ.getWithDrawLimit());
                            }catch(Exception e){
                                withDrawLimit = 0;
                            }

                            if (cash < withDrawLimit){
                                BrushQQWarnDialog warn = new BrushQQWarnDialog(getActivity());
                                warn.show();
                                warn.showDialog(1, "余额至少需要" + withDrawLimit + "Q币才能提现");
                            }else{
                                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                                map.put("m", "api");
                                map.put("c", "withdraw");
                                map.put("a", "qwithdraw");
                                // Read with a null default, so a missing code goes into the map as
                                // null.
                                String secureCode = SharePreferenceUtils.getString("secureCode"
                                        , null, getActivity(), "login");
                                map.put("securecode", secureCode);
                                map.put("urlCode", "1026");
                                String sign = HttpTools.getMD5(map);
                                map.put("sign", sign);
                                String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
                                // The answer is handled by the shared withdrawal branch of
                                // requestSuccess.
                                requestGet(url, REQUEST_QQ_WITHDRAWAL);
                            }
                        }
                    },new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(),WebViewActivity.class);
                            // The detail URL is the API base with the server-supplied relative
                            // query appended.
                            intent.putExtra("url","http://api1.gamebox.example/index.php?"+brushQQ.getQcoinDetailurl());
                            startActivity(intent);
                        }
                    },new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An already-claimed reward only closes the dialog; no request is
                            // sent.
                            if (brushQQ.isDid()){
                                dialog.dismiss();
                                return;
                            }
                            // Spread mode "1" means claiming needs a share first: the reward
                            // request is sent only from the share success callback, with cid and
                            // sid; any other mode, or no mode, claims directly without them.
                            if (spreadMode != null && spreadMode.getId().equals("1")){
                                brushQQShare(spreadCont.getId(),spreadTo.getId(),
                                        "http://api1.gamebox.example/index.php?"+spreadCont.getLink(),spreadCont.getTitle()
                                        ,spreadCont.getIntro(),spreadCont.getPhoto(),dialog);
                            }else{
                                // The direct claim shows a progress dialog that requestSuccess or
                                // requestFailed dismisses.
                                dialog.dismiss();
                                LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
                                map.put("m","api");
                                map.put("c","user");
                                map.put("a","rewardqcoin");
                                String secureCode = SharePreferenceUtils.getString("secureCode"
                                        ,null,getActivity(),"login");
                                map.put("securecode",secureCode);
                                map.put("urlCode","1019");
                                String sign = HttpTools.getMD5(map);
                                map.put("sign",sign);
                                String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
                                showDialog();
                                requestGet(url,REQUEST_BRUSH_QQ);
                            }
                        }
                    });
        }else{
            // With no balance only the claim action is offered, using the same claim rules as
            // above.
            final BrushQQDialog dialog = new BrushQQDialog(getActivity());
            BrushQQController.getInstance().showHasNotMoney(dialog, status,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (brushQQ.isDid()){
                        dialog.dismiss();
                        return;
                    }
                    if (spreadMode != null && spreadMode.getId().equals("1")){
                        brushQQShare(spreadCont.getId(),spreadTo.getId(),
                                "http://api1.gamebox.example/index.php?"+spreadCont.getLink(),spreadCont.getTitle()
                                ,spreadCont.getIntro(),spreadCont.getPhoto(),dialog);
                    }else{
                        dialog.dismiss();
                        LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
                        map.put("m","api");
                        map.put("c","user");
                        map.put("a","rewardqcoin");
                        String secureCode = SharePreferenceUtils.getString("secureCode"
                                ,null,getActivity(),"login");
                        map.put("securecode",secureCode);
                        map.put("urlCode","1019");
                        String sign = HttpTools.getMD5(map);
                        map.put("sign",sign);
                        String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
                        showDialog();
                        requestGet(url,REQUEST_BRUSH_QQ);
                    }
                }
            });
        }
    }


    /**
     * Opens the share sheet with the spread content; cid and sid are kept for the reward request,
     * which is sent only after a reported successful share.
     */
    private void brushQQShare(final String cid, final String sid, String link, String title, String intro,
                              String photo, final BrushQQDialog dialog) {
        ShareDialogController.getInstance().showShareRed(getActivity(), sid,
                link, title, intro, photo
                , "brushQQ", new ShareListener() {
                    @Override
                    public void successShare() {
                        // The brush-QQ dialog is closed only after a successful share, so a failed
                        // share leaves it open for another try.
                        dialog.dismiss();
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put("m", "api");
                        map.put("c", "user");
                        map.put("a", "rewardqcoin");
                        map.put("cid", cid);
                        map.put("sid", sid);
                        String secureCode = SharePreferenceUtils.getString("secureCode"
                                , null, getActivity(), "login");
                        map.put("securecode", secureCode);
                        map.put("urlCode", "1019");
                        String sign = HttpTools.getMD5(map);
                        map.put("sign", sign);
                        String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
                        showDialog();
                        requestGet(url, REQUEST_BRUSH_QQ);
                    }

                    @Override
                    public void failedShare() {
                        // A failed share only logs; no reward request is sent.
                        Log.i("ceshi", "刷Q币失败: ");
                    }
                });
    }

    /**
     * True only for a non-empty string that parses to a float above zero: "0.5" gives true, while
     * "0", "-1", "abc", "" and null give false.
     */
    private boolean hasMoney(String qcoin) {
        boolean hasData = false;
        if (!TextUtils.isEmpty(qcoin)){
            try{
                float money = Float.parseFloat(qcoin);
                if (money > 0){
                    hasData = true;
                }
            }catch (Exception e){
                hasData = false;
            }
        }
        return hasData;
    }

    /**解析检查红包JSON数据*/
    private void parsingRedPacketJson(String json) {
        // Mirrors parsingCheckBrushQQJson for red packets: money replaces qcoin, the withdraw
        // action uses mwithdraw with urlCode 1028, and claims use rewardredbag with urlCode 1020
        // and the REQUEST_FOLD_REDPACKET tag.
        final CheckRedPacketIsValid redPacketInfo = gson.fromJson(json,CheckRedPacketIsValid.class);
        CheckRedPacketIsValid.SpreadData btshareContent = redPacketInfo.getSpreadData();
        if (btshareContent != null){
            spreadCont = btshareContent.getSpreadCont();
            spreadTo = btshareContent.getSpreadTo();
            spreadMode = btshareContent.getSpreadMode();
        }
        int status;
        if (redPacketInfo.isDid()){
            status = 1;
        }else{
            status = 2;
        }
        // A positive money value gets the three-action dialog, anything else the claim-only one.
        if (hasMoney(redPacketInfo.getMoney())){
            final RedPacketDialog redPacketDialog = new RedPacketDialog(getActivity());
            RedPacketController.getInstance().showHasMoney(redPacketDialog, redPacketInfo.getMoney(), status,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            redPacketDialog.dismiss();
                            float cash = 0;
                            try{
                                cash = Float.parseFloat(redPacketInfo.getMoney());
                            }catch(Exception e){
                                cash = 0;
                            }
                            float withDrawLimit = 0;
                            try{
                                withDrawLimit = Float.parseFloat(redPacketInfo.getWithDrawLimit());
                            }catch(Exception e){
                                withDrawLimit = 0;
                            }

                            // Same fallback as the brush-QQ flow: unparsable values count as 0, so
                            // balance "2" against limit "5" shows the warning.
                            if (cash < withDrawLimit){
                                RedPacketWarnDialog warn = new RedPacketWarnDialog(getActivity());
                                warn.show();
                                warn.showDialog(1, "余额至少" + withDrawLimit + "元才能提现");
                            }else{
                                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                                map.put("m", "api");
                                map.put("c", "withdraw");
                                map.put("a", "mwithdraw");
                                String secureCode = SharePreferenceUtils.getString("secureCode"
                                        , null, getActivity(), "login");
                                map.put("securecode", secureCode);
                                map.put("urlCode", "1028");
                                String sign = HttpTools.getMD5(map);
                                map.put("sign", sign);
                                String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?"
                                        , map);
                                requestGet(url, REQUEST_CASH_WITHDRAWAL);
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            redPacketDialog.dismiss();
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            // Detail page URL is the API base plus the server's relative query
                            // string.
                            intent.putExtra("url", "http://api1.gamebox.example/index.php?" + redPacketInfo.getRedbagDetailurl());
                            startActivity(intent);
                        }
                    },new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (redPacketInfo.isDid()){
                                redPacketDialog.dismiss();
                                return;
                            }
                            // Spread mode "1" routes the claim through redPacketShare; other modes
                            // send the reward request at once.
                            if (spreadMode != null && spreadMode.getId().equals("1")){
                                redPacketShare(spreadCont.getId(),spreadTo.getId(),"http://api1.gamebox.example/index.php?"+
                                                spreadCont.getLink(),spreadCont.getTitle(),spreadCont.getIntro(),
                                        spreadCont.getPhoto(),redPacketDialog);
                            }else{
                                redPacketDialog.dismiss();
                                LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
                                map.put("m","api");
                                map.put("c","user");
                                map.put("a","rewardredbag");
                                String secureCode = SharePreferenceUtils.getString("secureCode"
                                        ,null,getActivity(),"login");
                                map.put("securecode",secureCode);
                                map.put("urlCode","1020");
                                String sign = HttpTools.getMD5(map);
                                map.put("sign",sign);
                                String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
                                showDialog();
                                requestGet(url, REQUEST_FOLD_REDPACKET);
                            }

                        }
                    });
        }else {
            // Claim-only variant used when money is missing, zero or unparsable.
            final RedPacketDialog redPacketDialog = new RedPacketDialog(getActivity());
            RedPacketController.getInstance().showHasNotMoney(redPacketDialog,status,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (redPacketInfo.isDid()){
                                redPacketDialog.dismiss();
                                return;
                            }
                            if (spreadMode != null && spreadMode.getId().equals("1")){
                                redPacketShare(spreadCont.getId(),spreadTo.getId(),"http://api1.gamebox.example/index.php?"+
                                                spreadCont.getLink(),spreadCont.getTitle(),spreadCont.getIntro(),
                                        spreadCont.getPhoto(),redPacketDialog);
                            }else{
                                redPacketDialog.dismiss();
                                LinkedHashMap<String,String> map = new LinkedHashMap<String, String>();
                                map.put("m","api");
                                map.put("c","user");
                                map.put("a","rewardredbag");
                                String secureCode = SharePreferenceUtils.getString("secureCode"
                                        ,null,getActivity(),"login");
                                map.put("securecode",secureCode);
                                map.put("urlCode","1020");
                                String sign = HttpTools.getMD5(map);
                                map.put("sign",sign);
                                String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
                                showDialog();
                                requestGet(url, REQUEST_FOLD_REDPACKET);
                            }
                        }
                    });
        }

    }


    /**
     * Shares the spread content as "redPacket"; only a reported success closes the dialog and
     * sends the reward request with cid and sid.
     */
    private void redPacketShare(final String cid, final String sid, String link, String title, String subtitle,
                                String photo, final RedPacketDialog redPacketDialog) {
        ShareDialogController.getInstance().showShareRed(getActivity(), sid, link,
                title , subtitle,
                photo, "redPacket", new ShareListener() {
                    @Override
                    public void successShare() {
                        redPacketDialog.dismiss();
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put("m", "api");
                        map.put("c", "user");
                        map.put("a", "rewardredbag");
                        map.put("cid", cid);
                        map.put("sid", sid);
                        String secureCode = SharePreferenceUtils.getString("secureCode"
                                , null, getActivity(), "login");
                        map.put("securecode", secureCode);
                        map.put("urlCode", "1020");
                        String sign = HttpTools.getMD5(map);
                        map.put("sign", sign);
                        String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);

                        showDialog();
                        requestGet(url, REQUEST_FOLD_REDPACKET);
                    }

                    @Override
                    public void failedShare() {
                        // A failed share only logs; the dialog stays open.
                        Log.i("ceshi", "拆红包失败: ");
                    }
                });
    }

    /**
     * Last parsed ad answer, read by setHeadView for the carousel; null until a cached or network
     * ad answer is parsed.
     */
    private SelectAd selectAd;

    /**解析推荐首页广告JSON数据*/
    private void parsingAbJson(String json) {
        selectAd = gson.fromJson(json,SelectAd.class);
    }

    /**解析推荐分类列表JSON数据*/
    private void parsingSelectListJson(String json) {
        // Page 1 replaces the adapter rows and later pages append, so currentPage must already
        // hold the page this JSON belongs to.
        RecommenedList recommenedList = gson.fromJson(json, RecommenedList.class);
        if (currentPage == 1) {
            recommendedAdapte.clearList();
        }
        recommendedAdapte.addList(recommenedList.getListData());
        // isNextPage decides whether the list offers load-more, so the last page turns the footer
        // off.
        if (recommenedList.isNextPage()){
            xListView.setPullLoadEnable(true);
        }else{
            xListView.setPullLoadEnable(false);
        }
    }

    private View headView;
    private LinearLayout ll_brush_qq;
    private LinearLayout ll_red_packet;
    private LinearLayout ll_entertainment;
    private LinearLayout ll_invite_friend;

    /**关联布局中的控件*/
    private void findView(View view) {
        // Pull-to-refresh is disabled and load-more enabled here; the last refresh time is read
        // from the same preference key that requestSuccess writes for page 1.
        xListView = (XListView) view.findViewById(R.id.pull_to_listview);
        loading_view = view.findViewById(R.id.loading_view);
        gifImageView = (GifImageView) view.findViewById(R.id.gif_loading);
        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(this);
        xListView.setRefreshTimeListener(this);
        xListView.setHeaderDividersEnabled(false);
        xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime("SelectFragment_update_time",getActivity()));
        // Inflated without a parent; the four entry views inside it send their clicks to this
        // fragment's onClick.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.select_listview_head, null);
        // MATCH_PARENT width and WRAP_CONTENT height let the header grow with whatever blocks
        // setHeadView adds.
        findGameHeadView = new FindGameHeadView(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        findGameHeadView.setLayoutParams(lp);
        ll_brush_qq = (LinearLayout) headView.findViewById(R.id.ll_brush_qq);
        ll_red_packet = (LinearLayout) headView.findViewById(R.id.ll_red_packet);
        ll_entertainment = (LinearLayout) headView.findViewById(R.id.ll_entertainment);
        ll_invite_friend = (LinearLayout) headView.findViewById(R.id.ll_invite_friend);
        ll_red_packet.setOnClickListener(this);
        ll_entertainment.setOnClickListener(this);
        ll_brush_qq.setOnClickListener(this);
        ll_invite_friend.setOnClickListener(this);
        viewPager = (ViewPager) headView.findViewById(R.id.select_viewpager);
        setListView();

    }

    /**设置主界面ListView的头，列表等视图相关的信息*/
    private void setListView() {
        // The header is added before setAdapter, which older ListView versions require for headers
        // to show.
        xListView.addHeaderView(findGameHeadView);
        // Starts with no rows; cached or network list JSON fills it later through addList.
        recommendedAdapte = new RecommendedAdapte(null,getActivity());
        xListView.setAdapter(recommendedAdapte);


    }

    /**设置ViewPager广告轮播头对象*/
    private void setupHeadView(List<SelectAd.SelectAdInfo> topList){
        // An empty or null ad list hides the pager instead of leaving an empty carousel.
        if (topList == null || topList.size() == 0){
            viewPager.setVisibility(View.GONE);
            return;
        }
        viewPager.setVisibility(View.VISIBLE);
        List<ViewPagerAdItem> imageList = new ArrayList<ViewPagerAdItem>();
        // Builds n + 2 pages with a copy of the last ad in front and a copy of the first at the
        // end; for ads A, B, C the pages are C, A, B, C, A, which lets the pager loop.
        for (int i = 0; i < topList.size()+2; i ++){
            ViewPagerAdItem item = new ViewPagerAdItem();
            ImageView iv = new ImageView(getContext());
            if (i-1 == -1){
                Picasso.with(getActivity()).load(topList.get(topList.size()-1).getAdvphoto())
                        .placeholder(R.drawable.deafult750x280).error(R.drawable.deafult750x280).into(iv);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                item.setView(iv);
                item.setId(topList.get(topList.size()-1).getAdvurl());
            }else if(i-1 == topList.size()){
                Picasso.with(getActivity()).load(topList.get(0).getAdvphoto())
                        .placeholder(R.drawable.deafult750x280).error(R.drawable.deafult750x280).into(iv);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                item.setView(iv);
                item.setId(topList.get(0).getAdvurl());
            }else{
                Picasso.with(getActivity()).load(topList.get(i-1).getAdvphoto())
                        .placeholder(R.drawable.deafult750x280).error(R.drawable.deafult750x280).into(iv);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                item.setView(iv);
                item.setId(topList.get(i-1).getAdvurl());
            }
            imageList.add(item);
        }
        pagerAdapter = new SelectViewPagerAdapter(getActivity(),imageList);
        viewPager.setAdapter(pagerAdapter);
        // Page 1 is the first real ad, because page 0 is the copy of the last one.
        viewPager.setCurrentItem(1,false);
    }



    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the header's auto-rolling and empties the adapter when the view goes; the
        // fragment, its cached answers and EventBus registration remain.
        if (findGameHeadView!=null){
            findGameHeadView.stopRolling();
        }
        if (recommendedAdapte!=null){
            recommendedAdapte.clearList();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the header entry clicks; login checks differ per entry, as noted in each
        // handler.
        switch (v.getId()) {
            case R.id.ll_entertainment:
                Intent it = new Intent(getActivity(), EntertainmentActivity.class);
                startActivity(it);
                break;
            case R.id.ll_red_packet:
                requestRedPacketInfo(true);
                break;
            case R.id.ll_brush_qq:
                requestBrushQQ();
                break;
            case R.id.ll_invite_friend:
                String secureCode = SharePreferenceUtils.getString("secureCode", null
                        , getActivity(), "login");
                // Without a stored secureCode the invite click does nothing; it does not ask for
                // login.
                if (!TextUtils.isEmpty(secureCode)) {
                    showShareDialog();
                }
                break;
        }
    }

    private void requestBrushQQ() {
        // Gates on the stored "login" flag rather than on the secureCode, unlike
        // requestRedPacketInfo; when logged out it posts QuestLogin for another subscriber to
        // handle.
        boolean isLogin = SharePreferenceUtils.getBoolean("login", false, getActivity(), "login");
        String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
        if (isLogin) {
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("m", "api");
            map.put("c", "user");
            map.put("a", "checkqcoinisvalid");
            map.put("securecode", secureCode);
            map.put("urlCode", "1018");
            String sign = HttpTools.getMD5(map);
            map.put("sign", sign);
            String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
            showDialog();
            requestGet(url, REQUEST_BRUSH_QQ_ISVALID);
        } else {
            EventBus.getDefault().post(new QuestLogin());
        }
    }

    private void requestRedPacketInfo(boolean showToastOrDialog) {
        // An empty or missing secureCode posts QuestLogin instead of sending the check.
        String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
        if (TextUtils.isEmpty(secureCode)){
            EventBus.getDefault().post(new QuestLogin());
        }else {
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("m", "api");
            map.put("c", "user");
            map.put("a", "checkredbagisvalid");
            map.put("securecode", secureCode);
            map.put("urlCode", "1017");
            String sign = HttpTools.getMD5(map);
            map.put("sign", sign);
            String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
            // Only the progress dialog depends on the flag; the request is sent either way.
            if(showToastOrDialog){
                showDialog();
            }
            requestGet(url, REQUEST_REDPACKET_ISVALID);
        }
    }

    /**
     * Called at the start of every answer and failure so neither list indicator stays spinning.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the answer replace the rows, cache them and stamp the refresh
        // time.
        currentPage = 1;
        requestData();

        isAddData = false;
    }


    @Override
    public void onLoadMore() {
        // The page counter moves only when a network is reported, so an offline load-more leaves
        // currentPage unchanged; a failed request later steps it back.
        if (HttpTools.isNetworkConnected(getActivity())){
            currentPage++;
            requestData();
        }

    }

    @Override
    public void updateTime() {
        // Called by the list header to refresh the shown time from the value stored after a page-1
        // success.
        xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime("SelectFragment_update_time",getActivity()));
    }

    @Override
    public void qqWithdrawal() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("m","api");
        map.put("c","withdraw");
        map.put("a","qwithdraw");
        String secureCode = SharePreferenceUtils.getString("secureCode"
                ,null,getActivity(),"login");
        map.put("securecode",secureCode);
        map.put("urlCode","1026");
        String sign = HttpTools.getMD5(map);
        map.put("sign",sign);
        String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
        requestGet(url,REQUEST_QQ_WITHDRAWAL);
    }

    public void onEventMainThread(AppInstall appInstall){

    }

    /**
     * True shows the loading GIF over a hidden content area, false hides it and shows content; the
     * two views are never visible together.
     */
    private void showLoadView(boolean load){
        if (load){
            rl_content.setVisibility(View.GONE);
            loading_view.setVisibility(View.VISIBLE);
            setLoadView(gifImageView);
        }else{
            rl_content.setVisibility(View.VISIBLE);
            loading_view.setVisibility(View.GONE);
            recycleLoadView(gifImageView);
        }
    }

    @Override
    public void requestRecordLoadCount(String gameId,String ref) {
        recordLoadNum(gameId, ref);
    }

    @Override
    public void onDestroy() {
        // Unregistered in onDestroy to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ConnectivityChange connectivityChange){

    }
    @Override
    public void onResume() {
        super.onResume();
        // Statistics calls are paired: onResume here and onPause below with the same key.
        StatSDKService.onResume(this.getActivity(), "YOUR_STAT_APP_KEY");
    }


    @Override
    public void onPause() {
        super.onPause();
        StatSDKService.onPause(this.getActivity(), "YOUR_STAT_APP_KEY");
    }



    private void setHeadView(ArrayList<SimilarGameList> gameLists){
        // Rebuilds the header from scratch on every call, so each cached or fresh answer replaces
        // earlier blocks rather than adding to them.
        findGameHeadView.removeAllViews();
        // The carousel uses the ads' first position list, or null when no ad answer has been
        // parsed yet.
        findGameHeadView.setViewpager(selectAd == null ? null : selectAd.getAdvPos_1());
        SimilarGameList itemPictureOne = null;
        String type = "";
        for (SimilarGameList item:gameLists){
            // Type "1" items become horizontal views whose two flags depend on the previous item's
            // type: none before gives false/false, a previous "1" gives true/false, any other
            // previous type gives false/true.
            if (item.getTypeid().equals("1")){
                if (TextUtils.isEmpty(type)){
                    findGameHeadView.setHorizontalView(item, false, false);
                }else{
                    if (type.equals("1")){
                        findGameHeadView.setHorizontalView(item, true, false);
                    }else{
                        findGameHeadView.setHorizontalView(item, false, true);
                    }
                }
            }
            else if (item.getTypeid().equals("2")){
                // Type "2" items are shown in pairs: the first is held until a second arrives, so
                // with types 2, 2, 2 the first two form one row and the third is never added.
                if (itemPictureOne != null){
                    findGameHeadView.setPictureItem(itemPictureOne,item);
                    itemPictureOne = null;
                }else{
                    itemPictureOne = item;
                }
            }else if (item.getTypeid().equals("3")){
                findGameHeadView.setColletionItem(item);
            }
            // Updated for every item, including unknown types, so the flags of the next type "1"
            // item always reflect the item just before it.
            type = item.getTypeid();
        }
    }

    @Override
    public void onXScrolling(View view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    private int mCurrentfirstVisibleItem = 0;
    private SparseArray recordSp = new SparseArray(0);
    private int height = 0;
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the first two list positions are tracked; once the first visible position passes 1
        // the listener gets no further updates.
        if (firstVisibleItem >1){
            return;
        }
        mCurrentfirstVisibleItem = firstVisibleItem;

        View firstView = absListView.getChildAt(0);
        if (null != firstView) {
            ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
            if (null == itemRecord) {
                itemRecord = new ItemRecod();
            }
            itemRecord.height = firstView.getHeight();
            itemRecord.top = firstView.getTop();
            // Each record holds the height and top of the first visible child at that position;
            // append replaces an existing key.
            recordSp.append(firstVisibleItem, itemRecord);
            // Recomputed on every scroll event inside the tracked range and pushed to the
            // listener.
            height = getScrollY();
            if (headViewScrollListener != null){
                headViewScrollListener.scrollY(height);
            }
        }
    }

    private HeadViewScrollListener headViewScrollListener;

    /**
     * Lets an outside owner follow the header scroll offset computed in onScroll.
     */
    public void setHeadViewScrollListener(HeadViewScrollListener listener){
        this.headViewScrollListener = listener;
    }

    public interface HeadViewScrollListener{
        /**
         * Receives the offset in pixels from getScrollY.
         */
        public void scrollY(int y);
    }

    /**
     * 根据已记录的列表项高度计算滑动距离
     */
    private int getScrollY() {
        // Sums the recorded heights of the positions above the first visible one and subtracts
        // that one's top; with position 0 recorded at height 400 and position 1 visible at top
        // -50, the result is 400 + 50 = 450.
        int height = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
            ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
            height += itemRecod.height;
        }
        ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
        if (null == itemRecod) {
            itemRecod = new ItemRecod();
        }
        // With nothing recorded for the current position the top counts as 0, so the result is the
        // summed heights alone.
        return height - itemRecod.top;
    }

    /**
     * Height and top of a list child the last time it was the first visible one, stored per
     * position in recordSp.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }
}
