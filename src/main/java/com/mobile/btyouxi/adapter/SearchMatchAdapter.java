/*
 * Shows the game names suggested while the user types, with one simple_list_item_1 row per
 * suggestion.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobile.btyouxi.bean.SearchMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入时的搜索提示：每条一个游戏名
 */
public class SearchMatchAdapter extends ArrayAdapter<SearchMatch> {

    public SearchMatchAdapter(List<SearchMatch> list, Context context) {
        super(context, android.R.layout.simple_list_item_1, list == null ? new ArrayList<SearchMatch>() : list);
    }

    /** 换成这次输入的提示 */
    public void addList(List<SearchMatch> matches) {
        // Clearing first means a null result also removes the previous suggestions instead of
        // leaving them on screen.
        clear();
        if (matches != null) {
            addAll(matches);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's TextView first gets the item's toString() from super.getView; the game name
        // then replaces it.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getGame());
        return view;
    }
}
