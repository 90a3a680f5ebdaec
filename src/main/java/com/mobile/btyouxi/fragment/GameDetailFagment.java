/*
 * Shows one game's detail tab: onCreateView inflates the layout, and findview caches its child
 * views into fields. setData then fills those views from a GameDetail: the expandable intro, the
 * screenshot strip, clickable tag chips, and the version, update-time and tag text. onViewCreated
 * notifies an optional FragmentAttachListener, which tells the owner that the view fields are
 * assigned and setData can be called. A SwipeBackLayout given through setLayout is passed to the
 * screenshot scroller only if it is set before the view is created.
 */
package com.mobile.btyouxi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.ClassificationDetailActivity;
import com.mobile.btyouxi.adapter.GameListAdapter;
import com.mobile.btyouxi.bean.GameDetail;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.TagInfos;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.FragmentAttachListener;
import com.mobile.btyouxi.tools.HorizontalScrollViewController;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.ExpandableTextView;
import com.mobile.btyouxi.view.HorizontalConflictScrollView;
import com.mobile.btyouxi.view.StreamLayout;
import com.mobile.btyouxi.view.SwipeBackLayout;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class GameDetailFagment extends HeaderViewPagerFragment {
	private ExpandableTextView expand_text_introduce;
	private HorizontalConflictScrollView horizontal_detail;
	private LinearLayout ll_game_tags;
	private Gson gson;
	private GameListAdapter myAdapter;
	private StreamLayout streamLayout;
	private TextView tv_version,tv_updata_time,tv_tags;
	private SwipeBackLayout layout;
	private View view;
	/**
	 * tagId, currentPage and pageSize are the paging state; currentPage is also rolled back in
	 * requestSuccess when a response fails to parse.
	 */
	private String tagId = "12";
	private int currentPage = 1;
	private static final int pageSize = 10;
	/**
	 * Tag passed with the request to requestGet.
	 */
	public final String REQUEST_CLASSIFICATION_TOOL ="ToolFragment_tool";
	private FragmentAttachListener fragmentAttachListener;
	 /**
	  * Must be set before the view is created, or onViewCreated has no listener to notify.
	  */
	 public void setFragmentAttachListener(FragmentAttachListener fragmentAttachListener) {
			this.fragmentAttachListener = fragmentAttachListener;
		}
	public static final String label = "应用详情";
	@Override
	public String getLabel(){
		return label;
	}

	public static GameDetailFagment newInstance() {
		return new GameDetailFagment();
	}
	
	/**
	 * Read only in findview, so a layout set after onCreateView never reaches horizontal_detail.
	 */
	public void setLayout(SwipeBackLayout layout){
		this.layout = layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires after onCreateView has run findview, so a listener that calls setData here finds
		// every view field assigned.
		if(fragmentAttachListener != null){
			fragmentAttachListener.gameDetailAttachFinish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_game_detail, container, false);
		findview();
		return view;
	}

	public void setData(GameDetail gameDetail) {
		if (gameDetail != null) {
			// Html.fromHtml renders markup in the intro rather than showing the tags as text.
			expand_text_introduce.setText(Html.fromHtml(gameDetail.getIntro()));
			HorizontalScrollViewController controller = new HorizontalScrollViewController(
					getActivity());
			controller
					.addImageView(horizontal_detail, gameDetail.getPhotos());
			// Only the collapse case is handled: it re-applies the 3-line limit with an end
			// ellipsis; the expanded state is left to ExpandableTextView.
			expand_text_introduce
					.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
						@Override
						public void onExpandStateChanged(TextView textView,
								boolean isExpanded) {

							if (!isExpanded) {
								textView.setMaxLines(3);
								textView.setEllipsize(TextUtils.TruncateAt.END);
							}
						}
					});
		}
		// without a detail there is nothing more to show
		if (gameDetail == null) {
			return;
		}
		List<TagInfos> tags = gameDetail.getTagsInfo();
		// A null or empty tag list hides the whole tag row instead of showing an empty one.
		if (tags != null && tags.size() != 0) {
			ll_game_tags.setVisibility(View.VISIBLE);
			// One LayoutParams object is shared by every chip: 24dp high, with margins of 11dp
			// left, 16dp top and 14dp bottom.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, Tools.dip2px(getActivity(), 24));
			lp.setMargins(Tools.dip2px(getActivity(), 11), Tools.dip2px(getActivity(), 16), 0, Tools.dip2px(getActivity(), 14));
			for (TagInfos info : tags) {
				TextView tv = new TextView(getActivity());
				tv.setLayoutParams(lp);
				tv.setText(info.getTag());
				tv.setTextSize(13);
				tv.setTextColor(getResources().getColor(R.color.tab_seleted));
				tv.setBackgroundResource(R.drawable.btn_pre_download);
				tv.setGravity(Gravity.CENTER);
				// Horizontal padding is 20 raw pixels, while vertical padding is converted from
				// 3dp, so chip width varies with screen density differently from height.
				tv.setPadding(20, Tools.dip2px(getActivity(), 3), 20, Tools.dip2px(getActivity(), 3));
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setSingleLine(true);
				// Copied into locals that the click listener captures, so each chip opens the
				// category for its own tag.
				final String id = info.getId();
				final String tag = info.getTag();
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ClassificationDetailActivity.class);
						// ClassificationDetailActivity receives the tag's id under "tid" and its
						// display name under "tag".
						intent.putExtra("tid", id);
						intent.putExtra("tag", tag);
						getActivity().startActivity(intent);
					}
				});
				// Chips are appended without clearing streamLayout, so a second setData call adds
				// a second set of chips after the first.
				streamLayout.addView(tv);
			}
		}else{
			ll_game_tags.setVisibility(View.GONE);
		}
		// These three fields are filled whenever the detail is non-null, whether or not it has
		// tags.
		tv_version.setText(gameDetail.getVersion());
		tv_updata_time.setText(gameDetail.getUpdatetime());
		tv_tags.setText(gameDetail.getTags());
	}
	/**
	 * Needs the view field to be assigned first, which is why onCreateView calls it right after
	 * inflating.
	 */
	private void findview() {
		expand_text_introduce = (ExpandableTextView) view.findViewById(R.id.expand_text_introduce);
		horizontal_detail = (HorizontalConflictScrollView) view
				.findViewById(R.id.horizontal_detail);
		streamLayout = (StreamLayout) view.findViewById(R.id.streamLayout);
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		tv_updata_time = (TextView) view.findViewById(R.id.tv_updata_time);
		tv_tags = (TextView) view.findViewById(R.id.tv_tags);
		ll_game_tags = (LinearLayout) view.findViewById(R.id.ll_game_tags);
		if(layout != null){
			horizontal_detail.setLayout(layout);
		}
	}
	private void request(boolean isAnddProgress) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("m", "api");
		map.put("c", "game");
		map.put("a", "getlist");
		map.put("tagId", tagId);
		map.put("pageSize", pageSize + "");
		map.put("p", currentPage + "");
		map.put("urlCode", "1007");
		String sign = HttpTools.getMD5(map);
		map.put("sign", sign);
		String url = HttpTools.jointUrl(
				"http://api1.game-portal.example/index.php?", map);
		Log.i("ceshi", "工具地址: " + url);
		requestGet(url, REQUEST_CLASSIFICATION_TOOL);
	}
	@Override
	public void requestSuccess(OkhttpSuccess success) {
		super.requestSuccess(success);
		// Only resultCode 100 passes resultData on to be parsed; any other code is ignored without
		// a message.
		try {
			String str = success.getStringJson();
			JSONObject obj = new JSONObject(str);
			int resultCode = obj.getInt("resultCode");
			if (resultCode == 100) {
				JSONObject resultData = obj.getJSONObject("resultData");
				parsingJson(resultData.toString());
			}
		} catch (Exception e) {
			// On any parse exception the user sees a toast with the error text, and the page
			// counter steps back (never below 1) so the next load asks for the same page again.
			showToast(getResources().getString(R.string.tool_parse_error)
					+ e.toString());
			if(currentPage != 1)
				currentPage -- ;
			// Resets refreshTime, which is inherited from the base fragment.
			refreshTime = 0l;
			e.printStackTrace();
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

	@Override
	public View getScrollableView() {
		return view;
	}

	private void parsingJson(String content) {
	};
}
