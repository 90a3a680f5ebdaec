/*
 * Shows the recommended-games tab: a list of recommended games under a header that holds an ad
 * pager and grouped game sections, plus entry points for red packets, the brushQQ reward,
 * invite-a-friend sharing and withdrawals. Startup first shows any page-cache rows from SQLiteDao.
 * It then requests the ad data, and only after that answer (or its failure) requests the header
 * list and the first page, so setHeadView can read selectAd. Every network answer comes back
 * through requestSuccess or requestFailed and is dispatched by its string tag. Fields such as
 * currentPage, selectAd, the spread* trio, inviteContent and invitReward carry state between those
 * callbacks. EventBus registration spans onCreate to onDestroy.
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
 * Each request helper builds an ordered parameter map, adds the "sign" from HttpTools.getMD5 over
 * the parameters added so far, joins the URL and calls requestGet with a tag; the matching tag
 * branch in requestSuccess or requestFailed then handles the answer. Scroll callbacks feed
 * HeadViewScrollListener, and the list footer pages through results.
 */
public class RecommendedGameFragment extends BaseFragment implements
        View.OnClickListener, XListView.IXListViewListener,
        XListViewHeader.RefreshUpdateTimeListener,
        CustomDialog.WithdrawalListener, RecordLoadCountListener,
        XListView.OnXScrollListener {
    private XListView xListView;
    /**
     * Maps a list position to the ItemRecod (height and top) last seen for it; onScroll fills it
     * and getScrollY sums it.
     */
    private SparseArray recordSp = new SparseArray<>(0);
    // 导航页的Text
    public static final String label = "推荐";
    // 页数
    private int currentPage;
    private static final int pageSize = 6;

    private View headView;
    private SelectViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View loading_view;
    private GifImageView gifImageView;
    private RelativeLayout rl_content;

    private FindGameHeadView findGameHeadView;
    private SQLiteDao dao;
    private Gson gson;
    private RecommendedAdapte recommendedAdapte;
    private DisplayImageOptions displayImageOptions;

    /**
     * Last first-visible position that onScroll recorded; it only ever holds 0 or 1, because
     * onScroll updates it only while firstVisibleItem is at most 1.
     */
    private int mCurrentfirstVisibleItem = 0;

    private String tagId = "9";
    /**
     * Sent as the "pid" parameter of every list page request in requestData.
     */
    private String pid = "9";

    // 广告数据
    private SelectAd selectAd;

    /**
     * Each tag names one kind of request; requestSuccess and requestFailed compare an answer's tag
     * against these with equals to pick a branch, so each value must stay distinct.
     */
    public final String REQUEST_INVITE_FRIEND = "InviteFriendActivity_invite_friend";
    public final String REQUEST_CASH_WITHDRAWAL = "RecommendedGameFragment_cash_withdrawal";
    public final String REQUEST_QQ_WITHDRAWAL = "RecommendedGameFragment_qq_withdrawal";
    /**
     * Preference key under which the time of the last successful first-page load is stored;
     * findView and updateTime read it back through ListViewRefreshTimeTool for the list header.
     */
    public final String REFRESH_KEY = "RecommendedGameFragment_update_time";
    // 拆红包是否有效
    public final String REQUEST_REDPACKET_ISVALID = "RecommendedGameFragment_check_redpacket";
    // 刷Q币是否有效
    public final String REQUEST_BRUSH_QQ_ISVALID = "RecommendedGameFragment_check_brush_qq";

    public final String REQUEST_BRUSH_QQ = "RecommendedGameFragment_brush_qq";
    public final String REQUEST_FOLD_REDPACKET = "RecommendedGameFragment_fold_redpacket";
    public final String REQUEST_SELECT_AD = "RecommendedGameFragment_select_ad";
    public final String REQUEST_SELECT_LIST = "RecommendedGameFragment_select_list";
    public final String REQUEST_HEADVIEW_TAG = "RecommendedGameFragment_headview";

    /**
     * Share settings from the last red-packet or brushQQ validity check. Both parsers write the
     * same three fields and only when spreadData is present, so otherwise the values from an
     * earlier check stay in place.
     */
    private CheckRedPacketIsValid.SpreadCont spreadCont;
    private CheckRedPacketIsValid.SpreadTo spreadTo;
    private CheckRedPacketIsValid.SpreadMode spreadMode;
    private InviteFriend.InviteContent inviteContent;
    /**
     * Reward text from the invite reward request; showShareDialog needs both this and
     * inviteContent before it opens the share dialog.
     */
    private String invitReward;

    // 是否添加成功
    private boolean isAddData = false;
    private boolean isFristLoadMore = true;

    // 设置接口
    private HeadViewScrollListener headViewScrollListener;

    // 记录当前竖直高度
    private int height = 0;

    /**
     * A single listener slot; a later call replaces the earlier one, and null stops the scroll
     * callbacks.
     */
    public void setHeadViewScrollListener(HeadViewScrollListener headViewScrollListener) {
        this.headViewScrollListener = headViewScrollListener;
    }

    /**
     * Gets the scrolled distance in pixels that getScrollY computes, each time onScroll runs while
     * the first or second list position is at the top.
     */
    public interface HeadViewScrollListener {
        void scrollY(int Y);
    }

    /**
     * Size and offset of one list child as last measured in onScroll: height is the child's height
     * and top its offset from the list top, negative once it is partly scrolled off.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Takes no arguments, so the new fragment carries no Bundle; all its state is built in
     * onCreate and onCreateView.
     */
    public static RecommendedGameFragment newInstance() {
        return new RecommendedGameFragment();
    }

    /**
     * Registers with EventBus here and unregisters in onDestroy, so events reach this fragment for
     * its whole lifetime, including while its view is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = SQLiteDao.getInstance(getActivity());
        EventBus.getDefault().register(this);
        gson = new Gson();
    }

    /**
     * Each new view restarts paging at page 1 and reloads cache and network data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select, container,
                false);
        // findView must run before requestAd: requestAd parses cached rows straight into
        // recommendedAdapte and findGameHeadView, which findView creates.
        findView(view);
        currentPage = 1;
        isAddData = false;
        isFristLoadMore = true;
        requestAd();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    // 请求邀请好友
    private void requestInventFriend() {
        requestInventData(true);
    }

    // 请求邀请好友奖励
    private void requestInviteMoney() {
        // Fetches the invite reward text. The answer lands in the REQUEST_INVITE_MONEY_TIP branch
        // of requestSuccess, which stores invitReward and calls showShareDialog again.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("m", "api");
        params.put("c", "user");
        params.put("a", "getinvitreward");
        params.put("urlCode", "1029");
        String md5 = HttpTools.getMD5(params);
        params.put("sign", md5);
        String url = HttpTools.jointUrl("http://api1.appserver.example/index.php?", params);
        // The tag field is declared just below; instance fields are set before any method can run,
        // so it is already assigned here.
        requestGet(url, REQUEST_INVITE_MONEY_TIP);
    }

    /**
     * Tag for the invite reward request; its answer sets invitReward.
     */
    public final String REQUEST_INVITE_MONEY_TIP = "InviteFriendActivity_invite_money_tip";

    // 请求邀请好友
    private void requestInventData(boolean isShowDialog) {
        // The isShowDialog argument is not read, so no progress dialog is shown for this request.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("m", "api");
        params.put("c", "user");
        params.put("a", "getinvitlist");
        // An empty default means a logged-out user sends an empty securecode rather than none.
        String secureCode = SharePreferenceUtils.getString("secureCode", "", getActivity(), "login");
        params.put("securecode", secureCode);
        params.put("urlCode", "1021");
        String md5 = HttpTools.getMD5(params);
        params.put("sign", md5);
        String url = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
        Log.i("ceshi", "邀请好友地址: ");
        // A success reaches parsingShareJson through the REQUEST_INVITE_FRIEND branch; a failure
        // shows a toast in requestFailed.
        requestGet(url, REQUEST_INVITE_FRIEND);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * EventBus calls these onEventMainThread methods on the main thread; the body is empty, so
     * download status events change nothing here.
     */
    public void onEventMainThread(DownLoadStatusChange downLoadStatusChange) {
    }

    /**
     * 请求数据
     */
    private void requestAd() {
        // Resets paging so the cached and fetched lists are treated as page 1 and replace what the
        // adapter held.
        currentPage = 1;
        // Cached content is shown first, before the network decision, so the screen has data even
        // when no request is sent.
        loadLocationData();
        // isLoadData decides whether to go to the network at all; when it returns false the
        // loading view is hidden and only the cached data stays visible.
        boolean loadData = isLoadData();
        if (!loadData) {
            showLoadView(false);
            return;
        }
        // The loading view covers the content until the list answer arrives or fails on page 1.
        showLoadView(true);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("m", "api");
        params.put("c", "adv");
        params.put("a", "getlist");
        params.put("urlCode", "1009");
        String md5 = HttpTools.getMD5(params);
        params.put("sign", md5);
        String jointUrl = HttpTools.jointUrl("http://api1.appserver.example/index.php?", params);
        // The header and list requests are started only from the ad answer's success or failure
        // branch, which keeps selectAd parsed before setHeadView reads it.
        requestGet(jointUrl, REQUEST_SELECT_AD);
    }

    private void requesHeadViewList() {
        // Fetches the header sections; the REQUEST_HEADVIEW_TAG branch caches the listData array
        // and builds the header from it.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("m", "api");
        params.put("c", "recommend");
        params.put("a", "getrecommendindex");
        params.put("urlCode", "1008");
        String md5 = HttpTools.getMD5(params);
        params.put("sign", md5);
        String jointUrl = HttpTools.jointUrl("http://api1.appserver.example/index.php?", params);
        requestGet(jointUrl, REQUEST_HEADVIEW_TAG);
    }

    private void requestData() {
        // Fetches one list page. currentPage must already be set: onRefresh and requestAd set it
        // to 1 and onLoadMore raises it before calling here.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("m", "api");
        params.put("c", "recommend");
        params.put("a", "getposgames");
        params.put("pid", pid);
        // For example, after two load-more calls currentPage is 3 and "p" is "3".
        params.put("p", "" + currentPage);
        params.put("urlCode", "1008");
        String md5 = HttpTools.getMD5(params);
        params.put("sign", md5);
        String jointUrl = HttpTools.jointUrl("http://api1.appserver.example/index.php?", params);
        requestGet(jointUrl, REQUEST_SELECT_LIST);
    }

    private void requestSelectData() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("m", "api");
        params.put("c", "game");
        params.put("a", "getrecommendlist");
        params.put("p", "" + currentPage);
        String md5 = HttpTools.getMD5(params);
        params.put("sign", md5);
        String jointUrl = HttpTools.jointUrl("http://api1.appserver.example/index.php?", params);
        requestGet(jointUrl, REQUEST_SELECT_LIST);
    }

    /**
     * 加载本地数据
     */
    private void loadLocationData() {
        // Cache keys match the ones requestSuccess writes. The ad row is parsed before the header
        // row, because setHeadView reads selectAd when it rebuilds the header.
        PageCache cache_ad = dao.pageCacheQuery("RecommendedGameFragment_ad");
        if (cache_ad != null) {
            parsingAbJson(cache_ad.getSaveJson());
        }

        PageCache cache_headview = dao.pageCacheQuery("RecommendedGameFragment_headview");
        if (cache_headview != null) {
            parsingHeadViewJson(cache_headview.getSaveJson());
        }

        PageCache pageCache = dao.pageCacheQuery("RecommendedGameFragment");
        if (pageCache != null) {
            // Parsed with whatever currentPage holds; requestAd sets it to 1 first, so the cached
            // page replaces the adapter contents.
            parsingSelectListJson(pageCache.getSaveJson());
        }
    }

    /**
     * Each failure dismisses any progress dialog and stops the list's refresh and load-more
     * indicators before the tag-specific handling.
     */
    @Override
    public void requestFailed(OkhttpFailure okhttpFailure) {
        super.requestFailed(okhttpFailure);
        dismissDialog();
        refreshTime = 0l;
        onLoad();
        // A failed ad request still starts the header and list requests, so the page loads without
        // the ad pager rather than stopping.
        if (okhttpFailure.tag.equals(REQUEST_SELECT_AD)) {
            requesHeadViewList();
            requestData();
        } else if (okhttpFailure.tag.equals(REQUEST_SELECT_LIST)) {
            // onLoadMore raised currentPage before requesting, so a failed later page is undone;
            // for example page 3 failing sets currentPage back to 2 and the next load-more retries
            // page 3. A failed first page only hides the loading view.
            if (currentPage != 1) {
                currentPage--;
            } else {
                showLoadView(false);
            }
        } else if (okhttpFailure.tag.equals(REQUEST_INVITE_FRIEND)) {
            showToast("网络请求失败");
        } else if (okhttpFailure.tag.equals(REQUEST_HEADVIEW_TAG)) {
        }
    }

    /**
     * Answers with resultCode 100 are treated as success and their resultData is parsed. Other
     * codes are ignored, except in the withdrawal branch, where 200 shows resultInfo. JSON errors
     * are only logged in most branches.
     */
    @Override
    public void requestSuccess(OkhttpSuccess okhttpSuccess) {
        super.requestSuccess(okhttpSuccess);
        dismissDialog();
        // Called before any branch, so the list's refresh and load-more indicators stop for every
        // kind of answer, not only list answers.
        onLoad();
        if (okhttpSuccess.getTag().equals(REQUEST_SELECT_LIST)) {
            try {
                String stringJson = okhttpSuccess.getStringJson();
                JSONObject object_select_list = new JSONObject(stringJson);

                // The loading view is hidden as soon as the JSON parses, even if resultCode is not
                // 100.
                showLoadView(false);
                int resultCode_select_list = object_select_list.getInt("resultCode");
                if (resultCode_select_list == 100) {
                    JSONObject resultData_select_list = object_select_list.getJSONObject("resultData");
                    parsingSelectListJson(resultData_select_list.toString());
                    // Only page 1 refreshes the "last updated" time and the page cache, so cold
                    // start shows the first page, not a later appended one. Updating when a row
                    // exists and inserting otherwise keeps one row per key.
                    if (currentPage == 1) {
                        SharePreferenceUtils.putLong(REFRESH_KEY, System.currentTimeMillis(), getActivity(), "freshTime");
                        if (dao.pageCacheQuery("RecommendedGameFragment") != null) {
                            dao.pageCacheUpdata(new PageCache("RecommendedGameFragment", resultData_select_list.toString()));
                        } else {
                            dao.pageCacheInsert(new PageCache("RecommendedGameFragment", resultData_select_list.toString()));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in parsing, including one inside parsingSelectListJson, undoes a
                // load-more page step the same way requestFailed does.
                refreshTime = 0l;
                showLoadView(false);
                if (currentPage != 1) {
                    currentPage--;
                }
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_SELECT_AD)) {
            // Ad data is parsed and cached, and the finally block then starts the header and list
            // requests whether or not this succeeded, matching the failure path in requestFailed.
            String stringJson_ad = okhttpSuccess.getStringJson();
            try {
                JSONObject object_ad = new JSONObject(stringJson_ad);
                int resultCode_ad = object_ad.getInt("resultCode");
                if (resultCode_ad == 100) {
                    JSONObject resultData_ad = object_ad.getJSONObject("resultData");
                    parsingAbJson(resultData_ad.toString());
                    if (dao.pageCacheQuery("RecommendedGameFragment_ad") != null) {
                        dao.pageCacheUpdata(new PageCache("RecommendedGameFragment_ad", resultData_ad.toString()));
                    } else {
                        dao.pageCacheInsert(new PageCache("RecommendedGameFragment_ad", resultData_ad.toString()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                requesHeadViewList();
                requestData();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_REDPACKET_ISVALID)) {
            // Validity answers for the red packet and brushQQ build their dialogs in
            // parsingRedPacketJson and parsingCheckBrushQQJson; claim answers open the reward
            // dialogs.
            String stringJson = okhttpSuccess.getStringJson();
            try {
                JSONObject object = new JSONObject(stringJson);
                int resultCode = object.getInt("resultCode");
                if (resultCode == 100) {
                    JSONObject resultData = object.getJSONObject("resultData");
                    parsingRedPacketJson(resultData.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_BRUSH_QQ_ISVALID)) {
            String stringJson = okhttpSuccess.getStringJson();
            try {
                JSONObject object = new JSONObject(stringJson);
                int resultCode = object.getInt("resultCode");
                if (resultCode == 100) {
                    JSONObject resultData = object.getJSONObject("resultData");
                    parsingCheckBrushQQJson(resultData.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_BRUSH_QQ)) {
            String stringJson = okhttpSuccess.getStringJson();
            try {
                JSONObject object = new JSONObject(stringJson);
                int resultCode = object.getInt("resultCode");
                if (resultCode == 100) {
                    JSONObject resultData = object.getJSONObject("resultData");
                    parsingBrushQQJson(resultData.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_FOLD_REDPACKET)) {
            String stringJson = okhttpSuccess.getStringJson();
            try {
                JSONObject object = new JSONObject(stringJson);
                int resultCode = object.getInt("resultCode");
                if (resultCode == 100) {
                    JSONObject resultData = object.getJSONObject("resultData");
                    parsingFoldRedPacketJson(resultData.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_QQ_WITHDRAWAL)
                || okhttpSuccess.getTag().equals(REQUEST_CASH_WITHDRAWAL)) {
            // Both withdrawal kinds share one handler: code 100 opens the link found in resultData
            // in WebViewActivity if it is non-empty, and code 200 shows the server's resultInfo as
            // a toast.
            String stringJson = okhttpSuccess.getStringJson();
            try {
                JSONObject object = new JSONObject(stringJson);
                int result = object.getInt("resultCode");
                if (result == 100) {
                    JSONObject resultData = object.getJSONObject("resultData");
                    String url = resultData.getString("duibaLink");
                    if (!(TextUtils.isEmpty(url))) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                } else if (object.getInt("resultCode") == 200) {
                    this.showToast(object.getString("resultInfo"));
                }
            } catch (JSONException e) {
                // A JSON error here tells the user the withdrawal failed, unlike the other
                // branches, which only log.
                this.showToast("提现失败");
                e.printStackTrace();
            }
        }
        // This starts a second if-chain, so it is checked for every answer; the tags are distinct,
        // so at most one branch across both chains runs.
        if (okhttpSuccess.getTag().equals(REQUEST_INVITE_FRIEND)) {
            try {
                String stringJson = okhttpSuccess.getStringJson();
                JSONObject jsonObject_friend = new JSONObject(stringJson);
                int resultCode = jsonObject_friend.getInt("resultCode");
                if (resultCode == 100) {
                    JSONObject object = jsonObject_friend.getJSONObject("resultData");
                    parsingShareJson(object.toString());
                    // The invite data is cached only while the list is on page 1, keyed by
                    // currentPage, which this request does not change.
                    if (currentPage == 1) {
                        if (dao.pageCacheQuery("InviteFriendActivity") != null) {
                            dao.pageCacheUpdata(new PageCache("InviteFriendActivity", jsonObject_friend.getJSONObject("resultData").toString()));
                        } else {
                            dao.pageCacheInsert(new PageCache("InviteFriendActivity", jsonObject_friend.getJSONObject("resultData").toString()));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_INVITE_MONEY_TIP)) {
            String stringJson = okhttpSuccess.getStringJson();
            try {
                JSONObject object = new JSONObject(stringJson);
                int resultCode = object.getInt("resultCode");
                if (resultCode == 100) {
                    JSONObject resultData = object.getJSONObject("resultData");
                    // A non-empty reward lets showShareDialog, which already has inviteContent by
                    // this point, open the share dialog; an empty one shows a retry hint instead
                    // of asking again.
                    invitReward = resultData.getString("invitReward");
                    if (!TextUtils.isEmpty(invitReward)) {
                        showShareDialog();
                    } else {
                        showToast(getResources().getString(R.string.request_refresh_tip));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (okhttpSuccess.getTag().equals(REQUEST_HEADVIEW_TAG)) {
            String stringJson = okhttpSuccess.getStringJson();
            try {
                JSONObject jsonObject = new JSONObject(stringJson);
                int resultCode = jsonObject.getInt("resultCode");
                if (resultCode == 100) {
                    // The header cache stores only the listData array, which is the form
                    // parsingHeadViewJson expects from both cache and network.
                    JSONArray listData = jsonObject.getJSONObject("resultData").getJSONArray("listData");
                    if (dao.pageCacheQuery("RecommendedGameFragment_headview") != null) {
                        dao.pageCacheUpdata(new PageCache("RecommendedGameFragment_headview", listData.toString()));
                    } else {
                        dao.pageCacheInsert(new PageCache("RecommendedGameFragment_headview", listData.toString()));
                    }
                    parsingHeadViewJson(listData.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a JSON array of SimilarGameList items; null or an empty list leaves the current
     * header untouched, so a cached header survives an empty answer.
     */
    private void parsingHeadViewJson(String str_ListData) {
        Type type_head = new TypeToken<ArrayList<SimilarGameList>>() {
        }.getType();
        ArrayList<SimilarGameList> recommendedHeadGame = gson.fromJson(str_ListData, type_head);
        if (recommendedHeadGame != null && recommendedHeadGame.size() != 0) {
            setHeadView(recommendedHeadGame);
        }
    }

    /**
     * The answer's inviteContent is kept in a field, so later taps on the invite button skip this
     * request.
     */
    private void parsingShareJson(String str_resultData) {
        InviteFriend inviteFriend = gson.fromJson(str_resultData, InviteFriend.class);
        inviteContent = inviteFriend.getInvitContent();
        // an answer without invite content is not asked for again
        if (inviteContent != null) {
            showShareDialog();
        } else {
            showToast(getResources().getString(R.string.request_refresh_tip));
        }
    }

    /**
     * Fetches what is missing before showing anything. inviteContent comes first, then
     * invitReward, and each answer calls back here. On a first tap: invite list request, then
     * reward request, then the dialog. Later taps open the dialog at once because both fields are
     * kept.
     */
    private void showShareDialog() {
        if (inviteContent == null) {
            requestInventData(false);
        } else if (TextUtils.isEmpty(invitReward)) {
            requestInviteMoney();
        } else {
            ShareDialogController.getInstance().showShareDialog(getActivity(), inviteContent.getLink(), inviteContent.getTitle(), inviteContent.getSubtitle(), inviteContent.getPhoto(), "invitefriend", invitReward, new ShareListener() {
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
    }

    /**
     * Shows the amount opened from the red packet and posts the same FoldRedPacketMoney object on
     * EventBus so other subscribers can react to the new reward.
     */
    private void parsingFoldRedPacketJson(String str_resultdata) {
        FoldRedPacketMoney foldredPacketMoney = gson.fromJson(str_resultdata, FoldRedPacketMoney.class);
        UnFoldReaPacketDialog unFoldDialog = new UnFoldReaPacketDialog(getActivity());
        unFoldDialog.show();
        unFoldDialog.setMoney(foldredPacketMoney.getReward());
        EventBus.getDefault().post(foldredPacketMoney);
    }

    /**
     * Shows the reward granted by a brushQQ claim in its own dialog; nothing is cached or posted.
     */
    private void parsingBrushQQJson(String str_resultdata) {
        BrushQQMoney brushQQMoney = gson.fromJson(str_resultdata, BrushQQMoney.class);
        UnFoldBrushQQDialog unFoldBrushQQDialog = new UnFoldBrushQQDialog(getActivity());
        unFoldBrushQQDialog.show();
        unFoldBrushQQDialog.setMoney(brushQQMoney.getReward());
    }

    /**
     * Builds the brushQQ dialog from a validity answer. With a positive getQcoin balance the
     * dialog offers withdraw, details and claim actions; without one it offers only the claim
     * action.
     */
    private void parsingCheckBrushQQJson(String str_resultdata) {
        final CheckBrushQQ checkBrushQQInfo = gson.fromJson(str_resultdata, CheckBrushQQ.class);

        CheckRedPacketIsValid.SpreadData spreadData = checkBrushQQInfo.getSpreadData();
        // Stores the share settings in fields shared with the red packet flow, so the click
        // listeners below read them when clicked.
        if (spreadData != null) {
            spreadCont = spreadData.getSpreadCont();
            spreadTo = spreadData.getSpreadTo();
            spreadMode = spreadData.getSpreadMode();
        }
        // Dialog type 1 is used when isDid is true and 2 otherwise; the controller picks the
        // dialog layout from it.
        final int dialogType;
        if (checkBrushQQInfo.isDid()) {
            dialogType = 1;
        } else {
            dialogType = 2;
        }
        if (hasMoney(checkBrushQQInfo.getQcoin())) {
            final BrushQQDialog dialog = new BrushQQDialog(getActivity());
            BrushQQController.getInstance().showHasMoney(dialog, checkBrushQQInfo.getQcoin(), dialogType, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Both values default to 0 when missing or not numeric. For example qcoin "3"
                    // with limit "10" shows the warning, while an unparsable limit becomes 0 and
                    // always allows the request.
                    float redMoney = 0;
                    try {
                        redMoney = Float.parseFloat(checkBrushQQInfo.getQcoin());
                    } catch (Exception e) {
                    }
                    float moneyLimit = 0;
                    try {
                        moneyLimit = Float.parseFloat(checkBrushQQInfo.getWithDrawLimit());
                    } catch (Exception e) {
                    }
                    if (redMoney < moneyLimit) {
                        BrushQQWarnDialog warnDialog = new BrushQQWarnDialog(getActivity());
                        warnDialog.show();
                        warnDialog.showDialog(1, "余额至少需要" + moneyLimit + "Q币才能提现");
                    } else {
                        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                        params.put("m", "api");
                        params.put("c", "withdraw");
                        params.put("a", "qwithdraw");
                        // A missing secure code is passed as null here, unlike the invite list
                        // request, which uses an empty string.
                        String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                        params.put("securecode", secureCode);
                        params.put("urlCode", "1026");
                        String md5 = HttpTools.getMD5(params);
                        params.put("sign", md5);
                        String joinStr = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
                        // The answer is handled by the shared withdrawal branch in requestSuccess.
                        requestGet(joinStr, REQUEST_QQ_WITHDRAWAL);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The detail URL is built by prefixing the base address to the
                    // getQcoinDetailurl value.
                    intent.putExtra("url", "http://api1.appserver.example/index.php?" + checkBrushQQInfo.getQcoinDetailurl());
                    startActivity(intent);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isDid is true the action only closes the dialog. Otherwise spread mode
                    // "1" requires a share first and claims with cid and sid on success; any other
                    // mode claims at once without them.
                    if (checkBrushQQInfo.isDid()) {
                        dialog.dismiss();
                    } else {
                        if (spreadMode != null && spreadMode.getId().equals("1")) {
                            brushQQShare(spreadCont.getId(), spreadTo.getId(), "http://api1.appserver.example/index.php?" + spreadCont.getLink(), spreadCont.getTitle(), spreadCont.getIntro(), spreadCont.getPhoto(), dialog);
                        } else {
                            dialog.dismiss();
                            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                            params.put("m", "api");
                            params.put("c", "user");
                            params.put("a", "rewardqcoin");
                            String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                            params.put("securecode", secureCode);
                            params.put("urlCode", "1019");
                            String md5 = HttpTools.getMD5(params);
                            params.put("sign", md5);
                            String url = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
                            showDialog();
                            requestGet(url, REQUEST_BRUSH_QQ);
                        }
                    }
                }
            });
        } else {
            // No positive balance: only the claim action is offered, with the same rules as the
            // claim button above.
            final BrushQQDialog dialog = new BrushQQDialog(getActivity());
            BrushQQController.getInstance().showHasNotMoney(dialog, dialogType, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBrushQQInfo.isDid()) {
                        dialog.dismiss();
                    } else {
                        if (spreadMode != null && spreadMode.getId().equals("1")) {
                            brushQQShare(spreadCont.getId(), spreadTo.getId(), "http://api1.appserver.example/index.php?" + spreadCont.getLink(), spreadCont.getTitle(), spreadCont.getIntro(), spreadCont.getPhoto(), dialog);
                        } else {
                            dialog.dismiss();
                            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                            params.put("m", "api");
                            params.put("c", "user");
                            params.put("a", "rewardqcoin");
                            String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                            params.put("securecode", secureCode);
                            params.put("urlCode", "1019");
                            String md5 = HttpTools.getMD5(params);
                            params.put("sign", md5);
                            String url = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
                            showDialog();
                            requestGet(url, REQUEST_BRUSH_QQ);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the share sheet for the brushQQ campaign; only a successful share sends the claim,
     * carrying the content id cid and the target id sid. A failed share only logs and leaves the
     * dialog open.
     */
    private void brushQQShare(final String cid, final String sid, String link, String title, String subTitle, String photoUrl, final BrushQQDialog dialog) {
        ShareDialogController.getInstance().showShareRed(getActivity(), sid, link, title, subTitle, photoUrl, "brushQQ", new ShareListener() {
            @Override
            public void successShare() {
                dialog.dismiss();
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("m", "api");
                params.put("c", "user");
                params.put("a", "rewardqcoin");
                params.put("cid", cid);
                params.put("sid", sid);
                String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                params.put("securecode", secureCode);
                params.put("urlCode", "1019");
                String md5 = HttpTools.getMD5(params);
                params.put("sign", md5);
                String url = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
                // A progress dialog covers the wait; requestSuccess or requestFailed dismisses it.
                showDialog();
                requestGet(url, REQUEST_BRUSH_QQ);
            }

            @Override
            public void failedShare() {
                Log.i("ceshi", "刷Q币失败: ");
            }
        });
    }

    /**
     * Returns true only for a non-empty string that parses as a float above zero: "0.5" gives
     * true, while "0", "0.00", "" and "abc" give false.
     */
    private boolean hasMoney(String money) {
        boolean result = false;
        if (!TextUtils.isEmpty(money)) {
            try {
                if (Float.parseFloat(money) > 0) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Mirrors parsingCheckBrushQQJson for red packets: getMoney replaces getQcoin, mwithdraw
     * replaces qwithdraw, rewardredbag replaces rewardqcoin, and claims are tagged
     * REQUEST_FOLD_REDPACKET, so their answers go to parsingFoldRedPacketJson.
     */
    private void parsingRedPacketJson(String str_resultdata) {
        final CheckRedPacketIsValid redPacketInfo = gson.fromJson(str_resultdata, CheckRedPacketIsValid.class);
        CheckRedPacketIsValid.SpreadData btshareContent = redPacketInfo.getSpreadData();
        if (btshareContent != null) {
            spreadCont = btshareContent.getSpreadCont();
            spreadTo = btshareContent.getSpreadTo();
            spreadMode = btshareContent.getSpreadMode();
        }

        final int dialogType;
        if (redPacketInfo.isDid()) {
            dialogType = 1;
        } else {
            dialogType = 2;
        }
        if (hasMoney(redPacketInfo.getMoney())) {
            final RedPacketDialog redPacketDialog = new RedPacketDialog(getActivity());
            RedPacketController.getInstance().showHasMoney(redPacketDialog, redPacketInfo.getMoney(), dialogType, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redPacketDialog.dismiss();
                    float redMoney = 0;
                    try {
                        redMoney = Float.parseFloat(redPacketInfo.getMoney());
                    } catch (Exception e) {
                    }
                    float moneyLimit = 0;
                    try {
                        moneyLimit = Float.parseFloat(redPacketInfo.getWithDrawLimit());
                    } catch (Exception e) {
                    }
                    // For example money "1.5" with limit "2" shows the warning with the limit in
                    // it, while "2" or more sends the cash withdrawal request.
                    if (redMoney < moneyLimit) {
                        RedPacketWarnDialog warnDialog = new RedPacketWarnDialog(getActivity());
                        warnDialog.show();
                        warnDialog.showDialog(1, "余额至少" + moneyLimit + "元才能提现");
                    } else {
                        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                        params.put("m", "api");
                        params.put("c", "withdraw");
                        params.put("a", "mwithdraw");
                        String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                        params.put("securecode", secureCode);
                        params.put("urlCode", "1028");
                        String md5 = HttpTools.getMD5(params);
                        params.put("sign", md5);
                        String joinStr = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
                        requestGet(joinStr, REQUEST_CASH_WITHDRAWAL);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redPacketDialog.dismiss();
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", "http://api1.appserver.example/index.php?" + redPacketInfo.getRedbagDetailurl());
                    startActivity(intent);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redPacketInfo.isDid()) {
                        redPacketDialog.dismiss();
                    } else {
                        if (spreadMode != null && spreadMode.getId().equals("1")) {
                            // With spread mode "1" the share must succeed before redPacketShare
                            // sends the claim; otherwise the claim goes out directly without cid
                            // or sid.
                            redPacketShare(spreadCont.getId(), spreadTo.getId(), "http://api1.appserver.example/index.php?" + spreadCont.getLink(), spreadCont.getTitle(), spreadCont.getIntro(), spreadCont.getPhoto(), redPacketDialog);
                        } else {
                            redPacketDialog.dismiss();
                            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                            params.put("m", "api");
                            params.put("c", "user");
                            params.put("a", "rewardredbag");
                            String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                            params.put("securecode", secureCode);
                            params.put("urlCode", "1020");
                            String md5 = HttpTools.getMD5(params);
                            params.put("sign", md5);
                            String url = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
                            showDialog();
                            requestGet(url, REQUEST_FOLD_REDPACKET);
                        }
                    }
                }
            });
        } else {
            // No positive balance: only the claim action is offered, following the same rules.
            final RedPacketDialog redPacketDialog = new RedPacketDialog(getActivity());
            RedPacketController.getInstance().showHasNotMoney(redPacketDialog, dialogType, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redPacketInfo.isDid()) {
                        redPacketDialog.dismiss();
                    } else {
                        if (spreadMode != null && spreadMode.getId().equals("1")) {
                            redPacketShare(spreadCont.getId(), spreadTo.getId(), "http://api1.appserver.example/index.php?" + spreadCont.getLink(), spreadCont.getTitle(), spreadCont.getIntro(), spreadCont.getPhoto(), redPacketDialog);
                        } else {
                            redPacketDialog.dismiss();
                            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                            params.put("m", "api");
                            params.put("c", "user");
                            params.put("a", "rewardredbag");
                            String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                            params.put("securecode", secureCode);
                            params.put("urlCode", "1020");
                            String md5 = HttpTools.getMD5(params);
                            params.put("sign", md5);
                            String url = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
                            showDialog();
                            requestGet(url, REQUEST_FOLD_REDPACKET);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shares the red packet campaign content; on success it dismisses the dialog and claims with
     * cid and sid, and on failure it only logs.
     */
    private void redPacketShare(final String cid, final String sid, String link, String title, String subTitle, String photoUrl, final RedPacketDialog redPacketDialog) {
        ShareDialogController.getInstance().showShareRed(getActivity(), sid, link, title, subTitle, photoUrl, "redPacket", new ShareListener() {
            @Override
            public void successShare() {
                redPacketDialog.dismiss();
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("m", "api");
                params.put("c", "user");
                params.put("a", "rewardredbag");
                params.put("cid", cid);
                params.put("sid", sid);
                String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                params.put("securecode", secureCode);
                params.put("urlCode", "1020");
                String md5 = HttpTools.getMD5(params);
                params.put("sign", md5);
                String url = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
                showDialog();
                requestGet(url, REQUEST_FOLD_REDPACKET);
            }

            @Override
            public void failedShare() {
                Log.i("ceshi", "拆红包失败: ");
            }
        });
    }

    /**
     * 解析广告数据
     *
     * @param str_resultdata
     */
    private void parsingAbJson(String str_resultdata) {
        // Only stores the ads; they appear when setHeadView next runs, which is why ads are always
        // parsed before the header data.
        selectAd = gson.fromJson(str_resultdata, SelectAd.class);
    }

    /**
     * 解析推荐列表数据
     *
     * @param str_resultdata
     */
    private void parsingSelectListJson(String str_resultdata) {
        // On page 1 the adapter is cleared before adding, so a refresh or a cached load replaces
        // the list; later pages append.
        RecommenedList recommenedList = gson.fromJson(str_resultdata, RecommenedList.class);

        if (currentPage == 1) {
            recommendedAdapte.clearList();
        }
        recommendedAdapte.addList(recommenedList.getListData());

        // The footer's load-more is enabled only while the server reports a next page, so
        // onLoadMore stops firing after the last page.
        if (recommenedList.isNextPage()) {
            xListView.setPullLoadEnable(true);
        } else {
            xListView.setPullLoadEnable(false);
        }
    }

    /**
     * 初始化布局
     */
    private void findView(View view) {
        xListView = (XListView) view.findViewById(R.id.pull_to_listview);
        loading_view = view.findViewById(R.id.loading_view);
        gifImageView = (GifImageView) view.findViewById(R.id.gif_loading);
        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        // Pull-down refresh is disabled and load-more is on until the first list answer sets it
        // from isNextPage.
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnScrollListener(this);
        xListView.setRefreshTimeListener(this);

        // 隐藏顶部的分割线
        xListView.setHeaderDividersEnabled(false);

        // Shows the stored time of the last successful first-page load in the list header.
        xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, getActivity()));

        headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.select_listview_head, null);

        // The header is built in code and needs AbsListView.LayoutParams, the type a ListView
        // expects for its header and item views.
        findGameHeadView = new FindGameHeadView(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        findGameHeadView.setLayoutParams(layoutParams);

        viewPager = (ViewPager) headView.findViewById(R.id.select_viewpager);

        setListView();
    }

    /**
     * 添加头部并设置适配器
     */
    private void setListView() {
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        xListView.addHeaderView(findGameHeadView);
        // Starts with no data; parsingSelectListJson fills it later from cache or network.
        recommendedAdapte = new RecommendedAdapte(null, getActivity());
        xListView.setAdapter(recommendedAdapte);
    }

    /**
     * 设置HeadView
     *
     * @param dataList
     */
    private void setupHeadView(final List<SelectAd.SelectAdInfo> dataList) {
        if (dataList != null && dataList.size() != 0) {
            viewPager.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
            return;
        }
        List<ViewPagerAdItem> viewList = new ArrayList<ViewPagerAdItem>();
        // 首尾各多放一项，用于循环滑动
        for (int i = 0; i < dataList.size() + 2; i++) {
            ViewPagerAdItem viewPagerAdItem = new ViewPagerAdItem();
            ImageView iv = new ImageView(getContext());
            int j = i - 1;
            if (j == -1) {
                Picasso.with(getActivity())
                        .load(dataList.get(dataList.size() - 1).getAdvphoto())
                        .placeholder(R.drawable.deafult750x280)
                        .error(R.drawable.deafult750x280).into(iv);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                viewPagerAdItem.setView(iv);
                viewPagerAdItem.setId(dataList.get(dataList.size() - 1)
                        .getAdvurl());
            } else if (j == dataList.size()) {
                Picasso.with(getActivity()).load(dataList.get(0).getAdvphoto())
                        .placeholder(R.drawable.deafult750x280)
                        .error(R.drawable.deafult750x280).into(iv);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                viewPagerAdItem.setView(iv);
                viewPagerAdItem.setId(dataList.get(0).getAdvurl());
            } else {
                Picasso.with(getActivity()).load(dataList.get(j).getAdvphoto())
                        .placeholder(R.drawable.deafult750x280)
                        .error(R.drawable.deafult750x280).into(iv);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                viewPagerAdItem.setView(iv);
                viewPagerAdItem.setId(dataList.get(j).getAdvurl());
            }
            viewList.add(viewPagerAdItem);
        }
        pagerAdapter = new SelectViewPagerAdapter(getActivity(), viewList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the header's rolling pager and empties the adapter along with the view;
        // onCreateView rebuilds both and reloads the data.
        if (findGameHeadView != null) {
            findGameHeadView.stopRolling();
        }
        if (recommendedAdapte != null) {
            recommendedAdapte.clearList();
        }
    }

    /**
     * Clicks from the header's entry buttons. The red packet and brushQQ entries ask for login
     * when needed; the invite entry does nothing unless a secure code is stored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_entertainment:
                Intent intent = new Intent(getActivity(), EntertainmentActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_red_packet:
                requestRedPacketInfo(true);
                break;
            case R.id.ll_brush_qq:
                requestBrushQQ();
                break;
            case R.id.ll_invite_friend:
                String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
                if (!TextUtils.isEmpty(secureCode)) {
                    showShareDialog();
                }
                break;
            default:
                break;
        }
    }

    private void requestBrushQQ() {
        // Login is judged by the "login" flag here, while requestRedPacketInfo checks for a
        // non-empty secure code; when the check fails a QuestLogin event is posted for a
        // subscriber to start login.
        boolean isLogin = SharePreferenceUtils.getBoolean("login", false, getActivity(), "login");
        String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
        if (isLogin) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("m", "api");
            params.put("c", "user");
            params.put("a", "checkqcoinisvalid");
            params.put("securecode", secureCode);
            params.put("urlCode", "1018");
            String md5 = HttpTools.getMD5(params);
            params.put("sign", md5);
            String joinStr = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
            showDialog();
            requestGet(joinStr, REQUEST_BRUSH_QQ_ISVALID);
        } else {
            EventBus.getDefault().post(new QuestLogin());
        }
    }

    /**
     * Sends the red packet validity check for a logged-in user, with an optional progress dialog;
     * the answer goes to parsingRedPacketJson.
     */
    private void requestRedPacketInfo(boolean isShowDialog) {
        String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
        if (TextUtils.isEmpty(secureCode)) {
            EventBus.getDefault().post(new QuestLogin());
        } else {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("m", "api");
            params.put("c", "user");
            params.put("a", "checkredbagisvalid");
            params.put("securecode", secureCode);
            params.put("urlCode", "1017");
            String md5 = HttpTools.getMD5(params);
            params.put("sign", md5);
            String joinStr = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
            if (isShowDialog) {
                showDialog();
            }
            requestGet(joinStr, REQUEST_REDPACKET_ISVALID);
        }
    }


    /**
     * 停止刷新
     */
    private void onLoad() {
        // Stops both indicators so the header and footer never keep spinning, whichever request
        // finished.
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onXScrolling(View view) {
    }

    @Override
    public void onRefresh() {
        // Back to page 1, so parsingSelectListJson clears the adapter before adding the fresh
        // page.
        currentPage = 1;
        requestData();
        isAddData = false;
    }

    @Override
    public void onLoadMore() {
        // Without a network the page counter is left alone and no request is sent.
        if (HttpTools.isNetworkConnected(getActivity())) {
            currentPage++;
            requestData();
        }
    }

    /**
     * Called back from the list header to re-read the stored last-load time.
     */
    @Override
    public void updateTime() {
        xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, getActivity()));
    }

    /**
     * Callback from CustomDialog.WithdrawalListener; sends the same withdrawal request as the
     * brushQQ dialog's withdraw button, with the answer handled by the shared withdrawal branch.
     */
    @Override
    public void qqWithdrawal() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("m", "api");
        params.put("c", "withdraw");
        params.put("a", "qwithdraw");
        String secureCode = SharePreferenceUtils.getString("secureCode", null, getActivity(), "login");
        params.put("securecode", secureCode);
        params.put("urlCode", "1026");
        String md5 = HttpTools.getMD5(params);
        params.put("sign", md5);
        String joinStr = HttpTools.jointUrl("https://api1.appserver.example/index.php?", params);
        requestGet(joinStr, REQUEST_QQ_WITHDRAWAL);
    }

    /**
     * Empty EventBus handler: install events reach this fragment but change nothing.
     */
    public void onEventMainThread(AppInstall appInstall) {
    }

    /**
     * Swaps between the content and the animated loading view; the gif is started via setLoadView
     * and released via recycleLoadView.
     */
    private void showLoadView(boolean isShow) {
        if (isShow) {
            rl_content.setVisibility(View.GONE);
            loading_view.setVisibility(View.VISIBLE);
            setLoadView(gifImageView);
        } else {
            rl_content.setVisibility(View.VISIBLE);
            loading_view.setVisibility(View.GONE);
            recycleLoadView(gifImageView);
        }
    }

    /**
     * Callback from RecordLoadCountListener that passes the game id and position flag straight to
     * recordLoadNum.
     */
    @Override
    public void requestRecordLoadCount(String gameId, String isOtherPosition) {
        recordLoadNum(gameId, isOtherPosition);
    }

    /**
     * Matches the register call in onCreate; EventBus keeps delivering events until this runs.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Empty EventBus handler: connectivity changes are received but ignored.
     */
    public void onEventMainThread(ConnectivityChange connectivityChange) {
    }


    /**
     * The statistics SDK's onResume and onPause calls are paired with the fragment's own, using
     * the same key.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatSDKService.onResume(getActivity(), "YOUR_STAT_APP_KEY");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatSDKService.onPause(getActivity(), "YOUR_STAT_APP_KEY");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Only positions 0 and 1 are measured, so the reported distance grows while the header scrolls
     * off and stops updating once the third position reaches the top.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //firstVisibleItem: 表示在当前屏幕显示的第一个listitem在整个listview中的位置（下标）。（从0开始）
        //visibleItemCount: 表示在现时屏幕可以见到的ListItem(部分显示的ListItem也算)总数
        //totalItemCount:表示ListView的ListItem总数
        //等于说 firstVisibleItem + visibleItemCount = totalItemCount(listview滑到底部)
        //记录当前第一个可见条目
        if (firstVisibleItem <= 1) {//如果还没有滑上去，记录就不会清空
            mCurrentfirstVisibleItem = firstVisibleItem;

            // The first child of the list view is the first visible row, whose height and top
            // describe the current scroll.
            View firstView = view.getChildAt(0);//第一条展示条目
            if (firstView != null) {
                // The record is reused for the position if one exists, and its values are
                // overwritten with the latest measurement.
                ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                if (itemRecord == null) {//首次都为空
                    itemRecord = new ItemRecod();
                }
                itemRecord.height = firstView.getHeight();//记录第一个条目的高度
                itemRecord.top = firstView.getTop();//记录第一个条目的top位置
                recordSp.append(firstVisibleItem, itemRecord);//记录第一个条目的所有参数

                // Recomputed on every measured scroll and passed to the listener straight away.
                height = getScrollY();//获取当前满屏滑动距离
                //调用接口传递滑动距离
                if (headViewScrollListener != null) {
                    headViewScrollListener.scrollY(height);
                }
            }
        }
    }

    /**
     * 获取滑过的距离
     *
     * @return
     */
    private int getScrollY() {
        // Sums the recorded heights of the positions above the first visible one, then subtracts
        // that row's top. For example, if position 0 measured 300 px and position 1 is at top -50,
        // the result is 300 + 50 = 350.
        int height = 0;
        for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
            ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
            height += itemRecod.height;//累加记录中的所有条目高度，和mCurrentfirstVisibleItem位置之前
        }

        // With no record for the current position, a fresh ItemRecod with top 0 is used, so the
        // result is just the summed heights.
        ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
        if (itemRecod == null) {
            itemRecod = new ItemRecod();
        }
        return height - itemRecod.top;//总的记录的高度减去顶部部分高度，就是当前滑过的距离(相对屏幕第一个条目的位置)
    }


    /**
     * Rebuilds the header from scratch: the ad pager first, when selectAd has a first ad position,
     * then one section per item in list order.
     */
    private void setHeadView(ArrayList<SimilarGameList> recommendedHeadGame) {
        // Clears earlier sections so loading the cache and then the network answer does not stack
        // the same sections twice.
        findGameHeadView.removeAllViews();
        if (selectAd != null) {
            if (selectAd.getAdvPos_1() != null) {
                findGameHeadView.setViewpager(selectAd.getAdvPos_1());
            }
        }
        SimilarGameList itemPictureOne = null;

        // Type id of the previous item; it is updated after every item, including ones of unknown
        // type.
        String type = "";
        for (SimilarGameList item : recommendedHeadGame) {
            // The two flags for a type "1" section follow the previous type. The first item gives
            // (false, false), a previous "1" gives (true, false), and any other previous type
            // gives (false, true). For types 1,1,3,1 the "1" sections get (false, false), (true,
            // false) and (false, true).
            if (item.getTypeid().equals("1")) {
                if (TextUtils.isEmpty(type)) {
                    findGameHeadView.setHorizontalView(item, false, false);
                } else if (type.equals("1")) {
                    findGameHeadView.setHorizontalView(item, true, false);
                } else {
                    findGameHeadView.setHorizontalView(item, false, true);
                }
            } else if (item.getTypeid().equals("2")) {//pictureone
                // Type "2" items are shown in pairs: the first waits in itemPictureOne until the
                // next type "2" arrives. For types 2,3,2,2 the first and third form a pair and the
                // fourth is held, and since the loop ends there it is never shown.
                if (itemPictureOne != null) {
                    findGameHeadView.setPictureItem(itemPictureOne, item);
                    itemPictureOne = null;
                } else {
                    itemPictureOne = item;
                }
            } else if (item.getTypeid().equals("3")) {//colletion
                findGameHeadView.setColletionItem(item);
            }
            type = item.getTypeid();
        }
    }

}
