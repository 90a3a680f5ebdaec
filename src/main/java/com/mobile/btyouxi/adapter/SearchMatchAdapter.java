package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.btyouxi.bean.SearchMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入时的搜索提示：每条一个游戏名
 */
public class SearchMatchAdapter extends BaseAdapter {

    private final List<SearchMatch> list = new ArrayList<>();
    private final Context context;

    public SearchMatchAdapter(List<SearchMatch> list, Context context) {
        this.context = context;
        if (list != null) {
            this.list.addAll(list);
        }
    }

    /** 换成这次输入的提示 */
    public void addList(List<SearchMatch> matches) {
        list.clear();
        if (matches != null) {
            list.addAll(matches);
        }
        notifyDataSetChanged();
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
        ((TextView) convertView).setText(list.get(position).getGame());
        return convertView;
    }
}
