/*
 * Backs a list of album entries: getView inflates album_item rows and recycles them through a
 * ViewHolder kept as the row's tag. Each row loads the entry's photo with Universal Image Loader,
 * using one placeholder drawable for both loading and failure. Tapping a row opens
 * AlbumDetailActivity for that entry. addList appends entries and refreshes the list, while
 * clearList only empties the backing list.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.AlbumDetailActivity;
import com.mobile.btyouxi.bean.AlbumBean;
import com.mobile.btyouxi.tools.ImageLoaderOptionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

	private List<AlbumBean> albumList;
	private Context context;
	private DisplayImageOptions displayImageOptions;
	private LayoutInflater layoutInflater;

	/**
	 * A null list is replaced by an empty ArrayList so getCount and addList never meet null; a
	 * non-null list is kept by reference, so the caller and the adapter share one list object.
	 */
	public AlbumAdapter(Context mContext, List<AlbumBean> list) {
		this.context = mContext;
		if (list == null) {
			albumList = new ArrayList<AlbumBean>();
		} else {
			albumList = list;
		}
		layoutInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AlbumBean item = albumList.get(position) ;
		ViewHolder viewHolder;

		// A fresh row is inflated only when no recycled view is passed in; otherwise the holder
		// saved in the tag avoids another findViewById.
		if(convertView==null){
			convertView =  layoutInflater.inflate(R.layout.album_item, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.iv_item = (ImageView) convertView
					.findViewById(R.id.iv_item);
			convertView.setTag(viewHolder);
		}else{
			 viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoaderOptionUtils.BuildParams buildParams = new ImageLoaderOptionUtils.BuildParams();
		buildParams.setLoadingImg(R.drawable.deafult750x280);
		buildParams.setFailImg(R.drawable.deafult750x280);
		displayImageOptions = ImageLoaderOptionUtils.instanceOption(buildParams);

		ImageLoader.getInstance().displayImage(item.getPhoto(), viewHolder.iv_item, displayImageOptions);
		
		// The listener is set on every bind so a recycled row opens the entry now shown, not the
		// one it showed before; for an entry with id 12 the extras are tid 12 and ref "col_12".
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, AlbumDetailActivity.class);
				intent.putExtra("tid", albumList.get(position).getId() );
				intent.putExtra("ref", "col_"+albumList.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder {
		ImageView iv_item;
	}

	/**
	 * notifyDataSetChanged makes the list view read the new size and redraw the appended rows.
	 */
	public void addList(List<AlbumBean> list){
		albumList.addAll(list);
		notifyDataSetChanged() ;
	}
	/**
	 * No redraw is requested here; the next addList call's notifyDataSetChanged refreshes the
	 * view.
	 */
	public void clearList(){
		if(albumList!=null){
			albumList.clear();
		}
		
	}

}
