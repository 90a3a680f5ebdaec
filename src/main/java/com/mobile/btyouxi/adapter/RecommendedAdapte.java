/*
 * List adapter for recommended CMS entries. Each row shows a title, a subtitle, a date, a large
 * image and a logo, and tapping a row opens that game's detail page. Rows are recycled through a
 * ViewHolder stored as each view's tag. Items live in an ArrayList that the caller can extend with
 * addList, which refreshes the list view, or empty with clearList.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.bean.RecommenedList;
import com.mobile.btyouxi.tools.ImageLoaderOptionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类描述：cms推荐适配器
 */
public class RecommendedAdapte extends BaseAdapter {
    /**
     * Holds the caller's list when one is given, so rows come from that same instance. It is never
     * null after construction.
     */
    private ArrayList<RecommenedList.RecommenedListItem> list;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Rebuilt on every getView call. Both option sets use the same image while loading and on
     * failure.
     */
    private DisplayImageOptions gameImageOptions;
    private DisplayImageOptions logoImageOptions;

    class ViewHolder {
        TextView tv_describe;
        TextView tv_title;
        TextView tv_time;
        TextView tv_name;
        ImageView iv_game;
        ImageView iv_logo;
    }

    /**
     * A null list becomes an empty one, so getCount and addList work without null checks.
     */
    public RecommendedAdapte(ArrayList<RecommenedList.RecommenedListItem> list, Context context) {
        if (list == null) {
            this.list = new ArrayList<RecommenedList.RecommenedListItem>();
        } else {
            this.list = list;
        }
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an id follows the row's place rather than the item.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final RecommenedList.RecommenedListItem item = list.get(i);
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. A recycled row already
        // carries its ViewHolder.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.recommended_item, viewGroup, false);
            holder = new ViewHolder();
            holder.iv_game = (ImageView) view.findViewById(R.id.iv_game_photo);
            holder.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
            holder.tv_describe = (TextView) view.findViewById(R.id.tv_describe);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_describe.setText(item.getSubtitle());
        holder.tv_name.setText(item.getTitle());
        holder.tv_time.setText(item.getDateline());

        ImageLoaderOptionUtils.BuildParams gameParams = new ImageLoaderOptionUtils.BuildParams();
        gameParams.setLoadingImg(R.drawable.deafult750x280);
        gameParams.setFailImg(R.drawable.deafult750x280);
        gameImageOptions = ImageLoaderOptionUtils.instanceOption(gameParams);

        ImageLoaderOptionUtils.BuildParams logoParams = new ImageLoaderOptionUtils.BuildParams();
        logoParams.setLoadingImg(R.drawable.deafult750x280);
        logoParams.setFailImg(R.drawable.deafult750x280);
        logoImageOptions = ImageLoaderOptionUtils.instanceOption(logoParams);

        ImageLoader.getInstance().displayImage(item.getPhoto(), holder.iv_game, gameImageOptions);
        ImageLoader.getInstance().displayImage(item.getHeader(), holder.iv_logo, logoImageOptions);

        // Set again on every bind so that a recycled row opens the item it now shows, not the one
        // it showed before.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(context, DownLoadDetailActivity.class);
                intent.putExtra("gameId", item.getDataid());
                // Tags where the tap came from. For example, a pid of 7 gives recom_7.
                intent.putExtra("ref", "recom_" + item.getPid());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Appends to the end and notifies, so the list view redraws with the new rows.
     */
    public void addList(List<RecommenedList.RecommenedListItem> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place without notifying. The list view shows the change on its next
     * refresh, for example after the next addList call.
     */
    public void clearList() {
        if (list != null) {
            list.clear();
        }
    }
}
