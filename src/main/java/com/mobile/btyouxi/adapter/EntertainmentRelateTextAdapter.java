package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.btyouxi.bean.Entertainment;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章页下方的相关文章：每行一个标题
 */
public class EntertainmentRelateTextAdapter extends BaseAdapter {

	private Context context;
	private List<Entertainment.EntertainmentItem> list;

	public EntertainmentRelateTextAdapter(Context context, List<Entertainment.EntertainmentItem> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<Entertainment.EntertainmentItem>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getTitle());
		return convertView;
	}
}
