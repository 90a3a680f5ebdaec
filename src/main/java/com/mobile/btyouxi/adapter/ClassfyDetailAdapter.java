/*
 * Lists sub-category labels as CheckedTextViews linked to a ViewPager. The entry whose index
 * equals pos is drawn checked and every other entry unchecked. Tapping an entry moves the pager to
 * the same index, stores it as pos and redraws so only that entry stays checked. setDataList
 * supplies the list and the starting selection, and setPos changes the selection from outside.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.Childs;

import java.util.HashMap;
import java.util.List;

public class ClassfyDetailAdapter extends BaseAdapter {
    private final Context context;
    private List<Childs> list;
    /**
     * With pos at -1 no position matches, so no label is checked.
     */
    private int pos = -1, detailPos = -1;
    private final ViewPager viewpager;
    private HashMap<Integer, Boolean> checkedMap;

    public ClassfyDetailAdapter(Context context, ViewPager viewpager) {
        this.context = context;
        this.viewpager = viewpager;
        checkedMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return list != null && list.size() > 0 ? list.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewDetailHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewDetailHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.classfy_detail_item, parent, false);
            viewHolder.bt = (CheckedTextView) convertView.findViewById(R.id.ct_detail_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewDetailHolder) convertView.getTag();
        }
        final Childs c = list.get(position);
        if (c != null) {
            viewHolder.bt.setText(c.getTag());
            // Both branches set the state explicitly because a recycled CheckedTextView keeps the
            // checked state of the row it showed before.
            if (pos == position) {
                viewHolder.bt.setChecked(true);
            } else {
                viewHolder.bt.setChecked(false);
            }
        }
        viewHolder.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView checkedTextView = (CheckedTextView) v;
                // Checking the tapped view at once shows the selection before notifyDataSetChanged
                // redraws the list.
                if (!checkedTextView.isChecked()) {
                    checkedTextView.setChecked(true);
                }
                // List position is used directly as the page index, so the pager's pages are
                // expected in the same order as the list.
                viewpager.setCurrentItem(position);
                pos = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Only the field changes; the checked marks move at the next redraw.
     */
    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setDataList(List<Childs> mlist, int pos) {
        this.list = mlist;
        this.pos = pos;
    }

    class ViewDetailHolder {
        CheckedTextView bt;
    }

}
