/*
 * Lists related articles as single-line rows, each showing only the article's title.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobile.btyouxi.bean.Entertainment;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章页下方的相关文章：每行一个标题
 */
public class EntertainmentRelateTextAdapter extends ArrayAdapter<Entertainment.EntertainmentItem> {

	public EntertainmentRelateTextAdapter(Context context, List<Entertainment.EntertainmentItem> list) {
		// Uses the platform's simple_list_item_1 row; a null list becomes an empty ArrayList.
		super(context, android.R.layout.simple_list_item_1, list == null ? new ArrayList<Entertainment.EntertainmentItem>() : list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row, whose root is a TextView, and fills it with
		// the item's toString(). The title then replaces that text.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getTitle());
		return view;
	}
}
