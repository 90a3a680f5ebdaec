package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.InviteFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 已邀请的好友：每行昵称和得到的奖励
 */
public class InviteFriendAdapter extends BaseAdapter {

	private List<InviteFriend.InviteFriendItem> list;
	private LayoutInflater layoutInflater;

	public InviteFriendAdapter(Context context, List<InviteFriend.InviteFriendItem> list) {
		this.list = list == null ? new ArrayList<InviteFriend.InviteFriendItem>() : list;
		layoutInflater = LayoutInflater.from(context);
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
			convertView = layoutInflater.inflate(R.layout.invite_friend_item, parent, false);
		}
		InviteFriend.InviteFriendItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getNickname());
		((TextView) convertView.findViewById(R.id.tv_reward)).setText("+" + item.getReward());
		return convertView;
	}

	public void addList(List<InviteFriend.InviteFriendItem> more) {
		if (more != null) {
			list.addAll(more);
		}
		notifyDataSetChanged();
	}

	public void clearList() {
		list.clear();
	}
}
