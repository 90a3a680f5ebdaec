/*
 * Binds compilation items to list rows showing a cover, a title and a strip of games. Row views
 * are recycled, with their child views cached in a ViewHolder kept as the view's tag. The screen
 * adds further pages through addList and starts over with clearList. getItem is bounds-checked, so
 * positions outside the data give null instead of throwing.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.CollectionList;
import com.mobile.btyouxi.view.GameColletionLinearlayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 合集列表：每行一个合集的封面、标题和其中的几款游戏
 */
public class ColletionAdapter extends ArrayAdapter<CollectionList.CollectionItem> {

	/**
	 * Passed as the first argument of setChildView for every row's game strip.
	 */
	private static final int PAGE_SIZE = 4;

	private LayoutInflater layoutInflater;

	public ColletionAdapter(Context context, List<CollectionList.CollectionItem> list) {
		// A null list is replaced by an empty ArrayList, so the adapter always has a backing list.
		// A non-null list is used as given, so adds and clears here also change the caller's list.
		super(context, 0, list == null ? new ArrayList<CollectionList.CollectionItem>() : list);
		layoutInflater = LayoutInflater.from(context);
	}

	/** null for the list's header and footer rows */
	@Override
	public CollectionList.CollectionItem getItem(int position) {
		return position >= 0 && position < getCount() ? super.getItem(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.colletion_item, parent, false);
			holder = new ViewHolder();
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.ll_games = (GameColletionLinearlayout) convertView.findViewById(R.id.ll_games);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectionList.CollectionItem item = getItem(position);
		// The same drawable is shown while loading and on failure. Loading into a recycled
		// ImageView makes Picasso drop the request still pending for that view.
		Picasso.with(getContext()).load(item.getPhoto()).placeholder(R.drawable.deafult750x280)
				.error(R.drawable.deafult750x280).into(holder.iv_photo);
		holder.tv_title.setText(item.getTitle());
		if (item.getGames() != null) {
			holder.ll_games.setChildView(PAGE_SIZE, item.getGames());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_photo;
		TextView tv_title;
		GameColletionLinearlayout ll_games;
	}

	/**
	 * Appends a further page; a null page is ignored. ArrayAdapter.addAll notifies the list of the
	 * change by default.
	 */
	public void addList(List<CollectionList.CollectionItem> more) {
		if (more != null) {
			addAll(more);
		}
	}

	public void clearList() {
		clear();
	}
}
