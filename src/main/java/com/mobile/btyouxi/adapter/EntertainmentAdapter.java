/*
 * Binds articles to list rows showing a picture, title, summary and formatted date. Row views are
 * recycled, with their child views cached in a ViewHolder kept as the tag. Pages are appended
 * through addList and dropped with clearList. getItem is bounds-checked, so positions outside the
 * data return null rather than throwing.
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
import com.mobile.btyouxi.bean.Entertainment;
import com.mobile.btyouxi.tools.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表：每行一篇文章的图片、标题、摘要和日期
 */
public class EntertainmentAdapter extends ArrayAdapter<Entertainment.EntertainmentItem> {

	private LayoutInflater layoutInflater;

	public EntertainmentAdapter(Context context, List<Entertainment.EntertainmentItem> list) {
		// A null list becomes an empty ArrayList. A given list is used directly as the backing
		// list, so addList and clearList change it in place.
		super(context, 0, list == null ? new ArrayList<Entertainment.EntertainmentItem>() : list);
		layoutInflater = LayoutInflater.from(context);
	}

	/** null for the list's header and footer rows */
	@Override
	public Entertainment.EntertainmentItem getItem(int position) {
		return position >= 0 && position < getCount() ? super.getItem(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.entertainment_item, parent, false);
			holder = new ViewHolder();
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Entertainment.EntertainmentItem item = getItem(position);
		// The same default picture serves as placeholder and error image. Loading into a recycled
		// ImageView makes Picasso cancel the request still pending for that view.
		Picasso.with(getContext()).load(item.getPhoto()).placeholder(R.drawable.default_load_pic)
				.error(R.drawable.default_load_pic).into(holder.iv_photo);
		holder.tv_title.setText(item.getTitle());
		holder.tv_describe.setText(item.getSubTitle());
		// The raw dateline string is passed through Tools.getTime before it is shown.
		holder.tv_time.setText(Tools.getTime(item.getDateline()));
		return convertView;
	}

	class ViewHolder {
		ImageView iv_photo;
		TextView tv_title;
		TextView tv_describe;
		TextView tv_time;
	}

	/**
	 * A null page is skipped; addAll notifies the list of the change by default.
	 */
	public void addList(List<Entertainment.EntertainmentItem> more) {
		if (more != null) {
			addAll(more);
		}
	}

	public void clearList() {
		clear();
	}
}
