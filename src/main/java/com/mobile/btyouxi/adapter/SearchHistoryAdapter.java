/*
 * Shows each search-history string as one simple_list_item_1 row, using the given list directly as
 * the backing list.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 搜索历史：每条一行文字
 */
public class SearchHistoryAdapter extends ArrayAdapter<String> {

    public SearchHistoryAdapter(List<String> list, Context context) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
