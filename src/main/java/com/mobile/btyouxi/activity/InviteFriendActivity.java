/*
 * Shows a paged list of invited friends under a header that holds a total count, a reward line and
 * a share button. onCreate sends two signed GET requests through the base activity's requestGet:
 * one for a list page and one for the reward amount. Both answers come back through requestSuccess
 * or requestFailed, and the request tag tells them apart. currentPage is shared by requestData,
 * onLoadMore, parsingJson and the failure paths. It is raised before a load-more request and
 * lowered again when that page fails. The share button works only after a list response has filled
 * inviteContent.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.InviteFriendAdapter;
import com.mobile.btyouxi.bean.InviteFriend;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.tencent.TencentManager;
import com.mobile.btyouxi.tools.ShareDialogController;
import com.mobile.btyouxi.view.XListView.XListView;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	public static final String title = "邀请好友";
	private LinearLayout ll_back;

	private XListView listview_invite;
	private View headView;
	private RelativeLayout rl_invite_friend_btn;
	private TextView tv_invite_total, tv_invite_title;
	private InviteFriendAdapter myAdapter;
	/**
	 * One-based page number sent as "p". Page 1 also means the adapter is cleared and the response
	 * is written to the page cache.
	 */
	private int currentPage = 1;
	private static final int pageSize = 10;
	/**
	 * Share data from the latest parsed list response. It stays null until one parses, and while
	 * null the share button only shows a refresh toast.
	 */
	private InviteFriend.InviteContent inviteContent;
	public final String REQUEST_INVITE_FRIEND = "InviteFriendActivity_invite_friend",
			REQUEST_INVITE_MONEY_TIP = "InviteFriendActivity_invite_money_tip";
	private TencentManager tencentManager;
	private SQLiteDao dao;
	private TextView tv_activity_title;
	/**
	 * Reward amount passed to the share dialog. It keeps this default when the reward request
	 * fails, fails to parse or returns a code other than 100.
	 */
	private String invitReward = "0.5";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		dao= SQLiteDao.getInstance(this);
		tencentManager = new TencentManager(this);
		findView();
		registerListener();
		setListview();
		setAdapter();
		// Only the list request raises the progress dialog, but every response of either tag calls
		// dismissDialog.
		requestData(true);
		requestInviteMoney();

	}

	private void requestInviteMoney() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("m", "api");
		map.put("c", "user");
		map.put("a", "getinvitreward");
		map.put("urlCode", "1029");
		// The sign covers only the parameters put so far, so it must stay after the last put and
		// before "sign" itself is added. LinkedHashMap keeps insertion order for both signing and
		// URL joining.
		String sign = HttpTools.getMD5(map);
		map.put("sign", sign);
		String url = HttpTools.jointUrl("http://api1.service.example/index.php?", map);
		requestGet(url, REQUEST_INVITE_MONEY_TIP);
	}

	private void requestData(boolean showDialog) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("m", "api");
		map.put("c", "user");
		map.put("a", "getinvitlist");
		// Reads the stored login secure code, or an empty string when none was saved.
		String secureCode = SharePreferenceUtils.getString(
				"secureCode", "", this,
				"login");
		map.put("securecode", secureCode);
		map.put("pageSize", pageSize + "");
		map.put("p", currentPage + "");
		map.put("urlCode", "1021");
		String sign = HttpTools.getMD5(map);
		map.put("sign", sign);
		String url = HttpTools.jointUrl("https://api1.service.example/index.php?", map);
		// Load-more calls pass false, so the list footer is the only progress cue for later pages.
		if (showDialog) {
			showDialog();
		}
		requestGet(url, REQUEST_INVITE_FRIEND);
	}

	private void registerListener() {
		rl_invite_friend_btn.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	private void setAdapter() {
		// The adapter starts with no items; parsingJson clears and fills it.
		myAdapter = new InviteFriendAdapter(this, null);
		listview_invite.setAdapter(myAdapter);
	}

	private void findView() {
		listview_invite = (XListView) findViewById(R.id.listview_invite);
		headView = LayoutInflater.from(this).inflate(
				R.layout.invite_friend_head, null);
		rl_invite_friend_btn = (RelativeLayout) headView
				.findViewById(R.id.rl_invite_friend_btn);
		tv_invite_total = (TextView) headView.findViewById(R.id.tv_invite_total);
		ll_back= (LinearLayout) findViewById(R.id.ll_back);
		tv_activity_title= (TextView) findViewById(R.id.tv_activity_title);
		tv_invite_title= (TextView) headView.findViewById(R.id.tv_invite_title);
		title();
	}

	private void title() {
		tv_activity_title.setText(title);

	}

	private void setListview() {
		listview_invite.addHeaderView(headView);
		// Only pull-up loading is enabled; onRefresh is empty, so pull-to-refresh stays off.
		listview_invite.setPullLoadEnable(true);
		listview_invite.setPullRefreshEnable(false);
		listview_invite.setXListViewListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only these request codes are handed to tencentManager; every result still reaches the
		// superclass.
		if (requestCode== 11101||requestCode==10102||requestCode==10103||requestCode==10104) {
			tencentManager.onActivityTencentResult(requestCode,resultCode,data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestSuccess(OkhttpSuccess response) {
		super.requestSuccess(response);
		// Both tags dismiss the dialog and stop the list header and footer animations, whatever
		// the response holds.
		dismissDialog();
		onLoad();
		if (response.getTag().equals(REQUEST_INVITE_FRIEND)) {
			try {
				String str=response.getStringJson();
				JSONObject obj = new JSONObject(str);
				if (obj.getInt("resultCode") == 100) {
					parsingJson(obj.getJSONObject("resultData").toString());
					if (currentPage == 1) {// 第一页的时候缓存进去
						// Chooses update or insert by whether a row for this key already exists,
						// so a new page 1 overwrites the earlier cached copy.
						if (dao.pageCacheQuery("InviteFriendActivity") != null) {
							dao.pageCacheUpdata(new PageCache(
									"InviteFriendActivity",
									obj.getJSONObject("resultData").toString()));
						} else {
							dao.pageCacheInsert(new PageCache(
									"InviteFriendActivity",
									obj.getJSONObject("resultData").toString()));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed parse on a load-more page rolls currentPage back so the next pull asks
				// for the same page again. For example, if page 3 fails, currentPage drops to 2
				// and the next onLoadMore requests 3. Page 1 has nothing to roll back.
				if (currentPage == 1) {
					return;
				} else {
					currentPage--;
				}
			}
		}else if(response.getTag().equals(REQUEST_INVITE_MONEY_TIP)){
			String str=response.getStringJson();
			try {
				JSONObject obj = new JSONObject(str);
				if (obj.getInt("resultCode") == 100) {
					invitReward = obj.getJSONObject("resultData").getString("invitReward");
					tv_invite_title.setText("邀请一位好友奖励" + invitReward + "元");
					tv_invite_title.setVisibility(View.VISIBLE);
				}else {
					tv_invite_title.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				tv_invite_title.setVisibility(View.VISIBLE);
			}



		}
	}

	private void onLoad() {
		listview_invite.stopRefresh();
		listview_invite.stopLoadMore();
	}

	private void parsingJson(String content) {
		Gson gson = new Gson();
		// Besides the list items, the parsed object supplies the share content, the total count
		// and the next-page flag.
		InviteFriend inviteFriend = gson.fromJson(content, InviteFriend.class);
		inviteContent = inviteFriend.getInvitContent();
		tv_invite_total.setText(setTextColor(inviteFriend.getTotalNum()));
		List<InviteFriend.InviteFriendItem> list = inviteFriend.getListData();
		// Page 1 replaces the adapter contents; later pages append to them.
		if (currentPage == 1) {
			myAdapter.clearList();
		}
		myAdapter.addList(list);
		// Load-more follows the server's next-page flag, so the last page turns off further
		// pull-ups.
		if (!inviteFriend.isNextPage()) {
			listview_invite.setPullLoadEnable(false);
		} else {
			listview_invite.setPullLoadEnable(true);
		}
	}

	@Override
	public void requestFailed(OkhttpFailure response) {
		super.requestFailed(response);
		onLoad();
		dismissDialog();
		// Mirrors the parse-failure rollback: a failed load-more page lowers currentPage, and a
		// failed page 1 leaves it at 1.
		if(response.tag.equals(REQUEST_INVITE_FRIEND)){
			if (currentPage == 1) {
				return;
			} else {
				currentPage--;
			}
		}else if(response.tag.equals(REQUEST_INVITE_MONEY_TIP)){
			// A failed reward request still reveals the title with its layout text, and
			// invitReward keeps its default.
			tv_invite_title.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Raised before the request so requestData sends the next page number; both failure paths
		// lower it again.
		currentPage++;
		requestData(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_invite_friend_btn:
			// inviteContent is null until a list response parses, so the user is asked to refresh
			// instead.
			if (inviteContent == null) {
				showToast(getResources().getString(
						R.string.request_refresh_tip));
			} else {
				ShareDialogController.getInstance().showShareDialog(this,
						inviteContent.getLink(),
						inviteContent.getTitle(), inviteContent.getSubtitle(),
						inviteContent.getPhoto(), "invitefriend",invitReward,
						new ShareListener() {

							@Override
							public void successShare() {
								showToast(getResources().getString(
										R.string.share_success));
							}

							@Override
							public void failedShare() {
								showToast(getResources().getString(
										R.string.share_failed));
							}
						});
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the total prefix, the number and the individual suffix, then colours red from index 1
	 * over the number's length. For "12" the span is [1, 3), which covers exactly the number when
	 * the prefix string is one character long.
	 */
	public Spannable setTextColor(String perMoneyToMoney) {
		StringBuilder builder = new StringBuilder(getResources().getString(
				R.string.total));
		builder.append(perMoneyToMoney);
		builder.append(getResources().getString(R.string.individual));
		Spannable span = new SpannableString(builder);
		span.setSpan(new ForegroundColorSpan(Color.RED), 1,
				perMoneyToMoney.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the statistics SDK so it can time the page.
		StatSDKService.onResume(this, "YOUR_STAT_APP_KEY");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatSDKService.onPause(this, "YOUR_STAT_APP_KEY");
	}
}
